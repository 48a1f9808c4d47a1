/*
 * Reads a Firebase Dynamic Link from the launching intent, stores it in DynamicLinksHelper, then
 * hands control to SmashActivity. onCreate starts the asynchronous lookup. The success and failure
 * listeners both end in finishOrStartSmash, which starts SmashActivity only when no instance
 * exists and then finishes this activity.
 */
package com.evromex.rumblestars;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public class DynamicLinkActivity extends Activity {

    private static String TAG = "DynamicLinkActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkForDynamicLink();
    }

    private void checkForDynamicLink() {

        FirebaseDynamicLinks dynamicLinks = FirebaseDynamicLinks.getInstance();
        if (dynamicLinks != null) {
            // The listeners are registered with this activity as their scope rather than as global
            // listeners.
            dynamicLinks.getDynamicLink(getIntent())
                    .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            Uri dynamicLinkData = null;

                            // The result can be null when the intent carries no link; nothing is
                            // stored then, but the flow still continues.
                            if (pendingDynamicLinkData != null) {
                                dynamicLinkData = pendingDynamicLinkData.getLink();
                            }

                            if(dynamicLinkData != null)
                            {
                                Log.d(TAG, "checkForDynamicLink() - We have dynamic link: " + dynamicLinkData);
                                DynamicLinksHelper.setDynamicLink(dynamicLinkData.toString());
                            }

                            finishOrStartSmash();
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // A failed lookup is treated like having no link, so the user still
                            // reaches SmashActivity.
                            finishOrStartSmash();
                        }
                    });
        }
    }

    private void finishOrStartSmash() {
        // An existing SmashActivity is left running rather than restarted, unlike
        // AppsFlyerLinkActivity, which replaces it.
        if (SmashActivity.getInstance() != null)
        {
            finish();
        }
        else
        {
            startActivity(new Intent(this, SmashActivity.class));
            finish();
        }
    }
}
