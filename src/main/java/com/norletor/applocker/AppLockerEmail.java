/*
 * Collects a recovery e-mail address typed twice and saves it through AppDatabase's note
 * preference, or lets the user skip this step. Both buttons share one click handler, which tells
 * them apart by comparing the clicked view with the result of findViewById. The input is checked
 * in a fixed order: empty address, empty confirmation, mismatch, then format. Only input that
 * passes all four checks is written. Either path shows the same password-created message and
 * closes the activity.
 */
package com.norletor.applocker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norletor.asmartuninstaller.R;
import com.norletor.asmartuninstaller.AppUtils;
import com.norletor.asmartuninstaller.AppDatabase;

/*
 * Asks for a recovery e-mail address after the lock password is created.
 */

public class AppLockerEmail extends Activity implements View.OnClickListener {

	// Shake Passwords TextFields if validation fails.
	private void shakeField(EditText targetField) {
		// The help_action animation resource supplies the shake, and it is loaded again on every
		// call.
		Animation animationObj = AnimationUtils.loadAnimation(this, R.anim.help_action);
		targetField.startAnimation(animationObj);
	}

	@Override
	public void onClick(View v) {
		String emailValue;
		String emailConfValue;

		if (v == findViewById(R.id.resetConfirmBtn)) {
			EditText emailTxt = (EditText) findViewById(R.id.resetEmailTxt);
			EditText emailConfTxt = (EditText) findViewById(R.id.resetEmailConfTxt);

			// Trimming means an address of only spaces counts as empty, so it shakes the field and
			// never reaches the mismatch or format checks.
			emailValue = emailTxt.getText().toString().trim();
			emailConfValue = emailConfTxt.getText().toString().trim();

			/*
			 ** Validate Email Address Before Proceeding
			 */

			if (emailValue.length() <= 0) {
				shakeField(emailTxt);
			} else if (emailConfValue.length() <= 0) {
				shakeField(emailConfTxt);
			} else if (!emailValue.equals(emailConfValue)) {
				Toast.makeText(AppLockerEmail.this, R.string.emailMismatch, Toast.LENGTH_SHORT).show();
			} else if (!AppUtils.isValidEmail(emailValue)) {
				shakeField(emailTxt);
				Toast.makeText(AppLockerEmail.this, R.string.emailInvalid, Toast.LENGTH_SHORT).show();
			} else {
				// The database is opened for this single write and closed right after it, so
				// updatePrefNote must run between open and close.
				AppDatabase db = new AppDatabase(this);
				db.open();
				// Update Email Preferences.
				db.updatePrefNote(emailValue);
				db.close();

				Toast.makeText(AppLockerEmail.this, R.string.lockPwdCreated, Toast.LENGTH_SHORT).show();
				AppLockerEmail.this.finish();
			}
		} else if (v == findViewById(R.id.resetSkipBtn)) {
			// Skipping stores nothing but still reports the password as created. In
			// AppLockerPwdView's view type 3 flow, the password hash is written before this screen
			// is started.
			Toast.makeText(AppLockerEmail.this, R.string.lockPwdCreated, Toast.LENGTH_SHORT).show();
			AppLockerEmail.this.finish();
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.createpwdview);

		Button confBtn = (Button) findViewById(R.id.resetConfirmBtn);
		Button skipBtn = (Button) findViewById(R.id.resetSkipBtn);

		confBtn.setOnClickListener(this);
		skipBtn.setOnClickListener(this);
	}
}
