package com.norletor.asmartuninstaller;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps that start on their own, at boot or on a network change, enabled ones first. With
 * root a click disables or enables the app's receivers. The scan runs on an AutoStartScanTask
 * thread.
 */
public class AppAutoStartsView extends SherlockListActivity implements AdapterView.OnItemClickListener {

	static final int STATE_ENABLED = 1;
	static final int STATE_DISABLED = 2;

	/** The listed apps; those at index count and above are disabled. */
	List items = new ArrayList();
	/** The connectivity receivers, whose state follows their app's. */
	List components = new ArrayList();
	int count;
	public Handler handler = new AutoStartsHandler(this);
	ProgressDialog progressDialog = null;
	int themeId = 0;
	private AutoStartsAdapter adapter;
	private AutoStartScanTask scanTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature and theme must come before super.onCreate and setContentView.
		this.requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		themeId = AppUtils.getThemeResId(this);
		setTheme(themeId);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autostartsview);
		adapter = new AutoStartsAdapter(this, this, R.layout.appview, items);
		setListAdapter(adapter);
		this.getListView().setOnItemClickListener(this);
		scan();
	}

	/** Starts a scan unless one is still running. */
	final void scan() {
		if (scanTask == null || scanTask.finished) {
			setSupportProgressBarIndeterminateVisibility(true);
			scanTask = new AutoStartScanTask(this);
			new Thread(scanTask).start();
		}
	}

	protected void onScanned(List apps) {
		items.clear();
		items.addAll(apps);
		adapter.notifyDataSetChanged();
		setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		new AutoStartDialogs(this).show(position);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
}
