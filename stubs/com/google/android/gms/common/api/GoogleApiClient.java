/*
 * Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api): it
 * connects when Play services are on the device and otherwise reports the failure's code.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GoogleApiClient {

	public interface OnConnectionFailedListener {
		void onConnectionFailed(int errorCode);
	}

	private final Context m_context;
	private final OnConnectionFailedListener m_failedListener;
	private boolean m_connected = false;

	public GoogleApiClient(Context context, OnConnectionFailedListener failedListener) {
		m_context = context;
		m_failedListener = failedListener;
	}

	public void connect() {
		int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(m_context);
		m_connected = result == ConnectionResult.SUCCESS;
		if (!m_connected && m_failedListener != null) {
			m_failedListener.onConnectionFailed(result);
		}
	}

	public void disconnect() {
		m_connected = false;
	}

	public boolean isConnected() {
		return m_connected;
	}
}
