package com.dralevan.shoot;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user, kept in SharedPreferences.
 */
public class SessionManagerLogin {

    static final String PREF_NAME = "LoginSession";
    /**
     * Package-visible so tests can save a user id before the screen starts.
     */
    static final String KEY_UId = "uid";

    private final SharedPreferences pref;

    public SessionManagerLogin(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** The saved user id, or null when nobody has signed in. */
    public String getKEY_UId() {
        return pref.getString(KEY_UId, null);
    }
}
