/*
 * Relays support requests between native game code and the Helpshift SDK. Static JNI_ entry points
 * find the manager and forward to instance methods, which return early unless attach made the
 * manager active. Setters collect tags, custom metadata, localized strings and a contact-us mode,
 * and buildMetadata folds these into each SDK call. Show requests take a snapshot of that metadata
 * on the calling thread, then open the SDK screen on the activity's UI thread through runSafely.
 * SDK events come back through onEventOccurred and update the session flag, the open-conversation
 * flag and the unread count pushed to native code. install must succeed before attach for anything
 * to become active.
 */
package com.evromex.rumblestars;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.helpshift.Helpshift;
import com.helpshift.HelpshiftAuthenticationFailureReason;
import com.helpshift.HelpshiftEventsListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bridges the native game to the Helpshift SDK through its Helpshift class. Native code reaches
 * it through the static JNI_ methods, and SDK callbacks arrive through onEventOccurred and
 * onUserAuthenticationFailure.
 */
public class HelpshiftManager implements HelpshiftEventsListener
{
    /**
     * Kinds of action a custom support flow can take; buildSupportFlows only uses
     * ShowConversationWithDisplayText.
     */
    public enum FlowAction
    {
        ShowFAQsWithDisplayText,
        ShowConversationWithDisplayText,
        ShowFAQSectionForPublishId,
        ShowSingleFAQForPublishId,
        ShowNestedDynamicFormWithFlows,
    }

    /**
     * A titled list of flows: each addFlow call wraps its arguments in a CustomFlow and appends
     * it, so flows keep insertion order and duplicates are kept.
     */
    static class FlowCollection
    {
        private String title = "";
        private List<CustomFlow> flows = new ArrayList<>();

        public FlowCollection(String title)
        {
            this.title = title;
        }

        public void addFlow(String title, FlowAction action, String flowId, String tag1, String tag2, String tag3)
        {
            CustomFlow flow = new CustomFlow(title, action, flowId);
            flow.addTags(tag1, tag2, tag3);
            flows.add(flow);
        }
    }

    private static class CustomFlow
    {
        public String displayText;
        public FlowAction action;
        public String flowId;
        public List<String> tags;
        public List<String> extras;

        public CustomFlow(String displayText, FlowAction action, String flowId)
        {
            this.tags = new ArrayList<>();
            this.extras = new ArrayList<>();
            this.displayText = displayText;
            this.action = action;
            this.flowId = flowId;
        }

        /**
         * Null and empty strings are dropped, so callers can pass "" for unused tag slots;
         * addFlow(..., "bug", "", "") leaves tags as ["bug"].
         */
        public void addTag(String s)
        {
            if (s != null && !s.isEmpty())
                tags.add(s);
        }

        public void addTags(String ... tags)
        {
            for (String tag : tags)
                addTag(tag);
        }
    }

    /**
     * Contact-us settings, each carrying the string that buildMetadata puts under enableContactUs.
     * JNI_setContactUsMode picks a constant by ordinal, so native values map by declaration order:
     * 0 Always, 1 AfterViewingFAQs, 2 AfterMarkingAnswerUnhelpful, 3 Never; reordering the
     * constants changes that mapping.
     */
    public enum ContactUsMode
    {
        Always("ALWAYS"),
        AfterViewingFAQs("AFTER_VIEWING_FAQS"),
        AfterMarkingAnswerUnhelpful("AFTER_MARKING_ANSWER_UNHELPFUL"),
        Never("NEVER");

        private final String helpshiftContactUsMode;

        ContactUsMode(String helpshiftContactUsMode)
        {
            this.helpshiftContactUsMode = helpshiftContactUsMode;
        }

        public String getHelpshiftContactUsMode()
        {
            return helpshiftContactUsMode;
        }
    }

