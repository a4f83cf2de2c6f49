/*
 * Stand-in for the maker's chayns API models: the location's design settings, as the server sends
 * them.
 */
package com.Renrivo.android.chayns.api.models;

public class LocationSettings {

	private Design design;

	public Design getDesign() {
		return design;
	}

	/** Background colour (e.g. "#FFFFFF") and the opacity of the tapp canvas over it. */
	public static class Design {
		private String backgroundColor;
		private float canvasOpacity = 1.0f;

		public String getBackgroundColor() {
			return backgroundColor;
		}

		public float getCanvasOpacity() {
			return canvasOpacity;
		}
	}
}
