/*
 * Checks the encrypted key-value store behind NativeInterface's preference calls and
 * ApplicationUtil's key-value calls, which keeps entries in two SharedPreferences files, storage
 * and storage_new. Values are written, the activity is rebuilt to show they persist, and the raw
 * files are read to check each holds one entry per key with no key or value in plain text. An
 * empty value removes an entry from both files, and a value found only in storage is copied to
 * storage_new when read.
 */
package com.evromex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.evromex.rumblestars.GameTest;
import com.evromex.rumblestars.NativeInterface;
import com.evromex.rumblestars.SmashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** The engine's key-value store, encrypted and kept across launches. */
public class KeyValueStoreTest extends GameTest {
    @Test
    public void valuesStoredByTheEngineSurviveARelaunchAndAreNotInPlainText() {
        // The embedded NUL checks that binary values come back byte for byte.
        byte[] blob = "binary\0data".getBytes(StandardCharsets.UTF_8);
        NativeInterface.JNI_preferencesStoreKeyValue("playerName", "Zed the Bold");
        NativeInterface.JNI_preferencesStoreKeyValueBinary("save", blob);
        ApplicationUtil.storeKeyValue("coins", "1200 gold");

        relaunch();

        assertEquals("Zed the Bold", NativeInterface.JNI_preferencesGetKeyValue("playerName"));
        assertTrue(NativeInterface.JNI_preferencesExistsKeyValue("playerName"));
        assertArrayEquals(blob, NativeInterface.JNI_preferencesGetKeyValueBinary("save"));
        assertEquals(blob.length, NativeInterface.JNI_preferencesGetKeyValueSize("save"));
        assertEquals("1200 gold", ApplicationUtil.getKeyValue("coins"));
        assertTrue(ApplicationUtil.existsKeyValue("coins"));
        for (String file : new String[] {"storage", "storage_new"}) {
            Map<String, ?> stored = prefs(file).getAll();
            // Three keys were stored through two different APIs, and each file holds exactly three
            // entries, one per key.
            assertEquals(file, 3, stored.size());
            for (Map.Entry<String, ?> e : stored.entrySet()) {
                // Key and value are joined, so a plain name or value on either side fails the
                // check.
                String entry = e.getKey() + "=" + e.getValue();
                assertFalse(entry, entry.contains("playerName") || entry.contains("Zed the Bold") || entry.contains("1200 gold"));
            }
        }
    }

    @Test
    public void anEmptyValueRemovesTheEntry() {
        ApplicationUtil.storeKeyValue("coins", "5");
        NativeInterface.JNI_preferencesStoreKeyValue("gems", "7");
        // Counted after both writes, so removing both must leave two fewer entries.
        int entries = prefs("storage_new").getAll().size();

        ApplicationUtil.removeKeyValue("coins");
        // Storing an empty string removes the key, the same as removeKeyValue.
        NativeInterface.JNI_preferencesStoreKeyValue("gems", "");

        assertFalse(ApplicationUtil.existsKeyValue("coins"));
        assertFalse(NativeInterface.JNI_preferencesExistsKeyValue("gems"));
        assertEquals("", NativeInterface.JNI_preferencesGetKeyValue("gems"));
        assertEquals(0, NativeInterface.JNI_preferencesGetKeyValueSize("gems"));
        assertEquals(entries - 2, prefs("storage_new").getAll().size());
        assertEquals(entries - 2, prefs("storage").getAll().size());
    }

    @Test
    public void aValueOnlyInTheOldFileMovesToTheNewOne() {
        ApplicationUtil.storeKeyValue("legacy", "from an old version");
        prefs("storage_new").edit().clear().commit(); // as an install that only had "storage"

        assertEquals("from an old version", ApplicationUtil.getKeyValue("legacy"));
        // Reading copies the value into storage_new, leaving it with one entry.
        assertEquals(1, prefs("storage_new").getAll().size());
        // With the old file cleared, the value found after the relaunch can only come from
        // storage_new.
        prefs("storage").edit().clear().commit();
        relaunch();
        assertEquals("from an old version", ApplicationUtil.getKeyValue("legacy"));
    }

    private SharedPreferences prefs(String file) {
        return activity.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    private void relaunch() {
        // The activity is rebuilt from scratch so values must be read back from the files rather
        // than from memory.
        game.pause().stop().destroy();
        game = Robolectric.buildActivity(SmashActivity.class).setup();
        activity = game.get();
        idle();
    }
}
