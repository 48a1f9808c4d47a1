/*
 * Static bridge between native code and analytics services: Firebase Analytics events and user
 * properties, Firebase Crashlytics keys and logs, and Kochava measurement for attribution.
 * initialize() must run first; it sets enabled and, only when enabled, the context, the
 * FirebaseAnalytics instance and the Kochava app GUID, and starts Kochava with its install
 * attribution callback when the GUID is non-empty. Most senders are gated by enabled, the Firebase
 * event senders also by sendingOk through isSendingOk(), and the Kochava calls by a non-empty
 * GUID. Names and attribute values mostly pass through toEventKey(), and attributes arrive as one
 * comma-separated key,value string unpacked by AddAttributesToBundle().
 */
package com.evromex.rumblestars;

import android.app.Application;
import android.content.Context;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.evromex.network.Connectivity;
import com.evromex.utils.ApplicationUtil;
import com.evromex.utils.PurchaseManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.kochava.measurement.base.Measurement;
import com.kochava.measurement.base.attribution.AttributionResult;
import com.kochava.measurement.base.events.EventBuilder;
import com.kochava.measurement.base.events.EventType;

import java.util.Locale;

import org.json.JSONObject;

public class AnalyticsManager {
  private static Application application;
  /**
   * Null until initialize() runs with enable true; the country and connection readers then return
   * unknownValue.
   */
  private static Context context;
  /**
   * Also null until an enabled initialize(); the custom event senders check it directly instead of
   * enabled.
   */
  private static FirebaseAnalytics analytics;
  private static String unknownValue = "Unknown";

  /**
   * Unpacks "k1,v1,k2,v2" into string entries, each key and value passed through toEventKey(). An
   * odd count or a single piece adds nothing at all, so "a,b,c" is dropped whole, while "a b,c:d"
   * adds a_b = cd; a null bundle or string is ignored.
   */
  public static void AddAttributesToBundle(String serializedAttributes, Bundle bundle) {
    if (bundle == null || serializedAttributes == null) return;

    String[] keyValuePairs = serializedAttributes.split(",");

    if (keyValuePairs.length > 1 && keyValuePairs.length % 2 == 0) {
      // length should be even, the keys and values are separated by a comma.
      for (int i = 0; i <keyValuePairs.length; i += 2) {
        if (keyValuePairs[i] != null && keyValuePairs[i + 1] != null) {
          bundle.putString(toEventKey(keyValuePairs[i]), toEventKey(keyValuePairs[i + 1]));
        }
      }
    }
  }

  /**
   * eventName must be non-null, since isEmpty() is called on it before the send.
   */
  public static void JNI_attributionTrackEvent(String eventName) {
    if (enabled && !eventName.isEmpty() && kochavaAppGuid != null && !kochavaAppGuid.isEmpty()) {
      Measurement.getInstance().sendEvent(eventName);
    }
  }

  public static void JNI_attributionTrackLevelComplete(String levelName) {
    if (enabled && kochavaAppGuid != null && !kochavaAppGuid.isEmpty()) {
      EventBuilder
          .forType(EventType.LEVEL_COMPLETE)
          .setName(levelName != null ? levelName : "")
          .send();
    }
  }

  /**
   * Every string must be non-null and non-empty. The price sent prefers the store price when its
   * currency matches, else the parsed price argument, and an unparsable price sends nothing; for
   * example, store details of 1990000 micros in "USD" with currency "USD" send 1.99 whatever the
   * price string says.
   */
  public static void JNI_attributionTrackPurchase(String productId, String transactionId, String price,
      String currency) {

    if (!enabled || productId.isEmpty() || transactionId.isEmpty() || price.isEmpty() ||
          currency.isEmpty() || kochavaAppGuid == null || kochavaAppGuid.isEmpty()) {
      return;
    }

    double purchasePrice = getStorePrice(productId, currency);

    // Fall back to the given price when no store price is known.
    if (purchasePrice < 0) {
      try {
        purchasePrice = Double.parseDouble(price);
      }
      catch (NumberFormatException exception) {
        return;
      }
    }

    EventBuilder
        .forType(EventType.PURCHASE)
        .setProductId(productId)
        .setTransactionId(transactionId)
        .setPrice(purchasePrice)
        .setCurrency(currency)
        .send();
  }

