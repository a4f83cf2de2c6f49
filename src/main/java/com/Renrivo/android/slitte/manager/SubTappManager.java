package com.Renrivo.android.slitte.manager;

import android.text.TextUtils;

import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.events.OnSubTappChanged;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The location's sub-tapps, fetched from the server and stored under PREF_SUB_TAPPS.
 */
public class SubTappManager {

	public static final String PREF_SUB_TAPPS = "PREF_SUB_TAPPS";

	private static SubTappManager INSTANCE;

	public static synchronized SubTappManager getINSTANCE() {
		if (INSTANCE == null) {
			INSTANCE = new SubTappManager();
		}
		return INSTANCE;
	}

	public void checkSubTapps() {
		checkSubTapps(false);
	}

	/**
	 * Fetches the sub-tapps (network: not on the main thread) and stores them when they changed;
	 * with bNotify a change is announced with OnSubTappChanged.
	 */
	public void checkSubTapps(boolean bNotify) {
		JSONObject answer = new SlitteDataConnector().loadData(Globals.eDataTypes.SubTapps);
		if (answer == null) {
			return;
		}
		String subTapps = answer.optJSONArray("subTapps") != null ? answer.optJSONArray("subTapps").toString() : "[]";
		if (!TextUtils.equals(subTapps, Preferences.getPreference(SlitteApp.getAppContext(), PREF_SUB_TAPPS, (String) null))) {
			Preferences.setPreference(SlitteApp.getAppContext(), PREF_SUB_TAPPS, subTapps);
			if (bNotify) {
				EventBus.getInstance().post(new OnSubTappChanged());
			}
		}
	}

	/** The stored sub-tapp with this id, or null. */
	public SubTapp getSubTapp(int tappId) {
		String subTapps = Preferences.getPreference(SlitteApp.getAppContext(), PREF_SUB_TAPPS, (String) null);
		if (subTapps != null) {
			for (SubTapp subTapp : new Gson().fromJson(subTapps, SubTapp[].class)) {
				if (subTapp.getTappID() == tappId) {
					return subTapp;
				}
			}
		}
		return null;
	}
}
