/*
 * A setting of the run, not part of the app: the JVM's default proxy selector, which sends the
 * requests of OkHttp clients the app's code builds itself to the local server replacement when
 * they go to an app host under the reserved ".example" domain (as a proxy, so the server gets the
 * absolute URL). Other hosts are reached directly.
 */
package server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

class ProxyRouting extends ProxySelector {

	/** Sets this selector as the JVM's default, once. */
	static void install() {
		if (!(ProxySelector.getDefault() instanceof ProxyRouting)) {
			ProxySelector.setDefault(new ProxyRouting());
		}
	}

	@Override
	public List<Proxy> select(URI uri) {
		String server = System.getProperty(HostRouting.PROPERTY);
		if (server == null || uri.getHost() == null || !uri.getHost().endsWith(".example")) {
			return Collections.singletonList(Proxy.NO_PROXY);
		}
		URI local = URI.create(server);
		return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(local.getHost(), local.getPort())));
	}

	@Override
	public void connectFailed(URI uri, SocketAddress address, IOException e) {
	}
}
