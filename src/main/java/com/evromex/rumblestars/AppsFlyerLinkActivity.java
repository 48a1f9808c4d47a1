/*
 * Relaunches SmashActivity from a link: finishes any existing instance, starts a new one, then
 * closes itself.
 */
package com.evromex.rumblestars;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AppsFlyerLinkActivity extends Activity{
	// onCreate Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if (SmashActivity.getInstance() != null)
        {
        	SmashActivity.getInstance().finish();
        }
        startActivity(new Intent(this, SmashActivity.class));
        // This activity shows no UI and only forwards.
        finish();
    }


}
