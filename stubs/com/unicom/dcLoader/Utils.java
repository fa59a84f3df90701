/*
 * Stand-in for China Unicom's billing SDK (not served by any registry). Bills nothing: each pay
 * answers failed (2) unless a test's own call to answerWith sets paid (1) or cancelled (3).
 */
package com.unicom.dcLoader;

import android.content.Context;
import android.util.Log;

public class Utils {
	private static final Utils instance = new Utils();
	private int resultCode = 2;

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, int flag2, String error);
	}

	public static Utils getInstances() {
		return instance;
	}

	public void answerWith(int code) {
		resultCode = code;
	}

	public void pay(Context context, String paycode, UnipayPayResultListener listener) {
		Log.d("Utils", "pay " + paycode);
		listener.PayResult(paycode, resultCode, 0, resultCode == 2 ? "not paid" : "");
	}
}
