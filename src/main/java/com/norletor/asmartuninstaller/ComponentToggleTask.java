/*
 * Turns one auto-start entry on or off through root pm commands, on a worker thread. For an
 * enabled entry it disables the entry's own receiver class only if it is a boot receiver, then
 * every recorded component of the same package. For a disabled entry it enables the class and all
 * of the package's components. It then posts message 2 to the view's handler; message 3 was
 * already scheduled ten seconds ahead.
 */
package com.norletor.asmartuninstaller;

class ComponentToggleTask implements Runnable {

    final AppAutoStartsView owner;

    private int index;

    ComponentToggleTask(AppAutoStartsView autoStartsView, int i) {
        this.owner = autoStartsView;
        index = i;
    }

    @Override
    public void run() {
        // Queued before any command runs, so message 3 arrives 10000 ms later however long the
        // commands take.
        owner.handler.sendEmptyMessageDelayed(3, 10000);
        if (((AppInfo) owner.items.get(index)).getState() == AppAutoStartsView.STATE_ENABLED) {
            // Network-only entries skip this step, because their class is a connectivity receiver
            // that the component loop below also covers.
            if (((AppInfo) owner.items.get(index)).isAutoStartEnabled()) {
                String cmd = "pm disable " + ((AppInfo) owner.items.get(index)).getPackageName() + "/" +
                        ((AppInfo) owner.items.get(index)).getClassName();
                RootUtils.execute(cmd);
            }
            // owner.components holds only connectivity receivers, so boot receivers other than the
            // entry's own class are left alone.
            for (int i = 0; i < owner.components.size(); i++) {
                if (((ComponentEntry) owner.components.get(i)).getPackageName()
                        .equals(((AppInfo) owner.items.get(index)).getPackageName())) {
                    String cmd = "pm disable " + ((ComponentEntry) owner.components.get(i)).getPackageName() + "/" +
                            ((ComponentEntry) owner.components.get(i)).getClassName();
                    RootUtils.execute(cmd);
                }
            }
        }
        else {
            // The enable path always runs on the entry's class, whether it is a boot or a
            // connectivity receiver.
            String cmd = "pm enable " + ((AppInfo) owner.items.get(index)).getPackageName() + "/" +
                    ((AppInfo) owner.items.get(index)).getClassName();
            RootUtils.execute(cmd);
            for (int i = 0; i < owner.components.size(); i++) {
                if (((ComponentEntry) owner.components.get(i)).getPackageName()
                        .equals(((AppInfo) owner.items.get(index)).getPackageName())) {
                    cmd = "pm enable " + ((ComponentEntry) owner.components.get(i)).getPackageName() + "/" +
                            ((ComponentEntry) owner.components.get(i)).getClassName();
                    RootUtils.execute(cmd);
                }
            }
        }
        // Sent from this worker thread once all commands have returned; the handler delivers it on
        // its own looper.
        owner.handler.sendEmptyMessage(2);
    }

}
