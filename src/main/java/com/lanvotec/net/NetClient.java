/*
 * Tries the cache handler and then the network connector until one returns a non-null response,
 * then reports that response to each handler passed over.
 */
package com.lanvotec.net;

/**
 * 库的入口：请求依次交给缓存和网络，第一个非空的响应交还给之前放过请求的处理器
 */
public class NetClient implements NetConnector {
	private NetConnector[] handlers = { new NetCacheHandler(),
			new ConnectorWrapper(new ApacheConnector()) };

	@Override
	public NetResponse execute(NetRequest request) {
		NetResponse response = null;
		int answered = 0;
		while (response == null && answered < handlers.length) {
			response = handlers[answered++].execute(request);
		}
		// 缓存给出的响应不会再被缓存
		boolean success = response != null && response.getData() != null;
		// Stops before the handler that answered, so a cache hit leaves answered at 1 and nothing
		// is reported; the cast requires every earlier handler to implement ResponseListener.
		for (int i = 0; i < answered - 1; i++) {
			((ResponseListener) handlers[i]).onResponse(request, response, null, success, null, null);
		}
		return response;
	}
}
