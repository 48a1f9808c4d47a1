package com.evromex.rumblestars;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Almacena eventos de push en SharedPreferences hasta que se recogen
 * con {@link #drain(Context)}.
 *
 * <p><b>Formato del blob (string delimitado por {@code ;}).</b> Cada
 * registro son 5 ints separados por {@code ,}:
 * <pre>
 *   "{eventId},{r0},{r1},{r2},{timestampSeconds};"
 * </pre>
 */
public final class PushEventsStore {

    /** SharedPreferences identificado para los eventos pendientes. */
    private static final String PREFS_NAME = "push_events";

    /** Key donde se guarda el blob serializado. */
    private static final String KEY_PENDING = "pending";

    /**
     * Key interno con el flag de permission notification ya reportado
     * para el estado actual. Permite reportar solo cuando cambia.
     */
    private static final String KEY_PERM_REPORTED = "perm_reported";

    /** Events ids. */
    private static final int EVENT_OPENED              = 2;
    /**
     * Event IDs form the first field of each record in the string returned by drain.
     */
    private static final int EVENT_PERMISSION_CHANGED  = 4;

    /**
     * Key usada en el flow "opened once" para recordar el uid del
     * ultimo push opened y evitar duplicados.
     */
    private static final String KEY_LAST_OPENED_UID = "last_opened_uid";

    /**
     * Cap: no se agregan eventos si el buffer superaria este tamaño.
     */
    private static final int MAX_BUFFER_CHARS = 8192;

    /**
     * Agrega un evento al buffer. Thread-safe via synchronized.
     */
    public static synchronized void append(
            Context context,
            int eventId,
            int r0,
            int r1,
            int r2) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = getPreferences(context);
        String current = prefs.getString(KEY_PENDING, "");
        long ts = System.currentTimeMillis() / 1000L;
        // Example: event 2 with r0..r2 = 5,0,0 at second 100 gives "2,5,0,0,100;", which is 12
        // chars.
        String record = eventId + "," + r0 + "," + r1 + "," + r2 + "," + ts + ";";
        // A record that would push the blob past 8192 chars is dropped whole. Reaching exactly
        // 8192 is still accepted, and older records are never removed to make room.
        if (current.length() + record.length() > MAX_BUFFER_CHARS) {
            // Buffer full — drop event silenciosamente.
            return;
        }
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so
        // the next append or drain sees the record.
        prefs.edit().putString(KEY_PENDING, current + record).apply();
    }

    /**
     * Agrega un evento de {@code push_opened} tipo <i>once</i>: ignora
     * si el {@code messageUid} coincide con el ultimo opened records.
     */
    public static synchronized void appendOpenedOnce(
            Context context,
            String messageUid,
            int campaignId,
            int pushType,
            int coldStart) {
        if (context == null) {
            return;
        }
        // A null or empty uid skips dedup and always appends. Only the last uid is remembered, so
        // the sequence A, B, A appends A twice.
        if (messageUid != null && !messageUid.isEmpty()) {
            SharedPreferences prefs = getPreferences(context);
            if (messageUid.equals(prefs.getString(KEY_LAST_OPENED_UID, null))) {
                return;
            }
            // The uid is stored before append. An event dropped by the size cap still blocks the
            // same uid later.
            prefs.edit().putString(KEY_LAST_OPENED_UID, messageUid).apply();
        }
        append(context, EVENT_OPENED, campaignId, pushType, coldStart);
    }

    /**
     * Drena el buffer actual y lo borra. Devuelve el string
     * serializado; string vacio si no hay events.
     */
    public static synchronized String drain(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = getPreferences(context);
        String pending = prefs.getString(KEY_PENDING, "");
        // The write is skipped when nothing is pending, and "" is returned.
        if (!pending.isEmpty()) {
            prefs.edit().remove(KEY_PENDING).apply();
        }
        return pending;
    }

    /**
     * Convierte un Integer o un String a int; 0 si no es posible.
     */
    public static int parseInt(Object value) {
        // Only Integer and String are handled; null, a Long or "1.5" give 0.
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Reporta un cambio de estado del permission notification. Solo
     * emite un nuevo record si difiere del estado previo.
     * 1 = granted, 0 = denied.
     */
    public static synchronized void reportPermission(Context context, boolean granted) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = getPreferences(context);
        // -1 means nothing has been reported yet, so the first call always emits a record.
        int reported = prefs.getInt(KEY_PERM_REPORTED, -1);
        int grantedInt = granted ? 1 : 0;
        if (reported == grantedInt) {
            return; // no-op: estado no cambio
        }
        String current = prefs.getString(KEY_PENDING, "");
        long ts = System.currentTimeMillis() / 1000L;
        String record = EVENT_PERMISSION_CHANGED + ",0,0," + grantedInt + "," + ts + ";";
        // A dropped record leaves perm_reported unchanged, so the same state is tried again on the
        // next call.
        if (current.length() + record.length() > MAX_BUFFER_CHARS) {
            return;
        }
        // The record and the flag are written in one edit so they stay consistent.
        prefs.edit()
                .putString(KEY_PENDING, current + record)
                .putInt(KEY_PERM_REPORTED, grantedInt)
                .apply();
    }

    // === Helpers ===

    private static SharedPreferences getPreferences(Context context) {
        // Going through the application context opens the same preferences file whichever Context
        // the caller passes.
        return context.getApplicationContext().getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE);
    }
}
