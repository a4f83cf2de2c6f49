package com.Renrivo.android.slitte.network.data;

/**
 * The server's status answer to a call such as the check-in; code 8 comes with a message for the
 * user.
 */
public class ResponseStatus {

	private int statusCode;
	private String statusMessage;

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}
}