    /**
     * Map from string id to display text, filled from native code; get returns "" for an unknown
     * id, so menu titles built before the strings arrive come out empty rather than null.
     */
    private static class LocalizedStrings
    {
        private Map<String, String> strings = new HashMap<>();

        public String get(String stringId)
        {
            String retVal = strings.get(stringId);
            if (retVal == null)
                retVal = "";
            return retVal;
        }

        public void put(String stringId, String s)
        {
            strings.put(stringId, s);
        }
    }

    /**
     * Shared by every manager in the process and set only by a successful install; attach and
     * configureUser read it.
     */
    private static boolean installed = false;

    private static native void nativeHelpshiftAuthenticationFailed(String user, int reason);
    private static native void nativeSetSupportCount(int newSupportCount);

    private Activity      activity;
    private Map           customMetadata;
    private List<String>  tags;

    /**
     * True between the SDK's session-started and session-ended events; JNI_isVisible reports it.
     */
    private boolean sessionActive;
    /**
     * Set when a support screen is launched so refreshIfPending can request the unread count
     * afterwards; cleared if the launch throws or once that request is made.
     */
    private boolean pendingRefresh;
    /**
     * Last unread count received from the SDK, also pushed to native code.
     */
    private int     supportCount;
    /**
     * Mirrors the last conversationStatus event and decides whether buildSupportFlows offers
     * conversation history.
     */
    private boolean conversationOpen;
    private FlowCollection flowCollection;
    private ContactUsMode contactUsMode;
    private LocalizedStrings localizedStrings;
    /**
     * Gate checked by nearly every instance method; written only by attach.
     */
    private boolean active;
    private String authToken;

    public HelpshiftManager()
    {
        this.customMetadata = new HashMap();
        this.tags = new ArrayList();
        this.flowCollection = null;
        // Until native code chooses a mode, contact-us is always offered.
        this.contactUsMode = ContactUsMode.Always;
        this.localizedStrings = new LocalizedStrings();
        this.authToken = null;
    }

    // -----------------------------------------------------------------------
    public static synchronized void install(Application application)
    {
        // The method is synchronized with this check, so only one caller runs the install at a
        // time and calls after a success return here; on any exception installed stays false, so a
        // later call tries again.
        if(installed)
            return;
        Map config = new HashMap();
        config.put("enableInAppNotification", true);
        config.put("enableLogging", false);
        try
        {
            String appId = "YOUR_HELPSHIFT_APP_ID";
            String domain = "studio.helpshift.example";
            Helpshift.install(application, appId, domain, config);
            installed = true;
        }
        catch(Exception ex) { }
    }

    public static boolean isInstalled()
    {
        return installed;
    }

    public boolean isSessionActive()
    {
        return sessionActive;
    }

    // -----------------------------------------------------------------------
    private void runSafely(Runnable r)
    {
        try
        {
            // Marked before the SDK call so refreshIfPending fetches the unread count after the
            // screen opens; if the call throws, the mark is undone and the exception is swallowed,
            // so the UI thread keeps running.
            pendingRefresh = true;
            r.run();
        }
        catch(Exception ex)
        {
            pendingRefresh = false;
        }
    }

    /**
     * Builds a fresh map on each call from the current settings. Example: tags ["vip"] with
     * extraTags ["bug"] gives tags {"vip","bug"}; with no tags at all the key is left out. Custom
     * metadata is copied, so later setMetadata calls do not change a map already queued for the UI
     * thread.
     */
    private Map buildMetadata(List<String> extraTags)
    {
        Map metadata = new HashMap();
        metadata.put("fullPrivacy", false);
        metadata.put("enableContactUs", contactUsMode.getHelpshiftContactUsMode());
        List allTags = new ArrayList();
        allTags.addAll(tags);
        if(extraTags != null)
            allTags.addAll(extraTags);
        if(!allTags.isEmpty())
            metadata.put("tags", allTags.toArray(new String[0]));
        if(!customMetadata.isEmpty())
            metadata.put("customMetadata", new HashMap(customMetadata));
        return metadata;
    }

