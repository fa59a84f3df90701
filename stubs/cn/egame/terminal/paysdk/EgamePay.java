/*
 * Stand-in for China Telecom's billing SDK (not served by any registry). Bills nothing: each pay
 * answers payFailed with FAILED_CODE and the given params, unless a test's own call to answerWith
 * asks for PAID or CANCELLED.
 */
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EgamePay {
	public static final int PAID = 0;
	public static final int CANCELLED = 1;
	public static final int FAILED_CODE = -1;
	private static int answer = FAILED_CODE;

	public static void answerWith(int result) {
		answer = result;
	}

	public static void init(Context context) {
		Log.d("EgamePay", "init");
	}

	public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
		Log.d("EgamePay", "pay " + params);
		if (answer == PAID) {
			listener.paySuccess(params);
		} else if (answer == CANCELLED) {
			listener.payCancel(params);
		} else {
			listener.payFailed(params, FAILED_CODE);
		}
	}
}
