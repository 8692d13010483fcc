package com.dralevan.shoot;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The level progress, kept in SharedPreferences.
 */
public class SessionManager1 {

    /**
     * Package-visible so tests write the same file and key.
     */
    static final String PREF_NAME = "TaskSession";
    static final String KEY_TaskId = "task_id";

    private final SharedPreferences pref;

    public SessionManager1(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** The id of the last completed task, "0" when none is saved. */
    public String getKey_TaskId() {
        return pref.getString(KEY_TaskId, "0");
    }

    public void clearSession() {
        // Removes every key in this file, so getKey_TaskId gives "0" afterwards.
        pref.edit().clear().apply();
    }
}
