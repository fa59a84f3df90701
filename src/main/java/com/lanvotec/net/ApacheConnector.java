/*
 * Runs one NetRequest over Apache HttpClient and returns the whole response body as a NetResponse.
 * execute builds a GET with getFullUrl or a POST with the bare url. For a POST it attaches a body
 * from createRequestEntity, then copies the request's headers and reads the entity into memory.
 * Each call makes its own client with createHttpClient and shuts its connection manager down
 * afterwards. Failures are logged and give an empty NetResponse instead of an exception.
 */
package com.lanvotec.net;

import com.lanvotec.net.multipart.ByteArrayBody;
import com.lanvotec.net.multipart.FilePart;
import com.lanvotec.net.multipart.FormPart;
import com.lanvotec.net.multipart.MultipartEntity;
import com.lanvotec.net.multipart.StringPart;
import com.lanvotec.util.KTLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 使用Apache库实现请求的执行
 */
public class ApacheConnector implements NetConnector {
	/**
	 * The client speaks HTTP/1.1 with a UTF-8 content charset, maps http to port 80 and https to
	 * 443, and uses a single-connection manager, which fits one request per client. If setup
	 * throws, a default client is returned instead.
	 */
	private HttpClient createHttpClient(NetRequest netRequest) {
		HttpClient httpClient;

		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new SingleClientConnManager(params,
					registry);

			httpClient = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			KTLog.d("KTNetConnectorApache", "", e);

			httpClient = new DefaultHttpClient();
		}
		return httpClient;
	}
	/**
	 * Returns null when the request has neither params nor files. Multipart requests get one part
	 * per param and per file; other requests send getBody as a plain string entity.
	 */
	private HttpEntity createRequestEntity(NetRequest netRequest)
			throws UnsupportedEncodingException {
		HttpEntity entity = null;

		Set<String> paramNames = netRequest.getParamNames();
		Set<String> files = netRequest.getFileNames();
		if ((paramNames != null && !paramNames.isEmpty())
				|| (files != null && !files.isEmpty())) {
			if (netRequest.isMultipart()) {// 使用multipart方式提交请求
				// Sizes the array to params plus files, so 3 params and 2 files give 5 slots.
				int size = 0;
				if (paramNames != null) {
					size += (paramNames == null || paramNames.isEmpty()) ? 0
							: paramNames.size();
				}
				if (files != null) {
					size += (files == null || files.isEmpty()) ? 0 : files
							.size();
				}
				FormPart[] parts = new FormPart[size];

				int pos = 0;
				if (paramNames != null) {
					for (String key : paramNames) {
						Object value = netRequest.getParam(key);
						parts[pos] = new StringPart(key, value.toString());
						pos++;
					}
				}
				if (files != null) {
					for (String key : files) {
						Object fileObj = netRequest.getFile(key);
						// A byte array is sent as a body named f; any other value is cast to a
						// String path.
						if (fileObj instanceof byte[]) {
							parts[pos++] = new FilePart(key, new ByteArrayBody(
									"f", (byte[]) fileObj));
						} else {
							try {
								parts[pos] = new FilePart(key, new File(
										(String) fileObj));
								pos++;
							} catch (FileNotFoundException e) {
								// A file that can't be opened is logged and skipped, and pos is
								// not advanced for it.
								KTLog.d("KTNetConnectorApache", "", e);
							}
						}
					}
				}
				entity = new MultipartEntity(parts);
			} else {
				entity = new StringEntity(netRequest.getBody());
			}
		}
		return entity;
	}
	@Override
	public NetResponse execute(NetRequest netRequest) {
		NetResponse response;
		HttpClient client = null;
		try {
			// Method 1 means POST; any other value is sent as GET.
			boolean isPost = netRequest.getMethod() == 1;

			String url;
			HttpUriRequest request;

			if (isPost) {
				url = netRequest.url;
			} else {
				// GET uses getFullUrl, while POST goes to the bare url and carries its data in the
				// body.
				url = netRequest.getFullUrl();
			}

			if (isPost) {
				request = new HttpPost(url);
			} else {
				request = new HttpGet(url);
			}

			client = createHttpClient(netRequest);
			

			if (KTLog.isLogOn()) {
				String method = isPost ? "[post]" : "[get]";
				KTLog.v("KTNetConnectorApache",  method + url);
				if(isPost){
					KTLog.v("KTNetConnectorApache", method +netRequest.getBody());
				}
			}

			if (isPost) {
				HttpPost post = (HttpPost) request;
				HttpEntity httpEntity = createRequestEntity(netRequest);
				if (httpEntity != null) {
					post.setEntity(httpEntity);
				}

				// The Content-Type is written into netRequest's headers so the loop below copies
				// it onto the request. A multipart request takes the type from the entity.
				if (netRequest.isMultipart()) {
					netRequest.setHeader("Content-Type", httpEntity.getContentType().getValue());
				} else {
					netRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
				}
			}

			Set<String> headerNames = netRequest.getHeaderNames();
			if (headerNames != null) {
				for (String key : headerNames) {
					String value = netRequest.getHeader(key);
					request.setHeader(key, value);
				}
			}

			// The connect timeout and the socket read timeout are both 30 seconds.
			client.getParams().setParameter("http.connection.timeout",
					30000);
			client.getParams().setParameter("http.socket.timeout",
					30000);

			HttpResponse httpResponse = client.execute(request);

			int statusCode = httpResponse.getStatusLine().getStatusCode();
			InputStream is = httpResponse.getEntity().getContent();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			// The buffer size is available() capped at 2048, or 2048 when it reports 0. For
			// example, 500 gives a 500-byte buffer and 5000 gives 2048.
			int bufSize = is.available();
			if(bufSize == 0 || bufSize > 2048)
				bufSize = 2048;
			byte[] buf = new byte[bufSize];
			// Reads until end of stream, so the whole body is held in memory.
			while (true) {
				int size = is.read(buf);
				if (size == -1) {
					break;
				}
				bos.write(buf, 0, size);
			}
			is.close();

			byte[] data = bos.toByteArray();
			bos.close();

			response = new NetResponse();
			response.setData(data);
		} catch (Exception e) {
			KTLog.d("KTNetConnectorApache", "", e);

			// On any failure the caller still gets a non-null NetResponse with no data set.
			response = new NetResponse();
		} finally {
			// Each request has its own connection manager; shutting it down closes the socket and
			// the response stream, also when reading throws.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

		return response;
	}
}
