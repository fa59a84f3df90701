/*
 * Stand-in for China Mobile's billing SDK (not served by any registry). Bills nothing: each
 * doBilling answers unpaid (2) unless a test's own call to answerWith sets another result code.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GameInterface {
	private static int resultCode = 2;

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public static void answerWith(int code) {
		resultCode = code;
	}

	public static void initializeApp(Activity activity) {
		Log.d("GameInterface", "initializeApp");
	}

	public static void doBilling(Context context, int type, int useSms, String billingIndex,
			String cpParam, IPayCallback callback) {
		Log.d("GameInterface", "doBilling " + billingIndex);
		callback.onResult(resultCode, billingIndex, null);
	}
}
