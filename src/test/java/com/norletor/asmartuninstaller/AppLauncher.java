package com.norletor.asmartuninstaller;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/**
 * Starts the app the way its host does: Robolectric, standing for the phone, holds a few installed
 * packages and opens the app through its MAIN/LAUNCHER intent. When the scan ends, it prints the
 * rows the screen shows. Run with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		ServiceStandIn.start();
		Phone.installDemoApps();
		asmartuninstaller main = Phone.launch().get();
		ListAdapter rows = main.getListView().getAdapter();
		System.out.println("== " + main.getString(R.string.app_name) + ": "
				+ ((TextView) main.findViewById(R.id.filterTxt)).getText());
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, main.getListView());
			System.out.println(((TextView) row.findViewById(R.id.appName)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.appSize)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.appInstall)).getText());
		}
		ServiceStandIn.stop();
	}
}
