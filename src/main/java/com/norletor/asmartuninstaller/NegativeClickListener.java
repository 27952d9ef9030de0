/*
 * Forwards a tap on the negative button to the builder's negativeListener with the dialog and
 * Dialog.BUTTON2; the listener is read at click time.
 */
package com.norletor.asmartuninstaller;

import android.app.Dialog;
import android.view.View;

class NegativeClickListener implements View.OnClickListener {
    private final CustomDialog dialog;
    final DialogBuilder builder;

    NegativeClickListener(DialogBuilder dialogBuilder, CustomDialog customDialog) {
    	builder = dialogBuilder;
        dialog = customDialog;
    }

    @Override
    public void onClick(View v) {
        builder.negativeListener.onClick(dialog, Dialog.BUTTON2);
    }
}
