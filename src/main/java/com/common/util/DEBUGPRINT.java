/*
 * Passes info-level messages to the Android log under the caller's tag.
 */
package com.common.util;

import android.util.Log;

public class DEBUGPRINT {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
