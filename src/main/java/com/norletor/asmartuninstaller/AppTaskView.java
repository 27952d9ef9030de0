/*
 * Lists the app's non-system running processes with memory and CPU figures, and can end them in
 * bulk. loadTasks starts the TaskLoader on a background thread. onTasksLoaded receives a finished
 * list, copies it into taskList, sorts it and refreshes the adapter that shares that same list.
 * buildTaskInfo and fillTaskStats turn one RunningAppProcessInfo into a ScoreItem, reading memory
 * and CPU counters through ProcReader. endAllTasks walks taskList, restarts packages not marked in
 * the apptask_excluded preferences, reloads, and warns about the processes it skipped. onResume
 * must run before anything reads taskList, adapter or prefs.
 */
package com.norletor.asmartuninstaller;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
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

public class AppTaskView extends SherlockListActivity implements AdapterView.OnItemClickListener {
	
	ActivityManager activityManager;
	PackageManager packageManager;
	private ActivityManager.MemoryInfo memoryInfo;
	private TaskLoader taskLoader = null;
	/**
	 * Created once in onResume and handed to the TaskAdapter, so it is cleared and refilled in
	 * place rather than replaced; it holds ScoreItem objects.
	 */
	private List taskList = null;
	private TaskAdapter adapter = null;
	private TextView summaryText = null;
	private TextView memText = null;
	/**
	 * Assigned in onResume; maps package names to an exclusion flag, where a missing entry or "NO"
	 * means the package may be ended.
	 */
	SharedPreferences prefs = null;
	private final int fixedMode = 1;
	private ScoreComparator taskComparator = new ScoreComparator();
	/**
	 * Kept so that a second skipped-tasks warning is not opened while one is still showing.
	 */
	private Dialog warningDialog = null;
	/**
	 * Theme resource chosen in onCreate; it is compared against the Sherlock theme ids to pick
	 * dark or light icons.
	 */
	int themeId = 0; 
	
	public Handler handler = new TaskHandler(this);
	
	public AppTaskView() {
		
	}