  // Store price from the product details known to PurchaseManager. Returns -1.0 when there are
  // no details or the store price currency does not match the given currency.
  private static double getStorePrice(String productId, String currency) {
    try {
      String productDetailsJson = PurchaseManager.getProductDetails(productId);
      if (productDetailsJson == null || productDetailsJson.isEmpty()) {
        return -1.0;
      }

      JSONObject product = new JSONObject(productDetailsJson);
      // Missing micros read as -1 and, like zero, give -1.0; otherwise micros are divided by a
      // million, so 4990000 gives 4.99.
      long priceAmountMicros = product.optLong("price_amount_micros", -1);
      if (priceAmountMicros <= 0 ||
            !currency.equals(product.optString("price_currency_code", ""))) {
        return -1.0;
      }

      return priceAmountMicros / 1000000.0;
    }
    catch (Exception exception) {
      // Any failure reading or parsing the details, such as malformed JSON, returns -1.0 so the
      // caller falls back to the given price.
      return -1.0;
    }
  }

  public static void JNI_attributionTrackTutorialComplete() {
    if (enabled && kochavaAppGuid != null && !kochavaAppGuid.isEmpty()) {
      EventBuilder
          .forType(EventType.TUTORIAL_COMPLETE)
          .send();
    }
  }

  /**
   * Version and build number joined with " : ", for example "1.2 : 34".
   */
  public static String JNI_getAppVersion() {
    return ApplicationUtil.getAppVersion() + " : " +  ApplicationUtil.getAppBuildNumber();
  }
  
  /**
   * Returns unknownValue before initialize() and whenever reading network info throws, including a
   * null network info, whose getType() call throws.
   */
  public static String JNI_getConnectionSpeedTypeString() {
    if (context != null) {
      String connectionSpeedType = unknownValue;
      try {
        NetworkInfo networkInfo = Connectivity.getNetworkInfo(context);
        connectionSpeedType = Connectivity.getConnectionSpeedType(networkInfo.getType(), networkInfo.getSubtype());
      } catch (Exception ignored) {
      }
      return connectionSpeedType;
    } else {
      return unknownValue;
    }
  }
  
  /**
   * Country of the configuration locale, named in US English whatever the device language, for
   * example "Germany".
   */
  public static String JNI_getCountryName() {
    if (context != null && context.getResources() != null && context.getResources().getConfiguration() != null) {
      Locale locale = context.getResources().getConfiguration().locale;
      return locale.getDisplayCountry(Locale.US);
    } else {
      return unknownValue;
    }
  }

  public static String JNI_getPreferredLanguage() {
    return ApplicationUtil.getPreferredLanguage();
  }
  
  /**
   * Logs a state change as a content view named "State <name>" and stores the same name as the
   * Crashlytics "Screen" key and as a log line.
   */
  public static void JNI_logActivateStateHelper(String name) {
    if (enabled) {
      String screenName = "State " + name;
      JNI_sendContentView(screenName);
      FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
      if (crashlytics != null) {
        crashlytics.setCustomKey("Screen", screenName);
        crashlytics.log(screenName);
      }
    }
  }
  
  /**
   * Builds the message even when disabled, but records it, as a log line and a non-fatal
   * exception, only when enabled.
   */
  public static void JNI_logAssertHelper(String message) {
    String assertMessage = "Assert, Reason: " + message;
    if (enabled) {
      FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
      if (crashlytics != null) {
        crashlytics.log(assertMessage);
        crashlytics.recordException(new Exception(assertMessage));
      }
    }
  }
  
  // Sets a user property
  public static void JNI_logFullSynced(String name) {
    if (enabled) {
      analytics.setUserProperty(toEventKey("Full Synced"), name);
    }
  }
  
  public static void JNI_logFullSyncedInFirstBattles(String name) {
    if (enabled) {
      analytics.setUserProperty(toEventKey("FullSync In First Battle"), name);
    }
  }
  
  /**
   * Packs three counts into one property value as known + 1000 × probability + 1000000 ×
   * potential, so 2, 3, 1 gives "1003002"; the fields read back apart only while the lower two
   * stay below 1000.
   */
  public static void JNI_logIssuesInTutorial(int knownIssues, int probabilityIssues, int potentialIssues) {
    if (enabled) {
      analytics.setUserProperty(toEventKey("Issues In Tutorial"), toEventKey(Integer.toString(knownIssues + 1000 * probabilityIssues + 1000000 * potentialIssues)));
    }
  }
  
  // Sets a user property
  public static void JNI_logLag(String name) {
    // Unlike the other properties, the key "Lagged" is not passed through toEventKey().
    if (enabled) {
      analytics.setUserProperty("Lagged", name);
    }
  }
  
  /**
   * Shares the one Crashlytics "Screen" key with the state helper, so whichever of the two ran
   * last is what the key holds.
   */
  public static void JNI_logScreenShownHelper(String name) {
    if (enabled) {
      String screenName = "Screen " + name;
      JNI_sendContentView(screenName);
      FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
      if (crashlytics != null) {
        crashlytics.setCustomKey("Screen", screenName);
        crashlytics.log(screenName);
      }
    }
  }
  
  /**
   * Reads the setting from the running SmashActivity instance, not from context.
   */
  public static boolean JNI_pushNotificationsEnabled() {
    return SmashActivity.getInstance().areNotificationsEnabled();
  }
  
