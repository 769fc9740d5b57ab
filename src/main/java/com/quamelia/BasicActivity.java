/*
 * Abstract activity base: subclasses supply data setup and a background file name, and all share
 * one check for a stored sign-in.
 */
package com.quamelia;

import android.support.v7.app.AppCompatActivity;

import com.quamelia.storage.AppPreferences;

public abstract class BasicActivity extends AppCompatActivity {

    protected abstract boolean hasData();

    protected abstract void setupData(String resource);

    protected abstract String getBackgroundFileName();

    /**
     * Absent keys read as empty, so both the name and the password must be saved non-empty.
     */
    protected boolean isCredentialAvailable() {
        AppPreferences preferences = new AppPreferences(this);
        return !preferences.getUsername().isEmpty() && !preferences.getPassword().isEmpty();
    }
}
