package com.unity3d.mediation.rewarded;

/** Stand-in for the LevelPlay SDK's reward: one unit for the placement the ad was shown for. */
public final class LevelPlayReward {
    final String placementName;
    final int amount;

    LevelPlayReward(String placementName, int amount) {
        this.placementName = placementName;
        this.amount = amount;
    }
}
