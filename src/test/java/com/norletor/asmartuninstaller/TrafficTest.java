/*
 * Tests the traffic screen, its su firewall actions and the permissions screen, with counters
 * supplied by DeviceCounters. start() installs and launches the app, then gives Maps 100 sent and
 * 900 received bytes and Chat 3000 and 2000. view() builds the screen and waits for three rows.
 * choose() clicks a row, picks an action by index and waits for any progress dialog to close, and
 * row() reads text from a freshly built row view.
 */
package com.norletor.asmartuninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.net.TrafficStats;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The traffic screen, its root firewall and the permissions screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficTest.DeviceCounters.class)
public class TrafficTest {

	/** The device's traffic counters, which Robolectric keeps at -1. */
	@Implements(TrafficStats.class)
	public static class DeviceCounters {
		/**
		 * Maps a uid to {sent, received}; the map is static, so entries stay across tests, and
		 * start() writes the same uids again each time.
		 */
		static final Map<Integer, long[]> byUid = new HashMap<Integer, long[]>();

		@Implementation
		protected static long getUidTxBytes(int uid) {
			// An unknown uid reads as 0 bytes.
			return byUid.containsKey(uid) ? byUid.get(uid)[0] : 0;
		}

		@Implementation
		protected static long getUidRxBytes(int uid) {
			return byUid.containsKey(uid) ? byUid.get(uid)[1] : 0;
		}

		@Implementation
		protected static long getTotalTxBytes() {
			// Totals minus mobile give the Wi-Fi figure: (5,000,000 + 7,000,000) − (1,000,000 +
			// 2,000,000) = 9,000,000, the value the summary test expects.
			return 5000000;
		}

		@Implementation
		protected static long getTotalRxBytes() {
			return 7000000;
		}

		@Implementation
		protected static long getMobileTxBytes() {
			return 1000000;
		}

		@Implementation
		protected static long getMobileRxBytes() {
			return 2000000;
		}
	}

	private final File grant = new File(System.getenv("SU_GRANT"));
	private final File log = new File(System.getenv("SU_LOG"));
	private AppTrafficView view;
	private int mapsUid;

	@Before
	public void start() throws Exception {
		grant.delete();
		log.delete();
		Phone.installDemoApps();
		Phone.launch();
		mapsUid = Phone.uid("com.demo.maps");
		DeviceCounters.byUid.put(mapsUid, new long[] { 100, 900 });
		// Chat's total of 5000 bytes outranks Maps' 1000, so Chat sorts first.
		DeviceCounters.byUid.put(Phone.uid("com.demo.chat"), new long[] { 3000, 2000 });
	}

	@After
	public void revokeRoot() {
		grant.delete();
	}

	private AppTrafficView view() {
		view = Robolectric.buildActivity(AppTrafficView.class).setup().get();
		Phone.await(new Callable<Boolean>() {
			public Boolean call() {
				return view.trafficList.size() == 3;
			}
		});
		return view;
	}

	private int position(String label) {
		for (int i = 0; i < view.trafficList.size(); i++)
			if (view.trafficList.get(i).getAppName().equals(label))
				return i;
		// Returns -1 for a label that has no row, as for Notes, the demo app without INTERNET.
		return -1;
	}

	private void choose(String label, int action) {
		shadowOf(view.getListView()).performItemClick(position(label));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(action);
		Phone.await(new Callable<Boolean>() {
			public Boolean call() {
				// The wait is done when no progress dialog was made, or when the one that was made
				// is hidden.
				return view.progressDialog == null || !view.progressDialog.isShowing();
			}
		});
	}

	/** Waits for the reloaded list to show the text, then gives the row's text. */
	private String row(final String label, final int id, final String text) {
		// Rows reload asynchronously after a firewall change, so the text is polled until it
		// matches.
		Phone.await(new Callable<Boolean>() {
			public Boolean call() {
				return row(label, id).equals(text);
			}
		});
		return row(label, id);
	}

