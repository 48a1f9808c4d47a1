/*
 * Builds adapter errors tagged with a GMAEvent, a message and extra arguments passed to the l_2
 * superclass; the static factories fix which event and arguments each failure kind carries, and
 * getDomain labels every one of them GMA.
 */
package com.unity3d.scar.adapter.common;

/**
 * This class represents an issue with the SCAR adapter.
 */
public class ScarAdapterError extends l_2 {

    public ScarAdapterError(GMAEvent event, Object... args) {
        // Without a message, null is passed on as the message.
        super(event, null, args);
    }

    public ScarAdapterError(GMAEvent event, String message, Object... args) {
        super(event, message, args);
    }

    public static ScarAdapterError notLoadedError(ads.AdRequest request) {
        String message = String.format("Cannot show ad that is not loaded for placement %s", request.getPlacement());
        // For placement "home" the message is "Cannot show ad that is not loaded for placement
        // home" and the arguments are home, the ad unit id and that same message.
        return new ScarAdapterError(GMAEvent.AD_NOT_LOADED_ERROR, message, request.getPlacement(),
                request.getAdUnitId(),
                message);
    }

    public static ScarAdapterError unsupportedError(String message) {
        return new ScarAdapterError(GMAEvent.SCAR_UNSUPPORTED, message);
    }

    public static ScarAdapterError loadError(ads.AdRequest request, String message) {
        return new ScarAdapterError(GMAEvent.INTERNAL_LOAD_ERROR, message,
                request.getPlacement(),
                request.getAdUnitId(),
                message);
    }

    public static ScarAdapterError showError(ads.AdRequest request, String message) {
        return new ScarAdapterError(GMAEvent.INTERNAL_SHOW_ERROR, message,
                request.getPlacement(),
                request.getAdUnitId(),
                message);
    }

    public static ScarAdapterError signalsError(String message) {
        // With no request available, the message itself is the only argument.
        return new ScarAdapterError(GMAEvent.INTERNAL_SIGNALS_ERROR, message, message);
    }

    public static ScarAdapterError noAdError(String placement, String adUnitId, String message) {
        return new ScarAdapterError(GMAEvent.NO_AD_ERROR, message, placement,
                adUnitId, message);
    }

    @Override
    public String getDomain() {
        return "GMA";
    }
}
