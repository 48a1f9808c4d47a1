package l3;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Stand-in for the dynamic links SDK's dynamic link: a() is the long link, composed by the
 * builder c_2 as domain prefix + "?link=" + the encoded deep link + "&key=value" for each
 * parameter (url-encoded, in the order the parameters were given). The builder also shortens a
 * long link locally: domain prefix + "/" + a base-36 CRC32 of the long link.
 */
public class a_2 {
    private final Uri longLink;

    a_2(Uri longLink) {
        this.longLink = longLink;
    }

    public Uri a() {
        return longLink;
    }

    /** Builder of a dynamic link, got from b_2.a(). */
    public static class c_2 {
        private Uri link;
        private String domainUriPrefix;
        private Uri longLink;
        private final List<String[]> params = new ArrayList<String[]>();

        c_2() {
        }

        /** The deep link the dynamic link opens. */
        public c_2 f(Uri link) {
            this.link = link;
            return this;
        }

        /** The domain prefix, e.g. https://example.page.link. */
        public c_2 d(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public c_2 c(b_2 iosParameters) {
            params.addAll(iosParameters.params);
            return this;
        }

        public c_2 e(d_2 androidParameters) {
            params.addAll(androidParameters.params);
            return this;
        }

        public c_2 h(e_2 socialParameters) {
            params.addAll(socialParameters.params);
            return this;
        }

        /** A ready long link to shorten with b(), in place of the parts. */
        public c_2 g(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public a_2 a() {
            StringBuilder text = new StringBuilder(domainUriPrefix);
            text.append("?link=").append(Uri.encode(String.valueOf(link)));
            for (String[] param : params) {
                text.append('&').append(param[0]).append('=').append(Uri.encode(param[1]));
            }
            return new a_2(Uri.parse(text.toString()));
        }

        /** Shortens the long link (given by g() or composed from the parts). */
        public Task<l3.d_2> b() {
            if (longLink == null && domainUriPrefix == null) {
                return Tasks.forException(new IllegalStateException("No long link and no domain prefix"));
            }
            String full = (longLink != null ? longLink : a().a()).toString();
            int query = full.indexOf('?');
            String prefix = query < 0 ? full : full.substring(0, query);
            CRC32 crc = new CRC32();
            crc.update(full.getBytes());
            String shortLink = prefix + "/" + Long.toString(crc.getValue(), 36);
            return Tasks.forResult(new l3.d_2(Uri.parse(shortLink), Uri.parse(shortLink + "?d=1")));
        }
    }

    /** iOS parameters: the app's bundle id (ibi) and a fallback url (ifl). */
    public static class b_2 {
        final List<String[]> params;

        b_2(List<String[]> params) {
            this.params = params;
        }

        public static class a_3 {
            private final List<String[]> params = new ArrayList<String[]>();

            public a_3(String bundleId) {
                params.add(new String[] {"ibi", bundleId});
            }

            public a_3 b(Uri fallbackUrl) {
                params.add(new String[] {"ifl", fallbackUrl.toString()});
                return this;
            }

            public b_2 a() {
                return new b_2(params);
            }
        }
    }

    /** Android parameters: the app's package name (apn) and a fallback url (afl). */
    public static class d_2 {
        final List<String[]> params;

        d_2(List<String[]> params) {
            this.params = params;
        }

        public static class a_3 {
            private final List<String[]> params = new ArrayList<String[]>();

            public a_3(String packageName) {
                params.add(new String[] {"apn", packageName});
            }

            public a_3 b(String fallbackUrl) {
                params.add(new String[] {"afl", fallbackUrl});
                return this;
            }

            public d_2 a() {
                return new d_2(params);
            }
        }
    }

    /** Social preview parameters: title (st), description (sd) and image url (si). */
    public static class e_2 {
        final List<String[]> params;

        e_2(List<String[]> params) {
            this.params = params;
        }

        public static class a_3 {
            private final List<String[]> params = new ArrayList<String[]>();

            public a_3 d(String title) {
                params.add(new String[] {"st", title});
                return this;
            }

            public a_3 b(String description) {
                params.add(new String[] {"sd", description});
                return this;
            }

            public a_3 c(Uri imageUrl) {
                params.add(new String[] {"si", imageUrl.toString()});
                return this;
            }

            public e_2 a() {
                return new e_2(params);
            }
        }
    }
}
