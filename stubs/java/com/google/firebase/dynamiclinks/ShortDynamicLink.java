package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** Stand-in for the Firebase Dynamic Links SDK's short link answer: getShortLink() is the short link, getPreviewLink() its preview link. */
public class ShortDynamicLink {
    private final Uri shortLink;
    private final Uri previewLink;

    ShortDynamicLink(Uri shortLink, Uri previewLink) {
        this.shortLink = shortLink;
        this.previewLink = previewLink;
    }

    public Uri getShortLink() {
        return shortLink;
    }

    public Uri getPreviewLink() {
        return previewLink;
    }
}
