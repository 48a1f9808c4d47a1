/*
 * Holds a deep link captured at launch until the native side consumes it, and builds shareable
 * friend-invite links. setDynamicLink writes a static field. handlePendingDeepLink forwards that
 * field once to NativeInterface.nativeHandleDeepLink and then clears it. createFriendInviteLink
 * assembles a long Firebase Dynamic Link, has Firebase shorten it, and opens a share chooser from
 * SmashActivity with the short URL.
 */
package com.evromex.rumblestars;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

public class DynamicLinksHelper
{
    static private String TAG = "DynamicLinksHelper";

    // Used to save deep link when app starts in specific activity
    static private String pendingDynamicLink = null;

    public static void setDynamicLink(String link)
    {
        // This overwrites any link not yet handled, so only the latest one is kept.
        pendingDynamicLink = link;
    }

    public void handlePendingDeepLink()
    {
        if(pendingDynamicLink != null)
        {
            NativeInterface.nativeHandleDeepLink(pendingDynamicLink);
            // The field is cleared after the native call, so a second call does nothing until a
            // new link is set.
            pendingDynamicLink = null;
        }
    }

    public void createFriendInviteLink(String deepLinkUrl, String dynamicLinkUrl, String androidBundle, String androidAppFallbackUrl,
                                       String iOSBundle, String socialTitle, String socialDescription, String socialImageUrl)
    {
        FirebaseDynamicLinks dynamicLinks = FirebaseDynamicLinks.getInstance();
        if (dynamicLinks != null)
        {
            // The iOS fallback URL is fixed, while the Android fallback comes from the caller. The
            // deep link and social image strings are parsed as URIs.
            DynamicLink inviteLink = dynamicLinks.createDynamicLink()
                    .setLink(Uri.parse(deepLinkUrl))
                    .setDomainUriPrefix(dynamicLinkUrl)
                    .setIosParameters(new DynamicLink.IosParameters.Builder(iOSBundle)
                            .setFallbackUrl(Uri.parse("https://www.rumblestars.com"))
                            .build())
                    .setAndroidParameters(new DynamicLink.AndroidParameters.Builder(androidBundle).setFallbackUrl(androidAppFallbackUrl).build())
                    .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                            .setTitle(socialTitle)
                            .setDescription(socialDescription)
                            .setImageUrl(Uri.parse(socialImageUrl))
                            .build())
                    .buildDynamicLink();

            Log.d(TAG, "createFriendInviteLink - long link: " + inviteLink.getUri());

            // Shortening is a second request. Its listener is scoped to SmashActivity, which also
            // launches the chooser.
            FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(inviteLink.getUri()).buildShortDynamicLink()
                    .addOnCompleteListener(SmashActivity.getInstance(), new OnCompleteListener<ShortDynamicLink>() {
                        @Override
                        public void onComplete(Task<ShortDynamicLink> task) {
                            // On failure nothing is shared and no error is logged.
                            if (task.isSuccessful()) {
                                // Short link created
                                Uri shortLink = task.getResult().getShortLink();
                                Log.d(TAG, "createFriendInviteLink - short link: " + shortLink);

                                // A plain-text ACTION_SEND carrying only the short URL lets the
                                // user choose any sharing app.
                                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shortLink.toString());

                                SmashActivity.getInstance().startActivity(Intent.createChooser(sharingIntent, "Share Link"));
                            }
                        }
                    });
        }
    }
}
