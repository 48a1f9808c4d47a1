package com.kochava.measurement.base.events;

/** Stand-in for the Kochava Measurement SDK's standard event types. */
public enum EventType {
    LEVEL_COMPLETE,
    PURCHASE,
    TUTORIAL_COMPLETE
}
