/*
 * Shows per-app network traffic since boot as a sorted list, under a header giving the boot time
 * and the total mobile and Wi-Fi bytes. refreshTraffic runs an AppListLoader on a background
 * thread. onTrafficLoaded copies a finished list into trafficList, sorts it with TrafficComparator
 * and refreshes the adapter that shares that list. Tapping a row opens an action dialog handled by
 * TrafficActionClickListener. The AppDatabase opened in onCreate stays open until onDestroy.
 */
package com.norletor.asmartuninstaller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class AppTrafficView extends SherlockListActivity implements
		AdapterView.OnItemClickListener {
	
	AppDatabase monitor = null;
	/**
	 * Shared with TrafficListAdapter, so it is cleared and refilled in place, never reassigned.
	 */
	public List<AppTrafficInfo> trafficList = new ArrayList<AppTrafficInfo>();
	private TrafficListAdapter adapter;
	private TrafficComparator comparator = new TrafficComparator();
	private AppListLoader loader = null;
	SharedPreferences wifiPrefs; 
	SharedPreferences mobilePrefs;
	/**
	 * Set once in onCreate and passed to the comparator before each sort.
	 */
	int sdkVersion;
	int themeId = 0;
	private ViewFlipper flipper;
	private final int modeOne = 1;
	private final int modeTwo = 2;
	private final int modeThree = 3;
	ProgressDialog progressDialog = null;
	
	public Handler handler = new TrafficHandler(this);
	
	public AppTrafficView() {
		
	}
	
	/**
	 * Returns the app's uid, or -1 when no package with that name is installed.
	 */
	int getUidForPackage(String pkg) {
		PackageManager pm = this.getPackageManager();
		int uid = -1;
		try {
			uid = pm.getPackageInfo(pkg, 0).applicationInfo.uid;
		} catch (PackageManager.NameNotFoundException e) {
			return uid;
		}
		return uid;	
	}

	private void updateSummary() {
		TextView tipsView = (TextView) findViewById(R.id.trafficTipsTxt);
		TextView summaryView = (TextView) findViewById(R.id.trafficSumTxt);
		// The boot time marks the start of the period the totals cover, shown against "now" in the
		// tips line.
		final long bootTime = ProcReader.readBootTime() * 1000L; // seconds to milliseconds
		DateFormat df = new SimpleDateFormat();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(bootTime);
		tipsView.setText(getString(R.string.trafficWarning) + " (" + df.format(cal.getTime()) + " - " + getString(R.string.nowTxt) + ")");
		
		final long totalSent = TrafficStats.getTotalTxBytes();
		final long totalReceived = TrafficStats.getTotalRxBytes();
		final long totalMobileSent = TrafficStats.getMobileTxBytes();
		final long totalMobileReceived = TrafficStats.getMobileRxBytes();
		final long totalMobile = totalMobileSent + totalMobileReceived;
		// Wi-Fi traffic is taken as all traffic minus mobile traffic: 25,000,000 total bytes with
		// 5,000,000 mobile bytes gives 20,000,000 Wi-Fi bytes.
		final long totalWifi = totalSent + totalReceived - totalMobileSent - totalMobileReceived;
		
		summaryView.setText(getResources().getString(R.string.txt3G) + ": " + AppUtils.formatSize(totalMobile)
				+ ",  " + getResources().getString(R.string.txtWIFI) + ": " + AppUtils.formatSize(totalWifi));		
	}
	
	/**
	 * Starts the single AppListLoader on a new thread only when none exists or the previous run
	 * has set done; a refresh during a load starts nothing, though the spinner is still switched
	 * on.
	 */
	final void refreshTraffic() {
		setSupportProgressBarIndeterminateVisibility(true);
		if (loader == null) {
			loader = new AppListLoader(this);
			Thread lthread = new Thread(loader);
			lthread.start();
		} else {
			if (loader.done == true) {
				Thread lthread = new Thread(loader);
				lthread.start();
			}
		}		
	}
	
	/**
	 * Copies the items into trafficList instead of replacing it, because the adapter holds that
	 * list; the spinner switched on by refreshTraffic is switched off here.
	 */
	protected void onTrafficLoaded(List list) {
		
		trafficList.clear();
		
		for (int i = 0; i < list.size(); i++) {
			AppTrafficInfo item = (AppTrafficInfo) list.get(i); 
			trafficList.add(item);
		}
		
		comparator.setAscending(true);
		comparator.setSdkVersion(sdkVersion);		
		Collections.sort(trafficList, comparator);
		adapter.notifyDataSetChanged();
		setSupportProgressBarIndeterminateVisibility(false);		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature and the theme are set before super.onCreate and setContentView so
		// that they take effect.
		this.requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		themeId = AppUtils.getThemeResId(this);
		setTheme(themeId);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trafficview);
		this.getListView().setOnItemClickListener(this);
		// Opened for the activity's whole life and closed in onDestroy.
		monitor = new AppDatabase(this);
		monitor.open();
		sdkVersion = Build.VERSION.SDK_INT;
		this.flipper = (ViewFlipper) this.findViewById(R.id.flipper);
		flipper.startFlipping();
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    boolean isLightTheme = (themeId == R.style.Theme_Sherlock_Light) ? true : false;
		menu.add(0, 100, 1, getResources().getString(R.string.taskRefreshTxt))
	    		.setIcon(isLightTheme ? R.drawable.action_refresh_holo_light : R.drawable.action_refresh_holo_dark)
	    		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		monitor.close();
	}	
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		if (position < trafficList.size()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setIcon(((AppTrafficInfo)trafficList.get(position)).getIcon());
			builder.setTitle(((AppTrafficInfo)trafficList.get(position)).getAppName());
			List strings = new ArrayList();
			

			// The dialog items follow a fixed order: mobile status, Wi-Fi status, permissions,
			// details, cancel; the listener is given the row position and learns the chosen item
			// by its index.
			if (((AppTrafficInfo)trafficList.get(position)).isMobileAllowed() == false)
				strings.add(getString(R.string.disallowed) + " " + getString(R.string.txt3G));
			else
				strings.add(getString(R.string.allowed) + " " + getString(R.string.txt3G));
			
			if (((AppTrafficInfo)trafficList.get(position)).isWifiAllowed() == false)
				strings.add(getString(R.string.disallowed) + " " + getString(R.string.txtWIFI));
			else
				strings.add(getString(R.string.allowed) + " " + getString(R.string.txtWIFI));
			
			strings.add(getString(R.string.PermissionsTxt));
			strings.add(getString(R.string.DetailInfo));
			strings.add(getString(R.string.CancelTxt));
			
			// A local ArrayAdapter for the dialog items, separate from the list's adapter field.
			ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.select_dialog_item, strings);
			builder.setAdapter(adapter, new TrafficActionClickListener(this, position));
			builder.show();
		}
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case 100:
	    	this.refreshTraffic();
	    	break;
	    case android.R.id.home:
	    	finish();
	    	break;
	    }
	    // Returns true for every item, including unmatched ones.
	    return (true);			
	}
	

	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list adapter is created once; each later resume only reloads traffic and redraws the
		// summary.
		if (adapter == null) {
			adapter = new TrafficListAdapter(this, this, R.layout.trafficrow, trafficList);
			this.setListAdapter(adapter);
		}
		this.refreshTraffic();
		this.updateSummary();
	}
}
