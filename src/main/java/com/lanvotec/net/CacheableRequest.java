/*
 * Extends a request with settings read on the cache side: a lifetime, flag bits, and a choice to
 * skip any copy already cached.
 */
package com.lanvotec.net;

/**
 * 可以被缓存的请求；标志位1：只缓存成功的响应
 */
public class CacheableRequest extends NetRequest {
	private long cacheAliveTime;
	private int cacheFlags;
	private boolean ignoreCache;

	public CacheableRequest(String url, long cacheAliveTime, int cacheFlags) {
		super(url);
		this.cacheAliveTime = cacheAliveTime;
		this.cacheFlags = cacheFlags;
	}

	/**
	 * 存活时间大于0时才缓存
	 */
	public boolean isCacheEnabled() {
		// A lifetime of zero or below turns caching off for this request.
		return cacheAliveTime > 0;
	}

	public int getCacheFlags() {
		return cacheFlags;
	}

	public long getCacheAliveTime() {
		return cacheAliveTime;
	}

	public boolean shouldIgnoreCache() {
		return ignoreCache;
	}

	/**
	 * 忽略现有的缓存，直接请求网络；响应仍会被缓存
	 */
	public void setIgnoreCache(boolean ignoreCache) {
		this.ignoreCache = ignoreCache;
	}
}
