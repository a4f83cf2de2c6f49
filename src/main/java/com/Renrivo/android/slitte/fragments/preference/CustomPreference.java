package com.Renrivo.android.slitte.fragments.preference;

import android.content.Context;
import android.preference.Preference;

/**
 * A plain settings entry that opens something when tapped, drawn like the other custom entries.
 */
public class CustomPreference extends Preference {

	public CustomPreference(Context context) {
		super(context);
	}
}
