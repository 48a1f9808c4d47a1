package adapter.callbacks;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdViewListener;

import java.util.Map;

/**
 * The <code>AdViewEvents</code> class contains methods to help with handling <code>AdapterAdViewListener</code> callbacks.
 */
public abstract class AdViewEvents
{
    /**
     * Notifies the {@link AdapterAdViewListener} the user has left the application.
     *
     * @param adapterAdViewListener The listener for call backs regarding an ad.
     * @param extrasMap             Additional adapter specific data; not used.
     */
    public static void notifyAdLeftApplication( @NonNull final AdapterAdViewListener adapterAdViewListener,
                                                @Nullable final Map extrasMap )
    {
        // extrasMap is ignored; the listener hears only that the user left the application.
        adapterAdViewListener.onAdLeftApplication();
    }

    /**
     * Notifies the {@link AdapterAdViewListener} when an adView has successfully been loaded.
     *
     * @param adapterAdViewListener The listener for call backs regarding an ad.
     * @param creative              A <code>View</code> which displays the AdView Creative.
     * @param creativeLayoutParams  A <code>LayoutParams</code> which used to place the Creative.
     * @param extrasMap             Additional adapter specific data; not used.
     */
    public static void notifyAdLoadSuccess( @NonNull final AdapterAdViewListener adapterAdViewListener,
                                            @NonNull final View creative,
                                            @NonNull final FrameLayout.LayoutParams creativeLayoutParams,
                                            @Nullable final Map extrasMap )
    {
        // The creative and its layout params reach the listener together; both must be non-null,
        // and extrasMap is dropped.
        adapterAdViewListener.onAdLoadSuccess( creative, creativeLayoutParams );
    }

    /**
     * Notifies the {@link AdapterAdViewListener} the user has left the ad screen, and has returned to the application.
     *
     * @param adapterAdViewListener The listener for call backs regarding an ad.
     * @param extrasMap             Additional adapter specific data; not used.
     */
    public static void notifyAdScreenDismissed( @NonNull final AdapterAdViewListener adapterAdViewListener,
                                                @Nullable final Map extrasMap )
    {
        // Pairs with notifyAdScreenPresented, but this helper does not check that a screen was
        // presented first.
        adapterAdViewListener.onAdScreenDismissed();
    }

    /**
     * Notifies the {@link AdapterAdViewListener} when an adView screen has been presented to the user.
     *
     * @param adapterAdViewListener The listener for call backs regarding an ad.
     * @param extrasMap             Additional adapter specific data; not used.
     */
    public static void notifyAdScreenPresented( @NonNull final AdapterAdViewListener adapterAdViewListener, @Nullable final Map extrasMap )
    {
        // Fires onAdScreenPresented directly; extrasMap may be null because it is never read.
        adapterAdViewListener.onAdScreenPresented();
    }
}
