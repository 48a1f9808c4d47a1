package l3;

import android.net.Uri;

/** Stand-in for the dynamic links SDK's pending link data: a() is the deep link read by b_2.b(Intent). */
public class c_2 {
    private final Uri link;

    c_2(Uri link) {
        this.link = link;
    }

    public Uri a() {
        return link;
    }
}
