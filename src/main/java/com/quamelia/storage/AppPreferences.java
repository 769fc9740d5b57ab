/*
 * Reads and writes the sign-in name and password, device registration id, winner value and
 * emergency contact number in one private preferences file. Getters return an empty string for a
 * key that was never written. Setters save with apply, which writes to disk in the background.
 */
package com.quamelia.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private static final String PREFERENCES_NAME = "app_preferences";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_WINNER = "winner";
    private static final String KEY_EMERGENCY_CONTACT_NUMBER = "emergencyContactNumber";

    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getUsername() {
        return preferences.getString(KEY_USERNAME, "");
    }

    public String getPassword() {
        return preferences.getString(KEY_PASSWORD, "");
    }

    public String getRegId() {
        return preferences.getString(KEY_REG_ID, "");
    }

    /**
     * Both values go into one edit, so a reader never sees a new name paired with the old
     * password.
     */
    public void updateUsernamePassword(String username, String password) {
        preferences.edit().putString(KEY_USERNAME, username).putString(KEY_PASSWORD, password).apply();
    }

    public void setWinnerValue(String winner) {
        preferences.edit().putString(KEY_WINNER, winner).apply();
    }

    public void setEmergencyContactNumber(String emergencyContactNumber) {
        preferences.edit().putString(KEY_EMERGENCY_CONTACT_NUMBER, emergencyContactNumber).apply();
    }
}
