/*
 * Reads the active network from the system ConnectivityManager and maps a connection's type and
 * mobile subtype to a coarse label. NetworkStatus uses getNetworkInfo and then checks isConnected
 * to decide whether a network is up; getConnectionSpeedType works only on the two ints it is given
 * and touches no system service.
 */
package com.evromex.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Names the class of the active connection.
 */
public class Connectivity {

    /**
     * The active network, or null when there is none.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default network may be reported while it is still connecting, which is why
        // NetworkStatus checks isConnected on top of the null check.
        return cm.getActiveNetworkInfo();
    }

    /**
     * "Wifi" for wifi and ethernet; "2G", "3G", "4G" or "5G" for mobile by its subtype;
     * "Unknown" otherwise.
     */
    public static String getConnectionSpeedType(int type, int subType) {
        // Wired ethernet gets the same label as wifi, so callers cannot tell the two apart.
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return "Wifi";
        }
        // Any other non-mobile type, such as bluetooth or VPN, is Unknown, and its subtype is
        // ignored: TYPE_VPN with an LTE subtype still gives "Unknown".
        if (type != ConnectivityManager.TYPE_MOBILE) {
            return "Unknown";
        }
        // The subtype is a TelephonyManager NETWORK_TYPE constant; for example TYPE_MOBILE with
        // NETWORK_TYPE_HSPAP gives "3G".
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN, carrier data carried over wifi, is counted with LTE as 4G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            // Subtypes not listed, NETWORK_TYPE_UNKNOWN among them, fall back to Unknown.
            default:
                return "Unknown";
        }
    }
}
