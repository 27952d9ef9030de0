package com.norletor.asmartuninstaller;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * The settings: theme, killing background apps when the screen goes off, the lock password reset
 * and About. They are stored in the "settings.xml" SharedPreferences that the other screens read.
 */
public class AppSettingsView extends SherlockPreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(AppUtils.getThemeResId(this));
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName("settings.xml");
		addPreferencesFromResource(R.xml.settings);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
}
