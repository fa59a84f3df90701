/*
 * Runs ApacheConnector against a local HTTP server that records the query, content type and body
 * of each request and answers with the method name. The tests cover GET, form POST, multipart POST
 * and a server that cannot be reached.
 */
package com.lanvotec.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApacheConnectorTest {
	private HttpServer server;
	private String url;
	private String seenQuery;
	private String seenType;
	private String seenBody;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and url is built from the port it chose.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// getRawQuery keeps the percent-encoding, so the asserts see the exact text sent; it
			// is null when the request has no query.
			seenQuery = exchange.getRequestURI().getRawQuery();
			seenType = exchange.getRequestHeaders().getFirst("Content-Type");
			seenBody = new String(readAll(exchange.getRequestBody()), "UTF-8");
			byte[] answer = ("answer " + exchange.getRequestMethod()).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		// Copies until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	@Test
	public void getSendsQueryAndReturnsBody() throws Exception {
		NetRequest request = new NetRequest(url);
		request.setParam("name", "三消");
		request.setParam("level", 3);

		NetResponse response = new ApacheConnector().execute(request);

		assertEquals("answer GET", new String(response.getData(), "UTF-8"));
		// Parameters go into the query in the order they were set, percent-encoded as UTF-8, with
		// the number rendered as text.
		assertEquals("name=%E4%B8%89%E6%B6%88&level=3", seenQuery);
	}

	@Test
	public void formPostSendsEncodedBody() throws Exception {
		NetRequest request = new NetRequest(url);
		request.setMethod(1);
		request.setParam("a", "1 2");
		request.setParam("b", "x&y");

		NetResponse response = new ApacheConnector().execute(request);

		assertEquals("answer POST", new String(response.getData(), "UTF-8"));
		// A form POST puts the parameters only in the body, not in the URL.
		assertNull(seenQuery);
		assertEquals("application/x-www-form-urlencoded", seenType);
		// A space becomes + and & becomes %26, so the value of b cannot split into a new pair.
		assertEquals("a=1+2&b=x%26y", seenBody);
	}

	@Test
	public void multipartPostSendsEachPart() throws Exception {
		File file = File.createTempFile("upload", ".txt");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("file content".getBytes("UTF-8"));
		}
		NetRequest request = new NetRequest(url);
		request.setMethod(1);
		request.setParam("text", "hello");
		request.setFile("bytes", new byte[] {'b', 'y', 't', 'e', 's'});
		request.setFile("disk", file.getPath());
		// A path with no file behind it is expected to leave no part at all, without failing the
		// request.
		request.setFile("missing", "/no/such/file");

		NetResponse response = new ApacheConnector().execute(request);

		assertEquals("answer POST", new String(response.getData(), "UTF-8"));
		assertTrue(seenType.startsWith("multipart/form-data; boundary="));
		// The boundary is everything after the first '=' in the content type.
		String boundary = seenType.substring(seenType.indexOf('=') + 1);
		assertTrue(seenBody.contains("name=\"text\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nhello\r\n"));
		// Files given as a byte array are expected to go out under the file name f.
		assertTrue(seenBody.contains("name=\"bytes\"; filename=\"f\"\r\nContent-Type: application/octet-stream\r\n\r\nbytes\r\n"));
		assertTrue(seenBody.contains("name=\"disk\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\nfile content\r\n"));
		assertTrue(!seenBody.contains("missing"));
		assertTrue(seenBody.endsWith("--" + boundary + "--\r\n"));
	}

	@Test
	public void failureGivesResponseWithoutData() throws Exception {
		int port;
		// The socket is opened and closed only to find a free port, so nothing should be listening
		// there afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}

		NetResponse response = new ApacheConnector().execute(new NetRequest("http://127.0.0.1:" + port + "/"));

		// The connector is expected to return a response without data, neither null nor an
		// exception.
		assertNull(response.getData());
	}
}