    // -----------------------------------------------------------------------
    public void configureUser(Context context, String userId)
    {
        // Checks the static install flag rather than active, so the user id can be set before
        // attach or while the manager is disabled.
        if (!installed)
            return;
        Helpshift.setUserId(userId);
    }

    public void refreshIfPending()
    {
        // Collapses any number of screen launches since the last call into one unread-count
        // request: the flag is cleared first, then the count is requested.
        if(active && pendingRefresh)
        {
            pendingRefresh = false;
            refreshNotificationCount();
        }
    }

    // -----------------------------------------------------------------------
    public void markConversationActive()
    {
    }

    public void refreshNotificationCount()
    {
        if(!active)
            return;
        // The count arrives later as a receivedUnreadMessageCount event, handled in
        // onEventOccurred.
        Helpshift.requestUnreadMessageCount(true);
    }

    public void setContactUsMode(ContactUsMode mode)
    {
        if (!active)
            return;
        contactUsMode = mode;
    }

    public void setLocalizedString(byte[] stringId, byte[] localizedStringUTF8)
    {
        if(!active)
            return;
        try
        {
            // Every Java runtime must support UTF-8, so the catch below is not expected to run; a
            // null array throws NullPointerException instead.
            String stringIdString = new String(stringId, "UTF-8");
            String localizedString = new String(localizedStringUTF8, "UTF-8");
            localizedStrings.put(stringIdString, localizedString);
        }
        catch (UnsupportedEncodingException ignored) { }
    }

    public void setMetadata(String key, String value)
    {
        if(!active)
            return;
        // Values build up by key until clearMetadata; a repeated key overwrites the earlier value.
        customMetadata.put(key, value);
    }

    public void setMetadataTags(String tags)
    {
        if(!active)
            return;
        // Replaces the whole tag list. The split is on commas only, without trimming: "vip, pvp"
        // gives "vip" and " pvp". Trailing empty pieces are dropped, so "vip," gives just "vip"; a
        // null string throws.
        String[] splitTags = tags.split(",");
        this.tags = new ArrayList(Arrays.asList(splitTags));
    }

    public void setUserIdentifier(String value) { }

    public void showConversation()
    {
        if(!active)
            return;
        // Metadata is built on the calling thread before the post, so the UI-thread task works on
        // a snapshot; the three show methods below follow the same pattern.
        final Map metadata = buildMetadata(null);
        // activity must have been set by attach and not cleared by detach, or this call throws
        // NullPointerException.
        activity.runOnUiThread(() -> showConversationOnUi(metadata));
    }

    public void showFaqs()
    {
        if(!active)
            return;
        final Map metadata = buildMetadata(null);
        activity.runOnUiThread(() -> showFaqsOnUi(metadata));
    }

    public void showFaqSection(final String sectionId)
    {
        if(!active)
            return;
        final Map metadata = buildMetadata(null);
        activity.runOnUiThread(() -> showFaqSectionOnUi(sectionId, metadata));
    }

    public void showSingleFaq(final String faqId)
    {
        if(!active)
            return;
        final Map metadata = buildMetadata(null);
        activity.runOnUiThread(() -> showSingleFaqOnUi(faqId, metadata));
    }

    /**
     * Each *OnUi method runs on the UI thread and wraps its *Now call in runSafely; the *Now
     * methods make the SDK call with the stored activity.
     */
    private void showConversationOnUi(final Map metadata)
    {
        runSafely(() -> showConversationNow(metadata));
    }

    private void showConversationNow(Map metadata)
    {
        Helpshift.showConversation(activity, metadata);
    }

    private void showFaqsOnUi(final Map metadata)
    {
        runSafely(() -> showFaqsNow(metadata));
    }

    private void showFaqsNow(Map metadata)
    {
        Helpshift.showFAQs(activity, metadata);
    }

