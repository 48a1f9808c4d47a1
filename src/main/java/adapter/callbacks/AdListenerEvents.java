package adapter.callbacks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

import java.util.Map;

/**
 * The <code>AdListenerEvents</code> class contains methods to help with handling <code>AdapterAdListener</code> callbacks.
 */
public abstract class AdListenerEvents
{
    /**
     * Notifies the {@link AdapterAdListener} the ad has been clicked.
     *
     * @param adapterAdListener The listener for call backs regarding ad load activity.
     * @param extrasMap         Additional adapter specific data; not used.
     */
    public static void notifyAdClicked( @NonNull final AdapterAdListener adapterAdListener,
                                        @Nullable final Map extrasMap )
    {
        // extrasMap is ignored; every call forwards a click, with no deduplication.
        adapterAdListener.onAdClicked();
    }

    /**
     * Notifies the {@link AdapterAdListener} when an ad has failed to load.
     *
     * @param adapterAdListener The listener for call backs regarding ad load activity.
     * @param errorType         The <code>AdapterErrorType</code> describing the category of the error.
     * @param errorCode         A <code>int</code> code describing the error that occurred, used to describe the specific error.
     * @param errorMessage      A <code>String</code> describing the error that occured, used to describe the specific error.
     * @param extrasMap         Additional adapter specific data; not used.
     */
    public static void notifyAdLoadFailed( @NonNull final AdapterAdListener adapterAdListener,
                                           @NonNull final AdapterErrorType errorType,
                                           final int errorCode,
                                           @Nullable final String errorMessage,
                                           @Nullable final Map extrasMap )
    {
        // errorType gives the category and errorCode the specific error; a null errorMessage is
        // forwarded as null, not replaced.
        adapterAdListener.onAdLoadFailed( errorType, errorCode, errorMessage );
    }

    /**
     * Notifies the {@link AdapterAdListener} when an ad has successfully been loaded.
     *
     * @param adapterAdListener The listener for call backs regarding ad load activity.
     * @param extrasMap         Additional adapter specific data; not used.
     */
    public static void notifyAdLoadSuccess( @NonNull final AdapterAdListener adapterAdListener,
                                            @Nullable final Map extrasMap )
    {
        // Load success carries no data here; extrasMap is dropped, so any adapter details passed
        // in are lost.
        adapterAdListener.onAdLoadSuccess();
    }

    /**
     * Notifies the {@link AdapterAdListener} when an ad has been opened.
     *
     * @param adapterAdListener The listener for call backs regarding ad load activity.
     * @param extrasMap         Additional adapter specific data; not used.
     */
    public static void notifyAdOpened( @NonNull final AdapterAdListener adapterAdListener,
                                       @Nullable final Map extrasMap )
    {
        // Forwards the open event only; extrasMap may be null since it is never read.
        adapterAdListener.onAdOpened();
    }
}
