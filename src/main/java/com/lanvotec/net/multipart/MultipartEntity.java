/*
 * Serialises form parts as a multipart/form-data body for Apache HttpClient, separated by a random
 * boundary, and computes the exact byte length of that body in advance.
 */
package com.lanvotec.net.multipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Random;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * 以multipart/form-data格式写出各个部分；数组中的空位（找不到的文件）被跳过
 */
public class MultipartEntity extends AbstractHttpEntity {
	static final Charset UTF_8 = Charset.forName("UTF-8");

	private FormPart[] parts;
	private String boundary;

	public MultipartEntity(FormPart[] parts) {
		this.parts = parts;
		// A random 64-bit hex suffix makes the boundary unlikely to appear inside any part's
		// content.
		this.boundary = "KTFormBoundary" + Long.toHexString(new Random().nextLong());
		setContentType("multipart/form-data; boundary=" + boundary);
	}

	private byte[] head(FormPart part) {
		return ("--" + boundary + "\r\n" + part.getHeaders() + "\r\n\r\n").getBytes(UTF_8);
	}

	private byte[] tail() {
		return ("--" + boundary + "--\r\n").getBytes(UTF_8);
	}

	@Override
	public long getContentLength() {
		long length = tail().length;
		for (FormPart part : parts) {
			if (part != null) {
				// Each part adds its head, its content and the CRLF after it; a part with 5
				// content bytes adds its head length plus 7, which matches writeTo byte for byte.
				length += head(part).length + part.getLength() + 2;
			}
		}
		return length;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		for (FormPart part : parts) {
			if (part != null) {
				out.write(head(part));
				part.writeContent(out);
				out.write("\r\n".getBytes(UTF_8));
			}
		}
		out.write(tail());
		out.flush();
	}

	@Override
	public InputStream getContent() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeTo(out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	@Override
	public boolean isRepeatable() {
		// writeTo rebuilds the body from the parts on every call, so the body can be sent more
		// than once; file parts read their file again each time.
		return true;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}
}
