/*
 * Tests the running-task list and a task's detail screen against process lists set on
 * ShadowActivityManager. start() installs the demo apps, registers four processes and waits until
 * three rows are listed. Menu 100 reloads the list from whatever processes are set at that moment,
 * so tests change the processes before clicking it. Kills are seen through getBackgroundPackage,
 * and the excluded set is the apptask_excluded preferences, which both the detail screen's keep
 * box and end-all use.
 */
package com.norletor.asmartuninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;

/** The task manager and a task's detail screen. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

	private ShadowActivityManager am;
	private AppTaskView tasks;

	/**
	 * The importance values follow RunningAppProcessInfo: 100 is foreground and 400 is background.
	 */
	private static ActivityManager.RunningAppProcessInfo process(String name, int pid, int importance) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, pid, null);
		info.importance = importance;
		return info;
	}

	@Before
	public void start() throws Exception {
		Phone.installDemoApps();
		am = shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE));
		// Maps runs as this JVM, so /proc has real figures for it; the others' pids don't exist.
		am.setProcesses(Arrays.asList(process("com.demo.notes", 999998, 400), process("com.demo.chat", 999999, 100),
				process("com.demo.maps", (int) ProcessHandle.current().pid(), 400), process("com.android.phone", 999997, 400)));
		tasks = Robolectric.buildActivity(AppTaskView.class).setup().get();
		// Four processes are set, but three rows are expected, because com.android.phone is not
		// among the installed demo packages.
		awaitTasks(3);
	}

	private void awaitTasks(final int count) {
		// Phone.await gives up silently after 400 tries of 20 ms, so a wrong count shows up as a
		// failed assertion later, not here.
		Phone.await(new Callable<Boolean>() {
			public Boolean call() {
				return tasks.getListView().getCount() == count;
			}
		});
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < tasks.getListView().getCount(); i++)
			names.add(((ScoreItem) tasks.getListView().getItemAtPosition(i)).getAppName());
		return names;
	}

	@Test
	public void listShowsTheRunningAppsHeaviestFirst() {
		// Only Maps has measurable memory, so it sorts first with a size above zero.
		assertEquals("Maps", names().get(0));
		assertTrue(((ScoreItem) tasks.getListView().getItemAtPosition(0)).getMemorySize() > 0);
		assertEquals(tasks.getString(R.string.taskRunningTxt) + " 3",
				((TextView) tasks.findViewById(R.id.TaskSummaryTxt)).getText().toString());
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		((ActivityManager) tasks.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
		assertEquals(tasks.getString(R.string.availMem) + " " + AppUtils.formatSize(memory.availMem),
				((TextView) tasks.findViewById(R.id.TaskMemTxt)).getText().toString());

		// Menu 100 rereads the processes, which now leaves only Notes.
		am.setProcesses(Arrays.asList(process("com.demo.notes", 999998, 400)));
		shadowOf(tasks).clickMenuItem(100);
		awaitTasks(1);
		assertEquals(Arrays.asList("Notes"), names());
	}

	@Test
	public void endAllRestartsTheBackgroundAppsButTheImportantAndTheExcluded() {
		// Marks Notes as excluded in the same way the detail screen's keep box does.
		tasks.getSharedPreferences("apptask_excluded", 0).edit().putString("com.demo.notes", "YES").commit();
		shadowOf(tasks).clickMenuItem(101);
		// Maps is listed first and Notes after it: Notes, excluded, is not the last one restarted.
		assertEquals("com.demo.maps", am.getBackgroundPackage());
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		// The warning opens with the number of tasks that end-all skipped, here one.
		assertTrue(shadowOf(warning).getMessage().toString().startsWith("1 " + tasks.getString(R.string.skippedTasks)));
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!warning.isShowing());
	}

	@Test
	public void aProcessNamedWithASpaceAndRunAtANegativeNiceIsMeasured() throws Exception {
		// The copy of sleep is named with a space, so /proc/<pid>/comm reads "sleep a"; it is
		// started through nice at -5.
		Path exe = Files.copy(Paths.get("/bin/sleep"), Paths.get("target/sleep a"),
				StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
		Process p = new ProcessBuilder("nice", "-n", "-5", exe.toAbsolutePath().toString(), "30").start();
		try {
			Path comm = Paths.get("/proc/" + p.pid() + "/comm");
			// Polls for up to 2 seconds until comm shows the new name, which means the copy has
			// replaced nice in that process.
			for (int i = 0; i < 100 && !new String(Files.readAllBytes(comm)).trim().equals("sleep a"); i++)
				Thread.sleep(20);
			// The Notes row is pointed at that pid, so its memory figures come from the real
			// process.
			am.setProcesses(Arrays.asList(process("com.demo.notes", (int) p.pid(), 400)));
			shadowOf(tasks).clickMenuItem(100);
			awaitTasks(1);
			assertTrue(((ScoreItem) tasks.getListView().getItemAtPosition(0)).getMemorySize() > 0);
		} finally {
			// The 30-second sleep is killed so that it does not outlive the test.
			p.destroy();
		}
	}

	private TaskDetailView detail(String name) {
		shadowOf(tasks.getListView()).performItemClick(names().indexOf(name));
		Intent open = shadowOf(tasks).getNextStartedActivity();
		return Robolectric.buildActivity(TaskDetailView.class, open).setup().get();
	}

	@Test
	public void detailEndsTheTaskOpensItsDetailsOrKeepsItOutOfEndAll() {
		TaskDetailView maps = detail("Maps");
		assertTrue(((TextView) maps.findViewById(R.id.taskDetailInfo)).getText().toString()
				.contains("PID: " + ProcessHandle.current().pid()));
		// End kills the Maps package and closes the detail screen.
		maps.findViewById(R.id.taskDetailEnd).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.demo.maps", am.getBackgroundPackage());
		assertTrue(maps.isFinishing());

		TaskDetailView chat = detail("Chat");
		((CheckBox) chat.findViewById(R.id.taskDetailKeep)).setChecked(true);
		// Checking keep writes YES under the package name, the same value that end-all is given
		// for an excluded app.
		assertEquals("YES", tasks.getSharedPreferences("apptask_excluded", 0).getString("com.demo.chat", "NO"));
		chat.findViewById(R.id.taskDetailInfoBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The info button opens the system details page for that package.
		Intent details = shadowOf(chat).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
		assertEquals("package:com.demo.chat", details.getDataString());
	}
}
