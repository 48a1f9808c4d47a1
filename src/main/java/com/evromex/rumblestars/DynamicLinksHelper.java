package com.evromex.rumblestars;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import l3.a_2;
import l3.b_2;
import l3.d_2;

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
        b_2 dynamicLinks = b_2.c();
        if (dynamicLinks != null)
        {
            a_2 inviteLink = dynamicLinks.a()
                    .f(Uri.parse(deepLinkUrl))
                    .d(dynamicLinkUrl)
                    .c(new a_2.b_2.a_3(iOSBundle)
                            .b(Uri.parse("https://www.rumblestars.com"))
                            .a())
                    .e(new a_2.d_2.a_3(androidBundle).b(androidAppFallbackUrl).a())
                    .h(new a_2.e_2.a_3()
                            .d(socialTitle)
                            .b(socialDescription)
                            .c(Uri.parse(socialImageUrl))
                            .a())
                    .a();

            Log.d(TAG, "createFriendInviteLink - long link: " + inviteLink.a());

            // The listener is bound to SmashActivity, so getInstance() must be non-null here, and
            // the callback is dropped if that activity stops first.
            b_2.c().a().g(inviteLink.a()).b()
                    .addOnCompleteListener(SmashActivity.getInstance(), new OnCompleteListener<d_2>() {
                        @Override
                        public void onComplete(Task<d_2> task) {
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
