/*
 * Pairs in-memory upload bytes with the file name sent for them.
 */
package com.lanvotec.net.multipart;

/**
 * 内存中的文件内容及其文件名
 */
public class ByteArrayBody {
	final String fileName;
	final byte[] data;

	public ByteArrayBody(String fileName, byte[] data) {
		this.fileName = fileName;
		this.data = data;
	}
}