  /**
   * Null fields become empty strings through toEventKey(), and attributes are added afterwards, so
   * an attribute with the same key, such as "currency,EUR", overwrites the fixed field.
   */
  public static void JNI_sendAddToCart(String priceDecimalNumber, String currency, String itemName, String itemType, String itemId, String serializedAttributes) {
    if (isSendingOk()) {
      Bundle bundle = new Bundle();
      bundle.putString("priceDecNumber", toEventKey(priceDecimalNumber));
      bundle.putString("currency", toEventKey(currency));
      bundle.putString("itemName", toEventKey(itemName));
      bundle.putString("itemType", toEventKey(itemType));
      bundle.putString("itemId", toEventKey(itemId));
      AddAttributesToBundle(serializedAttributes, bundle);
      analytics.logEvent("add_to_cart", bundle);
    }
  }

  public static void JNI_sendContentView(String name, String serializedAttributes) {
    if (isSendingOk()) {
      Bundle bundle = new Bundle();
      bundle.putString("name", toEventKey(name));
      AddAttributesToBundle(serializedAttributes, bundle);
      analytics.logEvent("view_item", bundle);
    }
  }

  /**
   * Gated only by analytics being set, not by enabled or sendingOk, so it sends as soon as an
   * enabled initialize() has run.
   */
  public static void JNI_sendCustomEvent(String name, String serializedAttributes) {
    if (analytics != null) {
      Bundle bundle = new Bundle();
      AddAttributesToBundle(serializedAttributes, bundle);
      analytics.logEvent(toEventKey(name), bundle);
    }
  }
  
  public static void JNI_sendCustomEventAndLog(String name) {
    if (analytics != null) {
      Bundle bundle = new Bundle();
      analytics.logEvent(toEventKey(name), bundle);
    }
  }
  
  public static void JNI_sendLevelEnd(String name, boolean ok, String serializedAttributes) {
    if (isSendingOk()) {
      Bundle bundle = new Bundle();
      bundle.putString("name", toEventKey(name));
      bundle.putString("ok", (ok ? "true" : "false"));
      AddAttributesToBundle(serializedAttributes, bundle);
      analytics.logEvent("level_end", bundle);
    }
  }
  
  public static void JNI_sendLevelStart(String name) {
    if (isSendingOk()) {
      Bundle bundle = new Bundle();
      bundle.putString("name", toEventKey(name));
      analytics.logEvent("level_start", bundle);
    }
  }
  
  public static void JNI_sendLogin(String method, boolean ok, String serializedAttributes) {
    if (isSendingOk()) {
      Bundle bundle = new Bundle();
      bundle.putString("name", toEventKey(method));
      bundle.putString("ok", (ok ? "true" : "false"));
      AddAttributesToBundle(serializedAttributes, bundle);
      analytics.logEvent("login", bundle);
    }
  }
  
  public static void JNI_sendPurchase(boolean ok, String priceDecimalNumber, String currency, String itemName, String itemType, String itemId, String serializedAttributes) {
    if (isSendingOk()) {
      Bundle bundle = new Bundle();
      bundle.putString("ok", (ok ? "true" : "false"));
      bundle.putString("priceDecNumber", toEventKey(priceDecimalNumber));
      bundle.putString("currency", toEventKey(currency));
      bundle.putString("itemName", toEventKey(itemName));
      bundle.putString("itemType", toEventKey(itemType));
      bundle.putString("itemId", toEventKey(itemId));
      AddAttributesToBundle(serializedAttributes, bundle);
      analytics.logEvent("purchase", bundle);
    }
  }
  
  public static void JNI_sendSignUp(String method, boolean ok, String serializedAttributes) {
    if (isSendingOk()) {
      Bundle bundle = new Bundle();
      bundle.putString("name", toEventKey(method));
      bundle.putString("ok", (ok ? "true" : "false"));
      AddAttributesToBundle(serializedAttributes, bundle);
      analytics.logEvent("sign_up", bundle);
    }
  }
  
  public static void JNI_sendStartCheckout(String priceDecimalNumber, String currency, String serializedAttributes) {
    if (isSendingOk()) {
      Bundle bundle = new Bundle();
      bundle.putString("priceDecNumber", toEventKey(priceDecimalNumber));
      bundle.putString("currency", toEventKey(currency));
      AddAttributesToBundle(serializedAttributes, bundle);
      analytics.logEvent("begin_checkout", bundle);
    }
  }
  
