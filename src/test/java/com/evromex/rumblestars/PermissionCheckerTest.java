/*
 * Checks PermissionChecker.checkAndRequestIfNecessary, which returns true for a permission already
 * granted and otherwise asks for it and returns false. Type 1 asks for GET_ACCOUNTS and type 2 for
 * WRITE_EXTERNAL_STORAGE directly. Type 3 first shows a storage dialog and asks under request code
 * 3 once the dialog is accepted or keyed. Robolectric's shadows record the last permission request
 * and the latest alert dialog, which the helpers read.
 */
package com.evromex.rumblestars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runtime permissions by type, with the storage dialogs and their keys. */
public class PermissionCheckerTest extends GameTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Reads the shadow's last request, so after a call that requests nothing it still sees the
     * earlier request.
     */
    private static void assertRequested(Activity host, String permission, int type) {
        PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        assertEquals(type, request.requestCode);
    }

    /**
     * Sets whether a rationale should be shown and runs a type 3 check that must return false. It
     * then idles so the dialog is shown, and returns the dialog that check opened.
     */
    private static AlertDialog storageDialog(Activity host, boolean rationale) {
        shadowOf(host.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, rationale);
        assertFalse(PermissionChecker.checkAndRequestIfNecessary(3, host));
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void eachTypeRequestsItsPermissionAndTypeThreeExplainsFirst() {
        assertFalse(PermissionChecker.checkAndRequestIfNecessary(1, activity));
        assertRequested(activity, Manifest.permission.GET_ACCOUNTS, 1);
        // The activity the game started is the default one.
        assertFalse(PermissionChecker.checkAndRequestIfNecessary(2, null));
        assertRequested(activity, STORAGE, 2);

        AlertDialog dialog = storageDialog(activity, false);
        // Without a rationale the dialog explains that storage is required to install.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("required to install"));
        // Showing the dialog requests nothing by itself: the last request is still the type 2 one.
        assertRequested(activity, STORAGE, 2);
        // Accepting asks for storage under request code 3 and closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertRequested(activity, STORAGE, 3);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anUnknownTypeOrAGrantedPermissionRequestsNothing() {
        assertFalse(PermissionChecker.checkAndRequestIfNecessary(4, activity));
        // Type 4 maps to no permission, so nothing is requested and false comes back.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS, STORAGE);
        assertTrue(PermissionChecker.checkAndRequestIfNecessary(1, activity));
        // Once storage is granted, type 3 returns true without showing its dialog.
        assertTrue(PermissionChecker.checkAndRequestIfNecessary(3, activity));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theRationaleDialogExplainsStorageAndItsKeysRequestOrFinish() {
        AlertDialog rationale = storageDialog(activity, true);
        // With a rationale, the message instead speaks of the downloaded resource files.
        assertTrue(shadowOf(rationale).getMessage().toString().contains("downloaded BADLAND resource files"));

        // Both dialogs: A and D-pad centre request the permission, Back finishes the activity.
        for (boolean withRationale : new boolean[]{true, false}) {
            for (int key : new int[]{KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BACK}) {
                // A fresh plain Activity for each key, so a finish or recorded request from one
                // case can't carry into the next.
                Activity host = Robolectric.buildActivity(Activity.class).setup().get();
                AlertDialog dialog = storageDialog(host, withRationale);
                // A true return means the dialog consumed the key.
                assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
                idle();
                assertFalse(dialog.isShowing());
                if (key == KeyEvent.KEYCODE_BACK) {
                    assertTrue(host.isFinishing());
                    // Back finishes the host and requests nothing.
                    assertNull(shadowOf(host).getLastRequestedPermission());
                } else {
                    assertFalse(host.isFinishing());
                    assertRequested(host, STORAGE, 3);
                }
            }
        }
    }
}
