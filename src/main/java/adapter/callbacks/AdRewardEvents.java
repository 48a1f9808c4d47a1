package adapter.callbacks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdRewardListener;

import java.util.Map;

/**
 * The <code>AdRewardEvents</code> class contains methods to help with handling <code>AdapterAdRewardListener</code> callbacks.
 */
public abstract class AdRewardEvents
{
    /**
     * Notifies the {@link AdapterAdRewardListener} the user has been rewarded.
     *
     * @param adapterAdRewardListener Listens for any reward callbacks.
     * @param extrasMap               Additional adapter specific data; not used.
     */
    public static void notifyAdRewarded( @NonNull final AdapterAdRewardListener adapterAdRewardListener,
                                         @Nullable final Map extrasMap )
    {
        // Each call fires onAdRewarded once; nothing here prevents a second reward for the same
        // ad, and extrasMap is ignored.
        adapterAdRewardListener.onAdRewarded();
    }
}
