/*
 * Drives the game activity under Robolectric while the tests control the telephony subscriber id,
 * the billing classes' answer codes and the system clock. The tests check the views the activity
 * builds, the SDK calls it logs, which billing path each subscriber id takes and what outcome that
 * path reports, plus the web layer and the back-key exit. Billing outcomes are read from the
 * outcomes list in ShadowSanXiao1031, log calls are read from ShadowLog, and messages are read
 * from ShadowToast.
 */
package com.calletra.sanxiao.jiuyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;
import com.unicom.dcLoader.Utils;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SanXiao1031Test {
	@Before
	public void freshProcess() throws Exception {
		// m_imsi is static, so each test sets it to 0 through reflection before launch, so no test
		// inherits the value an earlier test left.
		Field imsi = SanXiao1031.class.getDeclaredField("m_imsi");
		imsi.setAccessible(true);
		imsi.setInt(null, 0);
	}

	@After
	public void unpaid() {
		// Puts each billing class back to its starting answer, so a test that switches to paid or
		// cancelled does not affect the next test.
		GameInterface.answerWith(2);
		EgamePay.answerWith(EgamePay.FAILED_CODE);
		Utils.getInstances().answerWith(2);
	}

	static SanXiao1031 launch(String imsi) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Set before the activity is built, so the id is in place when setup() takes the activity
		// through create, start and resume.
		shadowOf(tm).setSubscriberId(imsi);
		return Robolectric.buildActivity(SanXiao1031.class).setup().get();
	}

	static boolean logged(String tag, String msg) {
		// Looks for an exact message match among every log entry for the tag made so far in the
		// test.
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
		assertTrue(logged("JPushInterface", "setDebugMode false") && logged("JPushInterface", "init")
				&& logged("ShareSDKUtils", "prepare") && logged("MobClickCppHelper", "init")
				&& logged("KTPlay", "startWithAppKey YOUR_KTPLAY_APP_KEY"));
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertSame(SanXiao1031.m_webLayout, content.getChildAt(1));
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) SanXiao1031.m_webLayout.getLayoutParams();
		assertEquals(dm.widthPixels, lp.width);
		// Uses integer arithmetic: a screen 1920 pixels tall gives 19200 / 11 = 1745.
		assertEquals(dm.heightPixels * 10 / 11, lp.height);
	}

	static String bill(String productId) {
		// Cleared first so the returned string holds only this call's callbacks: empty when none
		// ran, comma-joined when several ran.
		ShadowSanXiao1031.outcomes.clear();
		SanXiao1031.orderBilling("appid", "appKey", productId);
		return String.join(",", ShadowSanXiao1031.outcomes);
	}

	@Test
	public void chinaMobileBillsThroughGameInterface() {
		launch("460001234567890");
		// GameInterface starts at code 2, and only code 1 is expected to count as success, so code
		// 3 also fails.
		assertEquals("orderFaild", bill("P1"));
		assertTrue(logged("GameInterface", "doBilling P1"));
		GameInterface.answerWith(1);
		assertEquals("orderSuccess", bill("P1"));
		GameInterface.answerWith(3);
		assertEquals("orderFaild", bill("P1"));
	}

	@Test
	public void unicomBillsThroughUtils() {
		launch("460011234567890");
		assertEquals(2, SanXiao1031.getTelSubscriberId());
		assertEquals("orderFaild", bill("P2"));
		assertTrue(logged("Utils", "pay P2"));
		// Each Utils result code also gets its own toast text, and the failure toast carries the
		// error string from Utils.
		assertEquals("支付失败，not paid", ShadowToast.getTextOfLatestToast());
		Utils.getInstances().answerWith(1);
		assertEquals("orderSuccess", bill("P2"));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		Utils.getInstances().answerWith(3);
		assertEquals("orderFaild", bill("P2"));
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void telecomBillsThroughEgamePay() {
		launch("460031234567890");
		assertEquals(4, SanXiao1031.getTelSubscriberId());
		assertTrue(logged("EgamePay", "init"));
		assertEquals("orderFaild", bill("P3"));
		assertTrue(logged("EgamePay", "pay {toolsAlias=P3}"));
		// The failure toast ends with the code passed to payFailed.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("错误代码：" + EgamePay.FAILED_CODE));
		EgamePay.answerWith(EgamePay.PAID);
		assertEquals("orderSuccess", bill("P3"));
		EgamePay.answerWith(EgamePay.CANCELLED);
		assertEquals("orderFaild", bill("P3"));
	}

	@Test
	public void noSimOrOtherCarrierBillsNothing() {
		// launch runs twice here, and both a missing subscriber id and an unmatched prefix are
		// expected to give 0 and no outcome callback.
		for (String imsi : new String[] { null, "460201234567890" }) {
			launch(imsi);
			assertEquals(0, SanXiao1031.getTelSubscriberId());
			assertEquals("", bill("P4"));
		}
	}

	@Test
	public void webLayerOpensAndCloses() {
		launch(null);
		SanXiao1031.openWebView("http://127.0.0.1/bar");
		// Expected nesting: m_webLayout holds m_topLayout, which holds m_webView.
		assertSame(SanXiao1031.m_topLayout, SanXiao1031.m_webLayout.getChildAt(0));
		assertSame(SanXiao1031.m_webView, SanXiao1031.m_topLayout.getChildAt(0));
		assertEquals("http://127.0.0.1/bar", shadowOf(SanXiao1031.m_webView).getLastLoadedUrl());

		SanXiao1031.removeWebView();
		assertEquals(0, SanXiao1031.m_webLayout.getChildCount());
	}

	@Test
	public void outsideLinkStartsViewIntent() {
		SanXiao1031 activity = launch(null);
		SanXiao1031.openOutsideWeb("http://127.0.0.1/outside");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("http://127.0.0.1/outside"), started.getData());
	}

	@Test
	public void communityAndFeedbackOpen() {
		SanXiao1031 activity = launch(null);
		SanXiao1031.openSocialWeb();
		assertTrue(logged("KTPlay", "show"));
		SanXiao1031.openFeedback();
		// FeedbackAgent logs its context, so this checks that it was built with this activity.
		assertTrue(logged("FeedbackAgent", "startFeedbackActivity " + activity));
	}

	/** 把System.exit变成异常；不被Robolectric改写，否则它的每次检查都会再检查自己 */
	@DoNotInstrument
	static class ExitTrap extends SecurityManager {
		/**
		 * Allowing every other check lets the test install this manager and later remove it.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		SanXiao1031 activity = launch(null);
		// Keys other than back are left unhandled and show no toast.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertNull(ShadowToast.getTextOfLatestToast());

		System.setSecurityManager(new ExitTrap());
		try {
			// 设备上的时钟从1970年算起，不会在开机后2秒内
			ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
			assertFalse(activity.isFinishing());

			// One second after the first press falls inside the two-second window.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Reached only if exit was never called; the AssertionError it throws is not a
			// SecurityException, so it escapes the catch.
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removing the trap lets later code exit normally again.
			System.setSecurityManager(null);
		}
		// finish() must have run before System.exit, because the exception ends onKeyDown at the
		// exit call.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lifecycleReachesPushAndCommunity() {
		// setup() takes the activity through resume and pause() then pauses it, so both hooks are
		// expected in the log.
		Robolectric.buildActivity(SanXiao1031.class).setup().pause();
		assertTrue(logged("JPushInterface", "onResume") && logged("KTPlay", "onResume"));
		assertTrue(logged("JPushInterface", "onPause") && logged("KTPlay", "onPause"));
	}
}
