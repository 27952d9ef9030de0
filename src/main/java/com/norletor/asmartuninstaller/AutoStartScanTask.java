/*
 * Finds apps that have receivers for the boot-completed or connectivity-change broadcasts, builds
 * one AppInfo per package, and hands the list to AppAutoStartsView. It runs on a worker thread and
 * rebuilds the view's shared components list as it goes. Receivers from a plain query are tagged
 * enabled. A second query with extra flags adds any packages not seen yet, tagged disabled. The
 * list is posted to the view's handler as message 1, and finished is set in every case.
 */
package com.norletor.asmartuninstaller;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class AutoStartScanTask implements Runnable {

    final AppAutoStartsView owner;

    /**
     * Set in the finally block of run, so it becomes true after success and after a caught
     * exception alike.
     */
    boolean finished;

    AutoStartScanTask(AppAutoStartsView autoStartsView) {
        this.owner = autoStartsView;
        finished = false;
    }

    /**
     * Adds one AppInfo for each new package among the resolved receivers, skipping this app's own
     * package and the android package. A package already in aplist is skipped, so the first call
     * that sees a package decides its state and its bootset flag. If a package can't be looked up,
     * the error is printed, that receiver is skipped and the loop goes on.
     */
    private void collectReceivers(List aplist, PackageManager packMan, List<ResolveInfo> ril, int state, boolean bootset) {
        for (ResolveInfo ri: ril) {
            try {
                ActivityInfo ai = ri.activityInfo;
                if (!ai.packageName.equals("com.norletor.asmartuninstaller") && !ai.packageName.equals("android")) {
                    boolean found = false;
                    // Linear search by package name, done once for each receiver.
                    for (int i = 0; i < aplist.size(); i++) {
                        if (((AppInfo) aplist.get(i)).getPackageName().equals(ai.packageName)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        PackageInfo pf = packMan.getPackageInfo(ai.packageName, 0);
                        // FLAG_SYSTEM becomes the AppInfo flags value 1, which AutoStartsAdapter
                        // shows as a red label.
                        boolean system = (pf.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                        ApplicationInfo pkinfo = packMan.getApplicationInfo(ai.packageName, 0);
                        // The APK file's last-modified time and length are used as the app's time
                        // and size. File returns 0 for both if the path can't be read.
                        String archiveFilePath = pkinfo.sourceDir;
                        File file = new File(archiveFilePath);
                        long modifiedTime = file.lastModified();
                        long size = file.length();
                        // The stored class name is the receiver class, which ComponentToggleTask
                        // later passes to pm.
                        AppInfo node = new AppInfo(ai.packageName, ai.loadIcon(packMan), ri.loadLabel(packMan).toString(),
                                ai.name, state, modifiedTime, size, system?1:0);
                        node.setAutoStartEnabled(bootset);
                        aplist.add(node);
                    }
                }
            } catch(PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        try {
            // Cleared first because each run rebuilds the shared list that ComponentToggleTask
            // iterates over.
            owner.components.clear();
            List<AppInfo> aplist = new ArrayList<AppInfo>();
            PackageManager packMan = owner.getPackageManager();
            Intent intent = new Intent("android.intent.action.BOOT_COMPLETED");
            List<ResolveInfo> ril = packMan.queryBroadcastReceivers(intent, 0);
            // Boot receivers are collected before connectivity ones, so an app with both kinds is
            // marked as boot auto-start (true) rather than network-only.
            collectReceivers(aplist, packMan, ril, AppAutoStartsView.STATE_ENABLED, true);
            Intent cintent = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
            List<ResolveInfo> cril = packMan.queryBroadcastReceivers(cintent, 0);
            collectReceivers(aplist, packMan, cril, AppAutoStartsView.STATE_ENABLED, false);
            // Every connectivity receiver is recorded as a component, including those of this app
            // and android, which collectReceivers skips.
            for(int i = 0; i < cril.size(); i++) {
                ComponentEntry c = new ComponentEntry(owner, cril.get(i).activityInfo.packageName,
                        cril.get(i).activityInfo.name);
                owner.components.add(c);
            }
            // Taken before the disabled pass, so count is the number of packages that have
            // receivers in the enabled query.
            owner.count = aplist.size();
            // Query again with flags that also return disabled receivers
            List<ResolveInfo> ril2 = packMan.queryBroadcastReceivers(intent, 600);
            List<ResolveInfo> cril2 = packMan.queryBroadcastReceivers(cintent, 600);
            // Only packages missing from the first pass are added here, so an app with any enabled
            // receiver stays STATE_ENABLED.
            collectReceivers(aplist, packMan, ril2, AppAutoStartsView.STATE_DISABLED, true);
            collectReceivers(aplist, packMan, cril2, AppAutoStartsView.STATE_DISABLED, false);
            // These components are appended after the first query's entries without checking for
            // repeats.
            for(int i = 0; i < cril2.size(); i++) {
                ComponentEntry c = new ComponentEntry(owner, cril2.get(i).activityInfo.packageName, cril2
                        .get(i).activityInfo.name);
                owner.components.add(c);
            }
            // Message 1 carries the full list to the handler's looper, because this method runs
            // off the UI thread.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = aplist;
            owner.handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finished = true;
        }
    };

}
