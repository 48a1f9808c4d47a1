package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Helpshift SDK's entry point, an in-memory support desk. install checks the app
 * id and domain; each support push given to handlePush is one unread message, and
 * requestUnreadMessageCount answers the count through the listener's "receivedUnreadMessageCount"
 * event. A show call starts a session ("helpshiftSessionStarted"), opens the conversation
 * ("conversationStatus" open=true) and reads it; the session ends ("helpshiftSessionEnded") at the
 * next activity resume after the show, i.e. when the game comes back. Events reach the listener on
 * the calling thread. registerPushToken keeps the device's push token.
 */
public final class Helpshift {
    private static Application application;
    private static String appId;
    private static String domain;
    private static Map<String, Object> config;
    private static HelpshiftEventsListener listener;
    private static String userId;
    private static String pushToken;
    private static int unreadCount;
    private static boolean sessionActive;
    private static String lastShown;
    private static Map<String, Object> lastShownMetadata;

    /** Ends the session at the first activity resume after a show, then unregisters itself. */
    private static final Application.ActivityLifecycleCallbacks sessionWatcher = new Application.ActivityLifecycleCallbacks() {
        public void onActivityResumed(Activity activity) {
            endSession(activity.getApplication());
        }
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        public void onActivityStarted(Activity activity) { }
        public void onActivityPaused(Activity activity) { }
        public void onActivityStopped(Activity activity) { }
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        public void onActivityDestroyed(Activity activity) { }
    };

    public static synchronized void install(Application app, String appId, String domain, Map<String, Object> config)
            throws UnsupportedOSVersionException, HelpshiftInstallException {
        if (appId == null || appId.isEmpty())
            throw new HelpshiftInstallException("app id is empty");
        if (domain == null || domain.isEmpty())
            throw new HelpshiftInstallException("domain is empty");
        application = app;
        Helpshift.appId = appId;
        Helpshift.domain = domain;
        Helpshift.config = new HashMap<String, Object>(config);
    }

    public static synchronized void setHelpshiftEventsListener(HelpshiftEventsListener l) {
        listener = l;
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static synchronized void registerPushToken(String token) {
        pushToken = token;
    }

    /** A support push: one more unread message. */
    public static synchronized void handlePush(Map<String, String> data) {
        unreadCount++;
    }

    public static synchronized void requestUnreadMessageCount(boolean shouldFetchFromServer) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("count", unreadCount);
        send("receivedUnreadMessageCount", data);
    }

    public static void showConversation(Activity activity, Map<String, Object> metadata) {
        show(activity, "conversation", metadata);
    }

    public static void showFAQs(Activity activity, Map<String, Object> metadata) {
        show(activity, "faqs", metadata);
    }

    public static void showFAQSection(Activity activity, String sectionId, Map<String, Object> metadata) {
        show(activity, "faqSection " + sectionId, metadata);
    }

    public static void showSingleFAQ(Activity activity, String faqId, Map<String, Object> metadata) {
        show(activity, "faq " + faqId, metadata);
    }

    private static synchronized void show(Activity activity, String what, Map<String, Object> metadata) {
        lastShown = what;
        lastShownMetadata = metadata;
        unreadCount = 0;
        if (!sessionActive) {
            sessionActive = true;
            activity.getApplication().registerActivityLifecycleCallbacks(sessionWatcher);
            send("helpshiftSessionStarted", new HashMap<String, Object>());
        }
        Map<String, Object> status = new HashMap<String, Object>();
        status.put("open", true);
        send("conversationStatus", status);
    }

    private static synchronized void endSession(Application app) {
        app.unregisterActivityLifecycleCallbacks(sessionWatcher);
        if (!sessionActive)
            return;
        sessionActive = false;
        send("helpshiftSessionEnded", new HashMap<String, Object>());
    }

    private static void send(String eventName, Map<String, Object> data) {
        if (listener != null)
            listener.onEventOccurred(eventName, data);
    }
}
