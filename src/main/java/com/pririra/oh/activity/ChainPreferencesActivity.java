/*
 * Settings screen for chain options, bound to the same private shared-preferences file that
 * Configuration uses rather than the default one. Defaults from the settings XML are written into
 * that file before the preference manager is pointed at it and the chain preferences are loaded.
 */
package com.pririra.oh.activity;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.pririra.oh.R;
import com.pririra.oh.utils.Configuration;

public class ChainPreferencesActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the final false, defaults are applied only if this has not been done before, so
        // values the user already chose are kept.
        PreferenceManager.setDefaultValues(this, Configuration.getSharedPreferencesName(), Context.MODE_PRIVATE, R.xml.settings, false);
        this.getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        // Must be set before addPreferencesFromResource, so the preferences read and write
        // Configuration's file.
        this.getPreferenceManager().setSharedPreferencesName(Configuration.getSharedPreferencesName());

        addPreferencesFromResource(R.xml.chain_preferences);
    }

}
