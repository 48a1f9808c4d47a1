/*
 * Stand-in for the game's native engine (libsmash_android.so). It implements every native
 * method the Java side declares, logs each call through android.util.Log under the tag
 * "SmashEngine" as "<method>(<args>)", and returns neutral answers that keep the Java code on
 * its Google Play path: not a Facebook cloud build, C++ billing created, a placeholder IAP key.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

#define RS(c, m) Java_com_evromex_rumblestars_##c##_##m
#define UT(c, m) Java_com_evromex_utils_##c##_##m

/* Renders one value with java.lang.String.valueOf(sig) and appends it to out. */
static void valueOf(JNIEnv *env, FILE *out, const char *sig, jvalue v) {
    jclass str = (*env)->FindClass(env, "java/lang/String");
    jmethodID m = (*env)->GetStaticMethodID(env, str, "valueOf", sig);
    jstring s = (jstring) (*env)->CallStaticObjectMethodA(env, str, m, &v);
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    fputs(chars, out);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

/*
 * Logs "name(args)". Each char of types takes one vararg: o object (String.valueOf), i int,
 * z boolean, d double (String.valueOf), I int[] as [a, b, ...], B byte[] as its length.
 */
static void logCall(JNIEnv *env, const char *name, const char *types, ...) {
    char *text = NULL;
    size_t size = 0;
    FILE *out = open_memstream(&text, &size);
    va_list ap;
    jvalue v;
    fprintf(out, "%s(", name);
    va_start(ap, types);
    for (const char *t = types; *t; t++) {
        if (t != types) fputs(", ", out);
        switch (*t) {
        case 'o': v.l = va_arg(ap, jobject); valueOf(env, out, "(Ljava/lang/Object;)Ljava/lang/String;", v); break;
        case 'd': v.d = va_arg(ap, jdouble); valueOf(env, out, "(D)Ljava/lang/String;", v); break;
        case 'i': fprintf(out, "%d", va_arg(ap, int)); break;
        case 'z': fputs(va_arg(ap, int) ? "true" : "false", out); break;
        case 'B': {
            jbyteArray a = va_arg(ap, jbyteArray);
            if (a) fprintf(out, "%d", (int) (*env)->GetArrayLength(env, a)); else fputs("null", out);
            break;
        }
        case 'I': {
            jintArray a = va_arg(ap, jintArray);
            if (!a) { fputs("null", out); break; }
            jsize n = (*env)->GetArrayLength(env, a);
            jint *e = (*env)->GetIntArrayElements(env, a, NULL);
            fputc('[', out);
            for (jsize k = 0; k < n; k++) fprintf(out, k ? ", %d" : "%d", (int) e[k]);
            fputc(']', out);
            (*env)->ReleaseIntArrayElements(env, a, e, JNI_ABORT);
            break;
        }
        }
    }
    va_end(ap);
    fputc(')', out);
    fclose(out);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "SmashEngine"), (*env)->NewStringUTF(env, text));
    free(text);
}