	private String row(String label, int id) {
		// A new row view is built from the adapter each time, so the text reflects the current
		// data and not a cached child.
		View row = view.getListView().getAdapter().getView(position(label), null, view.getListView());
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsTheInternetAppsLargestFirstWithTheSummary() {
		view();
		assertEquals(0, position("Chat"));
		assertEquals(1, position("Maps"));
		assertEquals(-1, position("Notes"));
		// The name line carries the total, 100 + 900 = 1,000 B, while the size line shows only the
		// 900 B received.
		assertEquals("Maps (1,000 B)", row("Maps", R.id.appName));
		assertEquals(view.getString(R.string.trafficRx) + ": 900 B", row("Maps", R.id.appSize));
		assertEquals(view.getString(R.string.txt3G) + ": " + AppUtils.formatSize(3000000) + ",  "
				+ view.getString(R.string.txtWIFI) + ": " + AppUtils.formatSize(9000000),
				((TextView) view.findViewById(R.id.trafficSumTxt)).getText().toString());
	}

	@Test
	public void blockingWithRootSendsTheUidRuleToSu() throws Exception {
		grant.createNewFile();
		view();
		choose("Maps", 0);
		// Action 0 sends a REJECT rule for the Maps uid on rmnet+ interfaces; action 1 below does
		// the same for wlan+.
		assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("-o rmnet+ -m owner --uid-owner " + mapsUid + " -j REJECT"));
		String blocked = view.getString(R.string.txt3G) + ": " + view.getString(R.string.disallowed);
		assertEquals(blocked, row("Maps", R.id.status3G, blocked));
		choose("Maps", 1);
		assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("-o wlan+ -m owner --uid-owner " + mapsUid + " -j REJECT"));
		blocked = view.getString(R.string.txtWIFI) + ": " + view.getString(R.string.disallowed);
		assertEquals(blocked, row("Maps", R.id.statusWIFI, blocked));
	}

	@Test
	public void rootRefusedWhenTheScriptRunsUndoesTheBlock() {
		view();
		int maps = position("Maps");
		// What the click did before root was refused: the block is flipped on.
		view.mobilePrefs.edit().putInt("com.demo.maps", mapsUid).commit();
		view.trafficList.get(maps).setMobileBlocked(true);
		// The task runs on the test thread with no grant file, so su is refused and the task must
		// undo both the stored uid and the row flag.
		new PermissionToggleTask(view, maps, true, 0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(view.mobilePrefs.contains("com.demo.maps"));
		assertFalse(view.trafficList.get(position("Maps")).isMobileBlocked());
		assertEquals(view.getString(R.string.firewallFailed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutRootTheAddonsAreOfferedAndTheOtherActionsOpenTheirScreens() {
		view();
		// Without root, action 0 offers the add-ons in a dialog whose positive button opens
		// AppAddonView.
		choose("Maps", 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AppAddonView.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());

		PermissionInfo internet = new PermissionInfo();
		internet.name = "android.permission.INTERNET";
		internet.nonLocalizedLabel = "full network access";
		internet.protectionLevel = PermissionInfo.PROTECTION_NORMAL;
		// Registering the INTERNET permission's info gives the permissions screen a label to show
		// for it.
		shadowOf(view.getPackageManager()).addPermissionInfo(internet);
		choose("Maps", 2);
		Intent permissions = shadowOf(view).getNextStartedActivity();
		AppPermissionView list = Robolectric.buildActivity(AppPermissionView.class, permissions).setup().get();
		ViewGroup items = (ViewGroup) list.findViewById(android.R.id.content);
		items = (ViewGroup) ((ViewGroup) items.getChildAt(0)).getChildAt(0);
		// Maps requests two permissions, so two item views are listed, and the first is labelled
		// from that info.
		assertEquals(2, items.getChildCount());
		assertEquals("full network access", ((TextView) items.getChildAt(0).findViewById(2)).getText().toString());

		choose("Maps", 3);
		// Action 3 opens the system details page for the app.
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(view).getNextStartedActivity().getAction());
	}
}
