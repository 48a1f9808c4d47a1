package com.unity3d.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for the LevelPlay SDK's entry point: init succeeds for any non-empty app key, answered on the main looper. */
public final class LevelPlay {
    public static void init(Context context, final LevelPlayInitRequest request, final LevelPlayInitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (request.appKey == null || request.appKey.isEmpty())
                    listener.onInitFailed(new LevelPlayInitError(1, "app key is empty"));
                else
                    listener.onInitSuccess(new LevelPlayConfiguration(request.userId));
            }
        });
    }
}
