/*
 * Stand-in for the KTPlay community SDK (not served by any registry): logs what it is asked.
 */
package com.ktplay.open;

import android.app.Activity;
import android.util.Log;

public class KTPlay {
	public static void startWithAppKey(Activity activity, String appKey, String appSecret) {
		Log.d("KTPlay", "startWithAppKey " + appKey);
	}

	public static void onResume(Activity activity) {
		Log.d("KTPlay", "onResume");
	}

	public static void onPause(Activity activity) {
		Log.d("KTPlay", "onPause");
	}

	public static void show() {
		Log.d("KTPlay", "show");
	}
}
