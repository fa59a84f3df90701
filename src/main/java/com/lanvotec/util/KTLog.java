/*
 * A static front for android.util.Log whose methods print only while the logOn switch is true, and
 * the switch starts on.
 */
package com.lanvotec.util;

import android.util.Log;

/**
 * 库内的日志输出，开关关闭时不输出
 */
public class KTLog {
	private static boolean logOn = true;

	public static boolean isLogOn() {
		return logOn;
	}

	public static void v(String tag, String msg) {
		if (logOn) {
			Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (logOn) {
			Log.d(tag, msg);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (logOn) {
			Log.d(tag, msg, tr);
		}
	}
}
