package com.Renrivo.android.slitte.events;

/**
 * Bus event: the device's network connectivity changed.
 */
public class OnNetworkChangeEvent {

	private final NetworkResponse m_response;

	public OnNetworkChangeEvent(boolean connected) {
		m_response = new NetworkResponse(connected);
	}

	public NetworkResponse getResponse() {
		return m_response;
	}

	/**
	 * The state of the network after the change.
	 */
	public static class NetworkResponse {

		private final boolean m_connected;

		NetworkResponse(boolean connected) {
			m_connected = connected;
		}

		public boolean isConnected() {
			return m_connected;
		}
	}
}
