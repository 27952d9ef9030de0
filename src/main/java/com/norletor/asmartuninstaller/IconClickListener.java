/*
 * Forwards a tap on the dialog icon to the builder's iconListener with the dialog and
 * Dialog.BUTTON1, the same code the positive button sends.
 */
package com.norletor.asmartuninstaller;

import android.app.Dialog;
import android.view.View;

class IconClickListener implements View.OnClickListener {
    private final CustomDialog dialog;
    final DialogBuilder builder;

    IconClickListener(DialogBuilder dialogBuilder, CustomDialog customDialog) {
    	builder = dialogBuilder;
        dialog = customDialog;
    }

    @Override
    public void onClick(View v) {
        builder.iconListener.onClick(dialog, Dialog.BUTTON1);
    }
}
