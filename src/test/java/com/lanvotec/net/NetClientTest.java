/*
 * Exercises the cache-then-network chain of NetClient against a local server that answers hit 1,
 * hit 2 and so on, so the hits counter shows which requests reached the network. Files are counted
 * in a KTNetCache directory under the system temp directory, which may hold files from earlier
 * runs, so the tests compare counts with a starting count.
 */
package com.lanvotec.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetClientTest {
	private final File store = new File(System.getProperty("java.io.tmpdir"), "KTNetCache");
	private final NetClient client = new NetClient();
	private HttpServer server;
	private int port;
	private int hits;

	@Before
	public void start() throws Exception {
		Field entries = NetCacheHandler.class.getDeclaredField("entries");
		entries.setAccessible(true);
		((Map<?, ?>) entries.get(null)).clear();
		startServer(0);
	}

	private void startServer(int onPort) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", onPort), 0);
		server.createContext("/", exchange -> {
			// ++hits runs before the number is read, so the first response is hit 1.
			byte[] answer = ("hit " + ++hits).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		port = server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private CacheableRequest request(String path, long aliveTime, int flags) {
		return new CacheableRequest("http://127.0.0.1:" + port + path, aliveTime, flags);
	}

	private int storedFiles() {
		String[] names = store.list();
		// list() returns null when the directory does not exist yet.
		return names == null ? 0 : names.length;
	}

	@Test
	public void servesFromCacheUntilAliveTimePasses() throws Exception {
		byte[] first = client.execute(request("/a", 1000, 0)).getData();
		byte[] second = client.execute(request("/a", 1000, 0)).getData();
		assertEquals(1, hits);
		assertArrayEquals(first, second);

		// 1100 ms outlasts the 1000 ms lifetime, so the next request is expected to go to the
		// server.
		Thread.sleep(1100);
		client.execute(request("/a", 1000, 0));
		assertEquals(2, hits);
	}

	@Test
	public void movesOldestToStoreAndServesThemBack() {
		int files = storedFiles();
		for (int i = 0; i < 10; i++) {
			client.execute(request("/r" + i, 60000, 0));
		}
		// Ten entries are expected to stay in memory with no new files, and the eleventh is
		// expected to move five entries to disk.
		assertEquals(files, storedFiles());
		client.execute(request("/r10", 60000, 0));
		assertEquals(files + 5, storedFiles());
		for (int i = 11; i < 15; i++) {
			client.execute(request("/r" + i, 60000, 0));
		}

		NetResponse again = client.execute(request("/r0", 60000, 0));
		// hit 1 with the count still at 15 shows that /r0 came back from the disk store and not
		// from the server.
		assertEquals("hit 1", new String(again.getData()));
		assertEquals(15, hits);

		client.execute(request("/r15", 60000, 0));
		assertEquals(files + 10, storedFiles());
	}

	@Test
	public void goesToServerWhenFailedOrIgnored() throws Exception {
		server.stop(0);
		// With flag 1 only successful responses are cached, so this failure must not stop the next
		// request from reaching the server.
		assertNull(client.execute(request("/down", 60000, 1)).getData());
		// Restarted on the same port so that the same request URL is served again.
		startServer(port);
		assertEquals("hit 1", new String(client.execute(request("/down", 60000, 1)).getData()));

		CacheableRequest ignoring = request("/down", 60000, 1);
		ignoring.setIgnoreCache(true);
		// ignoreCache skips the copy cached by the previous call, so this request goes to the
		// server.
		assertEquals("hit 2", new String(client.execute(ignoring).getData()));
	}
}
