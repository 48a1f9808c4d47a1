package com.evromex.rumblestars;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import l3.b_2;
import l3.c_2;

public class DynamicLinkActivity extends Activity {

    private static String TAG = "DynamicLinkActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkForDynamicLink();
    }

    private void checkForDynamicLink() {

        b_2 dynamicLinks = b_2.c();
        if (dynamicLinks != null) {
            dynamicLinks.b(getIntent())
                    .addOnSuccessListener(this, new OnSuccessListener<c_2>() {
                        @Override
                        public void onSuccess(c_2 pendingDynamicLinkData) {
                            Uri dynamicLinkData = null;

                            // A null result or a null link skips storing, but the flow still
                            // continues to SmashActivity.
                            if (pendingDynamicLinkData != null) {
                                dynamicLinkData = pendingDynamicLinkData.a();
                            }

                            if(dynamicLinkData != null)
                            {
                                Log.d(TAG, "checkForDynamicLink() - We have dynamic link: " + dynamicLinkData);
                                // The link is only stored here; native code receives it later,
                                // when handlePendingDeepLink runs.
                                DynamicLinksHelper.setDynamicLink(dynamicLinkData.toString());
                            }

                            finishOrStartSmash();
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // A failed lookup is not reported; the user still reaches the game as
                            // if no link was present.
                            finishOrStartSmash();
                        }
                    });
        }
    }

    /**
     * SmashActivity is launched only when no instance is running; otherwise this activity just
     * closes.
     */
    private void finishOrStartSmash() {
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
