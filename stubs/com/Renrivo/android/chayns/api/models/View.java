/*
 * Stand-in for the maker's chayns API models (com.Renrivo.android.chayns.api.models): a text value
 * the server sends for a view, e.g. a tapp's badge.
 */
package com.Renrivo.android.chayns.api.models;

public class View {

	private String value;

	public String getValue() {
		return value;
	}
}
