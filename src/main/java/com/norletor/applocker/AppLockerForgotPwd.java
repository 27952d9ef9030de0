/*
 * Screen where a user enters an e-mail address to request a password reset from a remote endpoint.
 * A button click runs requestPasswordReset, which checks for an empty address, an invalid format
 * and network connectivity, in that order. Each failed check shows a toast, and the two input
 * checks also refocus and shake the field. When every check passes, the method stores the address
 * in the email field, starts ForgotPwdRequest on a new thread with this activity and the endpoint
 * URL, and shows the action bar's indeterminate spinner.
 */
package com.norletor.applocker;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.norletor.asmartuninstaller.R;
import com.norletor.asmartuninstaller.AppUtils;

public class AppLockerForgotPwd extends SherlockActivity implements View.OnClickListener {
	private EditText emailField;

	String email;
	int attemptCount;

	Handler handler = new ForgotPwdHandler(this);

	private void requestPasswordReset() {
		// Kept in a field rather than a local variable, so the value stays on the activity after
		// this method returns and the request thread starts.
		email = emailField.getText().toString().trim();

		if (email.length() <= 0) {
			AppUtils.showToast(this, getResources().getString(R.string.emailNullTxt));
			emailField.requestFocus();
			shakeField(emailField);
		} else if (!AppUtils.isValidEmail(email)) {
			AppUtils.showToast(this, getResources().getString(R.string.emailInvalid));
			emailField.requestFocus();
			shakeField(emailField);
		} else if (!AppUtils.isNetworkConnected(this)) {
			AppUtils.showToast(this, getResources().getString(R.string.networkUnreachableTxt));
		} else {
			// The request runs off the main thread because Android does not allow network calls on
			// it. The spinner turned on next is the only progress sign shown here.
			new Thread(new ForgotPwdRequest(this, "http://www.lockservice.example/callback/AppLockerForgotPwd.php")).start();
			setSupportProgressBarIndeterminateVisibility(true);
		}
	}

	private void shakeField(EditText targetField) {
		Animation animationObj = AnimationUtils.loadAnimation(this, R.anim.help_action);
		targetField.startAnimation(animationObj);
	}

	@Override
	public void onClick(View v) {

		if (v == findViewById(R.id.forgotEmailBtn)) {
			requestPasswordReset();
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		// Window features must be requested before any content is set, which is why this call
		// comes first.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);

		setTheme(AppUtils.getThemeResId(this));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		super.onCreate(icicle);

		setContentView(R.layout.ahforgotpwd);
		// The spinner stays hidden until requestPasswordReset starts a request.
		setSupportProgressBarIndeterminateVisibility(false);

		Button forgotPwdBtn = (Button) findViewById(R.id.forgotEmailBtn);
		forgotPwdBtn.setOnClickListener(this);

		emailField = (EditText) findViewById(R.id.forgotEmailTxt);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// The action bar's up arrow, enabled in onCreate, simply closes this screen.
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
