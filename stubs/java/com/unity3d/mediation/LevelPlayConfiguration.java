package com.unity3d.mediation;

/** Stand-in for the LevelPlay SDK's configuration handed to a successful init: the user id it was made for. */
public final class LevelPlayConfiguration {
    final String userId;

    LevelPlayConfiguration(String userId) {
        this.userId = userId;
    }
}
