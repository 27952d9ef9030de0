/*
 * onCreate opens the database, builds the filter groups and the adapter, then scans. showProgress,
 * addScannedApp and onScanFinished update the dialog, the list and its order as a scan reports in.
 * The lock service is both started and bound; once its Messenger is set in serviceMessenger,
 * sendToLockService can reach it, and replies come back on uiHandler to onHandlerMessage. loadApps
 * rebuilds the list from the database off the UI thread, and onResume uses it when an app picked
 * through pendingPosition has gone.
 */
package com.norletor.asmartuninstaller;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.norletor.applocker.AppLockerService;
import com.norletor.applocker.LockedApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The main screen: the installed apps, scanned into AppDatabase by an AppScanner thread, listed by
 * user or system apps, filtered by permission group and sorted. A click offers what can be done
 * with the app.
 */
public class asmartuninstaller extends SherlockListActivity implements AdapterView.OnItemClickListener {

	AppDatabase appDb;
	/**
	 * appList is the adapter's own list, so each change to it is followed by notifyDataSetChanged.
	 * loadApps changes it only inside a runnable posted to the UI thread.
	 */
	public List appList = new ArrayList();
	AppListAdapter adapter;
	/**
	 * appComparator is the current order, applied when a scan finishes, in loadApps and by the
	 * sort menu items.
	 */
	AppComparator appComparator = new AppNameComparator();
	/** Permission group name to the permissions in it. */
	Map permissionGroups = new LinkedHashMap();
	/** The group name at each index of the filter dialog; index 0 is all apps. */
	List permissionFilters = new ArrayList();
	/** One AppInfo per index of the filter dialog, whose label the dialog shows. */
	List filterItems = new ArrayList();
	/**
	 * lockedApps is filled by beginFilter from the hidden table as LockedApp entries.
	 */
	List lockedApps = new ArrayList();
	boolean showSystemApps = false;
	boolean clearCacheMode = false;
	boolean filterApplied = false;
	boolean destroyed = false;
	/**
	 * pendingPosition is -1 when no app is waiting to be checked. onResume tests it against the
	 * list's size before using it.
	 */
	int pendingPosition = -1;
	private MessageHandler handler = new MessageHandler(this);
	private ProgressDialog progressDialog = null;
	private TextView filterText;
	InterstitialAd popup;
	private DialogHandler dialogHandler = new DialogHandler(this);
	/** Posts the update dialog and takes the lock service's replies. */
	MainHandler uiHandler = new MainHandler(this);
	UpdateDialogRunnable updateDialogRunnable = new UpdateDialogRunnable(this);
	SharedPreferences prefs;
	String updateContent, updateNotes, updateUrl;
	int latestVersionCode;
	static int platform;
	/**
	 * serviceMessenger stays null until the connection sets it, and sendToLockService does nothing
	 * while it is null.
	 */
	Messenger serviceMessenger = null;
	/**
	 * replyMessenger is set as replyTo on outgoing messages, so the service's answers arrive on
	 * uiHandler.
	 */
	Messenger replyMessenger = new Messenger(uiHandler);
	private MessengerConnection serviceConnection = new MessengerConnection(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature and theme must come before super.onCreate and setContentView.
		this.requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		setTheme(AppUtils.getThemeResId(this));
		super.onCreate(savedInstanceState);
		// A crash starts this screen again a little later.
		Thread.setDefaultUncaughtExceptionHandler(new CrashRestarter(this,
				PendingIntent.getActivity(this, 0, new Intent(this, asmartuninstaller.class), 0)));
		prefs = getSharedPreferences("asmartuninstaller", Context.MODE_PRIVATE);
		setContentView(R.layout.main);
		filterText = (TextView) findViewById(R.id.filterTxt);
		appDb = new AppDatabase(this);
		// The one database connection is opened here and used for the screen's whole life.
		appDb.open();
		buildPermissionFilters();
		adapter = new AppListAdapter(this, this, R.layout.appview, appList);
		setListAdapter(adapter);
		this.getListView().setOnItemClickListener(this);
		// This must come after the filters and the adapter are built, because startScan notifies
		// the adapter and reads filterItems.get(0).
		startScan();
		// The lock service's worker runs while the service is started; the binding carries its messages.
		startService(new Intent(this, AppLockerService.class));
		// BIND_AUTO_CREATE creates the service if needed. startService above keeps it running
		// after this screen unbinds.
		bindService(new Intent(this, AppLockerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		new UpdateChecker(this).start();
		popup = new InterstitialAd(this, "YOUR_ADMOB_PUBLISHER_ID");
		popup.loadAd(new AdRequest());
		// Message 2 reaches dialogHandler 30,000 ms, or 30 s, after start.
		dialogHandler.sendEmptyMessageDelayed(2, 30000);
	}

	/** The lock service's replies: 9 says a package's lock was removed. */
	void onHandlerMessage(Message msg) {
		// autoStartEnabled is the flag loadApps sets from the hidden table and the action dialog
		// reads to offer Unlock or Lock. Clearing it on every matching entry makes the next dialog
		// offer Lock.
		if (msg.what == 9) {
			String pkgName = ((Bundle) msg.obj).getString("pkgName");
			for (int i = 0; i < appList.size(); i++) {
				if (((AppInfo) appList.get(i)).getPackageName().equals(pkgName))
					((AppInfo) appList.get(i)).setAutoStartEnabled(false);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/** Sends a message with the package and app name to the lock service. */
	void sendToLockService(int what, String pkgName, String appName) {
		// If the service is not bound, the message is dropped.
		if (serviceMessenger == null)
			return;
		Message msg = Message.obtain(null, what);
		Bundle bundle = new Bundle();
		bundle.putString("pkgName", pkgName);
		bundle.putString("appName", appName);
		msg.obj = bundle;
		msg.replyTo = replyMessenger;
		try {
			// A RemoteException is swallowed, and the message is lost without notice.
			serviceMessenger.send(msg);
		} catch (RemoteException e) {
		}
	}

	/**
	 * Each call adds to all three collections, so one index means the same group in
	 * permissionFilters and filterItems and in the filter dialog.
	 */
	private void addGroup(String group, int label, String[] permissions) {
		permissionGroups.put(group, Arrays.asList(permissions));
		permissionFilters.add(group);
		filterItems.add(new AppInfo(group, null, getString(label), "", 0, 0, 0, 0));
	}

	private void buildPermissionFilters() {
		// "all" goes in at index 0 with no entry in permissionGroups, so picking it means no
		// filter. "network" then lands at index 1, "location" at 2, and so on.
		permissionFilters.add("all");
		filterItems.add(new AppInfo("all", null, getString(R.string.filterAll), "", 0, 0, 0, 0));
		addGroup("network", R.string.filterNetwork, new String[] { "android.permission.INTERNET" });
		addGroup("location", R.string.filterLocation, new String[] { "android.permission.ACCESS_FINE_LOCATION",
				"android.permission.ACCESS_COARSE_LOCATION" });
		addGroup("contacts", R.string.filterContacts, new String[] { "android.permission.READ_CONTACTS",
				"android.permission.WRITE_CONTACTS" });
		addGroup("phone", R.string.filterPhone, new String[] { "android.permission.CALL_PHONE",
				"android.permission.READ_PHONE_STATE" });
		addGroup("messages", R.string.filterMessages, new String[] { "android.permission.SEND_SMS",
				"android.permission.READ_SMS", "android.permission.RECEIVE_SMS" });
		addGroup("accounts", R.string.filterAccounts, new String[] { "android.permission.GET_ACCOUNTS" });
	}

	/** Scans the installed apps of the selected kind into the database and the list. */
	final void startScan() {
		// The old rows are cleared and the adapter notified before the scan thread starts. The
		// label goes back to index 0 and filterApplied to false, since the new list is unfiltered.
		appList.clear();
		adapter.notifyDataSetChanged();
		setFilterLabel(this, ((AppInfo) filterItems.get(0)).getLabel());
		filterApplied = false;
		new Thread(new AppScanner(handler, this, this)).start();
	}

	void showProgress(Object obj) {
		Bundle data = (Bundle) obj;
		// The dialog is made once per scan and reused for each update, for example "… 3/20".
		// onScanFinished sets it to null so the next scan makes a fresh one.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		progressDialog.setMessage(getString(R.string.loadingWait) + " " + data.getInt("current") + "/" + data.getInt("total"));
	}

	void addScannedApp(Object obj) {
		appList.add(obj);
		adapter.notifyDataSetChanged();
	}

	void onScanFinished(Object obj) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// A total of -1 marks a failed scan, but whatever arrived is still sorted and shown.
		if (((Bundle) obj).getInt("total") == -1) {
			AppUtils.showToast(this, getString(R.string.scanFailed));
		}
		Collections.sort(appList, appComparator);
		adapter.notifyDataSetChanged();
	}

	/** Reloads the locked apps, which FilterClickListener marks and consumes. */
	void beginFilter() {
		lockedApps.clear();
		// A null or empty cursor leaves lockedApps empty, and the cursor is closed whenever it is
		// not null.
		Cursor cur = appDb.queryHidden();
		if (cur != null && cur.getCount() > 0) {
			do {
				lockedApps.add(new LockedApp(cur.getString(cur.getColumnIndex("VALUE")), cur.getString(cur.getColumnIndex("NOTE"))));
			} while (cur.moveToNext());
		}
		if (cur != null)
			cur.close();
	}

	static void setFilterLabel(asmartuninstaller activity, String label) {
		activity.filterText.setText(label);
	}

	/**
	 * Refills the list from the database, leaving out the ignored apps and marking the locked
	 * ones. It may run on any thread: the list is swapped on the UI thread.
	 */
	void loadApps() {
		// The rows are built in a local list, so the shared appList changes only in the UI-thread
		// runnable below.
		final List apps = new ArrayList();
		Set ignored = appDb.getIgnoredSet();
		Cursor cur = showSystemApps ? appDb.querySystemApps() : appDb.queryUserApps();
		if (cur != null && cur.getCount() > 0) {
			do {
				String pkgName = cur.getString(cur.getColumnIndex("PNAME"));
				// Inside do/while, continue jumps to moveToNext, so a skipped row still moves the
				// cursor on.
				if (ignored.contains(pkgName))
					continue;
				byte[] imgBlob = cur.getBlob(cur.getColumnIndex("APPICON"));
				Bitmap bm = BitmapFactory.decodeByteArray(imgBlob, 0, imgBlob.length);
				AppInfo app = new AppInfo(pkgName, new BitmapDrawable(getResources(), bm),
						cur.getString(cur.getColumnIndex("APPNAME")), cur.getString(cur.getColumnIndex("APPVER")),
						cur.getInt(cur.getColumnIndex("APPVERCODE")), cur.getLong(cur.getColumnIndex("APPINSTALL")),
						cur.getLong(cur.getColumnIndex("APPSIZE")), cur.getInt(cur.getColumnIndex("SYSIMG")));
				// A package with at least one hidden row is marked locked.
				app.setAutoStartEnabled(appDb.countHidden(pkgName) > 0);
				apps.add(app);
			} while (cur.moveToNext());
		}
		if (cur != null)
			cur.close();
		// Sorting is done here, before the swap, so the UI thread only copies the list.
		Collections.sort(apps, appComparator);
		runOnUiThread(new Runnable() {
			public void run() {
				appList.clear();
				appList.addAll(apps);
				adapter.notifyDataSetChanged();
				filterApplied = false;
				setFilterLabel(asmartuninstaller.this, ((AppInfo) filterItems.get(0)).getLabel());
			}
		});
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The position indexes appList directly, the list the adapter shows, so a sort or filter
		// changes which app a position means.
		AppInfo app = (AppInfo) appList.get(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(app.getIcon());
		builder.setTitle(app.getLabel());
		// Cache mode is tested first, so it applies even to apps with flag 1. With flag 1 and
		// root, AppSysRmvView opens and the method returns before any dialog is shown.
		if (clearCacheMode) {
			builder.setMessage(R.string.clearCacheAsk);
			builder.setPositiveButton(R.string.OkTxt, new UninstallClickListener(this, position));
			builder.setNegativeButton(R.string.CancelTxt, new DismissListener(this));
		} else if (app.getFlags() == 1) {
			if (RootUtils.isRooted()) {
				Intent intent = new Intent(this, AppSysRmvView.class);
				intent.putExtra("com.norletor.asmartuninstaller.pkgName", app.getPackageName());
				intent.putExtra("com.norletor.asmartuninstaller.appName", app.getLabel());
				startActivity(intent);
				return;
			}
			builder.setMessage(R.string.sysAppNoRoot);
			builder.setPositiveButton(R.string.OkTxt, new UninstallClickListener(this, position));
			builder.setNegativeButton(R.string.CancelTxt, new DismissListener(this));
		} else {
			// The third item follows isAutoStartEnabled, and AppActionClickListener gets the
			// position and acts on the item index picked.
			builder.setItems(new String[] { getString(R.string.uninstallTxt), getString(R.string.DetailInfo),
					getString(app.isAutoStartEnabled() ? R.string.unlockAppBtn : R.string.lockAppTxt) },
					new AppActionClickListener(this, position));
		}
		builder.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids must match the cases in onOptionsItemSelected.
		menu.add(0, 1, 1, getString(showSystemApps ? R.string.userAppsTxt : R.string.systemAppsTxt));
		menu.add(0, 2, 2, getString(R.string.filterTxt));
		menu.add(0, 3, 3, getString(R.string.sortNameTxt));
		menu.add(0, 4, 4, getString(R.string.sortDateTxt));
		menu.add(0, 5, 5, getString(clearCacheMode ? R.string.cacheModeOffTxt : R.string.cacheModeOnTxt));
		menu.add(0, 6, 6, getString(R.string.tasksTxt));
		menu.add(0, 7, 7, getString(R.string.trafficTxt));
		menu.add(0, 8, 8, getString(R.string.cacheTitle));
		menu.add(0, 9, 9, getString(R.string.autoStartsTxt));
		menu.add(0, 10, 10, getString(R.string.settingsTxt));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// Switching between user and system apps starts a fresh scan.
			showSystemApps = !showSystemApps;
			startScan();
			break;
		case 2:
			// The labels are taken from filterItems in order, so the index picked in the dialog
			// matches permissionFilters.
			String[] labels = new String[filterItems.size()];
			for (int i = 0; i < labels.length; i++)
				labels[i] = ((AppInfo) filterItems.get(i)).getLabel();
			new AlertDialog.Builder(this).setTitle(R.string.filterTxt)
					.setItems(labels, new FilterClickListener(this)).show();
			break;
		case 3:
		case 4:
			// The cast gives the conditional the type AppComparator, so either comparator can be
			// assigned.
			appComparator = item.getItemId() == 3 ? (AppComparator) new AppNameComparator() : new AppTimeComparator();
			Collections.sort(appList, appComparator);
			adapter.notifyDataSetChanged();
			break;
		case 5:
			// This only changes what the next list click offers.
			clearCacheMode = !clearCacheMode;
			break;
		case 6:
			startActivity(new Intent(this, AppTaskView.class));
			break;
		case 7:
			startActivity(new Intent(this, AppTrafficView.class));
			break;
		case 8:
			startActivity(new Intent(this, AppCacheView.class));
			break;
		case 9:
			startActivity(new Intent(this, AppAutoStartsView.class));
			break;
		case 10:
			startActivity(new Intent(this, AppSettingsView.class));
			break;
		}
		supportInvalidateOptionsMenu();
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from an uninstall or the details screen: an app that is gone leaves the database,
		// then the list is loaded again.
		if (pendingPosition >= 0 && pendingPosition < appList.size()) {
			String pkgName = ((AppInfo) appList.get(pendingPosition)).getPackageName();
			// It is reset before the check, so a later resume does not test the same position
			// again.
			pendingPosition = -1;
			try {
				// getApplicationInfo throws NameNotFoundException once the package is gone. While
				// it is still installed, nothing changes.
				getPackageManager().getApplicationInfo(pkgName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				appDb.deleteApp(pkgName);
				// The reload runs on its own thread because loadApps reads the database and
				// decodes every icon. It posts the list swap back itself.
				new Thread(new LoadRunnable(this)).start();
			}
		}
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		// Message 5 has to go out before unbindService, while serviceMessenger can still reach the
		// service.
		sendToLockService(5, null, null);
		unbindService(serviceConnection);
		super.onDestroy();
	}
}
