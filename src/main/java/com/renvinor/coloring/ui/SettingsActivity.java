/*
 * Shows the settings screen, whose preferences are all declared in the settings XML resource
 * loaded in onCreate.
 */
package com.renvinor.coloring.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.pet.coloring.R;

public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
