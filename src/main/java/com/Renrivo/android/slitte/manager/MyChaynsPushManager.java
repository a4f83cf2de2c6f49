package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the push settings of the sites the user follows, one entry per site, stored in the
 * preferences so they outlive the process.
 */
public class MyChaynsPushManager {

	static final String PREF_MYCHAYNS_PUSH = "PREF_SETTINGS_PUSH";

	private static MyChaynsPushManager Instance;

	public static synchronized MyChaynsPushManager getINSTANCE() {
		if (Instance == null) {
			Instance = new MyChaynsPushManager();
		}
		return Instance;
	}

	private List<MyChaynsPushData> load() {
		String json = Preferences.getPreference(SlitteApp.getAppContext(), PREF_MYCHAYNS_PUSH, (String) null);
		List<MyChaynsPushData> list = json != null ? new Gson().fromJson(json, new TypeToken<List<MyChaynsPushData>>() {}.getType()) : null;
		return list != null ? list : new ArrayList<>();
	}

	public MyChaynsPushData getMyChaynsPushData(String siteId) {
		if (siteId == null) {
			return null;
		}
		for (MyChaynsPushData data : load()) {
			if (siteId.equals(data.getSiteId())) {
				return data;
			}
		}
		return null;
	}

	public boolean isMyChaynsPushExist(String siteId) {
		return getMyChaynsPushData(siteId) != null;
	}

	/**
	 * Stores the site's entry in place of an older one, then runs done.
	 */
	public synchronized void addMyChaynsPushContents(MyChaynsPushData data, Runnable done) {
		List<MyChaynsPushData> list = load();
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getSiteId() != null && list.get(i).getSiteId().equals(data.getSiteId())) {
				list.remove(i);
			}
		}
		list.add(data);
		Preferences.setPreference(SlitteApp.getAppContext(), PREF_MYCHAYNS_PUSH, new Gson().toJson(list));
		if (done != null) {
			done.run();
		}
	}
}
