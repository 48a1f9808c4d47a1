package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** Stand-in for the Firebase Dynamic Links SDK's pending link data: getLink() is the deep link read by FirebaseDynamicLinks.getDynamicLink(Intent). */
public class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
