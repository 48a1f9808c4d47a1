package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** Stand-in for the dynamic links SDK's short link answer: i() is the short link, d() its preview link. */
public class ShortDynamicLink {
    private final Uri shortLink;
    private final Uri previewLink;

    ShortDynamicLink(Uri shortLink, Uri previewLink) {
        this.shortLink = shortLink;
        this.previewLink = previewLink;
    }

    public Uri i() {
        return shortLink;
    }

    public Uri d() {
        return previewLink;
    }
}
