package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo album of the location, handed to the album screen by its id and name.
 */
public class Album implements Parcelable {

	private long id;
	private String name;

	public Album(long id, String name) {
		this.id = id;
		this.name = name;
	}

	protected Album(Parcel in) {
		id = in.readLong();
		name = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Album> CREATOR = new Creator<Album>() {
		@Override
		public Album createFromParcel(Parcel in) {
			return new Album(in);
		}

		@Override
		public Album[] newArray(int size) {
			return new Album[size];
		}
	};
}
