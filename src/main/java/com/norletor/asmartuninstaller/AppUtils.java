package com.norletor.asmartuninstaller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.File;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils  {
    
    /**
     * Both fields are read once, when the class is loaded.
     */
    public static final File externalStorage = Environment.getExternalStorageDirectory();
    public static final String externalStoragePath =  Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Returns a randomly generated id of lowercase letters with the given length,
     * prefixed or suffixed depending on the type.
     *
     * @param length int
     * @param type int
     * @return String
     */
    public static String generateRandomId(final int length, final int type) {
        // Type 0 adds the prefix "sdc-" and type 100 adds the suffix "-a2adp"; other types add
        // neither. For example, length 6 with type 0 gives "sdc-" plus six letters, 10 characters
        // in all.
        final StringBuilder buf = new StringBuilder(length);
        if (type == 0) {
            buf.append("sdc-");
        }
        final String alphabet = "abcdefghijklmnopqrstuvwxyz";
        final Random random = new Random();
        for (int i = 0; i <  length; i++) {
            buf.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        if (type == 100) {
            buf.append("-a2adp");
        }
        return buf.toString();
    }
    
    /**
     * Zero and negative values give "0". The unit index is the floor of log base 1024 of the
     * value. For example, 1536 gives log ≈ 1.06, so index 1 and "1.5 KB". The pattern keeps at
     * most one decimal and uses grouping separators, both formatted for the default locale.
     */
    public static String formatSize(final long value) {
        if (value <= 0) return "0";
        final String units[] = {"B", "KB", "MB", "GB", "TB"};
        final int digitGroups = (int) (Math.log10(value) / Math.log10(1024.0));
        return new DecimalFormat("#,##0.#").format(value / Math.pow(1024.0, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Filled lazily on the first isSystemPackage call.
     */
    private static Set systemPackages = new HashSet();
    private static boolean systemPackagesLoaded = false;
    
    /**
     * Calling this again is harmless because the set ignores duplicates.
     */
    public static void loadSystemPackages() {
    	systemPackages.add("com.android.systemui");
		systemPackages.add("com.android.nfc");
		systemPackages.add("com.android.location");
		systemPackages.add("com.google.process.gapps");
		systemPackages.add("android.process.acore");
		systemPackages.add("android.process.media");
		systemPackages.add("com.android.launcher");
		systemPackages.add("com.google.android.inputmethod");
		systemPackages.add("com.htc.launcher");
		systemPackages.add("com.android.phone");
		systemPackages.add("com.motorola.blur.service.blur");
		systemPackages.add("com.motorola.blur.home");
		systemPackages.add("com.motorola.blur.providers.contacts");
		systemPackages.add("com.motorola.batterymanager");
		systemPackages.add("android.tts");
		systemPackages.add("com.motorola.usb");
		systemPackages.add("com.sec.android.app.twlauncher");
        systemPackagesLoaded = true;
    }
    
    /**
     * Show toast message.
     *
     * @param context - the current activity context
     * @param text - the toast
     */
    public static void showToast(final Context context, final String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Check if there's any connectivity.
     *
     * @param context = the current Activity
     * @return true if the active network is connected
     */
    public static boolean isNetworkConnected(final Context context) {
        final ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr == null) return false;
        final NetworkInfo networkInfo = mgr.getActiveNetworkInfo();
        return networkInfo == null ? false : networkInfo.isConnected();
    }
    
    /**
	 * Check if the given name starts with a known system package name.
	 * 
	 * @param name the package name
	 * @return boolean true if this is system app else false
	 */
	public static boolean isSystemPackage(final String name) {
        boolean isSystemApp = false;
        if (!systemPackagesLoaded) loadSystemPackages();
        // Matching is by prefix, so any name starting with a listed entry counts. For example,
        // "com.android.phone.x" matches "com.android.phone".
        for (final Iterator i = systemPackages.iterator(); i.hasNext();) {
        	if (name.startsWith((String)i.next())) {
                isSystemApp = true;
                break;
            }
        }
        return isSystemApp;
	}
	
	/**
	 * Return the theme style resource for the theme saved in settings.xml
	 *
	 * @param context - current activity context
	 * @return int - the theme style resource id
	 */
	public static int getThemeResId(final Context context) {
		final SharedPreferences interfacePrefs = context.getSharedPreferences("settings.xml", Context.MODE_PRIVATE);
		// A missing key yields "", and that or any unrecognised value falls through to the light
		// theme.
		final String theme = interfacePrefs.getString("prefs_theme_list", "");
		return theme.equals("sherlock") ? R.style.Theme_Sherlock :
			theme.equals("darkholo") ? R.style.Theme_Sherlock_Light_DarkActionBar : R.style.Theme_Sherlock_Light;
	}
	

    /**
     * Open the system application details screen for an app.
     *
     * @param context the app context
     * @param pkgname the app package name   
     */
    public static void openAppSettings(final Context context, final String pkgname) {
        final Intent i = new Intent();
    	// Defaults to 8 if reading SDK_INT throws.
    	int apiLevel = Build.VERSION_CODES.FROYO;
    	try {
    		apiLevel = Build.VERSION.SDK_INT;
    	} catch (final Exception e) {}
    	
    	// Check if apiLevel 9 and onwards.
    	if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
    	    i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
    	    final Uri uri = Uri.fromParts("package", pkgname, null);
    	    i.setData(uri);
    	} else {
    		final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");	 
    		i.setAction(Intent.ACTION_VIEW);
    		i.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
    		i.putExtra(appPkgName, pkgname);
    	}
    	// The settings screen is cleared from this task when the task is reset from the launcher.
    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    	context.startActivity(i);
    }
    
    /**
     * Validate email.
     *
     * @param email the email address to check
     * @return true if the email address matches the pattern
     */
    public static boolean isValidEmail(final String email) {
    	final Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$",Pattern.CASE_INSENSITIVE);
    	final Matcher matcher = pattern.matcher(email);
    	return matcher.matches();
    }

    /**
     * Get the device id of this device, falling back to the Wi-Fi MAC address.
     *
     * @param context the calling activity
     * @return String
     */
    public static String getDeviceIdentifier(final Context context) {
    	// Returns the telephony device ID, or else the Wi-Fi MAC address. Null is returned when
    	// both are null or any exception is thrown along the way.
    	String imei = null;
		try {
    		final TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
    		imei = mTelephonyMgr.getDeviceId();
    		if (imei == null) {
    			final WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    			final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    			imei = wifiInfo.getMacAddress();
    		}
    	} catch (final Exception e) {}
    	return imei;
    }
	
    /**
     * Generate MD5 hash.
     *
     * @param text
     *            String
     * @return String
     */
    public static String md5Hex(final String text) {
		// Null is returned if the digest or the UTF-8 encoding fails. Otherwise each byte becomes
		// two lowercase hex digits, 32 characters in all.
		String hash = null;
		byte[] digest;
        try {
        	final MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(text.getBytes("UTF-8"));
        } catch (final Exception ex) {
        	return hash;
        }
        final StringBuilder string = new StringBuilder(digest.length * 2);
        for (final byte element : digest) {
            // Integer.toHexString drops leading zeros, so byte 0x0a would give "a" without this;
            // the padding makes it "0a".
            if ((element & 255) < 16) string.append("0");
            string.append(Integer.toHexString(element & 255));
        }
		hash = string.toString();
		return hash;
    }
}
