package com.calletra.sanxiao.jiuyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SanXiao1031Test {
	static SanXiao1031 launch(String imsi) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(imsi);
		return Robolectric.buildActivity(SanXiao1031.class).setup().get();
	}

	static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(msg)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void launchBuildsViewsAndChoosesChinaMobile() {
		SanXiao1031 activity = launch("460001234567890");

		assertEquals(5, SanXiao1031.getTelSubscriberId());
		assertTrue(logged("GameInterface", "initializeApp"));
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertSame(SanXiao1031.m_webLayout, content.getChildAt(1));
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) SanXiao1031.m_webLayout.getLayoutParams();
		assertEquals(dm.widthPixels, lp.width);
		assertEquals(dm.heightPixels * 10 / 11, lp.height);
	}
}