/* com.evromex.rumblestars.NativeInterface */
JNIEXPORT void JNICALL RS(NativeInterface, nativeOnPopupAction)(JNIEnv *env, jclass c, jint popupID, jint buttonIndex) { logCall(env, "nativeOnPopupAction", "ii", popupID, buttonIndex); }
JNIEXPORT void JNICALL RS(NativeInterface, nativeOnDisplayCutouts)(JNIEnv *env, jclass c, jintArray cutouts) { logCall(env, "nativeOnDisplayCutouts", "I", cutouts); }
JNIEXPORT void JNICALL RS(NativeInterface, nativeHandleDeepLink)(JNIEnv *env, jclass c, jstring url) { logCall(env, "nativeHandleDeepLink", "o", url); }
JNIEXPORT void JNICALL RS(NativeInterface, nativeGooglePlaySignInSucceeded)(JNIEnv *env, jclass c, jstring serverAuthCode, jstring playerId, jstring displayName) { logCall(env, "nativeGooglePlaySignInSucceeded", "ooo", serverAuthCode, playerId, displayName); }
JNIEXPORT void JNICALL RS(NativeInterface, nativeGooglePlaySignInFailed)(JNIEnv *env, jclass c) { logCall(env, "nativeGooglePlaySignInFailed", ""); }
JNIEXPORT void JNICALL RS(NativeInterface, nativeGooglePlaySignedOut)(JNIEnv *env, jclass c) { logCall(env, "nativeGooglePlaySignedOut", ""); }
JNIEXPORT void JNICALL RS(NativeInterface, nativeInputOkPressed)(JNIEnv *env, jclass c) { logCall(env, "nativeInputOkPressed", ""); }
JNIEXPORT void JNICALL RS(NativeInterface, nativeInputTextChanged)(JNIEnv *env, jclass c, jstring text) { logCall(env, "nativeInputTextChanged", "o", text); }
JNIEXPORT void JNICALL RS(NativeInterface, nativeInputKeyboardDismissed)(JNIEnv *env, jclass c) { logCall(env, "nativeInputKeyboardDismissed", ""); }
JNIEXPORT void JNICALL RS(NativeInterface, nativeSetFirebaseRegistrationToken)(JNIEnv *env, jclass c, jstring token) { logCall(env, "nativeSetFirebaseRegistrationToken", "o", token); }
JNIEXPORT jboolean JNICALL RS(NativeInterface, isFacebookCloudBuild)(JNIEnv *env, jclass c) { logCall(env, "isFacebookCloudBuild", ""); return JNI_FALSE; }
JNIEXPORT void JNICALL RS(NativeInterface, nativeSetAppStoreFacebook)(JNIEnv *env, jclass c) { logCall(env, "nativeSetAppStoreFacebook", ""); }

/* com.evromex.rumblestars.SmashActivity */
JNIEXPORT void JNICALL RS(SmashActivity, nativeOnCreateDone)(JNIEnv *env, jclass c) { logCall(env, "nativeOnCreateDone", ""); }
JNIEXPORT void JNICALL RS(SmashActivity, nativeOnBackPressed)(JNIEnv *env, jclass c) { logCall(env, "nativeOnBackPressed", ""); }
JNIEXPORT jstring JNICALL RS(SmashActivity, nativeGetIapSecretKey)(JNIEnv *env, jclass c) { logCall(env, "nativeGetIapSecretKey", ""); return (*env)->NewStringUTF(env, "stand-in-iap-key"); }

/* com.evromex.rumblestars.NetworkManager */
JNIEXPORT void JNICALL RS(NetworkManager, nativeGotNetworkData)(JNIEnv *env, jclass c, jint requestId, jbyteArray data, jint dataLength) { logCall(env, "nativeGotNetworkData", "iBi", requestId, data, dataLength); }
JNIEXPORT void JNICALL RS(NetworkManager, nativeGotNetworkError)(JNIEnv *env, jclass c, jint requestId, jint status, jint flags) { logCall(env, "nativeGotNetworkError", "iii", requestId, status, flags); }

/* com.evromex.rumblestars.AnalyticsManager */
JNIEXPORT void JNICALL RS(AnalyticsManager, nativeKochavaAttribution)(JNIEnv *env, jclass c, jboolean retrieved, jboolean firstInstall, jstring network, jstring campaign, jstring creative, jstring adGroup, jstring rawResponse) { logCall(env, "nativeKochavaAttribution", "zzooooo", retrieved, firstInstall, network, campaign, creative, adGroup, rawResponse); }
JNIEXPORT void JNICALL RS(AnalyticsManager, nativeKochavaSdkStart)(JNIEnv *env, jclass c, jboolean started) { logCall(env, "nativeKochavaSdkStart", "z", started); }

/* com.evromex.rumblestars.HelpshiftManager */
JNIEXPORT void JNICALL RS(HelpshiftManager, nativeHelpshiftAuthenticationFailed)(JNIEnv *env, jclass c, jstring user, jint reason) { logCall(env, "nativeHelpshiftAuthenticationFailed", "oi", user, reason); }
JNIEXPORT void JNICALL RS(HelpshiftManager, nativeSetSupportCount)(JNIEnv *env, jclass c, jint newSupportCount) { logCall(env, "nativeSetSupportCount", "i", newSupportCount); }