    private void showFaqSectionOnUi(final String sectionId, final Map metadata)
    {
        runSafely(() -> showFaqSectionNow(sectionId, metadata));
    }

    private void showFaqSectionNow(String sectionId, Map metadata)
    {
        Helpshift.showFAQSection(activity, sectionId, metadata);
    }

    private void showSingleFaqOnUi(final String faqId, final Map metadata)
    {
        runSafely(() -> showSingleFaqNow(faqId, metadata));
    }

    private void showSingleFaqNow(String faqId, Map metadata)
    {
        Helpshift.showSingleFAQ(activity, faqId, metadata);
    }

    /**
     * Resets tags, custom metadata and the built flow collection; the contact-us mode and
     * localized strings are kept.
     */
    public void clearMetadata()
    {
        if(!active)
            return;
        customMetadata.clear();
        tags.clear();
        flowCollection = null;
    }

    /**
     * Rebuilds the menu from the current localized strings and conversation flag, so it should
     * follow the JNI_setLocalizedString calls and the latest conversationStatus event. With an
     * open conversation the menu holds three entries, history first; otherwise it holds two,
     * tagged bug and feedback.
     */
    public void buildSupportFlows()
    {
        if (!active)
            return;
        FlowCollection collection = new FlowCollection(localizedStrings.get("STR_TID_SUPPORT_MAIN_CATEGORY_TITLE"));
        if (conversationOpen)
        {
            // addTag drops the empty flow-id and tag slots, so this history entry has no tags.
            collection.addFlow(localizedStrings.get("STR_TID_SUPPORT_SUPPORT_CONVERSATION_HISTORY"), FlowAction.ShowConversationWithDisplayText, "", "", "", "");
        }
        collection.addFlow(localizedStrings.get("STR_TID_SUPPORT_REPORT_A_BUG"), FlowAction.ShowConversationWithDisplayText, "", "bug", "", "");
        collection.addFlow(localizedStrings.get("STR_TID_SUPPORT_REPORT_A_FEEDBACK"), FlowAction.ShowConversationWithDisplayText, "", "feedback", "", "");
        flowCollection = collection;
    }

    public void loginUser(String token) { }

    public void logoutUser() { }

    /**
     * The manager becomes active only when the caller passes enabled=true and the static install
     * succeeded. Until then every setter and show call returns early, and no event listener is
     * registered.
     */
    public void attach(Activity activity, Application application, boolean enabled)
    {
        this.activity = activity;
        this.active = enabled && isInstalled();
        if (active)
            Helpshift.setHelpshiftEventsListener(this);
    }

    public void detach()
    {
        // Only the activity reference is dropped and active keeps its value, so show calls need a
        // new attach before they can run.
        activity = null;
    }

    // -----------------------------------------------------------------------
    @Override
    public void onEventOccurred(String eventName, Map data)
    {
        if(eventName == null)
            return;
        // Unknown event names match no case and are ignored.
        switch(eventName)
        {
            case "receivedUnreadMessageCount":
            {
                // Only numeric counts are used, so a missing key, null data or another type leaves
                // supportCount and native code unchanged; a Long of 3 becomes int 3.
                Object count = (data != null) ? data.get("count") : null;
                if (count instanceof Number)
                {
                    supportCount = ((Number)count).intValue();
                    nativeSetSupportCount(supportCount);
                }
            }
            break;
            case "helpshiftSessionStarted":
            {
                sessionActive = true;
            }
            break;
            case "helpshiftSessionEnded":
            {
                sessionActive = false;
                // Asks for a fresh count once the support session closes; the reply comes back as
                // receivedUnreadMessageCount.
                refreshNotificationCount();
            }
            break;
            case "conversationStatus":
            {
                Object open = (data != null) ? data.get("open") : null;
                // Open only for a Boolean true; a missing key or any other type counts as closed.
                conversationOpen = open instanceof Boolean && (Boolean)open;
            }
            break;
        }
    }

