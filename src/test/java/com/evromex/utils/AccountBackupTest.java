/*
 * Tests how account keys in the key-value store are copied to Google Block Store under the key
 * "account" and read back. Writes go through NativeInterface and the backup appears
 * asynchronously, so the first test waits for it. Restores are observed by relaunching the
 * activity after the local files are cleared or a backup is planted. As the expected text shows,
 * the backup is a version line followed by key=value lines in key order, and an account counts
 * only when Pass_, High_ and Low_ keys share one number.
 */
package com.evromex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.evromex.rumblestars.GameTest;
import com.evromex.rumblestars.NativeInterface;
import com.evromex.rumblestars.SmashActivity;
import com.google.android.gms.auth.blockstore.Blockstore;
import com.google.android.gms.auth.blockstore.RetrieveBytesRequest;
import com.google.android.gms.auth.blockstore.RetrieveBytesResponse;
import com.google.android.gms.auth.blockstore.StoreBytesData;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** Account keys mirrored to Block Store and restored when the local copy is empty. */
public class AccountBackupTest extends GameTest {
    @Test
    public void aCompleteAccountIsMirroredAndRestoredAfterTheLocalCopyIsLost() throws Exception {
        NativeInterface.JNI_preferencesStoreKeyValue("Pass_1", "secret=1");
        NativeInterface.JNI_preferencesStoreKeyValue("High_1", "h1");
        // The fixed wait gives any background write time to happen before the assertion that none
        // did: Pass_1 and High_1 without Low_1 are not yet a complete account.
        Thread.sleep(1000);
        assertNull("an incomplete account is not written", backup());

        NativeInterface.JNI_preferencesStoreKeyValue("Low_1", "l1");
        // A key outside the Pass_/High_/Low_ pattern is not written to the backup.
        NativeInterface.JNI_preferencesStoreKeyValue("settings", "not an account");
        // Polls for up to five seconds, because the backup is written asynchronously.
        for (long end = System.currentTimeMillis() + 5000; backup() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        // A value may contain '=': Pass_1=secret=1 is restored as secret=1, so only the first '='
        // separates key from value.
        assertEquals("v1\nHigh_1=h1\nLow_1=l1\nPass_1=secret=1\n", backup());

        clearLocalCopy();
        relaunch();
        assertEquals("secret=1", NativeInterface.JNI_preferencesGetKeyValue("Pass_1"));
        assertEquals("h1", NativeInterface.JNI_preferencesGetKeyValue("High_1"));
        assertEquals("l1", NativeInterface.JNI_preferencesGetKeyValue("Low_1"));
    }

    @Test
    public void onlyCompleteAccountsMissingLocallyAreRestoredFromAVersionOneBackup() {
        NativeInterface.JNI_preferencesStoreKeyValue("Pass_7", "mine");

        // The version line is v2, not v1, so this backup is ignored and Pass_6 stays empty after
        // the relaunch.
        putBackup("v2\nHigh_6=h6\nLow_6=l6\nPass_6=p6\n");
        relaunch();
        assertEquals("", NativeInterface.JNI_preferencesGetKeyValue("Pass_6"));

        // Account 7 already has Pass_7 locally, so none of its backup is restored and High_7 stays
        // empty. Account 8 has no Low_8 and is skipped. Account 9 is complete, and Low_9 ends up
        // as l=9 even though a later Low_9 line is empty.
        putBackup("v1\nHigh_7=h7\nLow_7=l7\nPass_7=theirs\nHigh_8=h8\nPass_8=p8\nHigh_9=h9\nLow_9=l=9\nLow_9=\nPass_9=p9\n");
        relaunch();
        assertEquals("p9", NativeInterface.JNI_preferencesGetKeyValue("Pass_9"));
        assertEquals("h9", NativeInterface.JNI_preferencesGetKeyValue("High_9"));
        assertEquals("l=9", NativeInterface.JNI_preferencesGetKeyValue("Low_9"));
        assertEquals("", NativeInterface.JNI_preferencesGetKeyValue("Pass_8"));
        assertEquals("", NativeInterface.JNI_preferencesGetKeyValue("High_8"));
        assertEquals("mine", NativeInterface.JNI_preferencesGetKeyValue("Pass_7"));
        assertEquals("", NativeInterface.JNI_preferencesGetKeyValue("High_7"));
    }

    /** What Block Store holds for the game, as text, or null. */
    private String backup() {
        // Task.getResult() throws if the task has not completed, so this requires the client's
        // task to be finished when it is returned.
        RetrieveBytesResponse response = Blockstore.getClient(activity)
                .retrieveBytes(new RetrieveBytesRequest.Builder().setKeys(List.of("account")).build()).getResult();
        RetrieveBytesResponse.BlockstoreData data = response.getBlockstoreDataMap().get("account");
        // A missing key gives null, which the polling loop reads as not yet written.
        return data == null ? null : new String(data.getBytes(), StandardCharsets.UTF_8);
    }

    private void putBackup(String text) {
        // The returned task is not awaited; the relaunch that follows is what reads this backup.
        Blockstore.getClient(activity).storeBytes(new StoreBytesData.Builder().setKey("account")
                .setBytes(text.getBytes(StandardCharsets.UTF_8)).build());
    }

    /** As after a reinstall: the game's files are gone, Block Store is not. */
    private void clearLocalCopy() {
        // Both files are cleared, because a value left in only one of them could still be
        // recovered from it.
        for (String file : new String[] {"storage", "storage_new"}) {
            activity.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    private void relaunch() {
        // Restores are observed on a new activity, and idle() lets its posted work finish before
        // the values are read.
        game.pause().stop().destroy();
        game = Robolectric.buildActivity(SmashActivity.class).setup();
        activity = game.get();
        idle();
    }
}
