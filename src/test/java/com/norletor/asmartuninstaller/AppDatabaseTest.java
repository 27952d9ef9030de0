/*
 * Exercises AppDatabase on a database opened before and closed after each test: saved apps with
 * their permission rows, the hidden list, the single password row and the ignored set. Adding a
 * key that is already present returns RESULT_EXISTS instead of adding a second row.
 */
package com.norletor.asmartuninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.util.Arrays;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

	private AppDatabase db;

	@Before
	public void open() {
		db = new AppDatabase(RuntimeEnvironment.getApplication()).open();
	}

	@After
	public void close() {
		db.close();
	}

	/**
	 * Builds an app with a 4x4 bitmap icon and two permission names, which become the two
	 * permission rows counted below.
	 */
	private AppInfo app(String pkg) {
		BitmapDrawable icon = new BitmapDrawable(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		AppInfo info = new AppInfo(pkg, icon, "Demo", "1.0", 1, 0L, 100L, 0);
		info.setComponents(Arrays.asList("network", "location"));
		return info;
	}

	@Test
	public void appSavedTwiceExistsWithItsPermissionRows() {
		assertEquals(AppDatabase.RESULT_SUCCESS, db.saveApp(app("com.demo")));
		// The second save of the same package leaves one row, as countApp confirms.
		assertEquals(AppDatabase.RESULT_EXISTS, db.saveApp(app("com.demo")));
		assertEquals(1, db.countApp("com.demo"));
		Cursor c = db.queryPermissions("com.demo");
		assertEquals(2, c.getCount());
		c.close();
		c = db.queryPermissionApps("location", false);
		assertEquals(1, c.getCount());
		c.close();
		// Deleting the app also removes its permission rows, so countPermission drops to 0.
		assertEquals(db.RESULT_DELETED, db.deleteApp("com.demo"));
		assertEquals(0, db.countPermission("com.demo"));
	}

	@Test
	public void hiddenEntryIsAddedCountedAndRemoved() {
		assertEquals(AppDatabase.RESULT_SUCCESS, db.addHidden("com.demo", "Demo"));
		assertEquals(AppDatabase.RESULT_EXISTS, db.addHidden("com.demo", "Demo"));
		db.addHidden("com.other", "Other");
		assertEquals(1, db.countHidden("com.demo"));
		// The assertion expects countHidden("APPPERM") to return the count of all hidden entries,
		// here 2.
		assertEquals(2, db.countHidden("APPPERM"));
		assertEquals(db.RESULT_DELETED, db.removeHidden("com.demo"));
		// A second removal finds nothing and reports RESULT_NOT_FOUND.
		assertEquals(db.RESULT_NOT_FOUND, db.removeHidden("com.demo"));
		assertEquals(1, db.queryHidden().getCount());
	}

	@Test
	public void passwordRowIsAddedOnceThenUpdated() {
		assertFalse(db.hasPrefSetting());
		db.addPref("hash1", "");
		// The second addPref does not replace the first row: getPref(0) still returns hash1, so
		// later changes go through updatePrefValue and updatePrefNote.
		db.addPref("hash2", "");
		assertTrue(db.hasPrefSetting());
		assertEquals("hash1", db.getPref(0));
		db.updatePrefValue("hash3");
		db.updatePrefNote("me@example.com");
		assertEquals("hash3", db.getPref(0));
		// Field 0 holds the value and field 1 holds the note.
		assertEquals("me@example.com", db.getPref(1));
	}

	@Test
	public void ignoredSetHoldsEachAppOnce() {
		assertEquals(AppDatabase.RESULT_SUCCESS, db.addIgnored("com.b"));
		assertEquals(AppDatabase.RESULT_EXISTS, db.addIgnored("com.b"));
		db.addIgnored("com.a");
		Set set = db.getIgnoredSet();
		assertEquals(2, set.size());
		db.removeIgnored("com.b");
		assertEquals(1, db.getIgnoredSet().size());
		assertTrue(db.getIgnoredSet().contains("com.a"));
	}
}
