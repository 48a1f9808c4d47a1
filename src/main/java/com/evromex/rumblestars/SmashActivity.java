/*
 * Hosts the game's native library in an Android NativeActivity and connects the Java-side services
 * to it. The constructor stores a static instance and builds the helper managers, picking Facebook
 * or Google Play variants through reflection, so a variant whose class cannot be loaded stays
 * null. Lifecycle callbacks forward to those managers in a fixed order, and onCreate ends by
 * calling nativeOnCreateDone. Work handed to queueOnMainThread runs only when JNI_pollJava drains
 * the queue, which is also where pending deep links and purchase updates are processed. A Firebase
 * token that arrives before the activity exists is kept in a static field and forwarded during
 * onCreate.
 */
package com.evromex.rumblestars;

import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;

import com.evromex.utils.ApplicationUtil;
import com.evromex.utils.DisplayCutoutUtil;
import com.evromex.utils.EvromexWebView;
import com.evromex.utils.KeyStoreManager;
import com.evromex.utils.PurchaseManager;
import com.evromex.utils.VirtualKeyboardHandler;
import com.evromex.utils.popup.PopupManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import startup.ActivityInitializer;

public class SmashActivity extends NativeActivity {
    /**
     * Set in the constructor and cleared in onDestroy; the static entry points below read it, so
     * they act only while an activity object exists.
     */
    private static SmashActivity instance = null;

    /**
     * Fixed once in the static initializer as the inverse of the Facebook build flag.
     */
    private static final boolean useGooglePlayStore;

    private KeyStoreManager keyStore;
    private boolean resumed;
    private EvromexWebView webView;
    private PushNotificationManager pushNotifications;
    private DeviceOrientationHandler orientation;
    private PowerManager.WakeLock wakeLock;
    /**
     * The value -1 means the immersive flags have not been computed yet; applyImmersiveMode fills
     * them in on its first call.
     */
    private int systemUiFlags = -1;
    /**
     * Tasks queued by queueOnMainThread and drained by runPendingTasks; every access synchronizes
     * on the list itself.
     */
    private final List pendingTasks = new ArrayList();

    private PurchaseManager purchases;
    private AnalyticsManager analytics;
    private HelpshiftManager helpshift;
    private VirtualKeyboardHandler virtualKeyboard;
    private PopupManager popups;
    /**
     * Cache of typefaces keyed by asset path, so each font asset is loaded at most once per
     * activity.
     */
    private Map typefaces;
    private NetworkManager network;
    private DynamicLinksHelper deepLink;
    private IronSourceManagerInterface ironSource;
    private FacebookAdsManagerInterface facebookAds;
    private GooglePlayServicesManagerInterface googlePlayServices;


  private static native void nativeOnCreateDone();

  /**
   * Does nothing until an activity exists. Otherwise it handles any pending deep link, updates
   * purchases, then runs queued tasks, so those tasks run on the thread that calls this method.
   */
  public static void JNI_pollJava() {
    if (instance != null) {
      DynamicLinksHelper deepLink = instance.deepLink;
      if (deepLink != null) {
        deepLink.handlePendingDeepLink();
      }

      instance.purchases.updateBeforeFrame();
      instance.runPendingTasks();
    }
  }

  public static int getAPKVersionCode() {
      int versionCode = 0;

      try {
          // A null instance or a failed package lookup throws inside the try, and the method then
          // returns 0.
          final PackageInfo packageInfo = SmashActivity.instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
          versionCode = packageInfo.versionCode;
      }
      catch (Exception e) {
      }

      return versionCode;
  }

  public static String getAPKVersionName() {
      String versionName = "";

      try {
          // On any exception the result stays the empty string; a package with no version name
          // yields null.
          final PackageInfo packageInfo = SmashActivity.instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
          versionName = packageInfo.versionName;
      }
      catch (Exception e) {
      }

      return versionName;
  }

  public static SmashActivity getInstance() {
      return instance;
  }

