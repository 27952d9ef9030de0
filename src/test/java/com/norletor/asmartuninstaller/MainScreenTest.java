/*
 * Drives the main screen from its launcher intent against four demo packages, one of them a system
 * app. launch() deletes the grant file and the su log, installs the apps and waits through Phone
 * for the first scan to end. Each test then clicks rows found by label in appList, or menu items,
 * running the main looper or polling so that posted work finishes before it asserts. Root counts
 * as granted only while the grant file exists, and revokeRoot deletes it after every test.
 */
package com.norletor.asmartuninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ApplicationPackageManager;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen, started from its launcher intent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainScreenTest.CacheClearingPackageManager.class)
public class MainScreenTest {

	/** Plays the device's part in clearing an app's cache, which Robolectric never answers. */
	@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
	public static class CacheClearingPackageManager extends ShadowApplicationPackageManager {
		/**
		 * Answers the observer at once, on the calling thread, with success, so the screen's
		 * cache-cleared path runs; the RemoteException the callback declares is rethrown unchecked
		 * because this override cannot declare it.
		 */
		@Implementation
		protected void deleteApplicationCacheFiles(String pkg, IPackageDataObserver observer) {
			try {
				observer.onRemoveCompleted(pkg, true);
			} catch (RemoteException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * su succeeds only while the grant file exists, and the log file collects the commands su ran;
	 * new File(null) throws NullPointerException, so both environment variables must be set.
	 */
	private final File grant = new File(System.getenv("SU_GRANT"));
	private final File log = new File(System.getenv("SU_LOG"));
	private ActivityController<asmartuninstaller> controller;
	private asmartuninstaller main;

	@Before
	public void launch() throws Exception {
		// Leftovers from an earlier test are removed, so every test begins without root and with
		// an empty su log.
		grant.delete();
		log.delete();
		// Installing must come first, because launch() waits for the first scan and that scan is
		// what fills appList.
		Phone.installDemoApps();
		controller = Phone.launch();
		main = controller.get();
	}

	@After
	public void revokeRoot() {
		// Deleting the file again keeps a grant created during a test from reaching the next one.
		grant.delete();
	}

	/**
	 * The index is taken in the full appList, which includes this app itself and so matches
	 * list-view positions; a missing label fails the test instead of clicking position -1.
	 */
	private int position(String label) {
		for (int i = 0; i < main.appList.size(); i++)
			if (((AppInfo) main.appList.get(i)).getLabel().equals(label))
				return i;
		throw new AssertionError(label + " not listed");
	}

	private AlertDialog clickApp(String label) {
		shadowOf(main.getListView()).performItemClick(position(label));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void menu(int id) {
		shadowOf(main).clickMenuItem(id);
		// Menu handlers may post work to the main thread, so the looper is run before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scanListsTheUserAppsWithTheirSizes() {
		assertEquals(Arrays.asList("Notes", "Maps", "Chat"), Phone.labels(main.appList));
		// Without measure and layout the list view has no child rows; a 2000-pixel height lays out
		// every row, so child index equals list position.
		main.getListView().measure(0, 0);
		main.getListView().layout(0, 0, 480, 2000);
		TextView size = main.getListView().getChildAt(position("Maps")).findViewById(R.id.appSize);
		// Phone.install made the Maps APK 3000 bytes long, so its row must show formatSize(3000).
		assertEquals(AppUtils.formatSize(3000), size.getText().toString());
		// Every app is saved, with the host's own (adaptive) icon drawn into the database.
		AppDatabase db = new AppDatabase(main).open();
		// A count of exactly one also fails if the scan stored an app twice.
		for (String pkg : new String[] { "com.demo.maps", "com.demo.chat", "com.demo.notes" })
			assertEquals(1, db.countApp(pkg));
		db.close();
	}

	@Test
	public void systemToggleListsTheSystemApps() {
		Phone.showSystemApps(main);
		// Clock is the only demo package installed with FLAG_SYSTEM.
		assertEquals(Arrays.asList("Clock"), Phone.labels(main.appList));
	}

	@Test
	public void permissionFilterKeepsTheGroupsAppsAndAllBringsTheRestBack() {
		menu(2);
		// Item 2 leaves only Maps, the one demo app that requests ACCESS_FINE_LOCATION.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		assertEquals(Arrays.asList("Maps"), Phone.labels(main.appList));
		assertTrue(main.filterApplied);
		assertEquals(main.getString(R.string.filterLocation), ((TextView) main.findViewById(R.id.filterTxt)).getText().toString());

		menu(2);
		// Item 0 brings every app back, but the refill ends later, so the test waits for the three
		// user apps.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Phone.await(new Callable<Boolean>() {
			public Boolean call() {
				return Phone.labels(main.appList).size() == 3;
			}
		});
		assertEquals(main.getString(R.string.filterAll), ((TextView) main.findViewById(R.id.filterTxt)).getText().toString());
	}

	@Test
	public void sortsByNameAndByDate() {
		menu(4);
		assertEquals(Arrays.asList("Maps", "Chat", "Notes"), Phone.labels(main.appList));
		menu(3);
		assertEquals(Arrays.asList("Notes", "Maps", "Chat"), Phone.labels(main.appList));
	}

	@Test
	public void uninstalledAppLeavesTheListAndTheDatabase() {
		// Item 0 of the app dialog asks for the uninstall through ACTION_DELETE with a package:
		// URI.
		shadowOf(clickApp("Chat")).clickOnItem(0);
		Intent delete = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.demo.chat", delete.getDataString());
		// Nothing acts on that intent here, so the test removes the package itself; pause and
		// resume make the screen notice, later, hence the wait for two labels.
		shadowOf(main.getPackageManager()).removePackage("com.demo.chat");
		controller.pause().resume();
		Phone.await(new Callable<Boolean>() {
			public Boolean call() {
				return Phone.labels(main.appList).size() == 2;
			}
		});
		assertEquals(Arrays.asList("Notes", "Maps"), Phone.labels(main.appList));
		AppDatabase db = new AppDatabase(main).open();
		assertEquals(0, db.countApp("com.demo.chat"));
		db.close();
	}

	@Test
	public void clearCacheModeClearsOneAppsCache() {
		// Menu item 5 turns on clearCacheMode; after that, the positive button of a row's dialog
		// clears that app's cache.
		menu(5);
		assertTrue(main.clearCacheMode);
		clickApp("Notes").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The toast comes only after CacheClearingPackageManager reports success, so the test
		// polls for it.
		Phone.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(main.getString(R.string.cacheCleared, "Notes"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void systemAppIsRemovedWithRootAndRefusedWithout() throws Exception {
		Phone.showSystemApps(main);
		// With no grant file, confirming Clock opens its system settings page and shows the
		// tapDisableTxt hint.
		clickApp("Clock").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
		assertEquals(main.getString(R.string.tapDisableTxt), ShadowToast.getTextOfLatestToast());

		grant.createNewFile();
		// With root granted, the row click itself starts an intent, which the test uses to build
		// AppSysRmvView.
		shadowOf(main.getListView()).performItemClick(position("Clock"));
		Intent remove = shadowOf(main).getNextStartedActivity();
		AppSysRmvView view = org.robolectric.Robolectric.buildActivity(AppSysRmvView.class, remove).setup().get();
		assertTrue(view.findViewById(R.id.unInstallSysApp).isEnabled());
		view.findViewById(R.id.unInstallSysApp).performClick();
		String apk = main.getPackageManager().getApplicationInfo("com.demo.sysclock", 0).sourceDir;
		// The backup name swaps the extension, e.g. /tmp/com.demo.sysclock123.apk becomes
		// /tmp/com.demo.sysclock123.bak, and the su log must hold the quoted mv between the two.
		String bak = apk.substring(0, apk.lastIndexOf('.')) + ".bak";
		assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("mv '" + apk + "' '" + bak + "'"));
		assertTrue(view.getSharedPreferences(AppSysRmvView.PREF_RECOVERY_FILE, 0).getAll().containsValue(bak));
		assertTrue(view.isFinishing());

		grant.delete();
		// The same intent without the grant file yields a disabled remove button and the
		// rootNoGrantTxt message.
		view = org.robolectric.Robolectric.buildActivity(AppSysRmvView.class, remove).setup().get();
		assertFalse(view.findViewById(R.id.unInstallSysApp).isEnabled());
		assertEquals(main.getString(R.string.rootNoGrantTxt), ((TextView) view.findViewById(R.id.sysRmvTxt)).getText().toString());
	}
}
