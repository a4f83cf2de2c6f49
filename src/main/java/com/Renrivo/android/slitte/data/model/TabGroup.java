package com.Renrivo.android.slitte.data.model;

import java.util.ArrayList;

/**
 * A group of tapps as the drawer shows it, identified by its group tapp id.
 */
public class TabGroup {

	private int tappID;
	private String name;
	private ArrayList<Tab> children;

	public int getTappID() {
		return tappID;
	}

	public String getName() {
		return name;
	}

	public ArrayList<Tab> getChildren() {
		return children;
	}
}
