/*
 * Settings preference that opens a dialog asking for an e-mail address and, on a match, launches
 * AppLockerPwdView in its new-password mode. onCreateDialogView builds the layout and also loads
 * two stored values from AppDatabase and reads the telephony device ID, so onClick depends on the
 * dialog view having been created first. onClick accepts input whose MD5 equals either stored
 * hash, or input equal to the encoded device ID. Any other input only shows a mismatch toast.
 */
package com.norletor.applocker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.DialogPreference;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norletor.asmartuninstaller.R;
import com.norletor.asmartuninstaller.AppDatabase;

/*
 * Password Reset Event Preference.
 */

public class AppLockerPwdResetPref extends DialogPreference implements DialogInterface.OnClickListener {
	public static String resetPwdKey = "pref_resetPwdKey";

	private EditText emailInput;
	private TextView messageView;

	/**
	 * Holds the last dialog button pressed, and only the positive button leads to the check below.
	 */
	private int clickedButton;
	private Context context;
	private String primaryPwdHash, secondaryPwdHash, deviceId;

	public AppLockerPwdResetPref(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		clickedButton = which;

		/* Start Password View Activity */
		if (clickedButton == DialogInterface.BUTTON_POSITIVE) {
			String emailValue = emailInput.getText().toString().trim();

			// Blank or all-space input only shows a toast, and the dialog still closes as usual
			// for a DialogPreference.
			if ((emailValue == null) || (emailValue.length() <= 0)) {
				Toast.makeText(context, context.getResources().getString(R.string.pwdEmailBothNull), Toast.LENGTH_SHORT).show();
			} else {
				// The typed text is hashed so it can be compared with the hex hashes loaded in
				// onCreateDialogView. The device ID is encoded instead and compared with the raw
				// input.
				String emailHashValue = AppLockerPwdView.md5Hex(emailValue);
				String deviceIdHashValue = AppLockerPwdView.encodeDeviceId(deviceId);

				if ((emailHashValue.equals(secondaryPwdHash)) || (emailHashValue.equals(primaryPwdHash)) || (emailValue.equals(deviceIdHashValue))) {
					Intent intent = new Intent(context, AppLockerPwdView.class);
					// NEW_TASK is required because the activity is started from a plain Context,
					// not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					// View type 4 makes AppLockerPwdView ask for a new password. It then passes
					// the entry to a type 5 instance for confirmation, which updates the stored
					// hash.
					intent.putExtra("com.norletor.applocker.viewtype", 4);
					intent.putExtra("com.norletor.applocker.pkgname", "com.norletor.asmartuninstaller");
					intent.putExtra("com.norletor.applocker.appname", context.getResources().getString(R.string.app_name));

					context.startActivity(intent);
				} else {
					Toast.makeText(context, context.getResources().getString(R.string.pwdEmailMismatch), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(context);

		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(30, 10, 30, 10);

		messageView = new TextView(context);
		messageView.setPadding(0, 8, 0, 8);
		messageView.setText(context.getResources().getString(R.string.pwdEmailDialogMsg));
		emailInput = new EditText(context);
		emailInput.setSingleLine(true);
		emailInput.setSelectAllOnFocus(true);

		layout.addView(messageView);
		layout.addView(emailInput);

		AppDatabase db = new AppDatabase(context);
		db.open();
		// Slot 0 is used as stored, while slot 1 is run through md5Hex here, so both values are
		// compared in the same hex form.
		primaryPwdHash = db.getPref(0);
		secondaryPwdHash = AppLockerPwdView.md5Hex(db.getPref(1));
		db.close();

		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// If getDeviceId returns null, encodeDeviceId yields an empty string, which cannot equal
		// the non-blank input that onClick accepts.
		deviceId = mTelephonyMgr.getDeviceId();

		return layout;
	}
}
