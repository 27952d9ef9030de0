/*
 * Runs the main screen with the lock service that Phone holds. Locking an app first walks through
 * creating a PIN, then marks the app and tells the service. Unlocking with the PIN undoes this.
 * The tests also check that an update check offers a newer version, that a removed package leaves
 * both the database and the service, and that CrashRestarter gives up after three restarts. Each
 * test installs the demo apps, and launch() opens the screen, starts the lock service and waits
 * for its worker. stop() runs after each test and stops the service and ServiceStandIn.
 */
package com.norletor.asmartuninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.norletor.applocker.AppLockerPwdView;
import com.norletor.applocker.LockList;
import com.norletor.applocker.PasswordCreationTest;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import standin.ServiceStandIn;

/** The main screen joined to the lock service, the update check, package removal and the crash restarter. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJoinedTest {

	private asmartuninstaller main;

	@Before
	public void install() throws Exception {
		Phone.installDemoApps();
	}

	private void launch() {
		// Makes a launcher activity the top of the only running task that ActivityManager reports,
		// before the screen and the service start.
		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Home");
		shadowOf((ActivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(home));
		main = Phone.launch().get();
		// awaitWorker may throw InterruptedException, which is rethrown unchecked so launch() need
		// not declare it.
		Phone.lockService.startCommand(0, 1);
		try {
			LockList.awaitWorker();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	@After
	public void stop() throws InterruptedException {
		LockList.stop(Phone.lockService);
		ServiceStandIn.stop();
	}

	/**
	 * Searches the scanned list linearly and returns null when the package is absent.
	 */
	private AppInfo app(String pkg) {
		for (Object o : main.appList)
			if (((AppInfo) o).getPackageName().equals(pkg))
				return (AppInfo) o;
		return null;
	}

	private boolean serviceLocks(String pkg) {
		return LockList.holds(Phone.lockService.get(), pkg);
	}

	/**
	 * Clicks the app's row and picks the third entry of the dialog that opens; returns the
	 * activity that choice started, or null if none started.
	 */
	private Intent chooseLockAction(String pkg) {
		shadowOf(main.getListView()).performItemClick(main.appList.indexOf(app(pkg)));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * The create screen hands over to a confirm screen, so when the next activity is again the PIN
	 * screen, the same PIN is entered there too; recursion stops at any other screen or at none.
	 */
	private static void enterPin(Intent pinScreen, String pin) {
		AppLockerPwdView view = Robolectric.buildActivity(AppLockerPwdView.class, pinScreen).setup().get();
		PasswordCreationTest.type(view, pin);
		view.findViewById(R.id.lockConfirmBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(view).getNextStartedActivity();
		if (next != null && next.getComponent().getClassName().equals(AppLockerPwdView.class.getName()))
			enterPin(next, pin);
	}

	@Test
	public void lockingFirstCreatesThePasswordThenTheServiceLocksTheApp() throws Exception {
		launch();
		Intent create = chooseLockAction("com.demo.chat");
		assertEquals(2, create.getIntExtra("com.norletor.applocker.viewtype", 0));
		assertEquals(main.getPackageName(), create.getStringExtra("com.norletor.applocker.pkgname"));
		enterPin(create, "1234");
		assertTrue(main.appDb.hasPrefSetting());

		// With a PIN stored, locking starts no screen, so null comes back.
		assertNull(chooseLockAction("com.demo.chat"));
		assertTrue(serviceLocks("com.demo.chat"));
		assertEquals(1, main.appDb.countHidden("com.demo.chat"));
		// The lock mark is read back through isAutoStartEnabled.
		assertTrue(app("com.demo.chat").isAutoStartEnabled());

		// The scan of a new start keeps the mark.
		LockList.stop(Phone.lockService);
		launch();
		assertTrue(app("com.demo.chat").isAutoStartEnabled());
	}

	@Test
	public void unlockingWithTheRightPinClearsTheMark() {
		launch();
		// With a stored hash, the first choice locks at once and the second opens the unlock
		// screen, viewtype 1.
		main.appDb.addPref(AppUtils.md5Hex("1234"), "");
		chooseLockAction("com.demo.maps");
		Intent unlock = chooseLockAction("com.demo.maps");
		assertEquals(1, unlock.getIntExtra("com.norletor.applocker.viewtype", 0));
		enterPin(unlock, "1234");
		// The right PIN clears the mark, the service's entry and the hidden row together.
		assertFalse(app("com.demo.maps").isAutoStartEnabled());
		assertFalse(serviceLocks("com.demo.maps"));
		assertEquals(0, main.appDb.countHidden("com.demo.maps"));
	}

	/**
	 * Joins each live UpdateChecker thread for up to 20 seconds, then idles the main looper so a
	 * posted dialog is shown.
	 */
	private boolean updateOffered() throws InterruptedException {
		// The checker posts the dialog after it stores the platform: wait for the thread itself.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof UpdateChecker)
				t.join(20000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.prefs.contains("Platform"));
		// The offer counts only if the newest dialog is a CustomDialog.
		return ShadowDialog.getLatestDialog() instanceof CustomDialog;
	}

	@Test
	public void newerVersionOnTheServerOffersTheUpdate() throws Exception {
		ServiceStandIn.start();
		launch();
		assertTrue(updateOffered());
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://update.example/download/asmartuninstaller.apk", open.getDataString());

		LockList.stop(Phone.lockService);
		// With the installed versionCode raised to 2, the next check against the same server
		// offers nothing.
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 2;
		launch();
		assertFalse(updateOffered());
	}

	@Test
	public void removedPackageLeavesTheDatabaseAndTheLockService() throws Exception {
		launch();
		main.appDb.addHidden("com.demo.notes", "Notes");
		main.sendToLockService(1, "com.demo.notes", "Notes");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(serviceLocks("com.demo.notes"));
		// The system's part: it hands PACKAGE_REMOVED to the receiver the manifest names.
		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.demo.notes"));
		// Takes the first receiver that resolves for the removal broadcast and builds it by
		// reflection, as the system would.
		String receiver = main.getPackageManager().queryBroadcastReceivers(removed, 0).get(0).activityInfo.name;
		BroadcastReceiver uninstall = (BroadcastReceiver) Class.forName(receiver).newInstance();

		// An update sends it too, with EXTRA_REPLACING: the app stays locked.
		uninstall.onReceive(main.getApplication(), new Intent(removed).putExtra(Intent.EXTRA_REPLACING, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(serviceLocks("com.demo.notes"));
		// The app and hidden rows survive the update as well as the lock.
		assertEquals(1, main.appDb.countApp("com.demo.notes"));
		assertEquals(1, main.appDb.countHidden("com.demo.notes"));

		// The package leaves the package manager first, so the receiver sees it gone; the database
		// clean-up is awaited rather than asserted at once.
		shadowOf(main.getPackageManager()).removePackage("com.demo.notes");
		uninstall.onReceive(main.getApplication(), removed);
		Phone.await(new Callable<Boolean>() {
			public Boolean call() {
				return main.appDb.countApp("com.demo.notes") == 0;
			}
		});
		assertEquals(0, main.appDb.countHidden("com.demo.notes"));
		assertFalse(serviceLocks("com.demo.notes"));
	}

	@Test
	public void crashRestarterStopsAfterThreeRestartsAndForgetsThemAfterADay() {
		launch();
		CrashRestarter restarter = (CrashRestarter) Phone.crashRestarter;
		SharedPreferences prefs = main.getSharedPreferences("asmartuninstaller", 0);
		// With three restarts just recorded, the restarter must leave the count at 3, schedule no
		// alarm and kill the process.
		prefs.edit().putInt("PREFS_RESTARTCOUNT", 3).putLong("PREFS_RESTARTTIME", System.currentTimeMillis()).commit();
		restarter.uncaughtException(Thread.currentThread(), new RuntimeException("crash"));
		assertEquals(3, prefs.getInt("PREFS_RESTARTCOUNT", 0));
		assertNull(shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		// Moving the last restart two days back resets the count to 0; the default of 3 in the
		// read means the key must really hold 0.
		prefs.edit().putLong("PREFS_RESTARTTIME", System.currentTimeMillis() - 2 * AlarmManager.INTERVAL_DAY).commit();
		restarter.uncaughtException(Thread.currentThread(), new RuntimeException("crash"));
		assertEquals(0, prefs.getInt("PREFS_RESTARTCOUNT", 3));
	}
}
