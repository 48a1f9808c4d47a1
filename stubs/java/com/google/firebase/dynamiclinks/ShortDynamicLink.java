package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** Stand-in for the Firebase Dynamic Links SDK's short link answer: getShortLink() is the short link. */
public class ShortDynamicLink {
    private final Uri shortLink;

    ShortDynamicLink(Uri shortLink) {
        this.shortLink = shortLink;
    }

    public Uri getShortLink() {
        return shortLink;
    }
}
