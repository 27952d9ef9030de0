/*
 * Dialog button handler that opens the AppAddonView screen with an explicit intent, using the
 * AppAutoStartsView behind AutoStartDialogs as the context.
 */
package com.norletor.asmartuninstaller;

import android.content.DialogInterface;
import android.content.Intent;

class OpenAddonClickListener implements DialogInterface.OnClickListener {

    final AutoStartDialogs owner;

    OpenAddonClickListener(AutoStartDialogs autoStartDialogs) {
        this.owner = autoStartDialogs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setClass(owner.owner, AppAddonView.class);
        owner.owner.startActivity(intent);
    }

}
