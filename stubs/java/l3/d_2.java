package l3;

import android.net.Uri;

/** Stand-in for the dynamic links SDK's short link answer: i() is the short link, d() its preview link. */
public class d_2 {
    private final Uri shortLink;
    private final Uri previewLink;

    d_2(Uri shortLink, Uri previewLink) {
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
