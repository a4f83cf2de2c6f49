package com.Renrivo.android.slitte.data.model;

import org.json.JSONObject;

/**
 * The account service's airdentify status of the user: the range in which the user is recognised
 * (0 = off); -1 when the answer holds none.
 */
public class AirdentifyStatusResponse {

	private final int range;

	public AirdentifyStatusResponse(JSONObject json) {
		range = json.optInt("range", -1);
	}

	public int getRange() {
		return range;
	}
}
