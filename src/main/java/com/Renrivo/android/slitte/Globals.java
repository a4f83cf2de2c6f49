package com.Renrivo.android.slitte;

/**
 * App-wide constants: the data types the data service loads, the request codes of the broadcast
 * input intent and the user modes.
 */
public class Globals {

	public static final boolean PREF_DEFAULT_SAVE_LAST_SITE_POSITION = false;

	public enum eDataTypes {
		All,
		Settings,
		Tabs,
		Ticker,
		PushRegistration,
		SubTapps,
		MyChaynsPush,
		Albums
	}

	/** Sent as the ordinal in the "requestcode" extra of the broadcast input intent. */
	public enum eRequestCodes {
		Unknown,
		PushMessage,
		PushRegistration
	}

	public enum eUserModes {
		User,
		Admin
	}
}
