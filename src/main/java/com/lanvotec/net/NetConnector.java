/*
 * Turns a request into a response; NetClient treats null as no answer.
 */
package com.lanvotec.net;

/**
 * 执行一个请求并返回它的响应
 */
public interface NetConnector {
	NetResponse execute(NetRequest request);
}
