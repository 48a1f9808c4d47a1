package com.unity3d.mediation;

/** Stand-in for the LevelPlay SDK's init listener. */
public interface LevelPlayInitListener {
    void onInitFailed(LevelPlayInitError error);

    void onInitSuccess(LevelPlayConfiguration configuration);
}
