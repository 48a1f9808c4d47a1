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

    /**
     * Holds one link at a time; a later call replaces one that was not yet handled.
     */
    public static void setDynamicLink(String link)
    {
        pendingDynamicLink = link;
    }

    /**
     * Hands the stored link to native code once, then clears it, so repeated calls never replay
     * it. Does nothing when no link is pending.
     */
    public void handlePendingDeepLink()
    {
        if(pendingDynamicLink != null)
        {
            NativeInterface.nativeHandleDeepLink(pendingDynamicLink);
            pendingDynamicLink = null;
        }
    }

    /**
     * Builds a long invite link from the given parts, requests a short form of it, and on success
     * opens the system share chooser with that short link.
     */
    public void createFriendInviteLink(String deepLinkUrl, String dynamicLinkUrl, String androidBundle, String androidAppFallbackUrl,
                                       String iOSBundle, String socialTitle, String socialDescription, String socialImageUrl)
    {
        FirebaseDynamicLinks dynamicLinks = FirebaseDynamicLinks.c();
        if (dynamicLinks != null)
        {
            DynamicLink inviteLink = dynamicLinks.a()
                    .f(Uri.parse(deepLinkUrl))
                    .d(dynamicLinkUrl)
                    .c(new DynamicLink.IosParameters.Builder(iOSBundle)
                            .b(Uri.parse("https://www.rumblestars.com"))
                            .a())
                    .e(new DynamicLink.AndroidParameters.Builder(androidBundle).b(androidAppFallbackUrl).a())
                    .h(new DynamicLink.SocialMetaTagParameters.Builder()
                            .d(socialTitle)
                            .b(socialDescription)
                            .c(Uri.parse(socialImageUrl))
                            .a())
                    .a();

            Log.d(TAG, "createFriendInviteLink - long link: " + inviteLink.a());

            // The listener is bound to SmashActivity, so getInstance() must be non-null here, and
            // the callback is dropped if that activity stops first.
            FirebaseDynamicLinks.c().a().g(inviteLink.a()).b()
                    .addOnCompleteListener(SmashActivity.getInstance(), new OnCompleteListener<ShortDynamicLink>() {
                        @Override
                        public void onComplete(Task<ShortDynamicLink> task) {
                            // When the request fails, nothing is shown to the user.
                            if (task.isSuccessful()) {
                                // Short link created
                                Uri shortLink = task.getResult().i();
                                Uri flowchartLink = task.getResult().d();
                                Log.d(TAG, "createFriendInviteLink - short link: " + shortLink);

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
