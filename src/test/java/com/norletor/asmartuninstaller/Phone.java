package com.norletor.asmartuninstaller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.norletor.applocker.AppLockerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** Test helper: the device's installed packages, the app started from its launcher, and waits. */
final class Phone {

	static ServiceController<AppLockerService> lockService;
	static Thread.UncaughtExceptionHandler crashRestarter;

	/** Installs a package whose APK has the given size and install time and which holds the permissions. */
	static PackageInfo install(String pkg, String label, boolean system, int size, long time, String... perms) throws Exception {
		File apk = File.createTempFile(pkg, ".apk");
		new RandomAccessFile(apk, "rw").setLength(size);
		apk.setLastModified(time);
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "1.0";
		info.requestedPermissions = perms;
		info.requestedPermissionsFlags = new int[perms.length];
		java.util.Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.uid = 10000 + Math.abs(pkg.hashCode() % 5000);
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(info);
		// A device answers getApplicationIcon(name) with its default icon; Robolectric throws unless one is set.
		pm.setApplicationIcon(pkg, RuntimeEnvironment.getApplication().getPackageManager().getDefaultActivityIcon());
		return info;
	}

	static int uid(String pkg) throws Exception {
		return RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(pkg, 0).uid;
	}

	/** A few user and system apps, some with network or location permissions. */
	static void installDemoApps() throws Exception {
		install("com.demo.maps", "Maps", false, 3000, 1340000000000L, "android.permission.INTERNET", "android.permission.ACCESS_FINE_LOCATION");
		install("com.demo.chat", "Chat", false, 2000, 1330000000000L, "android.permission.INTERNET");
		install("com.demo.notes", "Notes", false, 1000, 1320000000000L);
		install("com.demo.sysclock", "Clock", true, 500, 1300000000000L);
	}

	/** Starts the app through its MAIN/LAUNCHER intent and lets the scan end. */
	static ActivityController<asmartuninstaller> launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		intent.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0)
				.activityInfo.getComponentName());
		// The system's part: the screen binds the lock service.
		lockService = Robolectric.buildService(AppLockerService.class).create();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), AppLockerService.class), lockService.get().onBind(null));
		ShadowDialog.reset();
		ActivityController<asmartuninstaller> controller = Robolectric.buildActivity(asmartuninstaller.class, intent).setup();
		// One JVM hosts every test: a crash restarter would end it, so it is kept aside here.
		crashRestarter = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(null);
		awaitScan();
		return controller;
	}

	/** Switches the main screen to system apps and lets the new scan end. */
	static void showSystemApps(asmartuninstaller main) {
		ShadowDialog.reset();
		shadowOf(main).clickMenuItem(1);
		awaitScan();
	}

	/** Waits for the scan's progress dialog to close. */
	private static void awaitScan() {
		await(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && !d.isShowing();
			}
		});
	}

	static void await(Callable<Boolean> done) {
		try {
			for (int i = 0; i < 400 && !done.call(); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			shadowOf(Looper.getMainLooper()).idle();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The labels of the listed apps, in order, leaving out this app itself. */
	static List<String> labels(List apps) {
		List<String> labels = new ArrayList<String>();
		for (Object o : apps)
			if (!((AppInfo) o).getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))
				labels.add(((AppInfo) o).getLabel());
		return labels;
	}
}
