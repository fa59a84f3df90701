/*
 * Persists cache entries as one file per key in a directory and reads one entry back by key;
 * failures go to KTLog and come back as false or null instead of being thrown.
 */
package com.lanvotec.net;

import com.lanvotec.util.KTLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;

import com.lanvotec.net.NetCacheHandler.CacheEntry;

/**
 * 缓存的持久化存储：每个条目（键，超期时间，数据）一个文件，文件名是键的SHA-256
 */
class NetFileStore implements NetCacheHandler.PersistentKeyValueStore {
	private File dir;

	NetFileStore(File dir) {
		this.dir = dir;
	}

	/**
	 * The hex form of the digest, read as a positive number, drops leading zeros, so names can be
	 * shorter than 64 characters, but one key always maps to the same file.
	 */
	private File fileOf(String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		return new File(dir, new BigInteger(1, digest).toString(16));
	}

	@Override
	public boolean save(ArrayList<CacheEntry> entries) {
		try {
			dir.mkdirs();
			for (CacheEntry entry : entries) {
				// Overwrites any earlier file for the key; an exception on one entry ends the loop
				// and returns false, and files already written stay.
				DataOutputStream out = new DataOutputStream(new FileOutputStream(fileOf(entry.key)));
				try {
					// load reads these back in the same order: key, expiry, length, then that many
					// bytes.
					out.writeUTF(entry.key);
					out.writeLong(entry.expiresAt);
					out.writeInt(entry.data.length);
					out.write(entry.data);
				} finally {
					out.close();
				}
			}
			return true;
		} catch (Exception e) {
			KTLog.d("KTNetFileStore", "", e);
			return false;
		}
	}

	@Override
	public CacheEntry load(String key) {
		try {
			File file = fileOf(key);
			if (!file.isFile()) {
				return null;
			}
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				CacheEntry entry = new CacheEntry();
				entry.key = in.readUTF();
				entry.expiresAt = in.readLong();
				entry.data = new byte[in.readInt()];
				in.readFully(entry.data);
				entry.persisted = true;
				return entry;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			KTLog.d("KTNetFileStore", "", e);
			return null;
		}
	}
}
