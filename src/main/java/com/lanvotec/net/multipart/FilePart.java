/*
 * A multipart file field whose bytes come either from an array or from a file on disk that is read
 * only when the part is written.
 */
package com.lanvotec.net.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件参数，内容来自内存或者磁盘上的文件
 */
public class FilePart extends FormPart {
	private String fileName;
	private byte[] data;
	private File file;

	public FilePart(String name, ByteArrayBody body) {
		super(name);
		this.fileName = body.fileName;
		this.data = body.data;
	}

	public FilePart(String name, File file) throws FileNotFoundException {
		super(name);
		// Rejects both missing paths and directories, so no part is built for either.
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		this.fileName = file.getName();
		this.file = file;
	}

	@Override
	String getHeaders() {
		return "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"\r\n"
				+ "Content-Type: application/octet-stream";
	}

	@Override
	long getLength() {
		// The file size is read when the body is sized, so a file that changes before writeContent
		// no longer matches the declared length.
		return data != null ? data.length : file.length();
	}

	@Override
	void writeContent(OutputStream out) throws IOException {
		if (data != null) {
			out.write(data);
			return;
		}
		// Copies in 2048-byte chunks and closes only the input; the output stream belongs to the
		// caller.
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[2048];
			int size;
			while ((size = in.read(buf)) != -1) {
				out.write(buf, 0, size);
			}
		} finally {
			in.close();
		}
	}
}
