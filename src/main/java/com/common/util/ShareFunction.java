/*
 * Builds market URIs from the running app's package name and sends each one as a view intent, so a
 * store app can open the page.
 */
package com.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ShareFunction {

	/* 打开本应用在市场的页面 */
	public static void rating(Activity activity) {
		open(activity, "market://details?id=" + activity.getPackageName());
	}

	/* 按包名前缀搜索同一作者的其他应用 */
	public static void moreSoftware(Activity activity) {
		String name = activity.getPackageName();
		// The name is cut at its last dot, so com.rallenia.screenshot searches for com.rallenia. A
		// name with no dot makes substring throw.
		open(activity, "market://search?q=" + name.substring(0, name.lastIndexOf('.')));
	}

	static void open(Activity activity, String uri) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}
}
