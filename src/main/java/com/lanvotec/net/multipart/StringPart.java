/*
 * A plain-text form field encoded as UTF-8.
 */
package com.lanvotec.net.multipart;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 字符串参数，按UTF-8编码
 */
public class StringPart extends FormPart {
	private byte[] value;

	public StringPart(String name, String value) {
		super(name);
		// Encoded once here so that getLength and writeContent always agree; a null value throws
		// here.
		this.value = value.getBytes(MultipartEntity.UTF_8);
	}

	@Override
	String getHeaders() {
		return "Content-Disposition: form-data; name=\"" + name + "\"\r\n"
				+ "Content-Type: text/plain; charset=UTF-8";
	}

	@Override
	long getLength() {
		// Counts encoded bytes, so non-ASCII text is longer than its character count.
		return value.length;
	}

	@Override
	void writeContent(OutputStream out) throws IOException {
		out.write(value);
	}
}
