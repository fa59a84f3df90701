/*
 * Holds what is sent for one HTTP call and builds the URL-encoded form of its parameters, used
 * both as a query string and as a POST body.
 */
package com.lanvotec.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 一个网络请求：地址，方法（1 为 POST，其他为 GET），参数，文件和请求头
 */
public class NetRequest {
	public String url;
	private int method;
	/**
	 * Insertion-ordered maps, so parameters, files and headers come out in the order first set;
	 * setting a name again replaces its value and keeps its place.
	 */
	private LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
	private LinkedHashMap<String, Object> files = new LinkedHashMap<String, Object>();
	private LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();

	public NetRequest(String url) {
		this.url = url;
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	/**
	 * Returns the map's live key view, so removing a name through it removes that parameter.
	 */
	public Set<String> getParamNames() {
		return params.keySet();
	}

	public Object getParam(String name) {
		return params.get(name);
	}

	public void setParam(String name, Object value) {
		params.put(name, value);
	}

	public Set<String> getFileNames() {
		return files.keySet();
	}

	public Object getFile(String name) {
		return files.get(name);
	}

	/**
	 * 文件可以是 byte[] 或文件路径
	 */
	public void setFile(String name, Object file) {
		files.put(name, file);
	}

	public Set<String> getHeaderNames() {
		return headers.keySet();
	}

	public String getHeader(String name) {
		return headers.get(name);
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * 有文件时使用multipart方式提交
	 */
	public boolean isMultipart() {
		return !files.isEmpty();
	}

	/**
	 * 参数按UTF-8进行form-urlencoded编码
	 */
	public String getBody() {
		StringBuilder body = new StringBuilder();
		try {
			for (String name : params.keySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// URLEncoder turns a space into + and & into %26, and String.valueOf renders a
				// null value as the text null; for example a="1 2", b="x&y" gives a=1+2&b=x%26y.
				body.append(URLEncoder.encode(name, "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(params.get(name)), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this rethrow is not expected to run.
			throw new IllegalStateException(e);
		}
		return body.toString();
	}

	public String getFullUrl() {
		return params.isEmpty() ? url : url + "?" + getBody();
	}

	public String getDescription() {
		return (method == 1 ? "[post]" : "[get]") + getFullUrl();
	}
}
