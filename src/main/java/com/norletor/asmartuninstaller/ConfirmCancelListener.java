/*
 * Dialog button handler for AutoStartDialogs that closes the dialog through cancel, so any cancel
 * listener on that dialog also runs.
 */
package com.norletor.asmartuninstaller;

import android.content.DialogInterface;

class ConfirmCancelListener implements DialogInterface.OnClickListener {

    final AutoStartDialogs owner;

    ConfirmCancelListener(AutoStartDialogs autoStartDialogs) {
        this.owner = autoStartDialogs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
