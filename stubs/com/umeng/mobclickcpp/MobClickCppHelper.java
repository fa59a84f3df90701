/*
 * Stand-in for the Umeng analytics SDK's cocos2d-x bridge (not served by any registry): logs what
 * it is asked.
 */
package com.umeng.mobclickcpp;

import android.content.Context;
import android.util.Log;

public class MobClickCppHelper {
	public static void init(Context context) {
		Log.d("MobClickCppHelper", "init");
	}
}
