/*
 * Shows the app's preference screens, stored in the private preferences file named by
 * Configuration. Defaults from the settings resource are written first, and only if not yet
 * applied, because readAgain is false. The manager is then pointed at that same file before both
 * resources are inflated, so edits land there.
 */
package com.pririra.oh.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.pririra.oh.R;
import com.pririra.oh.utils.Configuration;

public class SettingsActivity extends PreferenceActivity{

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        PreferenceManager.setDefaultValues(this, Configuration.getSharedPreferencesName(), MODE_PRIVATE, R.xml.settings, false);

        // Mode and name must be set before addPreferencesFromResource, which binds preferences to
        // the storage configured at that moment.
        getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
        getPreferenceManager().setSharedPreferencesName(Configuration.getSharedPreferencesName());

        addPreferencesFromResource(R.xml.settings);
        addPreferencesFromResource(R.xml.chain_preferences);
    }
}