  /**
   * Parameter types are taken from each argument's runtime class, and getConstructor matches them
   * exactly. Passing this therefore needs a public constructor declared with SmashActivity, not a
   * supertype. With no arguments it looks up the public no-arg constructor. Any failure, such as a
   * class missing from the build, returns null.
   */
  private static Object instantiateReflectively(final String fullyQualifiedClassName, final Object... constructorArguments) {
      Object created = null;

      try {
          final Class<?> type = Class.forName(fullyQualifiedClassName);
          final Class<?>[] constructorArgumentTypes = new Class[constructorArguments == null ? 0 : constructorArguments.length];
          for (int i = 0; i < constructorArguments.length; ++i) {
            constructorArgumentTypes[i] = constructorArguments[i].getClass();
          }
          final Constructor<?> ctor = type.getConstructor(constructorArgumentTypes);
          created = ctor.newInstance(constructorArguments);
      }
      catch (Exception e) {
      }

      return created;
  }

  private static boolean isFacebookBuild() {
      return NativeInterface.isFacebookCloudBuild();
  }

  private static native void nativeOnBackPressed();

  /**
   * Before the activity exists, the token is only stored, and onCreate picks it up. Afterwards,
   * registration is queued and happens on the next drain of the pending tasks.
   */
  public static void onNewFirebaseRegistrationToken(String token) {
      if (instance == null) {
        firebaseToken = token;
      }
      else {
        instance.queueOnMainThread(new Runnable() { public void run() {
          registerFirebaseToken(token);
        }});
      }
  }

  /**
   * Needs a live instance, because helpshift is read through it.
   */
  private static void registerFirebaseToken(final String token) {
      NativeInterface.nativeSetFirebaseRegistrationToken(token);
      instance.helpshift.configureUser(instance, token);
  }

  public static String firebaseToken = null;

  private static native String nativeGetIapSecretKey();

  static {
    // Runs when the class is initialised, so the native library is loaded before the constructor
    // or any native method runs.
    System.loadLibrary("smash_android");
    useGooglePlayStore = !isFacebookBuild();
  }

  /**
   * Helpers are built here, before onCreate. Facebook builds leave ironSource and
   * googlePlayServices null, and other builds leave facebookAds null; a reflective lookup that
   * fails also leaves its field null.
   */
  public SmashActivity() {
    instance = this;
    analytics = new AnalyticsManager();
    helpshift = new HelpshiftManager();
    keyStore = new KeyStoreManager();
    webView = new EvromexWebView(this);
    virtualKeyboard = new VirtualKeyboardHandler(this);
    popups = new PopupManager(this);
    typefaces = new HashMap();
    network = new NetworkManager();
    deepLink = new DynamicLinksHelper();
    ironSource = null;
    facebookAds = null;
    googlePlayServices = null;

    if (isFacebookBuild()) {
      facebookAds = (FacebookAdsManagerInterface) instantiateReflectively("com.evromex.rumblestars.FacebookAdsManager");
      pushNotifications = (PushNotificationManager) instantiateReflectively("com.evromex.rumblestars.FacebookNotifications");
    }
    else {
      pushNotifications = new PushNotificationManager();
      ironSource = (IronSourceManagerInterface) instantiateReflectively("com.evromex.rumblestars.IronSourceManager");
      googlePlayServices = (GooglePlayServicesManagerInterface) instantiateReflectively("com.evromex.playservices.GooglePlayServicesManager");
    }
  }

  private void restoreUiFlags() {
      applyImmersiveMode();
  }

  /**
   * Copies the queue under the lock, then runs the copy outside it. Tasks queued while these run
   * go to the emptied list and wait for the next drain. A RuntimeException from one task is
   * dropped so the rest still run; Errors still propagate.
   */
  public void runPendingTasks() {
      List tasks = new ArrayList();

      synchronized (pendingTasks) {
          tasks.addAll(pendingTasks);
          pendingTasks.clear();
      }

      for (Iterator i = tasks.iterator(); i.hasNext(); ) {
          final Runnable task = (Runnable) i.next();

          try {
              task.run();
          } catch (RuntimeException e) {
          }
      }
  }

