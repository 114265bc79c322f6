/*
 * Inflates the preference hierarchy from pref_root and watches the shared preferences for as long
 * as the activity lives. Registering in onCreate and unregistering in onDestroy keeps the
 * preferences from calling back into a destroyed activity.
 */
package com.calretia.smartfolder;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.zalnonex.smartfoler.R;

/**
 * The settings that PrefProvider reads, stored in the default shared preferences.
 */
public class SettingsActivity extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_root);
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, while the preference screen can still be reached.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// The main screen's tabs depend on this one.
		if ("skip_empty".equals(key)) {
			// Changes to any other key are ignored here.
			MainAppState.getInstance().reloadCategoryies();
		}
	}
}
