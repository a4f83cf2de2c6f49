/*
 * Stand-in for the maker's helper library (com.Renrivo.android.helpers): asks the server which app
 * versions it still serves and tells the caller whether this one may run (OK), should be updated
 * (WARNING) or must stop (STOP). Without an answer the app runs on.
 */
package com.Renrivo.android.helpers;

import android.content.Context;

import com.Renrivo.android.interfaces.IClientVersionChecker;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ClientVersionChecker {

	static final String VERSION_CHECK_URL = "https://shadow.example/webshadow/Misc/ClientVersion";

	public enum eVersionCheckStati {
		OK,
		WARNING,
		STOP
	}

	private final IClientVersionChecker m_receiver;

	public ClientVersionChecker(IClientVersionChecker receiver) {
		m_receiver = receiver;
	}

	/**
	 * Blocks while the server answers, so it runs off the main thread.
	 */
	public void checkVersion(Context context) {
		int versionCode = StaticMethods.getVersionCode(context);
		JSONObject versionInfo = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(VERSION_CHECK_URL + "?package=" + context.getPackageName()
					+ "&version=" + versionCode).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() == 200) {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; ) {
					body.write(buffer, 0, n);
				}
				versionInfo = new JSONObject(body.toString("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		m_receiver.callbackClientVersionCheckResult(evaluate(versionInfo, versionCode),
				versionInfo != null ? versionInfo.optString("message", null) : null);
	}

	/**
	 * Below the minimum version the app must stop, below the warning version it should be updated.
	 */
	static eVersionCheckStati evaluate(JSONObject versionInfo, int versionCode) {
		if (versionInfo == null) {
			return eVersionCheckStati.OK;
		}
		if (versionCode < versionInfo.optInt("minVersion", 0)) {
			return eVersionCheckStati.STOP;
		}
		if (versionCode < versionInfo.optInt("warningVersion", 0)) {
			return eVersionCheckStati.WARNING;
		}
		return eVersionCheckStati.OK;
	}
}