  /**
   * Repeated calls with the same value change nothing: a lock is acquired only when none is held,
   * and releasing also clears the field so a later call can acquire again.
   */
  public void setWakeLockHeld(boolean isHeld) {
      if (isHeld) {
          if (wakeLock == null) {
              final PowerManager powerManager = (PowerManager) getInstance().getSystemService(Context.POWER_SERVICE);

              wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, SmashActivity.class.getSimpleName());
              wakeLock.acquire();
          }
      }
      else {
          if (wakeLock != null) {
              wakeLock.release();
              wakeLock = null;
          }
      }
  }

  public void applyImmersiveMode() {
      if (systemUiFlags == -1) {
          systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
      }

      // Reapplied on every call, because the system clears these flags when the bars are shown.
      getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
  }

  public void postImmersiveRefresh(long delayMillis) {
      // The no-arg Handler binds to the calling thread's Looper, so this must be called from a
      // looper thread; onWindowFocusChanged calls it on the UI thread.
      new Handler().postDelayed(
        new Runnable() { public void run() {
          restoreUiFlags();
        }},
        delayMillis
      );
  }

  /**
   * Only enqueues the task; nothing runs until runPendingTasks is next called.
   */
  public void queueOnMainThread(Runnable task) {
    synchronized (pendingTasks) {
        pendingTasks.add(task);
    }
  }

  /**
   * The Facebook variant is built with only this activity, and the Google variant with the
   * activity and iapKey. Through instantiateReflectively, they need constructors taking exactly
   * SmashActivity, or SmashActivity and String. A failed lookup returns null, like the final
   * branch.
   */
  protected PurchaseManager createPurchaseManager(final String iapKey) {
    if (isFacebookBuild()) {
        NativeInterface.setAppStoreFacebook();
        return (PurchaseManager) instantiateReflectively("com.evromex.utils.PurchaseManagerFacebook", this);
    }
    else if (useGooglePlayStore) {
        return (PurchaseManager) instantiateReflectively("com.evromex.utils.PurchaseManagerGoogle", this, iapKey);
    }
    return null;
  }

  public Typeface getTypeface(String assetName) {
    Typeface typeface = (Typeface) typefaces.get(assetName);
    if (typeface == null) {
      // If the asset cannot be turned into a typeface, the exception propagates and nothing is
      // cached for that name.
      typeface = Typeface.createFromAsset(getAssets(), assetName);
      typefaces.put(assetName, typeface);
    }
    return typeface;
  }

  public GooglePlayServicesManagerInterface getGooglePlayServices() {
    return googlePlayServices;
  }

  public HelpshiftManager getHelpshift() {
    return helpshift;
  }

  public KeyStoreManager getKeyStore() {
    return keyStore;
  }

  public VirtualKeyboardHandler getVirtualKeyboard() {
    return virtualKeyboard;
  }

  public NetworkManager getNetwork() {
    return network;
  }

  public PopupManager getPopups() {
    return popups;
  }

    @Override // android.app.Activity
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (this.googlePlayServices != null) {
            this.googlePlayServices.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        // The back press goes only to native code; super is not called, so the default finish does
        // not happen.
        nativeOnBackPressed();
    }

    @Override // android.app.NativeActivity, android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
      // Runs before super.onCreate, which for a NativeActivity starts the native side, so the key
      // store is ready first.
      keyStore.init(this);
      super.onCreate(savedInstanceState);
      ApplicationUtil.requestAdvertiserInfoOnNewThread();

      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      orientation = new DeviceOrientationHandler(this);
      virtualKeyboard.createDialog();

      analytics.initialize(getApplication(), getApplicationContext(), true);
      helpshift.attach(this, getApplication(), true);

      if (ironSource != null) {
        ironSource.onCreate(this, getApplication(), true);
      }
      if (facebookAds != null) {
        facebookAds.onCreate(this, getApplication(), true);
      }

      NativeInterface.isFacebookCloudBuild();

      getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
        new View.OnSystemUiVisibilityChangeListener() { public void onSystemUiVisibilityChange(int visibility) {
          onSystemUiVisibilityChanged(visibility);
        }}
      );

          // An exception from the initializer is swallowed, and startup continues without it.
          try {
              ActivityInitializer.initialize(this);
          }
          catch (Exception ex) {
          }

      // May be null when no purchase manager variant can be created.
      purchases = createPurchaseManager(nativeGetIapSecretKey());

      pushNotifications.init(this, getClass());

      if (googlePlayServices != null) {
        googlePlayServices.onCreate(this);
      }

      // Cutouts from getHuaweiDisplayCutouts are sent once. If none are found, the activity
      // instead listens for window insets and reports cutouts each time insets are applied.
      final int[] cutouts = DisplayCutoutUtil.getHuaweiDisplayCutouts(instance);
      if (cutouts.length > 0) {
        NativeInterface.nativeOnDisplayCutouts(cutouts);
      }
      else {
        getWindow().getDecorView().setOnApplyWindowInsetsListener(
          new View.OnApplyWindowInsetsListener() { public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
            return applyDisplayCutouts(view, insets);
          }}
        );
      }

      // Handles a token stored before the activity existed. Helpshift is configured now, and
      // native code receives the token on the next queue drain, after nativeOnCreateDone.
      if (SmashActivity.firebaseToken != null) {
        helpshift.configureUser(SmashActivity.instance, SmashActivity.firebaseToken);
        queueOnMainThread(new Runnable() { public void run() {
          sendFirebaseTokenToNative();
        }});
      }

      // Called only after every manager above has been set up.
      nativeOnCreateDone();

      // A saved state exists only when the activity is recreated. Skipping then stops a rotation
      // or restore from recording the same push open or link twice.
      if (savedInstanceState == null) {
          handlePushIntent(getIntent(), true);
          handleAppLinkIntent(getIntent());
      }
    }

    private static WindowInsets applyDisplayCutouts(View view, WindowInsets insets) {
        final int[] cutouts = DisplayCutoutUtil.getDisplayCutouts(instance, insets);
        if (cutouts.length > 0) {
            NativeInterface.nativeOnDisplayCutouts(cutouts);
        }
        // Returns the view's own inset handling, so default layout behaviour is kept after cutouts
        // are reported.
        return view.onApplyWindowInsets(insets);
    }

    private static void sendFirebaseTokenToNative() {
        NativeInterface.nativeSetFirebaseRegistrationToken(SmashActivity.firebaseToken);
    }

    @Override // android.app.NativeActivity, android.app.Activity
    protected void onDestroy() {
      super.onDestroy();

      helpshift.detach();

      if (purchases != null) {
      purchases.onDestroy();
      }

      setWakeLockHeld(false);
      // Clearing both statics means a token arriving later is stored again for the next activity,
      // and JNI_pollJava becomes a no-op.
      firebaseToken = null;
      instance = null;
    }

    @Override // android.app.NativeActivity, android.app.Activity, android.view.KeyEvent.Callback
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      return super.onKeyDown(keyCode, event);
    }

    @Override // android.app.NativeActivity, android.app.Activity
    protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // Updates the activity's intent so later getIntent calls see this one; the push is recorded
      // as a warm start.
      setIntent(intent);
      handlePushIntent(intent, false);
      handleAppLinkIntent(intent);
    }

    @Override // android.app.NativeActivity, android.app.Activity
    protected void onPause() {
      super.onPause();
      resumed = false;
      orientation.disableOrientationListener();
      webView.pauseWebView();
      // Notifications are enabled while paused and disabled again in onResume, so the two
      // callbacks mirror each other.
      pushNotifications.setNotificationsEnabled(true);
      virtualKeyboard.hideTemporarily();
      if (ironSource != null) {
        ironSource.onPause(this);
      }
    }

    @Override // android.app.NativeActivity, android.app.Activity
    protected void onPostCreate(Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);
    }

    @Override // android.app.Activity
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);

      // Only request code 1001 is handled, and only the first result is reported; an empty result
      // array, as for a cancelled request, is ignored.
      if (requestCode == 1001 && grantResults.length > 0) {
        PushEventsStore.reportPermission(this, grantResults[0] == PackageManager.PERMISSION_GRANTED);
      }
    }

    @Override // android.app.NativeActivity, android.app.Activity
    protected void onRestart() {
      super.onRestart();
    }

    @Override // android.app.NativeActivity, android.app.Activity
    protected void onResume() {
      super.onResume();
      resumed = true;

      // Reports the current system permission state on every resume, catching changes made in
      // system settings while the app was away.
      PushEventsStore.reportPermission(this, NotificationManagerCompat.from(this).areNotificationsEnabled());

      orientation.enableOrientationListener();
      webView.resumeWebView();
      pushNotifications.setNotificationsEnabled(false);

      virtualKeyboard.restoreKeyboard();
      helpshift.refreshIfPending();

      if (googlePlayServices != null) {
        googlePlayServices.onResume();
      }
      if (ironSource != null) {
        ironSource.onResume(this);
      }
    }

    @Override // android.app.NativeActivity, android.app.Activity
    protected void onStart() {
        super.onStart();

        network.startEngine(this);
        // If the billing connection is not bound, it is initialised. Otherwise, when billing is
        // unavailable and SKUs are already known, their details are refreshed. onResume then runs
        // on every start.
        if (!purchases.isConnectionBindSuccessful()) {
            purchases.init();
        } else if (!purchases.isBillingAvailable() && purchases.getSkuCount() > 0) {
            PurchaseManager.updateDetails();
        }
        purchases.onResume();
    }

    @Override // android.app.NativeActivity, android.app.Activity
    protected void onStop() {
        super.onStop();

        network.stopEngine();
      }

  private void onSystemUiVisibilityChanged(int visibility) {
    applyImmersiveMode();
  }

  private void handleAppLinkIntent(Intent intent) {
    if (intent != null) {
      if (Intent.ACTION_VIEW.equals(intent.getAction())) {
        // Intents replayed from recents are ignored, so an old link is not handled twice.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
          return;
        }

        try {
          final Uri data = intent.getData();
          if (data != null && data.getScheme() != null) {
            final String scheme = getString(R.string.url_scheme);
            // The comparison ignores case, so a scheme in any letter case that otherwise matches
            // the url_scheme resource is accepted.
            if (scheme.equalsIgnoreCase(data.getScheme())) {
              DynamicLinksHelper.setDynamicLink(data.toString());
            }
          }
        } catch (RuntimeException e) {
        }
      }
    }
  }

  /**
   * Records a notification open only when a campaign id, a push type or an FCM message id is
   * present. The event uid prefers the FCM message id over EXTRA_UID and may be null. Relaunches
   * from recents are ignored.
   */
  private void handlePushIntent(Intent intent, boolean onColdStart) {
    if (intent != null && intent.getExtras() != null) {
      if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
        return;
      }

      try {
        // parseInt results of 0 count the same as a missing extra in the check below.
        final int campaignId = PushEventsStore.parseInt(intent.getExtras().get(PushNotificationManager.EXTRA_CAMPAIGN_ID));
        final int pushType = PushEventsStore.parseInt(intent.getExtras().get(PushNotificationManager.EXTRA_PUSH_TYPE));
        final Object fcmMessageId = intent.getExtras().get("google.message_id");

        if (campaignId != 0 || pushType != 0 || fcmMessageId != null) {
          final Object uid = intent.getExtras().get(PushNotificationManager.EXTRA_UID);
          String eventUid = fcmMessageId != null ? String.valueOf(fcmMessageId) : (uid != null ? String.valueOf(uid) : null);

          // The cold-start flag is passed as 1 or 0.
          PushEventsStore.appendOpenedOnce(this, eventUid, campaignId, pushType, onColdStart ? 1 : 0);
        }
      } catch (RuntimeException e) {
      }
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    if (hasFocus) {
      // The 500 ms delay reapplies immersive mode after the window regains focus, for example when
      // a dialog closes.
      postImmersiveRefresh(500L);
    }
  }

  public PushNotificationManager getPushNotifications() {
    return pushNotifications;
  }

  public EvromexWebView getWebView() {
    return webView;
  }

  public boolean areNotificationsEnabled() {
    // Returns false without asking the system when no push notification manager exists.
    if (pushNotifications != null) {
      final NotificationManagerCompat manager = NotificationManagerCompat.from(getApplicationContext());
      return manager.areNotificationsEnabled();
    }
    return false;
  }
}
