/*
 * Numeric keypad lock screen whose behaviour is set by the viewtype intent extra. Type 0 guards a
 * locked app, and type 1 takes a package off the hidden list after a correct entry. Types 2 and 3
 * create and confirm a first password, and types 4 and 5 enter and confirm a replacement. Typed
 * digits build up in enteredPassword, are mirrored into passwordBox, and the confirm button
 * dispatches on viewType. Passwords reach AppDatabase only as MD5 hex strings, while the
 * unconfirmed entry passes between the two screens through the prefTmpPwd shared preference. The
 * screen binds to AppLockerService, and in type 0 it reports its visibility through Messenger
 * messages.
 */
package com.norletor.applocker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.norletor.asmartuninstaller.R;
import com.norletor.asmartuninstaller.AppDatabase;

import java.security.MessageDigest;

public class AppLockerPwdView extends Activity implements View.OnClickListener {
	private EditText passwordBox;
	/**
	 * Digits typed so far. It is wiped on a wrong or mismatched entry, and trimmed one character
	 * at a time by the delete key.
	 */
	private StringBuffer enteredPassword = new StringBuffer();

	private String pkgName, appName;
	private int viewType;
	/**
	 * Stays empty unless viewType is 0 or 1, the only modes that check a password against the
	 * database.
	 */
	private String storedPwdHash = "";
	private String deviceId = "";

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	/**
	 * Returns the 32-character lowercase hex MD5 of the string's UTF-8 bytes. It returns null if
	 * the digest or encoding is unavailable, or if msg is null, because the resulting
	 * NullPointerException is raised inside the try and caught.
	 */
	public static String md5Hex(String msg) {
		String result = null;
		byte[] data = null;

		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			data = digest.digest(msg.getBytes("UTF-8"));
		} catch (Exception e) {
			return result;
		}

		StringBuilder stringbuilder = new StringBuilder(data.length * 2);

		for (byte b : data) {
			// Integer.toHexString drops leading zeros, so bytes below 0x10 get a padding zero, for
			// example 0x0A becomes "0a" rather than "a".
			if ((b & 0xFF) < 0x10) {
				stringbuilder.append("0");
			}
			// Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff" instead of
			// "ffffffff".
			stringbuilder.append(Integer.toHexString(b & 0xFF));
		}

