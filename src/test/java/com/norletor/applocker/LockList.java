package com.norletor.applocker;

import java.util.ArrayList;

import org.robolectric.android.controller.ServiceController;

/** Test helper: reads the lock service's package-private list, and stops its worker. */
public final class LockList {

	/** Waits for the worker to load the locked apps and go to sleep between its polls. */
	public static void awaitWorker() throws InterruptedException {
		for (int i = 0; i < 200 && (AppLockerService.serviceThread == null
				|| AppLockerService.serviceThread.getState() != Thread.State.TIMED_WAITING); i++)
			Thread.sleep(10);
	}

	/** Destroys the service and waits for its worker, woken from its sleep, to end. */
	public static void stop(ServiceController<AppLockerService> service) throws InterruptedException {
		Thread worker = AppLockerService.serviceThread;
		service.destroy();
		if (worker != null) {
			worker.interrupt();
			worker.join();
		}
	}

	public static boolean holds(AppLockerService service, String pkg) {
		for (Object o : new ArrayList(service.lockedApps))
			if (((LockedApp) o).getPackageName().equals(pkg))
				return true;
		return false;
	}
}
