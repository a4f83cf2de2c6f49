/*
 * A setting of the run, not part of the app: routes the app's service hosts (every host under the
 * reserved ".example" domain) to the local server replacement whose base URL the system property
 * "slitte.server" holds. Every http(s) connection is handed on to OkHttp, as on Android, so the
 * code's PATCH requests work; other hosts are reached as they are. OkHttp clients the code builds
 * itself are routed by the default proxy selector (ProxyRouting).
 */
package server;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import okhttp3.HttpUrl;

public class HostRouting implements URLStreamHandlerFactory {

	public static final String PROPERTY = "slitte.server";

	/** Installs the routing for this JVM; a second call (e.g. from another Robolectric sandbox) keeps the first. */
	public static void install() {
		ProxyRouting.install();
		try {
			URL.setURLStreamHandlerFactory(new HostRouting());
		} catch (Error alreadySet) {
			// the factory can be set only once per JVM, and the one set reads the property itself
		}
	}

	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {
		if (!protocol.equals("http") && !protocol.equals("https")) {
			return null;
		}
		return new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) throws IOException {
				return new OkHttpURLConnection(url, route(url));
			}

			@Override
			protected int getDefaultPort() {
				return protocol.equals("https") ? 443 : 80;
			}
		};
	}

	private static HttpUrl route(URL url) {
		String server = System.getProperty(PROPERTY);
		if (server != null && url.getHost().endsWith(".example")) {
			return HttpUrl.get(server + url.getFile());
		}
		return HttpUrl.get(url.toString());
	}
}