    @Override
    public void onUserAuthenticationFailure(HelpshiftAuthenticationFailureReason reason)
    {
        // Native code receives 1 for an invalid auth token and 0 for every other reason, with ""
        // in place of a null token.
        int jniReason = reason == HelpshiftAuthenticationFailureReason.REASON_INVALID_AUTH_TOKEN ?
                1 : 0;
        nativeHelpshiftAuthenticationFailed(authToken != null ? authToken : "", jniReason);
    }

    // -----------------------------------------------------------------------
    public static void JNI_loginUser(String token)
    {
        // Each JNI_ entry point repeats this lookup through SmashActivity on every call and
        // forwards to the matching instance method, whose active check decides whether anything
        // happens.
        HelpshiftManager mgr = SmashActivity.getInstance().getHelpshift();
        mgr.loginUser(token);
    }

    public static void JNI_logoutUser()
    {
        HelpshiftManager mgr = SmashActivity.getInstance().getHelpshift();
        mgr.logoutUser();
    }

    public static void JNI_requestConversationActive()
    {
        HelpshiftManager mgr = SmashActivity.getInstance().getHelpshift();
        mgr.markConversationActive();
    }

    public static void JNI_requestNotificationCount()
    {
        HelpshiftManager mgr = SmashActivity.getInstance().getHelpshift();
        mgr.refreshNotificationCount();
    }

    public static void JNI_setContactUsMode(int mode)
    {
        HelpshiftManager mgr = SmashActivity.getInstance().getHelpshift();
        // The ordinal lookup runs before setContactUsMode checks active, so an out-of-range mode
        // throws ArrayIndexOutOfBoundsException even while the manager is inactive.
        mgr.setContactUsMode(ContactUsMode.values()[mode]);
    }

    public static void JNI_setLocalizedString(byte[] stringId, byte[] localizedString)
    {
        HelpshiftManager mgr = SmashActivity.getInstance().getHelpshift();
        mgr.setLocalizedString(stringId, localizedString);
    }

    public static void JNI_setMetadata(String key, String value)
    {
        HelpshiftManager mgr = SmashActivity.getInstance().getHelpshift();
        mgr.setMetadata(key, value);
    }

    public static void JNI_setMetadataTags(String tags)
    {
        HelpshiftManager mgr = SmashActivity.getInstance().getHelpshift();
        mgr.setMetadataTags(tags);
    }

    public static void JNI_setUserIdentifier(String value)
    {
        HelpshiftManager mgr = SmashActivity.getInstance().getHelpshift();
        mgr.setUserIdentifier(value);
    }

    public static void JNI_clearMetadata()
    {
        HelpshiftManager mgr = SmashActivity.getInstance().getHelpshift();
        mgr.clearMetadata();
    }

    public static void JNI_initCustomizedFlow()
    {
        HelpshiftManager mgr = SmashActivity.getInstance().getHelpshift();
        mgr.buildSupportFlows();
    }

    public static void JNI_showConversation()
    {
        HelpshiftManager mgr = SmashActivity.getInstance().getHelpshift();
        mgr.showConversation();
    }

    public static void JNI_showFAQ()
    {
        HelpshiftManager mgr = SmashActivity.getInstance().getHelpshift();
        mgr.showFaqs();
    }

    public static void JNI_showFAQSection(String sectionId)
    {
        HelpshiftManager mgr = SmashActivity.getInstance().getHelpshift();
        mgr.showFaqSection(sectionId);
    }

    public static void JNI_showSingleFAQ(String faqId)
    {
        HelpshiftManager mgr = SmashActivity.getInstance().getHelpshift();
        mgr.showSingleFaq(faqId);
    }

    public static boolean JNI_isVisible()
    {
        HelpshiftManager mgr = SmashActivity.getInstance().getHelpshift();
        // True while an SDK support session is running, as tracked by the session start and end
        // events.
        return mgr.isSessionActive();
    }
}
