/*
 * A plain Dialog subclass whose constructor only forwards the context and theme style.
 */
package com.norletor.asmartuninstaller;

import android.app.Dialog;
import android.content.Context;

public class CustomDialog extends Dialog {
	public CustomDialog(final Context context, final int theme) {
		super(context, theme);
	}
}