	/**
	 * Returns null for system packages and for process names that PackageManager cannot resolve,
	 * so callers must skip null results; otherwise it fills names, pid and importance, then the
	 * proc statistics.
	 */
	ScoreItem buildTaskInfo(ActivityManager.RunningAppProcessInfo info) {
		ScoreItem task = new ScoreItem();
		PackageInfo pkgInfo = null;
		try {
			if (!AppUtils.isSystemPackage(info.processName)) {
				// The process name is looked up as a package name, so a process whose name matches
				// no package throws NameNotFoundException and yields null.
				pkgInfo = packageManager.getPackageInfo(info.processName, 0);
				task.setPackageName(pkgInfo.applicationInfo.packageName);
				task.setAppName(String.valueOf(pkgInfo.applicationInfo.loadLabel(packageManager)));
				task.setProcessName(info.processName);
				task.setPid(info.pid);
				task.setImportance(info.importance);			
			} else {
				return null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		// Runs after setPid because fillTaskStats builds its ProcReader from task.getPid().
		this.fillTaskStats(task);
		return task;
	}
	
	/**
	 * Starts a new thread on the same TaskLoader only when none exists yet or the previous run has
	 * set done, so refreshing during a load starts nothing extra; the spinner is switched on
	 * either way and switched off in onTasksLoaded.
	 */
	private void loadTasks() {
		setSupportProgressBarIndeterminateVisibility(true);
		if (taskLoader == null) {
			taskLoader = new TaskLoader(this);
			Thread lthread = new Thread(taskLoader);
			lthread.start();
		} else {
			if (taskLoader.done == true) {
				Thread lthread = new Thread(taskLoader);
				lthread.start();
			}
		}	
	}
	
	private void showSkippedTasksDialog(int count) {
		// Does nothing while an earlier warning is still visible, so pressing End All repeatedly
		// does not stack dialogs.
		if (warningDialog == null || !warningDialog.isShowing()) {
			// Before Ice Cream Sandwich the DialogBuilder path is used instead and this method
			// returns early.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				showLegacySkippedDialog(count);
				return;
			}
			String msg = null;
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The message is the skipped count, the first tip with the running Android release
				// appended, a blank line, then the second tip.
				msg = count + " " + this.getResources().getString(R.string.skippedTasks);
				msg += " (" + this.getResources().getString(R.string.endTaskTipsOne);
				msg += " " + Build.VERSION.RELEASE + ")\n\n";
				msg += this.getResources().getString(R.string.endTaskTipsTwo);
		    	builder.setTitle(R.string.warningTitle);
		    	builder.setMessage(msg);
		    	// Only Theme_Sherlock counts as dark; any other theme id gets the light icon.
		    	boolean isDarkTheme = themeId == R.style.Theme_Sherlock ? true : false;
		    	builder.setIcon(isDarkTheme ? R.drawable.action_permission_holo_dark : R.drawable.action_permission_holo_light);
		    	builder.setPositiveButton(R.string.OkTxt, new SkippedTasksOkListener(this));
		    	warningDialog = builder.create();
		    	warningDialog.show();								
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Fill task object with stats
	 * @param task task object to populate
	 */
	private void fillTaskStats(ScoreItem task) {
		ProcReader reader = new ProcReader(task.getPid());
		String rssStr = reader.getStatField("rss");
		try {
			// rss is counted in pages and multiplied by 4096, so rss 2500 becomes 10,240,000
			// bytes; an unparsable value leaves the memory size at 0.
			task.setMemorySize(Long.parseLong(rssStr) * 4096); 
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			task.setMemorySize(0L);
		}	
		try {
			// utime and stime are clock ticks; multiplying by 10 treats each tick as 10 ms, so
			// 3000 ticks become 30,000 ms of CPU time.
			long cpuTicks = Long.parseLong(reader.getStatField("utime")) +
							Long.parseLong(reader.getStatField("stime"));
			cpuTicks *= 10;
			// starttime is in ticks since boot; after the same conversion, adding the boot time in
			// milliseconds gives an absolute start time comparable with
			// System.currentTimeMillis().
			long startTicks = Long.parseLong(reader.getStatField("starttime"));
			startTicks *= 10;
			long bootTime = ProcReader.readBootTime() * 1000L;
			startTicks += bootTime;
			task.setBootTime(bootTime);
			task.setStartTime(startTicks);
			task.setCpuTime(cpuTicks);
				
			// Average CPU share over the process lifetime: 30,000 ms of CPU over 600,000 ms since
			// start gives 5.0 percent.
			double cpuUtil = (cpuTicks * 1.0 / ((System.currentTimeMillis() - startTicks ) * 1.0)) * 100;
			
			task.setCpuUsage(cpuUtil);
		} catch (Exception ignored) {
			task.setBootTime(0L);
			task.setStartTime(0L);
			task.setCpuTime(0L);
			task.setCpuUsage(0.0);
		}			
	}
	
	/**
	 * Builds the same message as showSkippedTasksDialog, through DialogBuilder and without an
	 * icon, for releases before Ice Cream Sandwich.
	 */
	private void showLegacySkippedDialog(int count) {
		try {
			DialogBuilder builder = new DialogBuilder(this);
			String msg = count + " " + getResources().getString(R.string.skippedTasks);
			msg += " (" + getResources().getString(R.string.endTaskTipsOne);
			msg += " " + Build.VERSION.RELEASE + ")\n\n";
			msg += getResources().getString(R.string.endTaskTipsTwo);
			builder.setTitle(R.string.warningTitle);
			builder.setMessage(msg);
			builder.setPositiveButton(R.string.OkTxt, new LegacySkippedTasksOkListener(this));
			warningDialog = builder.create();
			warningDialog.show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With loadingCache true the summary shows the loading text and never touches taskList, which
	 * is why onCreate can call it before onResume creates the list; with false it shows the task
	 * count. Both paths refresh available memory and turn it red when the system reports low
	 * memory.
	 */
	private void updateHeader(boolean loadingCache) {
		String text;
		String prefix;
		if(loadingCache) {
			prefix = getResources().getString(R.string.loadingCache);
		} else {
			prefix = getResources().getString(R.string.taskRunningTxt);
			prefix += " " + taskList.size();
		}
		summaryText.setText(prefix);
		prefix = getResources().getString(R.string.availMem);
		activityManager.getMemoryInfo(memoryInfo);
		text = prefix + " " + AppUtils.formatSize(memoryInfo.availMem);
		memText.setText(text);
		if (memoryInfo.lowMemory == true)
			memText.setTextColor(getResources().getColor(R.color.red));
		else
			memText.setTextColor(getResources().getColor(R.color.title));
	}
	
	protected void onTasksLoaded(List tasks) {
		taskList.clear();
		// Shows the loading text while the list is rebuilt; the second updateHeader call writes
		// the count once sorting is done.
		updateHeader(true);
		for (int i = 0; i < tasks.size(); i++) {
			ScoreItem item = (ScoreItem) tasks.get(i);
			taskList.add(item);
		}
		// Ascending order is set again on every load before sorting.
		taskComparator.setAscending(true);
		Collections.sort(taskList, taskComparator);
		adapter.notifyDataSetChanged();
		updateHeader(false);
		this.setSupportProgressBarIndeterminateVisibility(false);
	}
	
	/**
	 * Processes whose importance is at most IMPORTANCE_SERVICE are only counted as skipped from
	 * Froyo on. The rest are restarted only when checkboxes is true and the package is not
	 * excluded in prefs. This app's own process is held back and restarted after every other
	 * package. The menu always passes true.
	 */
	protected void endAllTasks(boolean checkboxes) {
		ScoreItem currentItem = null;
		boolean tally = false;
		String isolatedPak = null;
		int numSkipped = 0;

		for (int i =0; i < taskList.size(); i++) {
			currentItem = (ScoreItem) taskList.get(i);
      		// Lower importance numbers mean more important processes, so this skips foreground,
      		// visible and service processes; before Froyo every process goes to the restart
      		// branch.
      		if (currentItem.getImportance() <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      			tally = true;
      			numSkipped++;
      		}
      		else {
      			if (checkboxes == true) {
      				// This app's own process is only remembered here, so all other packages are
      				// handled before it is restarted.
      				if (currentItem.getProcessName().equals("com.norletor.asmartuninstaller"))
      					isolatedPak = currentItem.getProcessName();
      				else {
      					// Only packages with no stored value, or the value "NO", are restarted;
      					// any other value excludes them. Exceptions from restartPackage are
      					// ignored so one failure does not stop the loop.
      					if (prefs.getString(currentItem.getPackageName(), "NO").equals("NO")) {
      						try {
      							activityManager.restartPackage(currentItem.getProcessName());				
      						} catch (Exception ignored) {}
      					}
      				}
      			}    			
      		}			
		}
		
		// Restarts this app's own package last, under the same exclusion check.
		if ((isolatedPak != null) && (prefs.getString(isolatedPak, "NO").equals("NO"))) {
			activityManager.restartPackage(isolatedPak);
		}
		
		// The reload runs in the background, so the updateHeader(false) that follows still counts
		// taskList as it was before the reload finishes.
		this.loadTasks();
		updateHeader(false);
		if (tally == true)
			showSkippedTasksDialog(numSkipped);
	}
			 

		@Override
		public void onCreate(Bundle savedInstanceState) {
			// Window features must be requested before super.onCreate and setContentView, and the
			// theme is set first so that it applies to the content view.
			this.requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
			
			themeId = AppUtils.getThemeResId(this);
			setTheme(themeId);
			this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.taskview);
			
			summaryText = (TextView) findViewById(R.id.TaskSummaryTxt);
			memText = (TextView) findViewById(R.id.TaskMemTxt);
			this.getListView().setOnItemClickListener(this);			
			
			try {
				activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				packageManager = this.getPackageManager();
				memoryInfo = new ActivityManager.MemoryInfo();
				// The header is drawn in loading mode because taskList does not exist until
				// onResume.
				updateHeader(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Only Theme_Sherlock_Light gets light icons; ids 100 and 101 are the ones
	    // onOptionsItemSelected handles.
	    boolean isLightTheme = (themeId == R.style.Theme_Sherlock_Light) ? true : false;
		menu.add(0, 100, 1, getResources().getString(R.string.taskRefreshTxt))
	    		.setIcon(isLightTheme ? R.drawable.action_refresh_holo_light : R.drawable.action_refresh_holo_dark)
	    		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	    menu.add(0, 101, 2, getResources().getString(R.string.taskEndAllTxt))
	    		.setIcon(isLightTheme ? R.drawable.action_uninstall_holo_light : R.drawable.action_uninstall_holo_dark)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	    return super.onCreateOptionsMenu(menu);
	}	

		
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	
	
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			// Clicks at positions past the end of taskList are ignored.
			if (position < taskList.size()) {
				Intent intent = new Intent();
				intent.setClass(getApplication(), TaskDetailView.class);
				// The clicked task's package, label, pid and importance go to TaskDetailView as
				// extras.
				intent.putExtra("com.norletor.asmartuninstaller.pkgName", ((ScoreItem)taskList.get(position)).getPackageName());
				intent.putExtra("com.norletor.asmartuninstaller.appName", ((ScoreItem)taskList.get(position)).getAppName());
				intent.putExtra("com.norletor.asmartuninstaller.pid", ((ScoreItem)taskList.get(position)).getPid());
				intent.putExtra("com.norletor.asmartuninstaller.importance", ((ScoreItem)taskList.get(position)).getImportance());
				startActivity(intent);
			}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		    switch (item.getItemId()) {
		      case 100:
		    	  loadTasks();
		    	  break;
		      case 101:
		    	  endAllTasks(true);
		    	  break;
		      case android.R.id.home:
		    	  finish();
		    	  break;
		    }
		    // Returns true even for items not matched above.
		    return (true);			
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			
			// taskList and the adapter are created only on the first resume and reused afterwards;
			// the adapter keeps a reference to this same list.
			if (taskList == null) {
				taskList = new ArrayList();
			}
			
			if (adapter == null) {
				adapter = new TaskAdapter(this, this, R.layout.task_row_view, taskList);
				this.setListAdapter(adapter);
			}
			
			loadTasks();
			// prefs is read by endAllTasks, which is only reachable from the menu after this
			// assignment.
			prefs = this.getSharedPreferences("apptask_excluded", MODE_PRIVATE);
		}

}
