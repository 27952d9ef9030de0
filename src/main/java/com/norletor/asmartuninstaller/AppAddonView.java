/*
 * Shows the add-on catalogue. onCreate builds the adapter over addonList, turns on the progress
 * spinner and starts an AddonListLoader thread whose messages reach handler; each message stops
 * the spinner and refreshes the rows. A click opens a dialog with the add-on's update log, and its
 * OK button opens the download address. The menu offers a root help page, and Up closes the
 * screen.
 */
package com.norletor.asmartuninstaller;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the add-ons of the online catalogue. Loading runs on a background AddonListLoader thread,
 * and each add-on comes back through AddonHandler.
 */
public class AppAddonView extends SherlockListActivity implements AdapterView.OnItemClickListener {

	/**
	 * Shared with the adapter and AddonDownloadListener, and click positions index it directly.
	 */
	public List addonList = new ArrayList();
	AddonAdapter adapter;
	/**
	 * Built while the activity is constructed, so its messages are handled on the main thread that
	 * created it.
	 */
	private AddonHandler handler = new AddonHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature and theme must come before super.onCreate and setContentView.
		this.requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		setTheme(AppUtils.getThemeResId(this));
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		adapter = new AddonAdapter(this, this, R.layout.appview, addonList);
		setListAdapter(adapter);
		this.getListView().setOnItemClickListener(this);
		// AddonHandler turns the spinner off when a loader message arrives.
		setSupportProgressBarIndeterminateVisibility(true);
		new Thread(new AddonListLoader(handler, this)).start();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		AddonItem item = (AddonItem) addonList.get(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(item.getIcon());
		builder.setTitle(item.getLabel());
		builder.setMessage(item.getUpdateLog());
		// The listener keeps the position rather than the item, and reads the URL again when OK is
		// pressed.
		builder.setPositiveButton(R.string.OkTxt, new AddonDownloadListener(this, position));
		builder.setNegativeButton(R.string.CancelTxt, null);
		builder.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 100 must match the root help case in onOptionsItemSelected.
		menu.add(0, 100, 1, getResources().getString(R.string.helpRootTxt))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 100:
			Intent intent = new Intent(this, HelpWebView.class);
			intent.putExtra("extra_title", getResources().getString(R.string.helpRootTxt));
			startActivity(intent);
			break;
		case android.R.id.home:
			finish();
			break;
		}
		// Returns true for every id, unknown ones included, so every selection counts as handled.
		return true;
	}
}
