/*
 * Caches response bodies by full URL in a static in-memory map shared by all instances, and moves
 * older entries to a file store. onResponse stores the body of a cache-enabled request. execute
 * serves an unexpired copy before the request goes out, and returns null when there is nothing
 * usable. Map order tracks recency: getEntry moves each hit to the end, and trimCache moves
 * entries from the front to persistence.
 */
package com.lanvotec.net;

import com.lanvotec.util.KTLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 这个控制器用于在响应到达时缓存响应，在请求被发出之前检查是否可以返回现有的缓存
 */
class NetCacheHandler implements NetConnector, ResponseListener {
	/**
	 * Insertion-ordered. getEntry re-inserts each hit, so the oldest or least recently read keys
	 * come first.
	 */
	private static LinkedHashMap<String, CacheEntry> entries = new LinkedHashMap<String, CacheEntry>();
	/**
	 * Cache files live under KTNetCache in the system temp directory.
	 */
	private static PersistentKeyValueStore persistence = new NetFileStore(
			new File(System.getProperty("java.io.tmpdir"), "KTNetCache"));

	/**
	 * 如果内存缓存达到10条，把旧缓存转移到持久性存储中。最多保留5个活动的缓存
	 */
	private void trimCache() {
		// Trims at 10 or more, since getEntry can load entries from persistence past 10.
		if (entries.size() >= 10) {
			// 先清除已经持久化的缓存
			Iterator<String> iter = entries.keySet().iterator();

			// Entries already saved are dropped from memory first, since persistence can still
			// serve them.
			while (iter.hasNext()) {
				String key = iter.next();
				CacheEntry entry = entries.get(key);

				if (entry.persisted) { // no need to persist it again, just
										// remove it from cache
					iter.remove();
				}
			}

			// still a lot cache entries in memory, move the oldest ones to
			// persistence
			if (entries.size() >= 10) {
				iter = entries.keySet().iterator();

				int idx = 0;
				ArrayList<CacheEntry> entriesToSaveToPersistence = new ArrayList<CacheEntry>();

				while (iter.hasNext()) {
					String key = iter.next();
					// The first five keys, the oldest, are saved and removed. For example, 12
					// unsaved entries leave 7 in memory before the new one is added.
					if (idx < 5) {
						CacheEntry entry = entries.get(key);
						entriesToSaveToPersistence.add(entry);
						entry.persisted = true;
						iter.remove();
					}
					idx++;
				}
				saveToPersistence(entriesToSaveToPersistence);
			}
		}
	}
	private boolean storeEntry(CacheEntry entry){
		// Null entries are refused, and nothing is trimmed for them.
		if (entry != null) {
			trimCache();
			entries.put(entry.key, entry);
			return true;
		}
		return false;
	}
	
	private boolean store(String key, byte[] data, long aliveTime){
		if(key == null || data == null)
			return false;
		// Only the in-memory map is checked. An existing entry is updated in place and marked
		// unsaved so a later trim writes it out again.
		CacheEntry entry = getEntry(key, false);
		if(entry == null){
			entry = new CacheEntry();
		}
		entry.data = data;
		entry.key = key;
		// execute serves the entry only until it expires.
		entry.expiresAt = System.currentTimeMillis() + aliveTime;
		entry.persisted = false;
		return storeEntry(entry);
	}
	

	private boolean saveToPersistence(ArrayList<CacheEntry> entries) {
		return persistence.save(entries);
	}

	private CacheEntry loadFromPersistence(String key) {
		return persistence.load(key);
	}

	private CacheEntry getEntry(String key, boolean allowLoadFromPersistence) {
		if (key != null) {
			CacheEntry cached = entries.get(key);

			// A hit is removed and put back to move it to the end of the order.
			if (cached != null) {
				entries.remove(key);
				entries.put(key, cached);
				return cached;
			}

			if (allowLoadFromPersistence) {
				cached = loadFromPersistence(key);
				if (cached != null) {
					// A loaded entry is added without trimming.
					entries.put(key, cached);

					return cached;
				}
			}
		}

		return null;
	}
	
	@Override
	public void onResponse(NetRequest request, NetResponse response,
			Object mimeObj, boolean success, Object successObj,
			Object faiureObj) {
		if (request instanceof CacheableRequest) {
			CacheableRequest advancedRequest = (CacheableRequest) request;
			if (advancedRequest.isCacheEnabled()) {
				// Bit 1 of the flags limits caching to successful responses; with that bit clear,
				// failed responses are cached too.
				int flag = advancedRequest.getCacheFlags();
				boolean valid = false;
				// 标志位1：只缓存成功的响应
				if ((flag & 1) != 0) {
					valid = true;

				}
				
				if (!valid || (valid && success)) {
					String key = request.getFullUrl();
					// store refuses null data, so such a response is not cached.
					store(key, response.getData(), advancedRequest.getCacheAliveTime());
				}
			}
		}
		
	}

	@Override
	public NetResponse execute(NetRequest request) {
		if (request instanceof CacheableRequest) {
			CacheableRequest advancedRequest = (CacheableRequest) request;
			if (advancedRequest.isCacheEnabled()&& !advancedRequest.shouldIgnoreCache()) {
				String key = request.getFullUrl();
				CacheEntry entry = getEntry(key, true);
				
				// An expired entry is not returned, but it stays in the cache until store replaces
				// it or trimming drops or moves it.
				if(entry != null && entry.expiresAt > System.currentTimeMillis()){
					NetResponse response = new NetResponse();
					response.setData(entry.data);
					KTLog.d("KTNetCacheHandler", "Use cache for "+request.getDescription());
					return response;
				}
			}
		}
		// Null means no cached response applies to this request.
		return null;
	}
	
	/**
	 * 存储缓存条目的类，定义了缓存数据，超期时间，相关URL等属性
	 */
	static class CacheEntry {
		byte[] data;
		/**
		 * Epoch milliseconds, set by store as the current time plus the request's alive time.
		 */
		long expiresAt;
		String key;
		/**
		 * True once the entry has been handed to the file store by trimCache.
		 */
		boolean persisted;
	}
	
	/**
	 * Persistence contract used by trimCache and getEntry; getEntry treats a null load as a miss.
	 */
	interface PersistentKeyValueStore {
		/**
		 * 把相关的缓存键值对保存到持久化存储中
		 */
		boolean save(ArrayList<CacheEntry> entries);

		/**
		 * 从持久化存储中读取键值对
		 */
		CacheEntry load(String key);
	}

}
