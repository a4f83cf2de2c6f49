package com.Renrivo.android.slitte.network.data;

import com.Renrivo.android.slitte.data.model.DeviceData;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The common payload of every request to the server: app, location, site, language, device and,
 * where the request is made for the user, the user's credentials.
 */
public class RequestData {

	private String appName;
	private int locationID;
	private String fbUserId;
	private String fbAccessToken;
	private String webToken;
	private String appVersion;
	private DeviceData deviceData;
	private Integer languageId;
	private String siteId;

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setLocationID(int locationID) {
		this.locationID = locationID;
	}

	public void setFBUserId(String fbUserId) {
		this.fbUserId = fbUserId;
	}

	public void setFBAccessToken(String fbAccessToken) {
		this.fbAccessToken = fbAccessToken;
	}

	public void setWebToken(String webToken) {
		this.webToken = webToken;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setDeviceData(DeviceData deviceData) {
		this.deviceData = deviceData;
	}

	public void setLanguageId(Integer languageId) {
		this.languageId = languageId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	/** The payload as JSON; values that are not set are left out. */
	public JSONObject toJSON() {
		try {
			return new JSONObject(new Gson().toJson(this));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
