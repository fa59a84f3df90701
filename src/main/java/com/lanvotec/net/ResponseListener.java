/*
 * Told of each request's response and whether it counted as success.
 */
package com.lanvotec.net;

/**
 * 响应到达时得到通知
 */
public interface ResponseListener {
	void onResponse(NetRequest request, NetResponse response,
			Object MIMEObj, boolean success, Object successObj,
			Object faiureObj);
}
