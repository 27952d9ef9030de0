/*
 * Drives the forgotten-password screen under Robolectric. ask types an address, clicks send and
 * waits for a toast, and each test compares the toast's text. Only the first test starts
 * ServiceStandIn, and stopServer stops it after every test. The second covers an empty address, a
 * malformed one, a service that is not running and no network, in that order.
 */
package com.norletor.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.norletor.asmartuninstaller.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** The forgotten-password screen and its request to the password-reset service. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

	@After
	public void stopServer() {
		// This runs after every test, so a server started in one test cannot answer in the next.
		ServiceStandIn.stop();
	}

	private static String ask(AppLockerForgotPwd screen, String email) throws InterruptedException {
		// The reset stops a toast from the previous ask being taken as this one's answer.
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.forgotEmailTxt)).setText(email);
		screen.findViewById(R.id.forgotEmailBtn).performClick();
		// It waits at most 200 × 25 ms = 5 s, idling the main looper each turn so results posted
		// to it get to run.
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void resetIsRequestedFromTheService() throws Exception {
		ServiceStandIn.start();
		AppLockerForgotPwd screen = Robolectric.buildActivity(AppLockerForgotPwd.class).setup().get();
		// The address is padded with spaces, and the server must record it trimmed.
		assertEquals(PasswordCreationTest.string(R.string.pwdResetSuccess), ask(screen, " me@example.com "));
		assertTrue(ServiceStandIn.mailed.contains("me@example.com"));
	}

	@Test
	public void badAddressesAndNoServiceSaySo() throws Exception {
		AppLockerForgotPwd screen = Robolectric.buildActivity(AppLockerForgotPwd.class).setup().get();
		assertEquals(PasswordCreationTest.string(R.string.emailNullTxt), ask(screen, ""));
		// An empty address also starts an animation on the field.
		assertNotNull(screen.findViewById(R.id.forgotEmailTxt).getAnimation());
		assertEquals(PasswordCreationTest.string(R.string.emailInvalid), ask(screen, "me@"));
		// No server is running here, so a reachable network gives internalError. Once the active
		// network is set to null, the same address gives networkUnreachableTxt.
		assertEquals(PasswordCreationTest.string(R.string.internalError), ask(screen, "me@example.com"));
		shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(PasswordCreationTest.string(R.string.networkUnreachableTxt), ask(screen, "me@example.com"));
	}
}
