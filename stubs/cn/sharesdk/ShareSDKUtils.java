/*
 * Stand-in for the ShareSDK share SDK's cocos2d-x bridge (not served by any registry): logs what
 * it is asked.
 */
package cn.sharesdk;

import android.util.Log;

public class ShareSDKUtils {
	public static void prepare() {
		Log.d("ShareSDKUtils", "prepare");
	}
}
