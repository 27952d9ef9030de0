/*
 * Checks the cache cleaner screen and the home-screen memory widget. Each installed app gets a
 * PackageStats in the static caches list. The screen lists apps with a nonzero cache, largest
 * first. Its clear-all menu item calls freeStorageAndNotify, which the shadow answers by zeroing
 * every recorded cache and reporting success. The widget test builds the widget through
 * ShadowAppWidgetManager, then checks its memory text and the screen each part starts.
 */
package com.norletor.asmartuninstaller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ApplicationPackageManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** The cache cleaner and the memory widget. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CacheAndWidgetTest.CacheFreeingPackageManager.class)
public class CacheAndWidgetTest {

	/**
	 * Shared by the shadow and the test, so the shadow zeroes the same PackageStats objects the
	 * package manager reports; being static, it outlives a test and is cleared at the start of the
	 * cleaner test.
	 */
	static final List<PackageStats> caches = new ArrayList<PackageStats>();

	/** Plays the device's part in freeing the caches, which Robolectric never answers. */
	@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
	public static class CacheFreeingPackageManager extends ShadowApplicationPackageManager {
		@Implementation
		protected void freeStorageAndNotify(long size, IPackageDataObserver observer) {
			// The requested size is ignored, and every recorded cache goes to zero.
			for (PackageStats stats : caches)
				stats.cacheSize = 0;
			try {
				// Reports success with a null package name; a RemoteException is wrapped because
				// this override cannot throw the checked type.
				observer.onRemoveCompleted(null, true);
			} catch (RemoteException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static void cache(String pkg, String label, long cacheSize) throws Exception {
		PackageStats stats = new PackageStats(pkg);
		stats.cacheSize = cacheSize;
		stats.dataSize = 100;
		caches.add(stats);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addPackage(Phone.install(pkg, label, false, 10, 0L), stats);
	}

	private static String status(AppCacheView view) {
		return ((TextView) view.findViewById(R.id.cacheStatusTxt)).getText().toString();
	}

	@Test
	public void cachesAreListedLargestFirstAndClearAllFreesThem() throws Exception {
		caches.clear();
		cache("com.demo.maps", "Maps", 5000);
		cache("com.demo.chat", "Chat", 20000);
		// A zero cache keeps Notes off the list, which leaves two rows.
		cache("com.demo.notes", "Notes", 0);
		AppCacheView view = Robolectric.buildActivity(AppCacheView.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, view.getListView().getCount());
		// Chat, at 20000, sorts ahead of Maps, at 5000.
		assertEquals("Chat", ((CacheEntry) view.getListView().getItemAtPosition(0)).getName());
		// The total sums the listed caches, 20000 + 5000 = 25000, formatted by
		// AppUtils.formatSize.
		assertEquals(view.getString(R.string.cacheTotalTxt) + " " + AppUtils.formatSize(25000), status(view));

		shadowOf(view).clickMenuItem(100);
		// Advancing the main looper by one second runs posts delayed up to then, after which the
		// toast reports the 25000 freed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(view.getString(R.string.releaseStartTxt) + " " + AppUtils.formatSize(25000) + " "
				+ view.getString(R.string.releaseEndTxt), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, view.getListView().getCount());
		// After clearing, the total shows a plain 0, not a formatted size.
		assertEquals(view.getString(R.string.cacheTotalTxt) + " 0", status(view));
	}

	@Test
	public void widgetShowsFreeMemoryAndOpensTheScreens() {
		Context app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		View widget = widgets.getViewFor(widgets.createWidget(AppWatchdogWidgetProvider.class, R.layout.appwidgetmain));
		// Asks ActivityManager for available memory, so the expected text follows whatever
		// Robolectric reports.
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
		assertEquals(app.getString(R.string.memTxt) + ": " + AppUtils.formatSize(memory.availMem),
				((TextView) widget.findViewById(R.id.widgetMemTotal)).getText().toString());
		int[] parts = { R.id.widgetAppTotalLayout, R.id.widgetAppCacheLayout, R.id.widgetAppMemLayout };
		Class[] screens = { asmartuninstaller.class, AppCacheView.class, AppTaskView.class };
		for (int i = 0; i < parts.length; i++) {
			widget.findViewById(parts[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The started intents are read from the application's shadow, because the clicks come
			// from the widget and not from an activity.
			assertEquals(screens[i].getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
					.getComponent().getClassName());
		}
	}
}
