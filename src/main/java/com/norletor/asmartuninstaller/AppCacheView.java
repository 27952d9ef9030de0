package com.norletor.asmartuninstaller;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the packages that hold a cache, largest first, and clears them all. The package manager
 * answers each size query through GetPkgCacheSizeCallBack, and CacheHandler updates the screen.
 */
public class AppCacheView extends SherlockListActivity implements AdapterView.OnItemClickListener {

	public Handler handler = new CacheHandler(this);
	TextView statusText;
	/** The packages listed so far. */
	int loadedCount;
	/** The listed CacheEntry items. */
	List entries = new ArrayList();
	/** The size answers received for appList. */
	int statsCount;
	/** The installed packages asked for their sizes. */
	List appList = new ArrayList();
	long releasedSize;
	private CacheAdapter adapter;
	private CacheSizeComparator comparator = new CacheSizeComparator();
	private PackageHelper packageHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature and theme must come before super.onCreate and setContentView.
		this.requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		setTheme(AppUtils.getThemeResId(this));
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cacheview);
		statusText = (TextView) findViewById(R.id.cacheStatusTxt);
		adapter = new CacheAdapter(this, this, R.layout.appview, entries);
		setListAdapter(adapter);
		this.getListView().setOnItemClickListener(this);
		packageHelper = new PackageHelper(this);
		loadCache();
	}

	/** Asks the package manager for the size of every installed package. */
	private void loadCache() {
		setSupportProgressBarIndeterminateVisibility(true);
		entries.clear();
		adapter.notifyDataSetChanged();
		loadedCount = 0;
		statsCount = 0;
		statusText.setText(getString(R.string.loadingCache));
		appList = getPackageManager().getInstalledApplications(0);
		for (int i = 0; i < appList.size(); i++) {
			packageHelper.getPackageSize(((ApplicationInfo) appList.get(i)).packageName, new GetPkgCacheSizeCallBack(this));
		}
	}

	void addEntry(CacheEntry entry) {
		entries.add(entry);
		loadedCount++;
		comparator.setAscending(true);
		Collections.sort(entries, comparator);
		adapter.notifyDataSetChanged();
	}

	void showMessage(String text) {
		AppUtils.showToast(this, text);
	}

	/** After the caches were freed, the list is loaded again. */
	void resetRelease() {
		loadCache();
	}

	/** Every answer is in: the status shows the total of the listed caches. */
	void releaseNext() {
		statusText.setText(getString(R.string.cacheTotalTxt) + " " + AppUtils.formatSize(listedCacheSize()));
		setSupportProgressBarIndeterminateVisibility(false);
	}

	private long listedCacheSize() {
		long total = 0;
		for (int i = 0; i < entries.size(); i++) {
			total += ((CacheEntry) entries.get(i)).getCacheSize();
		}
		return total;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		AppUtils.openAppSettings(this, ((CacheEntry) entries.get(position)).getPackageName());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 100 must match the clear case in onOptionsItemSelected.
		menu.add(0, 100, 1, getString(R.string.clearAllTxt)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 100:
			releasedSize = listedCacheSize();
			setSupportProgressBarIndeterminateVisibility(true);
			packageHelper.freeStorage(new FreeSystemCacheCallBack(this));
			break;
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}
}
