/*
 * Carries a response body; null data marks a failed request.
 */
package com.lanvotec.net;

/**
 * 请求的响应，失败时没有数据
 */
public class NetResponse {
	private byte[] data;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
