/*
 * Exercises the settings screen through its preferences: theme choice, the kill switch read by
 * AppScreenOffService, PIN reset by email or by current password, and the about page. Each test
 * builds a fresh AppSettingsView, and pref() looks up preferences by key on it. The reset and
 * new-PIN helpers drive the dialog and the password screen the way a user would.
 */
package com.norletor.asmartuninstaller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.norletor.applocker.AppLockerPwdView;
import com.norletor.applocker.AppScreenOffService;
import com.norletor.applocker.PasswordCreationTest;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private AppSettingsView settings;

	@Before
	public void open() {
		settings = Robolectric.buildActivity(AppSettingsView.class).setup().get();
	}

	private Preference pref(String key) {
		return settings.findPreference(key);
	}

	@Test
	public void darkThemeIsReadByTheScreens() {
		((ListPreference) pref("prefs_theme_list")).setValue("darkholo");
		// getThemeResId reads the stored list value: darkholo gives the light theme with a dark
		// action bar, and sherlock gives the plain theme.
		assertEquals(R.style.Theme_Sherlock_Light_DarkActionBar, AppUtils.getThemeResId(settings));
		((ListPreference) pref("prefs_theme_list")).setValue("sherlock");
		assertEquals(R.style.Theme_Sherlock, AppUtils.getThemeResId(settings));
	}

	/**
	 * Registers one background process, runs the screen-off pass with screen_state false and polls
	 * up to 100 times at 20 ms until the service stops itself. Returns the package last passed to
	 * killBackgroundProcesses, or null if there was none.
	 */
	private String screenOffPass() throws Exception {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo("com.demo.background", 1, null);
		info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		ShadowActivityManager am = shadowOf((ActivityManager) settings.getSystemService(Context.ACTIVITY_SERVICE));
		am.setProcesses(Arrays.asList(info));
		ServiceController<AppScreenOffService> pass = Robolectric.buildService(AppScreenOffService.class,
				new Intent().putExtra("screen_state", false)).create().startCommand(0, 1);
		for (int i = 0; i < 100 && !shadowOf(pass.get()).isStoppedBySelf(); i++)
			Thread.sleep(20);
		pass.destroy();
		return am.getBackgroundPackage();
	}

	@Test
	public void killSwitchDecidesTheScreenOffPass() throws Exception {
		// With prefs_killApps unchecked, the pass ends without killing anything.
		assertEquals(null, screenOffPass());
		((CheckBoxPreference) pref("prefs_killApps")).setChecked(true);
		assertEquals("com.demo.background", screenOffPass());
	}

	private String reset(String entry) {
		ShadowToast.reset();
		pref("pref_resetPwdKey").performClick(settings.getPreferenceScreen());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.custom);
		// The custom view is nested, so the search descends through first children until it
		// reaches a group whose last child is an EditText.
		while (!(content.getChildAt(content.getChildCount() - 1) instanceof EditText))
			content = (ViewGroup) content.getChildAt(0);
		((EditText) content.getChildAt(content.getChildCount() - 1)).setText(entry);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(settings).getNextStartedActivity();
		// A started activity means the entry was accepted, and it is reported by its viewtype
		// extra; otherwise the result is the latest toast.
		return next == null ? ShadowToast.getTextOfLatestToast() : "viewtype " + next.getIntExtra("com.norletor.applocker.viewtype", 0);
	}

	private void newPin(String pin) {
		Intent intent = new Intent(settings, AppLockerPwdView.class).putExtra("com.norletor.applocker.viewtype", 4);
		// The password screen runs twice, first for entry and then for confirmation, and each step
		// starts from the intent the step before it sent.
		for (int step = 0; step < 2; step++) {
			AppLockerPwdView view = Robolectric.buildActivity(AppLockerPwdView.class, intent).setup().get();
			PasswordCreationTest.type(view, pin);
			view.findViewById(R.id.lockConfirmBtn).performClick();
			intent = shadowOf(view).getNextStartedActivity();
		}
	}

	@Test
	public void pinIsResetWithTheEmailOrTheCurrentPassword() {
		AppDatabase db = new AppDatabase(settings).open();
		// The stored pair is the MD5 hex of PIN 1234 and the recovery email.
		db.addPref(AppUtils.md5Hex("1234"), "me@example.com");
		assertEquals("viewtype 4", reset("me@example.com"));
		newPin("5500");
		// The new PIN's hash replaces the old one at getPref(0), and the email-updated toast
		// follows.
		assertEquals(AppUtils.md5Hex("5500"), db.getPref(0));
		assertEquals(settings.getString(R.string.pwdEmailUpdated), ShadowToast.getTextOfLatestToast());
		// The current password, now 5500, is accepted in place of the email.
		assertEquals("viewtype 4", reset("5500"));
		assertEquals(settings.getString(R.string.pwdEmailMismatch), reset("you@example.com"));
		// A blank entry gets its own message, different from the one for a wrong email.
		assertEquals(settings.getString(R.string.pwdEmailBothNull), reset(" "));
		db.close();
	}

	@Test
	public void aboutLoadsTheAboutPage() {
		pref("prefs_about").performClick(settings.getPreferenceScreen());
		Intent about = shadowOf(settings).getNextStartedActivity();
		HelpWebView help = Robolectric.buildActivity(HelpWebView.class, about).setup().get();
		assertEquals("file:///android_asset/en/help_about.html",
				shadowOf((WebView) help.findViewById(R.id.helpWebView)).getLastLoadedUrl());
	}
}
