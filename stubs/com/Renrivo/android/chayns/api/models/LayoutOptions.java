/*
 * Stand-in for the maker's chayns API models (com.Renrivo.android.chayns.api.models), which no
 * registry serves: how a tapp is laid out, as the server sends it.
 */
package com.Renrivo.android.chayns.api.models;

public class LayoutOptions {

	public enum ViewModes {
		NORMAL,
		EXCLUSIVE
	}

	private ViewModes viewMode;

	public ViewModes getViewMode() {
		return viewMode;
	}
}
