/*
 * Takes the package, pid, name and importance from intent extras and reads memory and CPU time
 * afresh through ProcReader. Both buttons only post message 1 (End) or 2 (info) to
 * TaskDetailHandler, which does the work. The check box writes directly to the excluded
 * preferences, keyed by package name.
 */
package com.norletor.asmartuninstaller;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * One running task: its name, pid, importance, memory and CPU time read from /proc. It can end
 * the task, open its details, or keep it out of End All ("apptask_excluded").
 */
public class TaskDetailView extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	ActivityManager activityManager;
	String packageName;
	private Handler handler = new TaskDetailHandler(this);
	private SharedPreferences excluded;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.taskdetail);
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		excluded = getSharedPreferences("apptask_excluded", MODE_PRIVATE);
		packageName = getIntent().getStringExtra("com.norletor.asmartuninstaller.pkgName");
		// A missing pid extra gives 0, and that 0 is what ProcReader is given.
		int pid = getIntent().getIntExtra("com.norletor.asmartuninstaller.pid", 0);

		ProcReader reader = new ProcReader(pid);
		// Both stay 0 if rss does not parse. If rss parses but utime or stime does not, memory is
		// kept and cpuTime stays 0, so the screen shows "0.0 s".
		long memory = 0, cpuTime = 0;
		try {
			// rss is a page count of 4 KiB pages; utime and stime are ticks of 10 ms.
			memory = Long.parseLong(reader.getStatField("rss")) * 4096;
			// Example: rss 2560 gives 10,485,760 bytes; utime 300 plus stime 200 gives 500 ticks,
			// or 5000 ms, shown below as 5.0 s.
			cpuTime = (Long.parseLong(reader.getStatField("utime")) + Long.parseLong(reader.getStatField("stime"))) * 10;
		} catch (NumberFormatException e) {
		}
		((TextView) findViewById(R.id.taskDetailName)).setText(getIntent().getStringExtra("com.norletor.asmartuninstaller.appName"));
		((TextView) findViewById(R.id.taskDetailInfo)).setText("PID: " + pid + "\n"
				+ getString(R.string.importanceTxt) + ": " + getIntent().getIntExtra("com.norletor.asmartuninstaller.importance", 0) + "\n"
				+ getString(R.string.memTxt) + ": " + AppUtils.formatSize(memory) + "\n"
				+ "CPU: " + cpuTime / 1000.0 + " s");

		findViewById(R.id.taskDetailEnd).setOnClickListener(this);
		findViewById(R.id.taskDetailInfoBtn).setOnClickListener(this);
		CheckBox keep = (CheckBox) findViewById(R.id.taskDetailKeep);
		// Any stored value other than "NO" counts as kept, and a package never stored reads as
		// "NO". The box is set before the listener is attached, so this first setChecked writes
		// nothing.
		keep.setChecked(!excluded.getString(packageName, "NO").equals("NO"));
		keep.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons register this listener, so any id other than End means the info
		// button.
		handler.sendEmptyMessage(v.getId() == R.id.taskDetailEnd ? 1 : 2);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// The flag is stored as "YES" or "NO" rather than removed, and commit writes it at once.
		excluded.edit().putString(packageName, checked ? "YES" : "NO").commit();
	}
}
