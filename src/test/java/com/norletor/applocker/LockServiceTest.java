/*
 * Runs the real AppLockerService under Robolectric, with @Before seeding the PIN 1234 as an md5
 * hex and com.locked as hidden and on top. The worker's first poll therefore prompts for
 * com.locked. Messages go through the service's own binder with client as replyTo, and every reply
 * is copied into replies. The tests cover the PIN prompt, Back, the message protocol, repeat
 * starts, unlocking, the pkgremoved broadcast and the screen-off pass. After each test,
 * LockList.stop destroys the service and joins its worker.
 */
package com.norletor.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.telephony.TelephonyManager;

import com.norletor.asmartuninstaller.AppDatabase;
import com.norletor.asmartuninstaller.AppUtils;
import com.norletor.asmartuninstaller.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

/** The lock service, its PIN prompt, its messages and its broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {

	private Application app;
	private ServiceController<AppLockerService> controller;
	private AppLockerService service;
	private final List<Message> replies = new ArrayList<Message>();
	/**
	 * Message.obtain(msg) makes a copy, because the looper recycles the original once
	 * handleMessage returns.
	 */
	private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			replies.add(Message.obtain(msg));
		}
	});

	@Before
	public void startService() throws InterruptedException {
		app = RuntimeEnvironment.getApplication();
		// The database is seeded before the service is built, so the worker loads com.locked when
		// it starts.
		AppDatabase db = new AppDatabase(app).open();
		db.addPref(AppUtils.md5Hex("1234"), "");
		db.addHidden("com.locked", "Locked");
		db.close();
		// The top task is set before the start, so the worker's first poll already sees
		// com.locked.
		onTop("com.locked");
		controller = Robolectric.buildService(AppLockerService.class).create().startCommand(0, 1);
		service = controller.get();
		LockList.awaitWorker();
		// This registers the running instance's binder, so bindService calls from the code under
		// test connect to this same service.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, AppLockerService.class), service.onBind(null));
		// Each test starts after message 4 from client has been handled.
		send(4, null);
	}

	@After
	public void stopService() throws InterruptedException {
		LockList.stop(controller);
	}

	private void onTop(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		ShadowActivityManager am = shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE));
		am.setTasks(Arrays.asList(task));
	}

	/**
	 * Each call wraps onBind in a new Messenger. Idling the main looper then runs the service's
	 * handler and any reply to client, so results can be checked as soon as send returns.
	 */
	private void send(int what, Bundle bundle) {
		Message msg = Message.obtain(null, what);
		msg.obj = bundle;
		msg.replyTo = client;
		try {
			new Messenger(service.onBind(null)).send(msg);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Bundle bundle(String pkg, String app) {
		Bundle b = new Bundle();
		b.putString("pkgName", pkg);
		b.putString("appName", app);
		return b;
	}

	/**
	 * It searches a copy of the list, since the service's worker thread runs alongside.
	 */
	private LockedApp locked(String pkg) {
		for (Object o : new ArrayList(service.lockedApps))
			if (((LockedApp) o).getPackageName().equals(pkg))
				return (LockedApp) o;
		return null;
	}

	/**
	 * The prompt is started from the worker thread, so this polls up to 100 × 50 ms = 5 s for it.
	 */
	private Intent awaitPrompt() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(50);
		}
		throw new AssertionError("no prompt");
	}

	@Test
	public void lockedAppOnTopIsPromptedAndTheRightPinLetsItIn() throws Exception {
		Intent prompt = awaitPrompt();
		assertEquals(AppLockerPwdView.class.getName(), prompt.getComponent().getClassName());
		assertEquals("com.locked", prompt.getStringExtra("com.norletor.applocker.pkgname"));
		// viewtype 0 is the prompt to open an app; unlockingWithTheRightPinRemovesTheLock uses 1.
		assertEquals(0, prompt.getIntExtra("com.norletor.applocker.viewtype", 0));

		AppLockerPwdView pin = Robolectric.buildActivity(AppLockerPwdView.class, prompt).setup().get();
		PasswordCreationTest.type(pin, "9999");
		pin.findViewById(R.id.lockConfirmBtn).performClick();
		// A wrong PIN shows invalidPwdTxt, clears the box and leaves the screen open.
		assertEquals(PasswordCreationTest.string(R.string.invalidPwdTxt), ShadowToast.getTextOfLatestToast());
		assertEquals("", PasswordCreationTest.text(pin, R.id.passwdBoxTxt));
		assertFalse(pin.isFinishing());
		PasswordCreationTest.type(pin, "1234");
		pin.findViewById(R.id.lockConfirmBtn).performClick();
		assertTrue(pin.isFinishing());

		// The code made from the device ID opens it too.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("0123");
		AppLockerPwdView byDevice = Robolectric.buildActivity(AppLockerPwdView.class, prompt).setup().get();
		// The code made by encodeDeviceId from the device ID is accepted just like the PIN.
		PasswordCreationTest.type(byDevice, AppLockerPwdView.encodeDeviceId("0123"));
		byDevice.findViewById(R.id.lockConfirmBtn).performClick();
		assertTrue(byDevice.isFinishing());
	}

	@Test
	public void backGoesHomeAndResetsThePromptState() throws Exception {
		Intent prompt = awaitPrompt();
		AppLockerPwdView pin = Robolectric.buildActivity(AppLockerPwdView.class, prompt).setup().get();
		// The app's state is 1 while the prompt is up. Back starts the home screen and sets the
		// state back to 0.
		assertEquals(1, locked("com.locked").getState());
		pin.findViewById(R.id.btnNumBack).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertEquals(0, locked("com.locked").getState());
	}

	@Test
	public void messagesAddUpdateRemoveAndReply() {
		// Message 1 adds the package with state 0.
		send(1, bundle("com.added", "Added"));
		assertEquals(0, locked("com.added").getState());
		Bundle state = bundle("com.added", null);
		state.putInt("updFlag", 2);
		send(3, state);
		assertEquals(2, locked("com.added").getState());
		// Message 3 with updFlag sets the state to 2 and replies 8.
		assertEquals(8, replies.get(0).what);
		Bundle noPkg = new Bundle();
		noPkg.putInt("updFlag", 2);
		send(3, noPkg);
		// Message 3 without pkgName sends no reply, so there is still only one.
		assertEquals(1, replies.size());

		// Message 2 removes the package and replies 9 with its pkgName.
		send(2, bundle("com.added", null));
		assertNull(locked("com.added"));
		assertEquals(9, replies.get(1).what);
		assertEquals("com.added", ((Bundle) replies.get(1).obj).getString("pkgName"));

		// After message 5, a removal sends no reply, so the count stays at 2.
		send(5, null);
		send(2, bundle("com.locked", null));
		assertEquals(2, replies.size());
	}

	@Test
	public void aSecondStartKeepsTheWorkerAndStoppingEndsIt() throws Exception {
		Thread worker = AppLockerService.serviceThread;
		long before = System.currentTimeMillis();
		// A second start returns in under 1 s and keeps the same worker thread.
		controller.startCommand(0, 2);
		assertTrue(System.currentTimeMillis() - before < 1000);
		assertSame(worker, AppLockerService.serviceThread);

		controller.destroy();
		worker.join(3000);
		assertFalse(worker.isAlive());
		// controller is replaced, so @After stops this new service, whose worker must differ from
		// the ended one.
		controller = Robolectric.buildService(AppLockerService.class).create().startCommand(0, 1);
		assertNotSame(worker, AppLockerService.serviceThread);
	}

	@Test
	public void unlockingWithTheRightPinRemovesTheLock() throws Exception {
		awaitPrompt();
		// With viewtype 1, the right PIN removes the lock from both the database and the service's
		// list, and the last reply is 9.
		Intent intent = new Intent(app, AppLockerPwdView.class)
				.putExtra("com.norletor.applocker.viewtype", 1)
				.putExtra("com.norletor.applocker.pkgname", "com.locked");
		AppLockerPwdView pin = Robolectric.buildActivity(AppLockerPwdView.class, intent).setup().get();
		PasswordCreationTest.type(pin, "1234");
		pin.findViewById(R.id.lockConfirmBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pin.isFinishing());
		AppDatabase db = new AppDatabase(app).open();
		assertEquals(0, db.countHidden("com.locked"));
		db.close();
		assertNull(locked("com.locked"));
		assertEquals(9, replies.get(replies.size() - 1).what);
	}

	@Test
	public void removedPackageLeavesTheList() throws Exception {
		awaitPrompt();
		// This is the broadcast UninstallBcReceiver sends, and the service drops the package from
		// its list.
		app.sendBroadcast(new Intent("com.norletor.asmartuninstaller.pkgremoved").putExtra("PkgName", "com.locked"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(locked("com.locked"));
	}

	private String screenOffPass(boolean killApps) throws Exception {
		// prefs_killApps in settings.xml switches the screen-off pass on or off.
		app.getSharedPreferences("settings.xml", Context.MODE_PRIVATE).edit().putBoolean("prefs_killApps", killApps).commit();
		ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		// Two demo processes, one at importance 400 and one at 100, plus two com.android ones at
		// 400.
		am.setProcesses(Arrays.asList(process("com.demo.background", 400), process("com.demo.visible", 100),
				process("com.android.systemui", 400), process("com.android.phone", 400)));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(AppScreenOffService.class.getName(), start.getComponent().getClassName());
		// SCREEN_OFF must start AppScreenOffService with screen_state set to false.
		assertFalse(start.getBooleanExtra("screen_state", true));
		ServiceController<AppScreenOffService> pass = Robolectric.buildService(AppScreenOffService.class, start).create().startCommand(0, 1);
		// It polls up to 100 × 20 ms = 2 s for the pass to stop itself.
		for (int i = 0; i < 100 && !shadowOf(pass.get()).isStoppedBySelf(); i++)
			Thread.sleep(20);
		assertTrue(shadowOf(pass.get()).isStoppedBySelf());
		pass.destroy();
		// getBackgroundPackage gives the last package passed to killBackgroundProcesses, or null
		// if there was none.
		return am.getBackgroundPackage();
	}

	private static ActivityManager.RunningAppProcessInfo process(String name, int importance) {
		// The name carries a ":remote" suffix, and the test expects the package without it.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name + ":remote", 1, null);
		info.importance = importance;
		return info;
	}

	@Test
	public void screenOffRestartsOnlyBackgroundAppsWhenSwitchedOn() throws Exception {
		// With the switch off, nothing is passed. With it on, the last package passed is
		// com.demo.background, not the visible app or the com.android ones.
		assertNull(screenOffPass(false));
		assertEquals("com.demo.background", screenOffPass(true));
	}
}
