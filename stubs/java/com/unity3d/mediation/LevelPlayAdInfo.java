package com.unity3d.mediation;

/**
 * Stand-in for the LevelPlay SDK's ad info: no ad network serves the stand-in, so the network and
 * precision are empty and the revenue 0; the instance is the ad unit and the auction id names one
 * load.
 */
public final class LevelPlayAdInfo {
    private final String instanceName;
    private final String auctionId;

    public LevelPlayAdInfo(String instanceName, String auctionId) {
        this.instanceName = instanceName;
        this.auctionId = auctionId;
    }

    public String getAdNetwork() {
        return "";
    }

    public String getInstanceName() {
        return instanceName;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public String getPrecision() {
        return "";
    }

    public double getRevenue() {
        return 0;
    }
}
