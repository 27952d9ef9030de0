/*
 * Checks the auto-start screen, which lists installed apps' receivers for boot or connectivity
 * broadcasts and lets the user disable or enable each one. The receivers are registered in the
 * package manager before the screen is built. Toggling a row confirms a dialog, waits for the
 * progress dialog to close and the list to reload, then reads the commands written to the log
 * file. The grant file decides the root case: it is deleted before and after each test and created
 * only by the root test.
 */
package com.norletor.asmartuninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The auto-start manager. */
@RunWith(RobolectricTestRunner.class)
public class AutoStartsTest {

	/**
	 * Both paths come from the SU_GRANT and SU_LOG environment variables; if either is unset, new
	 * File(null) throws NullPointerException while the test instance is built.
	 */
	private final File grant = new File(System.getenv("SU_GRANT"));
	private final File log = new File(System.getenv("SU_LOG"));
	private AppAutoStartsView view;

	private static void receiver(String pkg, String cls, String action, boolean enabled) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ShadowPackageManager spm = shadowOf(pm);
		ComponentName name = new ComponentName(pkg, cls);
		// The receiver is added only if absent and gets one intent filter for the action; a
		// disabled one is set to COMPONENT_ENABLED_STATE_DISABLED.
		spm.addReceiverIfNotPresent(name);
		spm.addIntentFilterForReceiver(name, new IntentFilter(action));
		if (!enabled)
			pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
	}

	@Before
	public void start() throws Exception {
		// Clearing both files keeps a grant or log left by an earlier test out of this one.
		grant.delete();
		log.delete();
		Phone.installDemoApps();
		receiver("com.demo.maps", "com.demo.maps.Boot", "android.intent.action.BOOT_COMPLETED", true);
		receiver("com.demo.chat", "com.demo.chat.Net", "android.net.conn.CONNECTIVITY_CHANGE", true);
		receiver("com.demo.notes", "com.demo.notes.Boot", "android.intent.action.BOOT_COMPLETED", false);
		view = Robolectric.buildActivity(AppAutoStartsView.class).setup().get();
		awaitList();
	}

	@After
	public void revokeRoot() {
		grant.delete();
	}

	private void awaitList() {
		Phone.await(new Callable<Boolean>() {
			public Boolean call() {
				return view.getListView().getCount() == 3;
			}
		});
	}

	private TextView text(int position, int id) {
		return (TextView) view.getListView().getAdapter().getView(position, null, view.getListView()).findViewById(id);
	}

	/**
	 * The log is not cleared between toggles within a test, so the returned text holds every
	 * command run so far.
	 */
	private String toggle(int position) throws Exception {
		shadowOf(view.getListView()).performItemClick(position);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Waiting for the progress dialog to close, then for the list to refill to three rows,
		// keeps the next read from seeing a change still in progress.
		Phone.await(new Callable<Boolean>() {
			public Boolean call() {
				return !view.progressDialog.isShowing();
			}
		});
		awaitList();
		return new String(Files.readAllBytes(log.toPath()), "UTF-8");
	}

	@Test
	public void listShowsBootAndNetworkReceiversWithTheDisabledStruckThrough() {
		assertEquals(Phone.labels(view.items).toString(), "[Maps, Chat, Notes]");
		int[] kinds = { R.string.autoStartsEnabled, R.string.autoStartNetwork, R.string.autoStartsDisabled };
		for (int i = 0; i < 3; i++)
			assertEquals(view.getString(kinds[i]), text(i, R.id.appInstall).getText().toString());
		assertEquals(0, text(0, R.id.appName).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
		// Only the disabled row's name is struck through.
		assertTrue((text(2, R.id.appName).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
	}

	@Test
	public void withRootDisablingAndEnablingGoThroughPm() throws Exception {
		grant.createNewFile();
		assertTrue(toggle(0).contains("pm disable com.demo.maps/com.demo.maps.Boot\n"));
		assertTrue(toggle(1).contains("pm disable com.demo.chat/com.demo.chat.Net\n"));
		// The enabled receivers are turned off with pm disable and the disabled one back on with
		// pm enable, each named as package/class.
		assertTrue(toggle(2).contains("pm enable com.demo.notes/com.demo.notes.Boot\n"));
	}

	@Test
	public void withoutRootTheDialogOpensTheAddons() {
		shadowOf(view.getListView()).performItemClick(0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Without the grant file, confirming opens the add-on catalogue instead of running pm.
		assertEquals(AppAddonView.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
	}
}
