/*
 * Wraps another NetConnector. execute delegates to it, or returns null when none was given, and
 * onResponse ignores every response.
 */
package com.lanvotec.net;

class ConnectorWrapper implements NetConnector, ResponseListener {
	private NetConnector connector;
	
	public ConnectorWrapper(NetConnector connector){
		this.connector = connector;
	}
	
	@Override
	public NetResponse execute(NetRequest request) {
		return connector != null ? connector.execute(request):null;
	}

	@Override
	public void onResponse(NetRequest request, NetResponse response,
			Object MIMEObj, boolean success, Object successObj,
			Object faiureObj) {

	}

}
