package adapter.callbacks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdInteractionListener;

import java.util.Map;

/**
 * The <code>AdInteractionEvents</code> class contains methods to help with handling <code>AdapterAdInteractionListener</code> callbacks.
 */
public abstract class AdInteractionEvents
{
    /**
     * Notifies the {@link AdapterAdInteractionListener} the ad has been closed.
     *
     * @param adapterAdInteractionListener The listener for call backs regarding ad show activity.
     * @param extrasMap                    Additional adapter specific data; not used.
     */
    public static void notifyAdClosed( @NonNull final AdapterAdInteractionListener adapterAdInteractionListener,
                                       @Nullable final Map extrasMap )
    {
        // extrasMap is never read, so callers may pass null; the listener is called directly on
        // the caller's thread.
        adapterAdInteractionListener.onAdClosed();
    }

    /**
     * Notifies the {@link AdapterAdInteractionListener} the ad playback has ended.
     *
     * @param adapterAdInteractionListener The listener for call backs regarding ad show activity.
     * @param extrasMap                    Additional adapter specific data; not used.
     */
    public static void notifyAdEnded( @NonNull final AdapterAdInteractionListener adapterAdInteractionListener,
                                      @Nullable final Map extrasMap )
    {
        // Forwards playback end only; no close is implied, so closing still has to be reported
        // separately through notifyAdClosed.
        adapterAdInteractionListener.onAdEnded();
    }

    /**
     * Notifies the {@link AdapterAdInteractionListener} the ad failed to be shown.
     *
     * @param adapterAdInteractionListener The listener for call backs regarding ad show activity.
     * @param errorCode                    A <code>int</code> code describing the error that occurred.
     * @param errorMessage                 A <code>String</code> describing the error that occured.
     * @param extrasMap                    Additional adapter specific data; not used.
     */
    public static void notifyAdShowFailed( @NonNull final AdapterAdInteractionListener adapterAdInteractionListener,
                                           final int errorCode,
                                           @NonNull final String errorMessage,
                                           @Nullable final Map extrasMap )
    {
        // Code and message pass through unchanged; errorMessage must not be null here, unlike the
        // load-failure helper in AdListenerEvents.
        adapterAdInteractionListener.onAdShowFailed( errorCode, errorMessage );
    }

    /**
     * Notifies the {@link AdapterAdInteractionListener} the ad was successfully shown.
     *
     * @param adapterAdInteractionListener The listener for call backs regarding ad show activity.
     * @param extrasMap                    Additional adapter specific data; not used.
     */
    public static void notifyAdShowSuccess( @NonNull final AdapterAdInteractionListener adapterAdInteractionListener,
                                            @Nullable final Map extrasMap )
    {
        // Only onAdShowSuccess fires; visibility and start are separate notifications sent through
        // notifyAdVisible and notifyAdStarted.
        adapterAdInteractionListener.onAdShowSuccess();
    }

    /**
     * Notifies the {@link AdapterAdInteractionListener} the ad has been shown and play started.
     *
     * @param adapterAdInteractionListener The listener for call backs regarding ad show activity.
     * @param extrasMap                    Additional adapter specific data; not used.
     */
    public static void notifyAdStarted( @NonNull final AdapterAdInteractionListener adapterAdInteractionListener,
                                        @Nullable final Map extrasMap )
    {
        // As in every helper in this class, extrasMap is accepted but dropped.
        adapterAdInteractionListener.onAdStarted();
    }

    /**
     * Notifies the {@link AdapterAdInteractionListener} the ad has been made visible.
     *
     * @param adapterAdInteractionListener The listener for call backs regarding ad show activity.
     * @param extrasMap                    Additional adapter specific data; not used.
     */
    public static void notifyAdVisible( @NonNull final AdapterAdInteractionListener adapterAdInteractionListener,
                                        @Nullable final Map extrasMap )
    {
        // Fires onAdVisible alone; nothing here guards against repeated calls, so each invocation
        // reaches the listener.
        adapterAdInteractionListener.onAdVisible();
    }
}
