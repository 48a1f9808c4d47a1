package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** Stand-in for the dynamic links SDK's pending link data: a() is the deep link read by FirebaseDynamicLinks.b(Intent). */
public class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri a() {
        return link;
    }
}
