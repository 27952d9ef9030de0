/*
 * Builds a scrolling column of PermissionItemView rows for the permissions requested by the
 * package named in the extras. The package manager supplies the requested names, then the label,
 * description and protection level of each one. If the package is unknown, no rows are shown. If a
 * permission is unknown, its row falls back to the raw name, an empty description and normal
 * protection.
 */
package com.norletor.asmartuninstaller;

import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Lists the permissions that the package in the extras requests, each with its label, description
 * and protection level.
 */
public class AppPermissionView extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(AppUtils.getThemeResId(this));
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setTitle(getIntent().getStringExtra("com.norletor.asmartuninstaller.appName"));
		super.onCreate(savedInstanceState);
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		setContentView(scroll);

		PackageManager pm = getPackageManager();
		// Stays null when the package is not found or requests nothing, and the loop then adds no
		// rows.
		String[] requested = null;
		try {
			requested = pm.getPackageInfo(getIntent().getStringExtra("com.norletor.asmartuninstaller.pkgName"),
					PackageManager.GET_PERMISSIONS).requestedPermissions;
		} catch (PackageManager.NameNotFoundException e) {
		}
		for (int i = 0; requested != null && i < requested.length; i++) {
			// A permission the system does not describe is shown by its name.
			String label = requested[i], desc = "";
			// These defaults stay in place when getPermissionInfo throws.
			int level = PermissionInfo.PROTECTION_NORMAL;
			try {
				PermissionInfo info = pm.getPermissionInfo(requested[i], 0);
				label = String.valueOf(info.loadLabel(pm));
				CharSequence text = info.loadDescription(pm);
				// loadDescription may return null, in which case an empty string is shown.
				desc = text == null ? "" : text.toString();
				level = info.protectionLevel;
			} catch (PackageManager.NameNotFoundException e) {
			}
			list.addView(new PermissionItemView(this, label, desc, level));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
}
