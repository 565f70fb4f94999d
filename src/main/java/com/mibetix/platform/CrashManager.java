/*
 * Logs a caught exception at error level under the given tag, with its stack trace.
 */
package com.mibetix.platform;

import android.util.Log;

public class CrashManager {
	public static void catchException(Exception e, String tag) {
		Log.e(tag, "Caught exception: " + e, e);
	}
}
