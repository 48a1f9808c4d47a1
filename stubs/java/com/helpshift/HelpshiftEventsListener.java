package com.helpshift;

import java.util.Map;

/** Stand-in for the Helpshift SDK's event listener: named events with a data map, and authentication failures. */
public interface HelpshiftEventsListener {
    void onEventOccurred(String eventName, Map<String, Object> data);

    void onUserAuthenticationFailure(HelpshiftAuthenticationFailureReason reason);
}
