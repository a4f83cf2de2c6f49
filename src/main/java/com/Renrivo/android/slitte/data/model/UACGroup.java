package com.Renrivo.android.slitte.data.model;

/**
 * A user access group the user belongs to; it is active while the user has switched it on (admin
 * mode for group 1).
 */
public class UACGroup {

	private int groupID;
	private boolean active;

	public int getGroupID() {
		return groupID;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
