/*
 * Tracks events for objects of type T and the web views found for them. track() picks or creates a
 * TrackingSession (one per key in a weak map, or a single shared one), resets and configures it
 * from the current Options, and records the event. It then optionally gathers web views through
 * the subclass's collectViews, filters them against the ViewProvider's views, attaches them to the
 * session and reports through notifyTracked. Options is read on every call, so setOptions takes
 * effect on the next track().
 */
package com.ironsource.adqualitysdk.sdk.tracking;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public abstract class WebViewTracker<T> extends WebTrackerBase {
    /**
     * Weak keys, so an entry does not keep its key object alive; read and written only when
     * separateSessions is set.
     */
    private Map<T, TrackingSession> sessionsByKey = new WeakHashMap();
    /**
     * The one session every key shares when separateSessions is off; track() creates it on first
     * use.
     */
    private TrackingSession sharedSession;
    /**
     * May be null, in which case track() filters against an empty list instead.
     */
    private ViewProvider viewProvider;
    Options options = new Options();

    /**
     * Inner class, so it is built through a tracker instance; all flags start false, tag and
     * filters null, and extraKeys an empty list.
     */
    public class Options {
        private boolean active;
        private boolean collectViews;
        protected List<String> extraKeys = new ArrayList();
        private List<String> filters;
        private boolean hasIdentity;
        private boolean attachOnMainThread;
        private boolean perView;
        private boolean separateSessions;
        boolean skipLayout;
        private boolean sendAll;
        private String tag;

        public final Options setPerView(boolean perView) {
            this.perView = perView;
            return this;
        }

        /**
         * Makes track() attach views through a main-thread post instead of at once.
         */
        public final Options setAttachOnMainThread(boolean attachOnMainThread) {
            this.attachOnMainThread = attachOnMainThread;
            return this;
        }

        public final Options setSeparateSessions(boolean separateSessions) {
            this.separateSessions = separateSessions;
            return this;
        }

        /**
         * When false, track() reports without looking for any views.
         */
        public final Options setCollectViews(boolean collectViews) {
            this.collectViews = collectViews;
            return this;
        }

        public final Options setSendAll(boolean sendAll) {
            this.sendAll = sendAll;
            return this;
        }

        public final Options setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public final Options setActive(boolean active) {
            this.active = active;
            return this;
        }

        public final Options setSkipLayout(boolean skipLayout) {
            this.skipLayout = skipLayout;
            return this;
        }

        /**
         * A null argument keeps the current list, so this setter never leaves extraKeys null.
         */
        public final Options setExtraKeys(List<String> extraKeys) {
            if (extraKeys != null) {
                this.extraKeys = extraKeys;
            }
            return this;
        }

        public final Options setFilters(List<String> filters) {
            this.filters = filters;
            return this;
        }

        /**
         * track() uses this only together with a non-empty tag.
         */
        public final Options setHasIdentity(boolean hasIdentity) {
            this.hasIdentity = hasIdentity;
            return this;
        }
    }

    public WebViewTracker(ViewProvider viewProvider) {
        this.viewProvider = viewProvider;
    }

    // Lets tasks outside this class attach the found web views.
    static void attachViewsOf(WebViewTracker tracker, Object key, List webViews) {
        tracker.attachViews(key, webViews);
    }

    final void setOptions(Options options) {
        this.options = options;
    }

    @Override
    public final void notifyTracked(JSONObject eventData, Object webView, Object key) {
        // The WebView cast throws ClassCastException for any other object, while the cast to T is
        // unchecked because of erasure.
        super.dispatchTracked(eventData, (WebView) webView, (T) key);
    }

    /**
     * Looks up the session the same way track() does and uses it without a null check, so track()
     * must already have created it for this key.
     */
    private void attachViews(T key, List<WebView> webViews) {
        TrackingSession session;
        if (this.options.separateSessions) {
            session = this.sessionsByKey.get(key);
        } else {
            session = this.sharedSession;
        }
        session.setWebViews(webViews);
        if (this.options.active) {
            // Only the first view is recorded, as its hashCode in hex; for example 255 gives "ff".
            // With active set, an empty list would fail here.
            session.record(Integer.toHexString(webViews.get(0).hashCode()));
        }
    }

    final void track(JSONObject eventData, T key, String event) {
        boolean withIdentity;
        TrackingSession session;
        // For example, hasIdentity true with a null or "" tag still gives withIdentity false.
        if (!this.options.hasIdentity || TextUtils.isEmpty(this.options.tag)) {
            withIdentity = false;
        } else {
            withIdentity = true;
        }
        if (this.options.separateSessions) {
            session = this.sessionsByKey.get(key);
        } else {
            session = this.sharedSession;
        }
        // The first call for a key, or the first call overall with a shared session, creates the
        // session and sets the subclass's callback once; later calls reuse it.
        if (session == null) {
            session = createSession();
            if (this.options.separateSessions) {
                this.sessionsByKey.put(key, session);
            } else {
                this.sharedSession = session;
            }
            session.setCallback(createCallback());
        }
        // reset() comes before configure() and record() on every call, new session or reused.
        session.reset();
        session.configure(this.options.tag, this.options.filters, withIdentity, this.options.sendAll, this.options.perView);
        session.record(event);
        // Without view collection the event is reported with a null web view.
        if (!this.options.collectViews) {
            super.notifyTracked(eventData, null, key);
            return;
        }
        List<WebView> compatibleWebViews = new ArrayList();
        collectViews(key, compatibleWebViews);
        List providedViews = new ArrayList();
        ViewProvider provider = this.viewProvider;
        // The subclass's views are filtered against the provider's views for this key, or against
        // the empty list when there is no provider.
        List webViews = ViewUtils.filter(compatibleWebViews, provider != null ? provider.getViews(key) : providedViews);
        // Traced: no views, so a listener is added if findView returns a view, and a null-view
        // report follows; views present with skipLayout, so the listener is added and attaching
        // continues below. Each such call adds a new listener.
        if (webViews.isEmpty() || this.options.skipLayout) {
            View view = findView(key);
            if (view != null) {
                view.addOnLayoutChangeListener(new LayoutChangeListener(this, key));
            }
            if (webViews.isEmpty()) {
                super.notifyTracked(eventData, null, key);
                return;
            }
        }
        // When attachOnMainThread is off, views are attached and reported on the calling thread.
        if (!this.options.attachOnMainThread) {
            attachViews(key, webViews);
            super.notifyTracked(eventData, (WebView) webViews.get(0), key);
            return;
        }
        // Attach the views later on the main thread.
        MainThread.getHandler().post(new AttachViewsTask(this, key, webViews, eventData));
    }

    final void setViewProvider(ViewProvider viewProvider) {
        this.viewProvider = viewProvider;
    }

    void trackEvent(T key, String event) {
        track(new JSONObject(), key, event);
    }

    /**
     * Sends the session's data with empty event data, so track() must already have created the
     * session for key.
     */
    void trackSession(T key) {
        TrackingSession session;
        if (this.options.separateSessions) {
            session = this.sessionsByKey.get(key);
        } else {
            session = this.sharedSession;
        }
        sendReport(new JSONObject(), session.getData(), key);
    }

    /**
     * Same lookup as trackSession, with the same need for an existing session.
     */
    @Override
    protected final String getSessionId(Object key) {
        TrackingSession session;
        if (this.options.separateSessions) {
            session = this.sessionsByKey.get(key);
        } else {
            session = this.sharedSession;
        }
        return session.getSessionId(key);
    }

    /**
     * Called only when track() creates a new session.
     */
    abstract ResultCallback<WebView, T> createCallback();

    /**
     * May return null; track() then adds no layout listener.
     */
    abstract View findView(T t);

    abstract TrackingSession createSession();

    /**
     * Fills list with candidate web views for the key; track() always passes a fresh empty list.
     */
    abstract void collectViews(T t, List<WebView> list);
}
