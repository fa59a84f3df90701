/*
 * Stand-in for the Umeng feedback SDK (not served by any registry): logs what it is asked.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		Log.d("FeedbackAgent", "startFeedbackActivity " + context);
	}
}
