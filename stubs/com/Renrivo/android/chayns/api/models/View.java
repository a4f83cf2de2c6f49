/*
 * Stand-in for the maker's chayns API models: a text shown on a view, such as a tapp's badge.
 */
package com.Renrivo.android.chayns.api.models;

public class View {

	private String value;

	public String getValue() {
		return value;
	}
}
