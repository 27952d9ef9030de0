/*
 * Checks the add-on catalogue screen, which fills addonList and shows it in a list, and the help
 * screen, which loads into a WebView a page chosen by the title extra. ServiceStandIn is started
 * only for the catalogue tests that need it and is stopped after every test. With it down, the
 * screen shows the network toast instead of rows.
 */
package com.norletor.asmartuninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** The add-on catalogue screen and the help pages. */
@RunWith(RobolectricTestRunner.class)
public class AddonsAndHelpTest {

	/**
	 * Runs after every test, including the tests that never started ServiceStandIn.
	 */
	@After
	public void stopServer() {
		ServiceStandIn.stop();
	}

	private static AppAddonView loadAddons(boolean up) throws Exception {
		if (up)
			ServiceStandIn.start();
		AppAddonView view = Robolectric.buildActivity(AppAddonView.class).setup().get();
		// Polls at most 200 times with 25 ms sleeps, about five seconds, and stops once two
		// add-ons are loaded or any toast has appeared; idling the main looper on each pass runs
		// what the loader posted.
		for (int i = 0; i < 200 && view.addonList.size() < 2 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more pause and idle lets posts still pending after the last check reach the list.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	@Test
	public void catalogueListsTheAddonsAndAClickOpensTheDownload() throws Exception {
		AppAddonView view = loadAddons(true);
		assertEquals(2, view.getListView().getCount());
		assertEquals("Root Helper", ((AddonItem) view.addonList.get(0)).getLabel());
		// Clicking the second row opens a dialog, and its positive button starts a view intent for
		// that add-on's download.
		shadowOf(view.getListView()).performItemClick(1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://addons.example/download/backuptool.apk", open.getDataString());
	}

	@Test
	public void chineseLocaleReadsItsOwnArray() throws Exception {
		// The zh qualifier makes the screen read its Chinese resource array, so the second label
		// is the zh one.
		RuntimeEnvironment.setQualifiers("zh");
		assertEquals("备份工具", ((AddonItem) loadAddons(true).addonList.get(1)).getLabel());
	}

	@Test
	public void catalogueDownSaysTheNetworkIsUnreachable() throws Exception {
		AppAddonView view = loadAddons(false);
		assertEquals(0, view.addonList.size());
		assertEquals(view.getString(R.string.networkUnreachableTxt), ShadowToast.getTextOfLatestToast());
	}

	private static String helpPage(String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpWebView.class).putExtra("extra_title", title);
		HelpWebView help = Robolectric.buildActivity(HelpWebView.class, intent).setup().get();
		// Returns the URL the screen's WebView last loaded, whether it is an asset file or a web
		// address.
		return shadowOf((WebView) help.findViewById(R.id.helpWebView)).getLastLoadedUrl();
	}

	@Test
	public void aboutPageLoadsFromAssets() throws Exception {
		String about = RuntimeEnvironment.getApplication().getString(R.string.title_prefs_about);
		assertEquals("file:///android_asset/en/help_about.html", helpPage(about));
		assertNotNull(RuntimeEnvironment.getApplication().getAssets().open("en/help_about.html"));
	}

	@Test
	public void rootHelpFromTheAddonsMenuSearchesForThisModel() throws Exception {
		AppAddonView view = loadAddons(false);
		// Menu item 100 starts the help screen with a title extra; passing that title back through
		// helpPage yields a web search that begins with ROOT.
		shadowOf(view).clickMenuItem(100);
		Intent help = shadowOf(view).getNextStartedActivity();
		assertEquals(HelpWebView.class.getName(), help.getComponent().getClassName());
		assertTrue(helpPage(help.getStringExtra("extra_title")).startsWith("http://www.google.com/search?q=ROOT+"));
	}
}
