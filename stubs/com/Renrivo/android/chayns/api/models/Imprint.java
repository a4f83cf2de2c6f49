/*
 * Stand-in for the maker's chayns API models: the tapps (and their parameters) that show the
 * location's imprint and privacy statement, as the server sends them.
 */
package com.Renrivo.android.chayns.api.models;

public class Imprint {

	private int imprintTappId;
	private String imprintParam;
	private int privacyTappId;
	private String privacyParam;

	public int getImprintTappId() {
		return imprintTappId;
	}

	public String getImprintParam() {
		return imprintParam;
	}

	public int getPrivacyTappId() {
		return privacyTappId;
	}

	public String getPrivacyParam() {
		return privacyParam;
	}
}
