package com.norletor.asmartuninstaller;

import java.io.OutputStream;

/**
 * Runs shell commands as root through the su found on PATH.
 */
public class RootUtils {

	/**
	 * True when su grants root, that is when an empty command runs through it and exits 0.
	 */
	public static boolean isRooted() {
		return execute("");
	}

	/**
	 * Writes the command to the standard input of su and waits for it.
	 *
	 * @param command the shell command
	 * @return true when the command ran through su and exited 0
	 */
	public static boolean execute(String command) {
		try {
			Process process = Runtime.getRuntime().exec("su");
			OutputStream in = process.getOutputStream();
			in.write((command + "\n").getBytes("UTF-8"));
			in.close();
			return process.waitFor() == 0;
		} catch (Exception e) {
			return false;
		}
	}
}
