/*
 * Sign-in contract: onCreate first, then resume and activity-result forwarding, silent-login
 * permission, login, logout and a signed-in query.
 */
package com.evromex.rumblestars;

import android.content.Intent;

public interface GooglePlayServicesManagerInterface {
  void onCreate(SmashActivity activity);
  void onResume();
  void onActivityResult(int requestCode, int resultCode, Intent intent);
  void setAllowSilentLogin(boolean allowSilentLogin);
  void logout();
  void login(boolean interactive);
  boolean isLoggedIn();
}
