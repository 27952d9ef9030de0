/*
 * Drives the PIN screen AppLockerPwdView and the e-mail screen AppLockerEmail under Robolectric by
 * clicking their buttons, then reads back toasts, field text, started intents and the rows
 * AppDatabase holds. A viewtype 2 screen takes the first entry and starts a viewtype 3 screen for
 * the repeat. A matching repeat stores the MD5 hex of the PIN as preference field 0 and moves on
 * to the e-mail screen. The confirmed address from that screen lands in field 1. Other test
 * classes reuse the static helpers to type a PIN.
 */
package com.norletor.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.norletor.asmartuninstaller.AppDatabase;
import com.norletor.asmartuninstaller.AppUtils;
import com.norletor.asmartuninstaller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Creating the lock password (viewtypes 2 and 3) and its recovery e-mail. */
@RunWith(RobolectricTestRunner.class)
public class PasswordCreationTest {

	/**
	 * Indexed by digit value, so DIGITS[7] is the button for 7.
	 */
	static final int[] DIGITS = { R.id.btnNumZero, R.id.btnNumOne, R.id.btnNumTwo, R.id.btnNumThree,
			R.id.btnNumFour, R.id.btnNumFive, R.id.btnNumSix, R.id.btnNumSeven, R.id.btnNumEight, R.id.btnNumNine };

	/** Presses the PIN pad's digit buttons. */
	public static void type(Activity pinView, String digits) {
		// Each character maps to its button by subtracting '0', so '3' - '0' = 3; a non-digit
		// falls outside 0..9 and throws ArrayIndexOutOfBoundsException.
		for (char c : digits.toCharArray())
			pinView.findViewById(DIGITS[c - '0']).performClick();
	}

	static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * setup() takes the activity through create, start and resume, so its views exist and handle
	 * clicks when this returns.
	 */
	static AppLockerPwdView pinView(int viewType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppLockerPwdView.class)
				.putExtra("com.norletor.applocker.viewtype", viewType);
		return Robolectric.buildActivity(AppLockerPwdView.class, intent).setup().get();
	}

	@Test
	public void sameDigitsTwiceStoreTheHashAndAskForTheEmail() {
		AppLockerPwdView create = pinView(2);
		type(create, "1234");
		assertEquals("1234", text(create, R.id.passwdBoxTxt));
		create.findViewById(R.id.lockConfirmBtn).performClick();
		Intent next = shadowOf(create).getNextStartedActivity();
		assertEquals(3, next.getIntExtra("com.norletor.applocker.viewtype", 0));
		assertTrue(create.isFinishing());

		// Built from the intent the first screen started, so it carries whatever extras that
		// screen put in.
		AppLockerPwdView confirm = Robolectric.buildActivity(AppLockerPwdView.class, next).setup().get();
		type(confirm, "1234");
		confirm.findViewById(R.id.lockConfirmBtn).performClick();
		assertEquals(AppLockerEmail.class.getName(),
				shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
		AppDatabase db = new AppDatabase(confirm).open();
		assertEquals(AppUtils.md5Hex("1234"), db.getPref(0));
		db.close();
	}

	@Test
	public void otherDigitsOrNoneAreRefused() {
		AppLockerPwdView create = pinView(2);
		// Confirming an empty entry shows no toast; the box only gets an animation set on it.
		create.findViewById(R.id.lockConfirmBtn).performClick();
		assertNotNull(create.findViewById(R.id.passwdBoxTxt).getAnimation());
		type(create, "1234");
		create.findViewById(R.id.lockConfirmBtn).performClick();

		// This confirming screen is built fresh with viewtype 3 rather than from the started
		// intent, yet it must still reject a different PIN.
		AppLockerPwdView confirm = pinView(3);
		type(confirm, "4321");
		confirm.findViewById(R.id.lockConfirmBtn).performClick();
		assertEquals(string(R.string.passwdMismatch), ShadowToast.getTextOfLatestToast());
		// A mismatch empties the box, keeps the screen open for another try and writes nothing.
		assertEquals("", text(confirm, R.id.passwdBoxTxt));
		assertFalse(confirm.isFinishing());
		AppDatabase db = new AppDatabase(confirm).open();
		assertFalse(db.hasPrefSetting());
		db.close();
	}

	@Test
	public void confirmedEmailIsStored() {
		AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication()).open();
		// A password row is added first, because the address is read back as that row's second
		// field with getPref(1).
		db.addPref("hash", "");
		AppLockerEmail email = Robolectric.buildActivity(AppLockerEmail.class).setup().get();
		((EditText) email.findViewById(R.id.resetEmailTxt)).setText("me@example.com");
		((EditText) email.findViewById(R.id.resetEmailConfTxt)).setText("me@example.com ");
		email.findViewById(R.id.resetConfirmBtn).performClick();
		assertTrue(email.isFinishing());
		assertEquals("me@example.com", db.getPref(1));
		db.close();
	}

	@Test
	public void emailErrorsKeepTheScreen() {
		AppLockerEmail email = Robolectric.buildActivity(AppLockerEmail.class).setup().get();
		EditText first = email.findViewById(R.id.resetEmailTxt);
		EditText second = email.findViewById(R.id.resetEmailConfTxt);
		email.findViewById(R.id.resetConfirmBtn).performClick();
		assertNotNull(first.getAnimation());

		first.setText("me@example.com");
		second.setText("you@example.com");
		email.findViewById(R.id.resetConfirmBtn).performClick();
		assertEquals(string(R.string.emailMismatch), ShadowToast.getTextOfLatestToast());

		// The address form is checked only once the two fields match, which gives emailInvalid.
		first.setText("not-an-address");
		second.setText("not-an-address");
		email.findViewById(R.id.resetConfirmBtn).performClick();
		assertEquals(string(R.string.emailInvalid), ShadowToast.getTextOfLatestToast());
		assertFalse(email.isFinishing());

		// Skipping closes the screen even though no valid address was given.
		email.findViewById(R.id.resetSkipBtn).performClick();
		assertTrue(email.isFinishing());
	}
}
