package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Stand-in for the Firebase Dynamic Links SDK's dynamic link: getUri() is the long link, composed
 * by the Builder as domain prefix + "?link=" + the encoded deep link + "&key=value" for each
 * parameter (url-encoded, in the order the parameters were given). The builder also shortens a
 * long link locally: domain prefix + "/" + a base-36 CRC32 of the long link.
 */
public class DynamicLink {
    private final Uri longLink;

    DynamicLink(Uri longLink) {
        this.longLink = longLink;
    }

    public Uri getUri() {
        return longLink;
    }

    /** Builder of a dynamic link, got from FirebaseDynamicLinks.createDynamicLink(). */
    public static class Builder {
        private Uri link;
        private String domainUriPrefix;
        private Uri longLink;
        private final List<String[]> params = new ArrayList<String[]>();

        Builder() {
        }

        /** The deep link the dynamic link opens. */
        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        /** The domain prefix, e.g. https://example.page.link. */
        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            params.addAll(iosParameters.params);
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            params.addAll(androidParameters.params);
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialParameters) {
            params.addAll(socialParameters.params);
            return this;
        }

        /** A ready long link to shorten with buildShortDynamicLink(), in place of the parts. */
        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            StringBuilder text = new StringBuilder(domainUriPrefix);
            text.append("?link=").append(Uri.encode(String.valueOf(link)));
            for (String[] param : params) {
                text.append('&').append(param[0]).append('=').append(Uri.encode(param[1]));
            }
            return new DynamicLink(Uri.parse(text.toString()));
        }

        /** Shortens the long link (given by setLongLink() or composed from the parts). */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (longLink == null && domainUriPrefix == null) {
                return Tasks.forException(new IllegalStateException("No long link and no domain prefix"));
            }
            String full = (longLink != null ? longLink : buildDynamicLink().getUri()).toString();
            int query = full.indexOf('?');
            String prefix = query < 0 ? full : full.substring(0, query);
            CRC32 crc = new CRC32();
            crc.update(full.getBytes());
            String shortLink = prefix + "/" + Long.toString(crc.getValue(), 36);
            return Tasks.forResult(new ShortDynamicLink(Uri.parse(shortLink)));
        }
    }

    /** iOS parameters: the app's bundle id (ibi) and a fallback url (ifl). */
    public static class IosParameters {
        final List<String[]> params;

        IosParameters(List<String[]> params) {
            this.params = params;
        }

        public static class Builder {
            private final List<String[]> params = new ArrayList<String[]>();

            public Builder(String bundleId) {
                params.add(new String[] {"ibi", bundleId});
            }

            public Builder setFallbackUrl(Uri fallbackUrl) {
                params.add(new String[] {"ifl", fallbackUrl.toString()});
                return this;
            }

            public IosParameters build() {
                return new IosParameters(params);
            }
        }
    }

    /** Android parameters: the app's package name (apn) and a fallback url (afl). */
    public static class AndroidParameters {
        final List<String[]> params;

        AndroidParameters(List<String[]> params) {
            this.params = params;
        }

        public static class Builder {
            private final List<String[]> params = new ArrayList<String[]>();

            public Builder(String packageName) {
                params.add(new String[] {"apn", packageName});
            }

            public Builder setFallbackUrl(String fallbackUrl) {
                params.add(new String[] {"afl", fallbackUrl});
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(params);
            }
        }
    }

    /** Social preview parameters: title (st), description (sd) and image url (si). */
    public static class SocialMetaTagParameters {
        final List<String[]> params;

        SocialMetaTagParameters(List<String[]> params) {
            this.params = params;
        }

        public static class Builder {
            private final List<String[]> params = new ArrayList<String[]>();

            public Builder setTitle(String title) {
                params.add(new String[] {"st", title});
                return this;
            }

            public Builder setDescription(String description) {
                params.add(new String[] {"sd", description});
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                params.add(new String[] {"si", imageUrl.toString()});
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(params);
            }
        }
    }
}
