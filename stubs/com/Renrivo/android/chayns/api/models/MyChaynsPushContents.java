/*
 * Stand-in for the maker's chayns API models (com.Renrivo.android.chayns.api.models), which no
 * registry serves: the push setting of one site.
 */
package com.Renrivo.android.chayns.api.models;

public class MyChaynsPushContents {

	private boolean enabled;
	private String siteId;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
}