  /**
   * Crashlytics gets the user id and Firebase the instance id; when attributePurchase is set and a
   * GUID exists, the instance id is also linked in Kochava under "account_id".
   */
  public static void JNI_sendUserIdentifierHelper(String userId, String instanceId, boolean attributePurchase) {
    if (enabled) {
      FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
      if (crashlytics != null) {
        crashlytics.setUserId(userId);
      }
      analytics.setUserId(instanceId);
      if (attributePurchase && kochavaAppGuid != null && !kochavaAppGuid.isEmpty()) {
        Measurement.getInstance().registerIdentityLink("account_id", instanceId);
      }
    }
  }
  
  /**
   * sendingOk only changes while enabled, so with analytics disabled isSendingOk() stays false.
   */
  public static void JNI_setSendingOk(boolean ok) {
      if (enabled) {
          sendingOk = ok;
      }
  }
  
  private static boolean enabled;
  private static boolean initialized;
  private static boolean sendingOk;

  // Implemented in native code.
  public static native void nativeKochavaAttribution(boolean retrieved, boolean firstInstall,
      String network, String campaign, String creative, String adGroup, String rawResponse);
  /**
   * Told whether Kochava was started, which happens only when the GUID is non-empty.
   */
  public static native void nativeKochavaSdkStart(boolean started);

  // Reads the first non-empty string value among keys, or "" when none exist. Values equal
  // to "null" are skipped.
  private static String optFirstString(JSONObject attribution, String... keys) {
    if (attribution == null) {
      return "";
    }

    for (String key : keys) {
      String value = attribution.optString(key, "");
      // A JSON null reads back as the text "null", hence that check; with keys network,
      // network_name and {"network":"","network_name":"x"}, the result is "x".
      if (value != null && !value.isEmpty() && !"null".equals(value)) {
        return value;
      }
    }

    return "";
  }

  // Delivers a Kochava attribution result to native code, together with the raw JSON body.
  private static void reportAttribution(AttributionResult attribution) {
    // The raw JSON may be null; then each field and the raw body reach native code as empty
    // strings.
    JSONObject attributionJson = attribution.getRaw();

    nativeKochavaAttribution(
        attribution.isRetrieved(),
        attribution.isFirstInstall(),
        optFirstString(attributionJson, "network", "network_name"),
        optFirstString(attributionJson, "campaign", "campaign_name"),
        optFirstString(attributionJson, "creative", "creative_name", "ad", "ad_name"),
        optFirstString(attributionJson, "partner_campaign", "partner_campaign_name",
            "network_campaign", "network_campaign_name", "adgroup", "adgroup_name"),
        attributionJson == null ? "" : attributionJson.toString());
  }

  private static String kochavaAppGuid;

  /**
   * An instance method that sets only static state, so a second call overwrites the first; with
   * enable false it returns before touching context, analytics or the GUID.
   */
  public void initialize(Application application, Context context, boolean enable) {
    AnalyticsManager.enabled = enable;
  
    if (!enabled) {
      return;
    }

    AnalyticsManager.context = context;
    AnalyticsManager.application = application;

    AnalyticsManager.analytics = FirebaseAnalytics.getInstance(context);

    kochavaAppGuid = context.getString(R.string.kochava_app_guid);

    // An empty or absent Kochava app GUID disables attribution.
    if (kochavaAppGuid != null && !kochavaAppGuid.isEmpty()) {
      Measurement.getInstance().startWithAppGuid(context.getApplicationContext(), kochavaAppGuid);
      nativeKochavaSdkStart(true);

      // Install attribution results are reported to native code.
      Measurement.getInstance().retrieveInstallAttribution(result -> reportAttribution(result));
    } else {
      nativeKochavaSdkStart(false);
    }

    initialized = true;
  }
  
  /**
   * toEventKey() runs here and again in the two-argument overload; the second pass changes
   * nothing, since no spaces or colons remain.
   */
  public static void JNI_sendContentView(String name) {
    if (enabled) {
      JNI_sendContentView(toEventKey(name), null);
    }
  }
  
  public static void JNI_sendCustomEvent(String name) {
    if (analytics != null) {
      Bundle bundle = new Bundle();
      analytics.logEvent(toEventKey(name), bundle);
    }
  }


  /**
   * Attributes-only variant of the add-to-cart event, with no fixed fields.
   */
  public static void JNI_sendAddToCart(String serializedAttributes) {
    if (isSendingOk()) {
      Bundle bundle = new Bundle();
      AddAttributesToBundle(serializedAttributes, bundle);
      analytics.logEvent("add_to_cart", bundle);
    }
  }
  
  /**
   * Replaces each space with an underscore and drops each colon, so "Full Synced: Yes" becomes
   * "Full_Synced_Yes"; null becomes an empty string.
   */
  private static String toEventKey(String key) {
    if (key == null) {
      return "";
    }

    return key.replaceAll(" ", "_").replaceAll(":", "");
  }

  public static boolean isSendingOk() {
    return (sendingOk && enabled);
  }
}
