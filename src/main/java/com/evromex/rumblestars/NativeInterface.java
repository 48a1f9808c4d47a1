/*
 * Bridges a native engine and the Android side. The static native methods carry events from Java
 * into native code, and the static JNI_ methods are entry points that native code calls into Java.
 * Most JNI_ methods fetch the single SmashActivity instance and forward to one of its helpers:
 * push notifications, popups, virtual keyboard, key store, web view, network or Google Play
 * services. Several calls that touch views or start activities are posted with runOnUiThread to a
 * private ...OnUi helper, so those JNI_ calls return before the work runs. The only state this
 * class keeps is the cached device id string.
 */
package com.evromex.rumblestars;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.evromex.utils.ApplicationUtil;
import com.evromex.utils.EvromexWebView;
import com.evromex.utils.TextUtil;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class NativeInterface
{
    /**
     * After the first successful lookup this holds "ad_" plus the platform ANDROID_ID. The empty
     * initial value means no lookup has succeeded yet, so a failed lookup is tried again on the
     * next call.
     */
    static private String cachedAndroidId = "";

    /**
     * These are implemented in native code and declared here so Java can deliver events to it.
     * Popup presses arrive as a popup id and a button index.
     */
    static public native void nativeOnPopupAction(int popupID, int buttonIndex);
    static public native void nativeOnDisplayCutouts(int[] cutouts);
    static public native void nativeHandleDeepLink(String url);
    static public native void nativeGooglePlaySignInSucceeded(String serverAuthCode, String playerId, String displayName);
    static public native void nativeGooglePlaySignInFailed();
    static public native void nativeGooglePlaySignedOut();

    // Native
    static public native void nativeInputOkPressed();
    static public native void nativeInputTextChanged(String text);
    static public native void nativeInputKeyboardDismissed();
    static public native void nativeSetFirebaseRegistrationToken(String token);
    static public native boolean isFacebookCloudBuild();
    static public native void nativeSetAppStoreFacebook();

    static public boolean JNI_canOpenUrl(String url) {
        return ApplicationUtil.canOpenURL(url);
    }

    static public void JNI_clearAllNotifications() {
        SmashActivity.getInstance().getPushNotifications().clearAllNotifications();
    }

    /**
     * Returns at once. Hiding the web view is posted to the UI thread, as with the other
     * browser-window calls.
     */
    static public void JNI_closeEmbeddedBrowserWindow() {
        SmashActivity mainActivity = SmashActivity.getInstance();
        mainActivity.runOnUiThread(() -> closeBrowserOnUi(mainActivity));
    }

    /**
     * Passes a null subject to the shared notification helper. The delay is forwarded unchanged,
     * and that helper sets its unit.
     */
    static public void JNI_createNotification(String text, int delay) {
        SmashActivity.getInstance().getPushNotifications().createNotification(null, text, delay);
    }

    static public void JNI_createNotificationWithSubject(String subject, String text, int delay, int style) {
        SmashActivity.getInstance().getPushNotifications().createNotificationWithSubject(subject, text, delay, style);
    }

    static public void JNI_deviceHapticFeedback(int strength) {
    }

    static public void JNI_deviceVibrate(int duration) {
    }

    static public int JNI_getAPKVersionCode() {
        return SmashActivity.getAPKVersionCode();
    }

    static public String JNI_getAPKVersionName() {
        return SmashActivity.getAPKVersionName();
    }

    /**
     * Returns the cached value when there is one. Otherwise it reads ANDROID_ID from the secure
     * settings, prefixes it with "ad_" and caches it. For example, a device id of abc123 yields
     * ad_abc123 on this call and every later one. If the setting is null, the call returns "" and
     * caches nothing.
     */
    static public String JNI_getAndroidID() {
        if (cachedAndroidId != null && !cachedAndroidId.isEmpty())
        {
            return cachedAndroidId;
        }
        String androidId = Settings.Secure.getString(SmashActivity.getInstance().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null)
        {
            cachedAndroidId = "ad_" + androidId;
            return cachedAndroidId;
        }
        return "";
    }

    static public String JNI_getDeviceLanguage() {
        return ApplicationUtil.getPreferredLanguage();
    }

    /**
     * getRealSize reports the full physical display in pixels, including areas covered by system
     * bars, and the result is packed as {width, height}. For example, a 1080 by 2400 portrait
     * screen yields [1080, 2400].
     */
    static public int[] JNI_getDisplaySize() {
        final Activity mainActivity = SmashActivity.getInstance();
        int[] size = new int[2];
        Point realSize = new Point();
        mainActivity.getWindowManager().getDefaultDisplay().getRealSize(realSize);
        size[0] = realSize.x;
        size[1] = realSize.y;
        return size;
    }

    static public String JNI_getLocale(){
        // Locale.toString gives the language and country joined by an underscore, such as en_US.
        // This differs from the preferred-language helper used by JNI_getDeviceLanguage.
        return Locale.getDefault().toString();
    }

    static public String JNI_getModelName() {
        return Build.MODEL;
    }

    static public void JNI_googlePlaySetAllowSilentSignIn(boolean allowed) {
        GooglePlayServicesManagerInterface googlePlayServices = SmashActivity.getInstance().getGooglePlayServices();
        if (googlePlayServices != null) {
            googlePlayServices.setAllowSilentLogin(allowed);
        }
    }

    /**
     * Show and hide are both posted to the UI thread, so JNI_isKeyboardOpen may still report the
     * old state right after either call returns.
     */
    static public void JNI_hideKeyboard() {
        SmashActivity mainActivity = SmashActivity.getInstance();
        mainActivity.runOnUiThread(() -> hideKeyboardOnUi(mainActivity));
    }

    static public void JNI_hidePopup(int popupID) {
        SmashActivity.getInstance().getPopups().hidePopup(popupID);
    }

    static public void JNI_initEmbeddedBrowserWindow() {
        SmashActivity mainActivity = SmashActivity.getInstance();
        mainActivity.runOnUiThread(() -> initBrowserOnUi(mainActivity));
    }

    /**
     * Returns an int rather than a boolean for the native caller. It returns 1 when the model
     * starts with "AFT" and the manufacturer string matches the one tested below, or when the
     * package manager reports no touchscreen feature. Otherwise it returns 0.
     */
    static public int JNI_isControllerOnly()
    {
        String model = Build.MODEL;
        String maker = Build.MANUFACTURER;

          if (model.startsWith("AFT") && maker.equals("Amazon"))
             return 1;
              else
          {
            /* NOTE: this should return true if and only if the device is
             * controller-only (i.e. has no touch screen) */
            SmashActivity mainActivity = SmashActivity.getInstance();
            PackageManager pm = mainActivity.getPackageManager();
            if (!pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN))
              return 1;
          }

        return 0;
    }

    static public boolean JNI_isKeyboardOpen() {
        return SmashActivity.getInstance().getVirtualKeyboard().isVisible();
    }

    /**
     * Returns false whenever the Google Play services helper is absent, so native code can call
     * this without checking availability first.
     */
    static public boolean JNI_isSignedInToGooglePlayServices() {
        GooglePlayServicesManagerInterface googlePlayServices = SmashActivity.getInstance().getGooglePlayServices();
        if (googlePlayServices != null)
        {
            return googlePlayServices.isLoggedIn();
        }
        else
        {
            return false;
        }
    }

    /**
     * Parses the URI and starts the view intent on the UI thread. Any exception while doing so is
     * caught in launchActivityOnUi, and the call still returns normally.
     */
    static public void JNI_launchActivity(String fileURI) {
        SmashActivity mainActivity = SmashActivity.getInstance();
        mainActivity.runOnUiThread(() -> launchActivityOnUi(mainActivity, fileURI));
    }

    /**
     * Starts the view intent directly on the calling thread, unlike JNI_launchActivity, which
     * posts the same kind of intent to the UI thread. An unparseable or unhandled URL ends in the
     * catch, and the call returns normally.
     */
    static public void JNI_launchBrowser(String url) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            SmashActivity.getInstance().startActivity(intent);
        } catch(Exception e) {
        }
    }

    /**
     * Coordinates arrive as floats and are converted to ints on the UI thread. See
     * launchEmbeddedBrowserOnUi for the initialize-if-needed order.
     */
    static public void JNI_launchEmbeddedBrowserWindow(String url, float x, float y, float width, float height, boolean transparent) {
        SmashActivity mainActivity = SmashActivity.getInstance();
        mainActivity.runOnUiThread(() -> launchEmbeddedBrowserOnUi(mainActivity,url,x,y,width, height,transparent));
    }

    /**
     * Maps the network helper's boolean result to 1 or 0. The request is only queued here, and its
     * outcome arrives later rather than in this return value.
     */
    static public int JNI_launchRequest(String url, int contextType, int method, int requestId, byte[] postData) {
        SmashActivity mainActivity = SmashActivity.getInstance();
        return mainActivity.getNetwork().queueRequest(url, contextType, method, requestId, postData) ? 1 : 0;
    }

    static public void JNI_openUrl(String url){
        ApplicationUtil.openURL(url);
    }

    /**
     * A key that holds an empty string counts as absent, the same as a missing key.
     */
    static public boolean JNI_preferencesExistsKeyValue(String key)
    {
        SmashActivity mainActivity = SmashActivity.getInstance();
        String value = mainActivity.getKeyStore().getString(key);
        return value != null && !value.isEmpty();
    }

    static public String JNI_preferencesGetKeyValue(String key) {
        SmashActivity mainActivity = SmashActivity.getInstance();
        return mainActivity.getKeyStore().getString(key);
    }

    static public byte[] JNI_preferencesGetKeyValueBinary(String key)
    {
        SmashActivity mainActivity = SmashActivity.getInstance();
        return mainActivity.getKeyStore().getBytes(key);
    }

    /**
     * Returns the stored byte count, or 0 when the key has no binary value. A missing key and an
     * empty array therefore look the same.
     */
    static public int JNI_preferencesGetKeyValueSize(String key) {
        SmashActivity mainActivity = SmashActivity.getInstance();
        byte[] value = mainActivity.getKeyStore().getBytes(key);
        if (value != null) {
            return value.length;
        }
        return 0;
    }

    static public void JNI_preferencesStoreKeyValue(String key, String value) {
        SmashActivity mainActivity = SmashActivity.getInstance();
        mainActivity.getKeyStore().putString(key, value);
    }

    static public void JNI_preferencesStoreKeyValueBinary(String key, byte[] value) {
        SmashActivity mainActivity = SmashActivity.getInstance();
        mainActivity.getKeyStore().putBytes(key, value);
    }

    /**
     * Hands native code all pending push-event records as one string and clears them from the
     * store. An empty string means no records are pending.
     */
    static public String JNI_pushEventsDrain() {
        SmashActivity mainActivity = SmashActivity.getInstance();
        return PushEventsStore.drain(mainActivity);
    }

    /**
     * Requests the POST_NOTIFICATIONS runtime permission.
     * No-op below Android 13 (API 33).
     */
    static public void JNI_requestPostNotificationsPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        SmashActivity mainActivity = SmashActivity.getInstance();
        if (mainActivity == null) {
            return;
        }
        // The permission request is started on the UI thread. The user's answer goes to the
        // activity's permission-result callback, not back through this method.
        mainActivity.runOnUiThread(() -> requestPostNotificationsOnUi(mainActivity));
    }

    static public void JNI_setMaxTextLength(int maxTextLength, int type) {
        SmashActivity.getInstance().getVirtualKeyboard().configureInput(maxTextLength, type);
    }

    static public void JNI_setPopupButtonEnabled(int popupID, int buttonIndex, boolean enabled) {
        SmashActivity.getInstance().getPopups().setPopupButtonEnabled(popupID, buttonIndex, enabled);
    }

    static public void JNI_setPopupButtonText(int popupID, int buttonIndex, String text) {
        SmashActivity.getInstance().getPopups().setPopupButtonText(popupID, buttonIndex, text);
    }

    /**
     * The subject is also the chooser's title.
     */
    static public void JNI_shareText(String subject, String text){
        SmashActivity mainActivity = SmashActivity.getInstance();
        // Unlike most calls here, this one checks for a missing activity and does nothing in that
        // case.
        if (mainActivity == null) return;
        mainActivity.runOnUiThread(() -> shareTextOnUi(subject, text, mainActivity));
    }

    static public void JNI_showKeyboard() {
        SmashActivity mainActivity = SmashActivity.getInstance();
        mainActivity.runOnUiThread(() -> showKeyboardOnUi(mainActivity));
    }

    static public void JNI_showOneButtonPopup(int popupID, String title, String message, String button) {
        SmashActivity.getInstance().getPopups().showOneButtonPopup(popupID, title, message, button);
    }

    /**
     * The argument order changes here: the popup helper takes the button before the url.
     */
    static public void JNI_showOpenUrlPopup(int popupID, String title, String message, String url, String button) {
        SmashActivity.getInstance().getPopups().showOneButtonBrowserPopup(popupID, title, message, button, url);
    }

    static public void JNI_showThreeButtonPopup(int popupID, String title, String message, String button1, String button2, String button3) {
        SmashActivity.getInstance().getPopups().showThreeButtonPopup(popupID, title, message, button1, button2, button3);
    }

    static public void JNI_showTwoButtonPopup(int popupID, String title, String message, String button1, String button2) {
        SmashActivity.getInstance().getPopups().showTwoButtonPopup(popupID, title, message, button1, button2);
    }

    /**
     * Native code passes an int flag. Any nonzero value becomes true for login, and 0 becomes
     * false.
     */
    static public void JNI_signInToGooglePlayServices(int allowInteractive) {
        GooglePlayServicesManagerInterface googlePlayServices = SmashActivity.getInstance().getGooglePlayServices();
        if (googlePlayServices != null) {
            googlePlayServices.login((allowInteractive != 0));
        }
    }

    static public void JNI_signOutFromGooglePlayServices() {
        GooglePlayServicesManagerInterface googlePlayServices = SmashActivity.getInstance().getGooglePlayServices();
        if (googlePlayServices != null)
        {
            googlePlayServices.logout();
        }
    }

    /**
     * Decodes the bytes as UTF-8 and renders them with TextUtil. A bold default typeface is used
     * unless fontName is non-empty, in which case the activity's lookup for that name replaces it.
     * The decoding catch cannot fire for UTF-8, because every Java runtime must support that
     * charset.
     */
    static public android.graphics.Bitmap JNI_textAsBitmap(byte[] textBytes, String fontName, int maxWidth, int maxHeight, float textSize, float stroke, float lineSpacing, int alignment, int verticalAlignment, int r, int g, int b, boolean wrap) {
        Bitmap result = null;
        String str = null;
        try {
            str = new String(textBytes, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            str = null;
        }
        if (str != null) {
            Typeface foundFont = TextUtil.getDefaultTypeface(TextUtil.TypefaceType.BOLD);
            if (fontName != null && !fontName.isEmpty()) {
                foundFont = SmashActivity.getInstance().getTypeface(fontName);
            }
            result = TextUtil.renderTextToBitmap(str, foundFont, maxWidth, maxHeight, textSize, stroke, lineSpacing, alignment, verticalAlignment, r, g, b, wrap);
        }
        return result;
    }

    static public void JNI_uninitEmbeddedBrowserWindow() {
        SmashActivity mainActivity = SmashActivity.getInstance();
        mainActivity.runOnUiThread(() -> uninitBrowserOnUi(mainActivity));
    }

    static public void JNI_updateKeyboardText(byte[] textBytes) {
        SmashActivity.getInstance().getVirtualKeyboard().setText(textBytes);
    }
    
    /**
     * Wraps the text in a plain-text send intent and shows the system chooser titled with the
     * subject. An exception while starting it is caught, and the method returns normally.
     */
    private static void shareTextOnUi(String subject, String text, SmashActivity activity) {
        try {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            activity.startActivity(Intent.createChooser(intent, subject));
        } catch(Exception e) {
        }
    }

    private static void closeBrowserOnUi(SmashActivity activity) {
        activity.getWebView().hideWebView();
    }

    private static void launchActivityOnUi(SmashActivity activity, String fileURI) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fileURI));
            activity.startActivity(intent);
        } catch(Exception e) {
        }
    }

    private static void hideKeyboardOnUi(SmashActivity activity) {
        activity.getVirtualKeyboard().hide();
    }

    private static void initBrowserOnUi(SmashActivity activity) {
        activity.getWebView().initWebView();
    }

    private static void showKeyboardOnUi(SmashActivity activity) {
        activity.getVirtualKeyboard().show();
    }

    /**
     * Initializes the web view on demand, so callers may skip JNI_initEmbeddedBrowserWindow. It
     * then loads the URL and creates the window. The float bounds are truncated toward zero, so x
     * 12.9 becomes 12.
     */
    private static void launchEmbeddedBrowserOnUi(SmashActivity activity, String url, float x, float y, float width, float height, boolean transparent) {
        EvromexWebView webView = activity.getWebView();
        if (!webView.isInitialized()) {
            webView.initWebView();
        }
        webView.loadURL(url);
        webView.createWindow((int) x, (int) y, (int) width, (int) height, transparent);
    }

    /**
     * Destroys the web view, whereas closeBrowserOnUi only hides it.
     */
    private static void uninitBrowserOnUi(SmashActivity activity) {
        activity.getWebView().destroy();
    }

    // Shows the system dialog for the POST_NOTIFICATIONS permission.
    private static void requestPostNotificationsOnUi(SmashActivity activity) {
        // Android returns this request code together with the user's answer in the activity's
        // permission-result callback.
        ActivityCompat.requestPermissions(activity,
                new String[]{ Manifest.permission.POST_NOTIFICATIONS },
                1001);
    }

    /**
     * Forwards straight to native code, giving Java callers a plain static method in place of the
     * native declaration.
     */
    public static void setAppStoreFacebook() {
        nativeSetAppStoreFacebook();
    }
}