		result = stringbuilder.toString();
		return result;

	}

	// Connection to the lock service.
	private ServiceConnection serviceConnection = new PwdViewConnection(this);

	/**
	 * Set as soon as bindService is called. Sending also waits for serviceMessenger to be
	 * non-null, which it is not until a connection has supplied it.
	 */
	private boolean serviceBound = false;

	// Bind To Service
	private void bindLockService() {
		Intent intent = new Intent(getApplicationContext(), AppLockerService.class);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		serviceBound = true;
	}

	// Unbind From Service
	private void unbindLockService() {
		// The flag keeps unbindService from running twice, or running without a bind.
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
	}

	// Connection With The Service.
	Messenger serviceMessenger = null;

	// Send the lock screen state of the current package to the service.
	private void sendUpdateMessage(int msgType, int appStatus) {
		// Only the locked-app mode (viewType 0) reports to the service. Type 3 messages carry an
		// updFlag status: 0 on leaving or pausing, 1 on resume and 2 on destroy. Any other message
		// type would carry the app name instead.
		if ((viewType == 0) && serviceBound && (serviceMessenger != null)) {
			try {
				Message msg = new Message();
				msg.what = msgType;
				Bundle bundle = new Bundle();
				bundle.putString("pkgName", pkgName);

				if (msgType == 3) {
					bundle.putInt("updFlag", appStatus);
				} else {
					bundle.putString("appName", appName);
				}
				msg.obj = bundle;

				// Send Message To The Service Handler.
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
			}
		}
	}

	// Send a package name to the service.
	private void sendPackageMessage(int msgType, String pkgName) {
		// Unlike sendUpdateMessage, this sends in any view type. checkPassword uses it with
		// message type 2 after removing the package from the hidden list.
		if (serviceBound && (serviceMessenger != null)) {
			try {
				Message msg = new Message();
				msg.what = msgType;
				Bundle bundle = new Bundle();
				bundle.putString("pkgName", pkgName);
				msg.obj = bundle;

				serviceMessenger.send(msg);
			} catch (RemoteException e) {
			}
		}
	}

	// Maps each digit of the device ID to another digit (anything else to '0');
	// the result is accepted as a backup unlock code.
	public static String encodeDeviceId(String deviceId) {
		// Null or empty input yields an empty string. Otherwise the output has exactly one
		// character per input character, so a MAC address fallback keeps its length.
		String result = "";
		StringBuffer tmpDeviceId = new StringBuffer();

		if ((deviceId != null) && (deviceId.length() > 0)) {
			for (int i = 0; i < deviceId.length(); i++) {
				switch (deviceId.charAt(i)) {
				case '0':
					tmpDeviceId.append('3');
					break;
				case '1':
					tmpDeviceId.append('9');
					break;
				case '2':
					tmpDeviceId.append('1');
					break;
				case '3':
					tmpDeviceId.append('5');
					break;
				case '4':
					tmpDeviceId.append('2');
					break;
				case '5':
					tmpDeviceId.append('7');
					break;
				case '6':
					tmpDeviceId.append('4');
					break;
				case '7':
					tmpDeviceId.append('8');
					break;
				case '8':
					tmpDeviceId.append('6');
					break;
				case '9':
					tmpDeviceId.append('0');
					break;
				default:
					tmpDeviceId.append('0');
					break;
				}
			}

			result = tmpDeviceId.toString();
		}

		return result;
	}

	// Animate The Password Textfield on Clicking Wrong Password Or Confirm
	// Failure
	private void animatePasswordBox() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.help_action);
		passwordBox.startAnimation(animation);
	}

	// Check the entered password against the stored hash or the device ID code.
	private void checkPassword() {
		// An empty entry only prompts for input and is not treated as a wrong password.
		String enteredPwd = enteredPassword.toString();
		String enteredPwdHash = md5Hex(enteredPwd);
		String deviceIdCode = null;

		if (enteredPwd != null && enteredPwd.length() != 0) {
			// The encoded device ID is compared with the raw entry, not its hash. A null device ID
			// encodes to an empty string, which a non-empty entry cannot equal.
			deviceIdCode = encodeDeviceId(deviceId);

			if (enteredPwdHash.equals(storedPwdHash) || enteredPwd.equals(deviceIdCode)) {
				if (viewType == 1) {
					AppDatabase db = new AppDatabase(this);
					db.open();
					// In view type 1, a correct password removes the package from the hidden list
					// before the service is told to drop it.
					db.removeHidden(pkgName);
					db.close();

					// Send Message To Remove The App.
					sendPackageMessage(2, pkgName);
				}
				AppLockerPwdView.this.finish();
			} else {
				// A wrong entry clears the whole buffer, so the next attempt starts from nothing.
				enteredPassword.delete(0, enteredPassword.length());
				passwordBox.setText("");

				animatePasswordBox();
				Toast.makeText(this, R.string.invalidPwdTxt, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.inputPwdTxt, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		// Each keypad button is recognised by comparing the clicked view with findViewById, and
		// passwordBox is refreshed from the buffer after each change.
		if (v == findViewById(R.id.btnNumZero)) {
			enteredPassword.append("0");
			passwordBox.setText(enteredPassword);
		} else if (v == findViewById(R.id.btnNumOne)) {
			enteredPassword.append("1");
			passwordBox.setText(enteredPassword);
		} else if (v == findViewById(R.id.btnNumTwo)) {
			enteredPassword.append("2");
			passwordBox.setText(enteredPassword);
		} else if (v == findViewById(R.id.btnNumThree)) {
			enteredPassword.append("3");
			passwordBox.setText(enteredPassword);
		} else if (v == findViewById(R.id.btnNumFour)) {
			enteredPassword.append("4");
			passwordBox.setText(enteredPassword);
		} else if (v == findViewById(R.id.btnNumFive)) {
			enteredPassword.append("5");
			passwordBox.setText(enteredPassword);
		} else if (v == findViewById(R.id.btnNumSix)) {
			enteredPassword.append("6");
			passwordBox.setText(enteredPassword);
		} else if (v == findViewById(R.id.btnNumSeven)) {
			enteredPassword.append("7");
			passwordBox.setText(enteredPassword);
		} else if (v == findViewById(R.id.btnNumEight)) {
			enteredPassword.append("8");
			passwordBox.setText(enteredPassword);
		} else if (v == findViewById(R.id.btnNumNine)) {
			enteredPassword.append("9");
			passwordBox.setText(enteredPassword);
		} else if (v == findViewById(R.id.btnNumBack)) {
			// Outside view type 0 this button just closes the screen. In type 0 it opens the home
			// screen and reports status 0, but unlike the back key in onKeyDown it does not call
			// finish.
			if (viewType != 0) {
				finish();
			} else {
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startActivity(startMain);

				sendUpdateMessage(3, 0);
			}
		} else if (v == findViewById(R.id.btnNumDel)) {
			// Guarded so that deleting with an empty buffer does nothing instead of throwing.
			if (enteredPassword.length() > 0) {
				enteredPassword.deleteCharAt(enteredPassword.length() - 1);
				passwordBox.setText(enteredPassword);
			}
		}
		// Confirm button: unlock, create or confirm depending on the view type.
		else if (v == findViewById(R.id.lockConfirmBtn)) {
			// Types 0 and 1 verify the entry. Types 2 and 4 save it and open a new instance in
			// type 3 or 5 with the same package and app name. Types 3 and 5 compare the entry with
			// the saved one.
			switch (viewType) {
			case 0:
				checkPassword();
				break;
			case 1:
				checkPassword();
				break;
			case 2:
			case 4:
				if (enteredPassword.length() > 0) {
					// commit writes synchronously, so the saved entry is already stored when the
					// confirming instance reads it.
					prefsEditor.putString("prefTmpPwd", enteredPassword.toString());
					prefsEditor.commit();

					Intent intent = new Intent(this, AppLockerPwdView.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					if (viewType == 4) {
						intent.putExtra("com.norletor.applocker.viewtype", 5);
					} else {
						intent.putExtra("com.norletor.applocker.viewtype", 3);
					}
					intent.putExtra("com.norletor.applocker.pkgname", pkgName);
					intent.putExtra("com.norletor.applocker.appname", appName);

					startActivity(intent);
					finish();
				} else {
					animatePasswordBox();
				}

				break;
			case 3:
				if (enteredPassword.length() > 0) {
					// The "-" default is used only if prefTmpPwd is missing. A digit-only entry
					// can never equal it, so that case is reported as a mismatch.
					String enteredPwd1 = prefs.getString("prefTmpPwd", "-");
					String enteredPwd2 = enteredPassword.toString();

					if ((enteredPwd1.equals(enteredPwd2)) == false) {
						enteredPassword.delete(0, enteredPassword.length());
						passwordBox.setText("");

						animatePasswordBox();
						Toast.makeText(this, R.string.passwdMismatch, Toast.LENGTH_SHORT).show();
					} else {
						// Only the hash of the confirmed password is stored, added with an empty
						// second value, and the e-mail screen follows.
						enteredPwd1 = md5Hex(enteredPwd1);

						AppDatabase db = new AppDatabase(this);
						db.open();
						db.addPref(enteredPwd1, "");
						db.close();

						// Launch Email Intent.
						startActivity(new Intent(this, AppLockerEmail.class));
						finish();
					}
				} else {
					animatePasswordBox();
				}
				break;
			case 5:
				if (enteredPassword.length() > 0) {
					String enteredPwd1 = prefs.getString("prefTmpPwd", "-");
					String enteredPwd2 = enteredPassword.toString();

					if ((enteredPwd1.equals(enteredPwd2)) == false) {
						enteredPassword.delete(0, enteredPassword.length());
						passwordBox.setText("");

						animatePasswordBox();
						Toast.makeText(this, R.string.passwdMismatch, Toast.LENGTH_SHORT).show();
					} else {
						// Update Password Hash.
						enteredPwd2 = md5Hex(enteredPwd2);

						AppDatabase db = new AppDatabase(this);
						db.open();
						db.updatePrefValue(enteredPwd2);
						db.close();

						// Clear Temp Preference.
						prefsEditor.remove("prefTmpPwd");
						prefsEditor.commit();

						// Display Message.
						Toast.makeText(this, R.string.pwdEmailUpdated, Toast.LENGTH_SHORT).show();
						finish();
					}
				} else {
					animatePasswordBox();
				}
				break;
			}
		}
		// Launch Forgot Password Screen.
		else if (v == findViewById(R.id.lockBottomTxt)) {
			// The bottom text, underlined in onCreate, opens the password reset request screen in
			// every view type.
			Intent newIntent = new Intent();
			newIntent.setClass(this, AppLockerForgotPwd.class);
			startActivity(newIntent);
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// A window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lockpwdview);

		// Defaults to 0, the locked-app mode, when the extra is absent.
		viewType = getIntent().getIntExtra("com.norletor.applocker.viewtype", 0);

		Button confBtn = (Button) findViewById(R.id.lockConfirmBtn);
		TextView bottomTxt = (TextView) findViewById(R.id.lockBottomTxt);

		// Customize View According To Status.
		switch (viewType) {
		case 0:
			confBtn.setText(R.string.lockConfirmTxt);
			bottomTxt.setText(R.string.forgotPwdTxt, TextView.BufferType.SPANNABLE);
			break;
		case 1:
			confBtn.setText(R.string.unlockAppBtn);
			bottomTxt.setText(R.string.forgotPwdTxt, TextView.BufferType.SPANNABLE);
			break;
		case 2:
			confBtn.setText(R.string.createPwdBtn);
			Toast.makeText(this, R.string.appLockInitialUse, Toast.LENGTH_SHORT).show();
			bottomTxt.setText(R.string.app_name, TextView.BufferType.SPANNABLE);
			break;
		case 3:
			confBtn.setText(R.string.createPwdConfBtn);
			Toast.makeText(this, R.string.appLockPwdConfrim, Toast.LENGTH_SHORT).show();
			bottomTxt.setText(R.string.app_name, TextView.BufferType.SPANNABLE);
			break;
		case 4:
			confBtn.setText(R.string.pwdEmailCreateNew);
			Toast.makeText(this, R.string.pwdEmailInputNew, Toast.LENGTH_SHORT).show();
			bottomTxt.setText(R.string.app_name, TextView.BufferType.SPANNABLE);
			break;
		case 5:
			confBtn.setText(R.string.pwdEmailCreateNewConf);
			Toast.makeText(this, R.string.pwdEmailInputNewConf, Toast.LENGTH_SHORT).show();
			bottomTxt.setText(R.string.app_name, TextView.BufferType.SPANNABLE);
			break;
		default:
			confBtn.setText(R.string.lockConfirmTxt);
			bottomTxt.setText(R.string.app_name, TextView.BufferType.SPANNABLE);
		}

		// Binding happens in every mode, although only types 0 and 1 send anything to the service.
		bindLockService();

		// The cast holds because every switch branch above sets the text with
		// BufferType.SPANNABLE, and the underline spans the whole text.
		Spannable spanText = (Spannable) bottomTxt.getText();
		spanText.setSpan(new UnderlineSpan(), 0, bottomTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		bottomTxt.setOnClickListener(this);

		passwordBox = (EditText) findViewById(R.id.passwdBoxTxt);

		Button numZeroBtn = (Button) findViewById(R.id.btnNumZero);
		Button numOneBtn = (Button) findViewById(R.id.btnNumOne);
		Button numTwoBtn = (Button) findViewById(R.id.btnNumTwo);
		Button numThreeBtn = (Button) findViewById(R.id.btnNumThree);
		Button numFourBtn = (Button) findViewById(R.id.btnNumFour);
		Button numFiveBtn = (Button) findViewById(R.id.btnNumFive);
		Button numSixBtn = (Button) findViewById(R.id.btnNumSix);
		Button numSevenBtn = (Button) findViewById(R.id.btnNumSeven);
		Button numEightBtn = (Button) findViewById(R.id.btnNumEight);
		Button numNineBtn = (Button) findViewById(R.id.btnNumNine);
		Button numDelBtn = (Button) findViewById(R.id.btnNumDel);
		Button backBtn = (Button) findViewById(R.id.btnNumBack);

		numZeroBtn.setOnClickListener(this);
		numOneBtn.setOnClickListener(this);
		numTwoBtn.setOnClickListener(this);
		numThreeBtn.setOnClickListener(this);
		numFourBtn.setOnClickListener(this);
		numFiveBtn.setOnClickListener(this);
		numSixBtn.setOnClickListener(this);
		numSevenBtn.setOnClickListener(this);
		numEightBtn.setOnClickListener(this);
		numNineBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		numDelBtn.setOnClickListener(this);

		confBtn.setOnClickListener(this);

		// Get Package Name & Application Name.
		pkgName = getIntent().getStringExtra("com.norletor.applocker.pkgname");
		appName = getIntent().getStringExtra("com.norletor.applocker.appname");

		TextView lockTopTxt = (TextView) findViewById(R.id.lockTopTxt);
		ImageView lockTopImg = (ImageView) findViewById(R.id.lockTopImg);

		// If the package is not found, the top title and icon keep their layout defaults.
		try {
			PackageInfo pkgInfo = getPackageManager().getPackageInfo(pkgName, 0);
			lockTopTxt.setText(pkgInfo.applicationInfo.loadLabel(getPackageManager()));
			lockTopImg.setImageDrawable(pkgInfo.applicationInfo.loadIcon(getPackageManager()));
		} catch (PackageManager.NameNotFoundException e) {
		}

		// The same preference file carries prefTmpPwd from the first instance to the confirming
		// one.
		prefs = getSharedPreferences("asmartuninstaller", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		// Load Password Hash.
		if ((viewType == 1) || (viewType == 0)) {
			AppDatabase db = new AppDatabase(this);
			db.open();
			storedPwdHash = db.getPref(0);
			db.close();
		}

		// Device ID
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = mTelephonyMgr.getDeviceId();

		// Falls back to the Wi-Fi MAC address when there is no telephony ID, so encodeDeviceId
		// still has a value to work from.
		if (deviceId == null) {
			WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMan.getConnectionInfo();
			deviceId = wifiInfo.getMacAddress();
		}

		// Show Ad.
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.lockAdLayout);
		adLayout.setBackgroundColor(getResources().getColor(R.color.black));
		adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		adLayout.addView(adView);
		AdRequest request = new AdRequest();
		adView.loadAd(request);
	}

	/**
	 * Stays null until onCreate creates the banner, which is why onDestroy checks it before
	 * destroying.
	 */
	private AdView adView = null;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Status 2 is sent before unbinding because sendUpdateMessage does nothing once
		// serviceBound is false.
		sendUpdateMessage(3, 2);

		try {
			// Errors from unbinding are printed and swallowed, so the ad banner is still
			// destroyed.
			unbindLockService();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only view type 0 turns the back key into going home, followed by finish. Other modes
		// keep the default handling, which closes the activity.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (viewType == 0)) {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startActivity(startMain);

			sendUpdateMessage(3, 0);
			finish();

			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The pause report is skipped while finishing, because onDestroy then sends status 2.
		if (!isFinishing()) {
			sendUpdateMessage(3, 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sent on every resume. Because binding completes asynchronously, the first resume after
		// onCreate can come before serviceMessenger is set, and then nothing is sent.
		sendUpdateMessage(3, 1);
	}
}
