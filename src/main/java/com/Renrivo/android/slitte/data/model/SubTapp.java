package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;

/**
 * A tapp that is not in the tab groups but can be selected by its id, or opened in place of the
 * tab that names it.
 */
public class SubTapp extends Tab {

	public static final Creator<SubTapp> CREATOR = new Creator<SubTapp>() {
		@Override
		public SubTapp createFromParcel(Parcel in) {
			return fromParcel(in, SubTapp.class);
		}

		@Override
		public SubTapp[] newArray(int size) {
			return new SubTapp[size];
		}
	};
}
