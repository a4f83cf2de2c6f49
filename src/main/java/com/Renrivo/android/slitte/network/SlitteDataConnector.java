package com.Renrivo.android.slitte.network;

import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.network.data.ResponseStatus;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calls to the app's server: the downloads of each data type, the ticker entry deletion, the
 * user's check-in, the person a card is registered to and the person of the user's web token.
 * Every call blocks, so none runs on the main thread.
 */
public class SlitteDataConnector extends NetworkConnectorInterface {

	/** Otto finds only the methods a class declares itself, so the stop is subscribed here again. */
	@Subscribe
	@Override
	public void onStopTransfer(OnStopDataTransferEvent event) {
		super.onStopTransfer(event);
	}

	/** Downloads one data type ("Get" + its name; PushRegistration registers the device). */
	public JSONObject loadData(Globals.eDataTypes dataType) {
		String function = dataType == Globals.eDataTypes.PushRegistration ? "RegisterPush" : "Get" + dataType.name();
		return sendRequest(eWebServiceType.BARFORCE, function, getRequestData(true, dataType), true);
	}

	/** Saves the location's background image where the main screen looks for it. */
	public boolean loadBackgroundImage(String url) {
		return loadImageFromServer(url, FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "app_background.png"));
	}

	/** True when the server deleted the entry; the stored ticker then no longer holds it either. */
	public boolean deleteTickerEntry(long tickerEntryId) {
		try {
			JSONObject data = getRequestData(true, Globals.eDataTypes.Ticker).put("tickerEntryId", tickerEntryId);
			JSONObject answer = sendRequest(eWebServiceType.BARFORCE, "DeleteTickerEntry", data, true);
			boolean deleted = answer != null && answer.optBoolean("success");
			if (deleted) {
				SlitteDataService.removeTickerEntry(tickerEntryId);
			}
			return deleted;
		} catch (JSONException e) {
			return false;
		}
	}

	/** Checks the user in at the location; null when the server could not be asked. */
	public ResponseStatus checkInUser() {
		JSONObject answer = sendRequest(eWebServiceType.BARFORCE, "CheckIn", getRequestData(true, Globals.eDataTypes.All), true);
		return answer != null ? new Gson().fromJson(answer.toString(), ResponseStatus.class) : null;
	}

	/** The person the card with the RFID is registered to; null for an unknown card or no answer. */
	public String loadPersonIdForRFID(String rfid) {
		try {
			JSONObject answer = sendRequest(eWebServiceType.BARFORCE, "GetAccountForRFID", getRequestData(true, Globals.eDataTypes.All).put("rfid", rfid), true);
			return answer != null ? answer.optString("personId", null) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	/** The person of the stored web token; null for a token the server does not know or no answer. */
	public String loadPersonIdForWebToken() {
		JSONObject answer = sendRequest(eWebServiceType.BARFORCE, "GetAccountForWebToken", getRequestData(true, Globals.eDataTypes.All), true);
		return answer != null ? answer.optString("personId", null) : null;
	}
}
