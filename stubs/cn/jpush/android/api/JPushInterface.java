/*
 * Stand-in for the JPush push SDK (not served by any registry): logs what it is asked.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
	public static void setDebugMode(boolean debug) {
		Log.d("JPushInterface", "setDebugMode " + debug);
	}

	public static void init(Context context) {
		Log.d("JPushInterface", "init");
	}

	public static void onResume(Context context) {
		Log.d("JPushInterface", "onResume");
	}

	public static void onPause(Context context) {
		Log.d("JPushInterface", "onPause");
	}
}
