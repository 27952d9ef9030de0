package com.norletor.asmartuninstaller;

import android.content.Context;

import java.util.Iterator;
import java.util.Map;

/**
 * The root firewall: iptables rules that reject the traffic of blocked apps by UID.
 */
class RootAccessHelper {

	private static final String[] MOBILE = { "rmnet+", "pdp+", "ppp+" };
	private static final String[] WIFI = { "wlan+", "tiwlan+", "eth+" };

	/**
	 * Applies the firewall that the AppWall3GPrefs and AppWallWifiPrefs preferences describe: a
	 * package name key with its UID as value is blocked on that network. The whole rule set is
	 * written again as one script run through su. The one caller passes true for apply.
	 *
	 * @return true when the script ran
	 */
	static boolean requestRoot(Context context, boolean apply) {
		StringBuilder script = new StringBuilder();
		script.append("iptables -N appwall 2>/dev/null\n");
		script.append("iptables -F appwall\n");
		script.append("iptables -D OUTPUT -j appwall 2>/dev/null\n");
		script.append("iptables -I OUTPUT -j appwall\n");
		appendRules(script, context.getSharedPreferences("AppWall3GPrefs", Context.MODE_PRIVATE).getAll(), MOBILE);
		appendRules(script, context.getSharedPreferences("AppWallWifiPrefs", Context.MODE_PRIVATE).getAll(), WIFI);
		return RootUtils.execute(script.toString());
	}

	private static void appendRules(StringBuilder script, Map blocked, String[] interfaces) {
		for (Iterator it = blocked.values().iterator(); it.hasNext();) {
			Object uid = it.next();
			for (int i = 0; i < interfaces.length; i++) {
				script.append("iptables -A appwall -o ").append(interfaces[i])
						.append(" -m owner --uid-owner ").append(uid).append(" -j REJECT\n");
			}
		}
	}
}
