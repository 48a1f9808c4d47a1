package com.kochava.measurement.base.events;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Kochava Measurement SDK's event builder: collects the event's fields in the
 * order they are set, and send() records "event <TYPE> {field=value, ...}" through android.util.Log
 * (tag "Measurement").
 */
public final class EventBuilder {
    private final EventType type;
    private final Map<String, Object> data = new LinkedHashMap<String, Object>();

    private EventBuilder(EventType type) {
        this.type = type;
    }

    public static EventBuilder forType(EventType type) {
        return new EventBuilder(type);
    }

    public EventBuilder setName(String name) {
        data.put("name", name);
        return this;
    }

    public EventBuilder setProductId(String productId) {
        data.put("product_id", productId);
        return this;
    }

    public EventBuilder setTransactionId(String transactionId) {
        data.put("transaction_id", transactionId);
        return this;
    }

    public EventBuilder setPrice(double price) {
        data.put("price", price);
        return this;
    }

    public EventBuilder setCurrency(String currency) {
        data.put("currency", currency);
        return this;
    }

    public void send() {
        Log.i("Measurement", "event " + type.name() + " " + data);
    }
}
