/*
 * Forwards a tap on the positive button to the builder's positiveListener with the dialog and
 * Dialog.BUTTON1; the listener is read at click time.
 */
package com.norletor.asmartuninstaller;

import android.app.Dialog;
import android.view.View;

class PositiveClickListener implements View.OnClickListener {
    private final CustomDialog dialog;
    final DialogBuilder builder;

    PositiveClickListener(DialogBuilder dialogBuilder, CustomDialog customDialog) {
        builder = dialogBuilder;
        dialog = customDialog;
    }

    @Override
    public void onClick(View v) {
        builder.positiveListener.onClick(dialog, Dialog.BUTTON1);
    }
}
