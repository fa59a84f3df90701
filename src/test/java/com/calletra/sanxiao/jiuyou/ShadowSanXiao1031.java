package com.calletra.sanxiao.jiuyou;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stands in for the native game's side of orderSuccess / orderFaild: records each outcome.
 */
@Implements(SanXiao1031.class)
public class ShadowSanXiao1031 extends ShadowActivity {
	/**
	 * Static and shared across tests. bill clears it before each order.
	 */
	public static final List<String> outcomes = new ArrayList<String>();

	@Implementation
	protected static void orderSuccess() {
		outcomes.add("orderSuccess");
	}

	@Implementation
	protected static void orderFaild() {
		outcomes.add("orderFaild");
	}
}
