/*
 * The base for one multipart section, which supplies its headers, its byte length and a writer for
 * its content.
 */
package com.lanvotec.net.multipart;

import java.io.IOException;
import java.io.OutputStream;

/**
 * multipart/form-data 请求中的一个部分
 */
public abstract class FormPart {
	protected String name;

	protected FormPart(String name) {
		this.name = name;
	}

	/**
	 * 这个部分的头，不含结尾的空行
	 */
	abstract String getHeaders();

	/**
	 * Must equal the number of bytes writeContent writes, because it is summed into the declared
	 * content length.
	 */
	abstract long getLength();

	abstract void writeContent(OutputStream out) throws IOException;
}
