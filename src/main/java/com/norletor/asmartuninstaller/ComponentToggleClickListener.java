/*
 * Dialog button handler that shows a non-cancelable spinner on AppAutoStartsView and starts a
 * ComponentToggleTask on a new thread for a list position fixed in advance. The spinner is kept in
 * the view's progressDialog field.
 */
package com.norletor.asmartuninstaller;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class ComponentToggleClickListener implements DialogInterface.OnClickListener {

    final AutoStartDialogs owner;

    /**
     * List position set at construction; the which argument passed to onClick is not used for it.
     */
    private final int index;

    ComponentToggleClickListener(AutoStartDialogs autoStartDialogs, int which) {
        this.index = which;
        this.owner = autoStartDialogs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.owner.progressDialog = new ProgressDialog(owner.owner);
        owner.owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        owner.owner.progressDialog.setMessage(owner.owner.getResources().getString(R.string.loadingWait));
        // Not cancelable, so the user can't dismiss the spinner while the task runs.
        owner.owner.progressDialog.setCancelable(false);
        owner.owner.progressDialog.show();
        ComponentToggleTask task = new ComponentToggleTask(owner.owner, index);
        Thread thread = new Thread(task);
        thread.start();
    }

}
