/*
 * Signs the player in to Google Play Games and reports each outcome to native code through
 * NativeInterface. login(), onResume() and onActivityResult() lead into the same paths: a silent
 * sign-in, or the sign-in screen started with RC_SIGN_IN, each ending in onConnected() or a
 * failure report. onConnected() records the account, then loads the player before reporting
 * success. A cancel on the sign-in screen is remembered in the activity's key store, and while it
 * stands, non-interactive logins report failure instead of showing the screen. login, logout,
 * onActivityResult and the resume path return early on a Facebook cloud build, and onCreate() must
 * run before them, since they use the activity it stores.
 */
package com.evromex.playservices;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.evromex.rumblestars.GooglePlayServicesManagerInterface;
import com.evromex.rumblestars.NativeInterface;
import com.evromex.rumblestars.R;
import com.evromex.rumblestars.SmashActivity;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class GooglePlayServicesManager implements GooglePlayServicesManagerInterface {
  // Request code used to invoke sign in user interactions.
  private static final int RC_SIGN_IN = 9001;
  private static final String TAG = "GooglePlayServicesManager";
  
  private SmashActivity activity;
  /**
   * Read from the key store in onCreate, set by a cancel and cleared by a sign-in. While true, a
   * non-interactive login reports failure instead of opening the sign-in screen.
   */
  private boolean userHasCanceledLogIn;
  /**
   * Set through setAllowSilentLogin; silentLogin, run on each resume, does nothing while this is
   * false.
   */
  private boolean allowSilentLogIn;
  
  private static final String CANCELED_LOG_IN_KEY = "canceled-log-in";
  
  // Account of the signed in user, or null when signed out.
  private GoogleSignInAccount currentAccount;
  
  /**
   * Records a signed-in account, then loads the current player and reports success with the server
   * auth code, player id and display name, or reports failure if the player cannot be loaded.
   */
  private void onConnected(GoogleSignInAccount googleSignInAccount) {
    if (NativeInterface.isFacebookCloudBuild()) {
      return;
    }
    
    // The same account object as already recorded reloads and reports nothing, so repeated
    // callbacks with one account report once; login() clears currentAccount first to get past
    // this.
    if (currentAccount == googleSignInAccount) {
      return;
    }
    
    // Set before the player loads, so isLoggedIn() returns true even when loading the player fails
    // later. A sign-in also ends a remembered cancel.
    currentAccount = googleSignInAccount;
    userHasCanceledLogIn = false;
    activity.getKeyStore().putString(CANCELED_LOG_IN_KEY, "false");
    
    // Load the current player and report the sign in to native code.
    Games.getPlayersClient(activity, googleSignInAccount).getCurrentPlayer()
        .addOnSuccessListener(new OnSuccessListener<Player>() {
          @Override
          public void onSuccess(Player player) {
            // Pop-ups from the games client are attached to the activity's content view.
            Games.getGamesClient(activity, googleSignInAccount)
                .setViewForPopups(activity.getWindow().getDecorView().findViewById(android.R.id.content));
  
            final String serverAuthCode = googleSignInAccount.getServerAuthCode();
            final String playerId = player.getPlayerId();
            final String displayName = player.getDisplayName();
            
            activity.queueOnMainThread(new Runnable() {
              @Override
              public void run() {
                NativeInterface.nativeGooglePlaySignInSucceeded(serverAuthCode, playerId, displayName);
              }
            });
          }
        })
        .addOnFailureListener(new OnFailureListener() {
          @Override
          public void onFailure(@NonNull Exception e) {
            // A failure to load the player is reported as a failed sign-in.
            activity.queueOnMainThread(new Runnable() {
              @Override
              public void run() {
                NativeInterface.nativeGooglePlaySignInFailed();
              }
            });
          }
        });
  }
  
  /**
   * Builds a client for the default games sign-in that also requests a server auth code for the
   * server_client_id string resource; each sign-in path makes a fresh one.
   */
  private GoogleSignInClient createGoogleSignInClient() {
    String serverClientId = activity.getString(R.string.server_client_id);
    
    GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
        .requestServerAuthCode(serverClientId)
        .build();
  
    return GoogleSignIn.getClient(activity, signInOptions);
  }
  
  /**
   * Runs on each resume, tries a silent sign-in only when allowed, and reports failure to native
   * code when it does not succeed.
   */
  private void silentLogin() {
    if (NativeInterface.isFacebookCloudBuild()) {
      return;
    }
    
    if (allowSilentLogIn) {
      GoogleSignInClient client = createGoogleSignInClient();
      client.silentSignIn()
          .addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
              if (task.isSuccessful()) {
                onConnected(task.getResult());
              } else {
                // A failed silent sign-in also forgets any recorded account, so isLoggedIn() turns
                // false.
                currentAccount = null;
                activity.queueOnMainThread(new Runnable() {
                  @Override
                  public void run() {
                    NativeInterface.nativeGooglePlaySignInFailed();
                  }
                });
              }
            }
          });
    }
  }

  /**
   * Used by login() when a previous account exists: it tries silently first, and only if that
   * fails shows the sign-in screen, unless the user has canceled it before.
   */
  private void silentSignInWithInteractiveFallback() {
    GoogleSignInClient client = createGoogleSignInClient();
    client.silentSignIn()
        .addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
          @Override
          public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
            if (task.isSuccessful()) {
              onConnected(task.getResult());
            } else {
              if (!userHasCanceledLogIn) {
                startSignInActivity();
              } else {
                currentAccount = null;
                activity.queueOnMainThread(new Runnable() {
                  @Override
                  public void run() {
                    NativeInterface.nativeGooglePlaySignInFailed();
                  }
                });
              }
            }
          }
        });
  }
  
  /**
   * The result of the sign-in screen returns through onActivityResult with RC_SIGN_IN; a
   * RuntimeException while starting it is reported as a failed sign-in.
   */
  private void startSignInActivity() {
    try {
      GoogleSignInClient client = createGoogleSignInClient();
      
      activity.startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
    } catch (RuntimeException ignored) {
      activity.queueOnMainThread(new Runnable() {
        @Override
        public void run() {
          NativeInterface.nativeGooglePlaySignInFailed();
        }
      });
    }
  }
  
  @Override
  public boolean isLoggedIn() {
    return (currentAccount != null);
  }
  
  /**
   * Picks a path in order: interactive always opens the sign-in screen; an already recorded
   * account is re-reported; a last signed-in account from GoogleSignIn gets a silent attempt with
   * fallback; otherwise the screen opens unless a cancel is remembered, in which case failure is
   * reported.
   */
  @Override
  public void login(boolean interactive) {
    if (NativeInterface.isFacebookCloudBuild()) {
      return;
    }
    
    GoogleSignInAccount previousAccount = GoogleSignIn.getLastSignedInAccount(activity);
    
    if (interactive) {
      startSignInActivity();
    } else if (isLoggedIn()) {
      // Cleared first, so onConnected reloads the player and reports the sign-in again.
      GoogleSignInAccount account = currentAccount;
      currentAccount = null;
      onConnected(account);
    } else if (previousAccount != null) {
      silentSignInWithInteractiveFallback();
    } else{
      if (!userHasCanceledLogIn) {
        startSignInActivity();
      } else {
        activity.queueOnMainThread(new Runnable() {
          @Override
          public void run() {
            NativeInterface.nativeGooglePlaySignInFailed();
          }
        });
      }
    }
  }
  
  /**
   * Signs out only when an account is recorded; on success it clears the account, stores a cancel
   * and tells native code, while a failed sign-out changes and reports nothing.
   */
  @Override
  public void logout() {
    if (NativeInterface.isFacebookCloudBuild()) {
      return;
    }
    
    if (isLoggedIn()) {
      GoogleSignInClient client = createGoogleSignInClient();
      client.signOut()
          .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            public void onComplete(@NonNull Task<Void> task) {
              if (task.isSuccessful()) {
                currentAccount = null;
                // Stored as a cancel, so after the next onCreate non-interactive logins do not
                // open the sign-in screen; userHasCanceledLogIn itself is not changed here.
                activity.getKeyStore().putString(CANCELED_LOG_IN_KEY, "true");
                activity.queueOnMainThread(new Runnable() {
                  @Override
                  public void run() {
                    NativeInterface.nativeGooglePlaySignedOut();
                  }
                });
              }
            }
          });
    }
  }
  
  /**
   * Handles only RC_SIGN_IN results; a null result counts as a failure that is not a cancel.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (NativeInterface.isFacebookCloudBuild()) {
      return;
    }
    
    if (requestCode == RC_SIGN_IN) {
      GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
      
      boolean success = (result != null ? result.isSuccess() : false);
      // Status code 12501 is the case treated as a cancel; any other failure leaves the remembered
      // cancel as it was.
      boolean canceled = (result != null && result.getStatus().getStatusCode() == 12501);
      
      if (success) {
        onConnected(result.getSignInAccount());
      } else {
        if (canceled) {
          userHasCanceledLogIn = true;
          activity.getKeyStore().putString(CANCELED_LOG_IN_KEY, "true");
        }

        activity.queueOnMainThread(new Runnable() {
          @Override
          public void run() {
            NativeInterface.nativeGooglePlaySignInFailed();
          }
        });
      }
    }
  }
  
  /**
   * Stores the activity and restores the remembered cancel from the key store.
   */
  @Override
  public void onCreate(SmashActivity activity) {
    this.activity = activity;
  
    String canceledLogIn = activity.getKeyStore().getString(CANCELED_LOG_IN_KEY);
    userHasCanceledLogIn = canceledLogIn.equals("true");
  }
  
  @Override
  public void onResume() {
    silentLogin();
  }
  
  @Override
  public void setAllowSilentLogin(boolean allowSilentLogIn) {
    this.allowSilentLogIn = allowSilentLogIn;
  }
}
