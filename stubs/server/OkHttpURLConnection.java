/*
 * Part of the run setting, not the app's code: an HttpURLConnection that hands the request on to
 * OkHttp the way Android's own implementation does. Any method (PATCH too) is accepted, a body may
 * be written without setDoOutput, and the request goes out once a response is asked for.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

class OkHttpURLConnection extends HttpURLConnection {

	private static final OkHttpClient CLIENT = new OkHttpClient();

	private final HttpUrl m_target;
	private ByteArrayOutputStream m_body;
	private Response m_response;

	OkHttpURLConnection(URL url, HttpUrl target) {
		super(url);
		m_target = target;
	}

	@Override
	public void setRequestMethod(String method) {
		this.method = method;
	}

	@Override
	public OutputStream getOutputStream() {
		if (m_body == null) {
			m_body = new ByteArrayOutputStream();
		}
		return m_body;
	}

	@Override
	public void connect() {
		// as on Android, a buffered body and the request go out only once a response is asked for
	}

	private synchronized Response response() throws IOException {
		if (m_response == null) {
			// as on Android, a GET with output becomes a POST
			String requestMethod = doOutput && method.equals("GET") ? "POST" : method;
			RequestBody body = HttpMethod.permitsRequestBody(requestMethod)
					? RequestBody.create(m_body != null ? m_body.toByteArray() : new byte[0]) : null;
			Request.Builder request = new Request.Builder().url(m_target).method(requestMethod, body);
			for (Map.Entry<String, List<String>> header : getRequestProperties().entrySet()) {
				for (String value : header.getValue()) {
					request.addHeader(header.getKey(), value);
				}
			}
			connected = true;
			OkHttpClient client = CLIENT.newBuilder()
					.connectTimeout(getConnectTimeout(), TimeUnit.MILLISECONDS)
					.readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
					.followRedirects(getInstanceFollowRedirects())
					.build();
			m_response = client.newCall(request.build()).execute();
		}
		return m_response;
	}

	@Override
	public int getResponseCode() throws IOException {
		return response().code();
	}

	@Override
	public String getResponseMessage() throws IOException {
		return response().message();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		if (response().code() >= HTTP_BAD_REQUEST) {
			throw new FileNotFoundException(url.toString());
		}
		return response().body().byteStream();
	}

	@Override
	public String getHeaderField(String name) {
		try {
			return response().header(name);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public void disconnect() {
		if (m_response != null) {
			m_response.close();
		}
	}

	@Override
	public boolean usingProxy() {
		return false;
	}
}
