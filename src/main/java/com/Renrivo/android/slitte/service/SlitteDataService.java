package com.Renrivo.android.slitte.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.events.OnAppBackgroundUpdate;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.network.events.OnUpdateAvailableEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Downloads the data type it is started for from the server, stores it where the app reads it
 * (settings, tabs and push state in the preferences, the ticker in the app directory) and
 * announces it on the bus: OnAppBackgroundUpdate for the settings' background image (changed when
 * it was loaded), OnUpdateAvailableEvent for new settings (their version info and colours),
 * OnTabsChangedEvent when the tabs changed, then OnUpdateCompleteEvent.
 * Started with the GET_MYCHAYNS_PUSH extra it loads the user's push settings of the sites.
 */
public class SlitteDataService extends IntentService {

	private static final String EXTRA_DATA_TYPE = "EXTRA_DATA_TYPE";

	public SlitteDataService() {
		super("SlitteDataService");
	}

	public static class DataIntentFactory {
		public static Intent createDataRequestIntent(Globals.eDataTypes dataType) {
			return new Intent(SlitteApp.getAppContext(), SlitteDataService.class).putExtra(EXTRA_DATA_TYPE, dataType);
		}
	}

	/** Where the downloaded ticker entries are kept. */
	public static File getTickerFile() {
		return new File(FileManager.getAppPath(SlitteApp.getAppContext()), "ticker.json");
	}

	/** Drops an entry the server deleted from the stored ticker, so the next update does not show it again. */
	public static void removeTickerEntry(long tickerEntryId) {
		JsonObject ticker;
		try (Reader reader = new FileReader(getTickerFile())) {
			ticker = JsonParser.parseReader(reader).getAsJsonObject();
		} catch (IOException e) {
			return; // no ticker stored
		}
		JsonArray entries = ticker.getAsJsonArray("entries");
		for (int i = entries.size() - 1; i >= 0; i--) {
			JsonElement id = entries.get(i).getAsJsonObject().get("id");
			if (id != null && id.getAsLong() == tickerEntryId) {
				entries.remove(i);
			}
		}
		FileManager.saveResource(getTickerFile().getPath(), new ByteArrayInputStream(ticker.toString().getBytes(StandardCharsets.UTF_8)));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Globals.eDataTypes dataType = (Globals.eDataTypes) intent.getSerializableExtra(EXTRA_DATA_TYPE);
		if (intent.getIntExtra("GET_MYCHAYNS_PUSH", 0) == 1) {
			dataType = Globals.eDataTypes.MyChaynsPush;
		}
		if (dataType == null) {
			return;
		}
		SlitteDataConnector connector = new SlitteDataConnector();
		if (dataType == Globals.eDataTypes.All) {
			load(connector, Globals.eDataTypes.Settings);
			load(connector, Globals.eDataTypes.Tabs);
			load(connector, Globals.eDataTypes.Ticker);
			load(connector, Globals.eDataTypes.Albums);
		} else {
			load(connector, dataType);
		}
		EventBus.getInstance().post(new OnUpdateCompleteEvent());
	}

	private void load(SlitteDataConnector connector, Globals.eDataTypes dataType) {
		JSONObject data = connector.loadData(dataType);
		if (data == null) {
			return;
		}
		switch (dataType) {
			case Settings:
				Preferences.setPreference(this, "PREF_SETTINGS", data.toString());
				SettingsManager.getINSTANCE(); // loads the new settings, which hands their colours on
				JSONObject appMode = data.optJSONObject("appMode");
				if (appMode != null) {
					Preferences.setPreference(this, "PREF_SETTINGS_APP_MODE", appMode.toString());
				}
				if (!TextUtils.isEmpty(data.optString("backgroundImage"))) {
					EventBus.getInstance().post(new OnAppBackgroundUpdate(connector.loadBackgroundImage(data.optString("backgroundImage"))));
				}
				EventBus.getInstance().post(new OnUpdateAvailableEvent());
				break;
			case Tabs:
				if (!data.toString().equals(Preferences.getPreference(this, "PREF_SAVED_TAPPS", (String) null))) {
					Preferences.setPreference(this, "PREF_SAVED_TAPPS", data.toString());
					EventBus.getInstance().post(new OnTabsChangedEvent(false));
				}
				break;
			case Ticker:
				FileManager.saveResource(getTickerFile().getPath(), new ByteArrayInputStream(data.toString().getBytes(StandardCharsets.UTF_8)));
				break;
			case PushRegistration:
				Preferences.setPreference(this, "PREF_SETTINGS_PUSH_SAVED", data.optBoolean("success"));
				break;
			case MyChaynsPush:
				Preferences.setPreference(this, "PREF_SETTINGS_PUSH", String.valueOf(data.optJSONArray("sites")));
				break;
			case Albums:
				DBAlbumsManager.getInstance().saveAlbums(data.optJSONArray("albums"));
				break;
		}
	}
}
