package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;

/**
 * The push settings of one site the user follows: whether push is on, and the site's colour,
 * colour mode and icon.
 */
public class MyChaynsPushData {

	private String siteId;
	private boolean enabled;
	private String color;
	private int colorMode;
	private String iconUrl;

	public MyChaynsPushData(MyChaynsPushContents contents) {
		siteId = contents.getSiteId();
		enabled = contents.isEnabled();
	}

	public String getSiteId() {
		return siteId;
	}

	public String getColor() {
		return color;
	}

	public int getColorMode() {
		return colorMode;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