/* com.evromex.rumblestars.IronSourceManager */
JNIEXPORT void JNICALL RS(IronSourceManager, nativeOnAdLoaded)(JNIEnv *env, jclass c) { logCall(env, "nativeOnAdLoaded", ""); }
JNIEXPORT void JNICALL RS(IronSourceManager, nativeOnAdLoadFailed)(JNIEnv *env, jclass c, jint errorCode, jstring errorMessage) { logCall(env, "nativeOnAdLoadFailed", "io", errorCode, errorMessage); }
JNIEXPORT void JNICALL RS(IronSourceManager, nativeOnAdOpened)(JNIEnv *env, jclass c, jstring network, jstring instanceName, jstring auctionId, jstring precision, jdouble revenue) { logCall(env, "nativeOnAdOpened", "ooood", network, instanceName, auctionId, precision, revenue); }
JNIEXPORT void JNICALL RS(IronSourceManager, nativeOnAdFailed)(JNIEnv *env, jclass c, jint errorCode, jstring errorMessage, jstring network, jstring instanceName, jstring auctionId, jstring precision, jdouble revenue) { logCall(env, "nativeOnAdFailed", "ioooood", errorCode, errorMessage, network, instanceName, auctionId, precision, revenue); }
JNIEXPORT void JNICALL RS(IronSourceManager, nativeOnAdTapped)(JNIEnv *env, jclass c) { logCall(env, "nativeOnAdTapped", ""); }
JNIEXPORT void JNICALL RS(IronSourceManager, nativeOnAdClosed)(JNIEnv *env, jclass c) { logCall(env, "nativeOnAdClosed", ""); }
JNIEXPORT void JNICALL RS(IronSourceManager, nativeOnAdRewardReceived)(JNIEnv *env, jclass c, jstring network, jstring instanceName, jstring auctionId, jstring precision, jdouble revenue) { logCall(env, "nativeOnAdRewardReceived", "ooood", network, instanceName, auctionId, precision, revenue); }

/* com.evromex.utils.PurchaseManager */
JNIEXPORT void JNICALL UT(PurchaseManager, updateBillingProductDetails)(JNIEnv *env, jclass c, jstring name, jstring description, jint status) { logCall(env, "updateBillingProductDetails", "ooi", name, description, status); }
JNIEXPORT void JNICALL UT(PurchaseManager, sendPurchasingEvent)(JNIEnv *env, jclass c, jstring message) { logCall(env, "sendPurchasingEvent", "o", message); }
JNIEXPORT void JNICALL UT(PurchaseManager, billingProductBought)(JNIEnv *env, jclass c, jstring orderId, jstring productId, jstring signedData, jstring signature, jstring purchaseToken, jboolean restored) { logCall(env, "billingProductBought", "oooooz", orderId, productId, signedData, signature, purchaseToken, restored); }
JNIEXPORT void JNICALL UT(PurchaseManager, billingProductFailed)(JNIEnv *env, jclass c, jstring productId, jstring extra, jint errorCode) { logCall(env, "billingProductFailed", "ooi", productId, extra, errorCode); }
JNIEXPORT void JNICALL UT(PurchaseManager, billingProductPending)(JNIEnv *env, jclass c, jstring productId) { logCall(env, "billingProductPending", "o", productId); }
JNIEXPORT void JNICALL UT(PurchaseManager, billingProductCanceled)(JNIEnv *env, jclass c, jstring productId) { logCall(env, "billingProductCanceled", "o", productId); }
JNIEXPORT void JNICALL UT(PurchaseManager, billingSetMarketplace)(JNIEnv *env, jclass c, jstring marketplace) { logCall(env, "billingSetMarketplace", "o", marketplace); }
JNIEXPORT void JNICALL UT(PurchaseManager, billingKunlunPurchaseWindowClosed)(JNIEnv *env, jclass c, jstring orderId, jstring productId, jint restored) { logCall(env, "billingKunlunPurchaseWindowClosed", "ooi", orderId, productId, restored); }
JNIEXPORT jboolean JNICALL UT(PurchaseManager, isCppBillingCreated)(JNIEnv *env, jclass c) { logCall(env, "isCppBillingCreated", ""); return JNI_TRUE; }
