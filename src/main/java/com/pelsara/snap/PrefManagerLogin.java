/*
 * Saves and reads a username and password in the private SharedPreferences file "LoginDetails".
 * Every method opens that file through the Context given to the constructor. A user counts as
 * logged out only when both stored values are missing or empty, and clearSharedPref wipes the
 * whole file.
 */
package com.pelsara.snap;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManagerLogin {
    public static final String LOGIN_DETAILS = "LoginDetails";
    public static final String USERNAME_KEY = "username";
    public static final String PASSWORD_KEY = "password";

    Context context;

    public PrefManagerLogin(Context context) {
        this.context = context;
    }

    public void saveLoginDetails(String username, String password) {
        SharedPreferences prefs = context.getSharedPreferences(LOGIN_DETAILS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USERNAME_KEY, username);
        editor.putString(PASSWORD_KEY, password);
        // apply updates the in-memory values at once and writes to disk in the background, so the
        // getters see new values right away.
        editor.apply();
    }

    public String getUsername() {
        SharedPreferences prefs = context.getSharedPreferences(LOGIN_DETAILS, Context.MODE_PRIVATE);
        return prefs.getString(USERNAME_KEY, "");
    }

    public String getPassword() {
        SharedPreferences prefs = context.getSharedPreferences(LOGIN_DETAILS, Context.MODE_PRIVATE);
        return prefs.getString(PASSWORD_KEY, "");
    }

    /**
     * Missing keys read as "", so a fresh install reports logged out. One non-empty value of the
     * two is enough to return false.
     */
    public boolean isUserLogedOut() {
        SharedPreferences prefs = context.getSharedPreferences(LOGIN_DETAILS, Context.MODE_PRIVATE);
        boolean isEmailEmpty = prefs.getString(USERNAME_KEY, "").isEmpty();
        boolean isPasswordEmpty = prefs.getString(PASSWORD_KEY, "").isEmpty();
        return isEmailEmpty && isPasswordEmpty;
    }

    public void clearSharedPref() {
        SharedPreferences prefs = context.getSharedPreferences(LOGIN_DETAILS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("username");
        editor.remove("password");
        // clear drops every key in the "LoginDetails" file, not only the two removed above.
        editor.clear();
        editor.apply();
    }
}
