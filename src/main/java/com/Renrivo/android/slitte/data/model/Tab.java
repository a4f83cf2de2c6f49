package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.chayns.api.models.View;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * A tapp of the location as the server sends it: id, names, URL, icon, layout, badge, sub-tapp and
 * the UAC groups that may see it. Fragments carry it under "TAB_ARGS_PARCEL". The flags set while
 * it is shown are not part of its data.
 */
public class Tab implements Parcelable {

	private int tappID;
	private String name;
	private String text;
	private String url;
	/** Which fragment shows the tapp: "url", "rss" or "photos". */
	private String type;
	private String icon;
	private String iconUrl;
	private String iconBase64;
	private boolean hideTitleImage;
	private LayoutOptions layoutOptions = new LayoutOptions();
	private Suffix suffix;
	private SubTapp subTapp;
	private ArrayList<Integer> uacGroupIds;

	private transient boolean injectHeader;
	private transient boolean loadOnFirstShow;
	private transient boolean urlLoaded;

	public int getTappID() {
		return tappID;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}

	public String getType() {
		return type;
	}

	public String getIcon() {
		return icon;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getIconBase64() {
		return iconBase64;
	}

	public boolean isHideTitleImage() {
		return hideTitleImage;
	}

	public LayoutOptions getLayoutOptions() {
		return layoutOptions;
	}

	public Suffix getSuffix() {
		return suffix;
	}

	public SubTapp getSubTapp() {
		return subTapp;
	}

	public ArrayList<Integer> getUacGroupIds() {
		return uacGroupIds;
	}

	public boolean isInjectHeader() {
		return injectHeader;
	}

	public void setInjectHeader(boolean injectHeader) {
		this.injectHeader = injectHeader;
	}

	public boolean isLoadOnFirstShow() {
		return loadOnFirstShow;
	}

	public void setLoadOnFirstShow(boolean loadOnFirstShow) {
		this.loadOnFirstShow = loadOnFirstShow;
	}

	public boolean isUrlLoaded() {
		return urlLoaded;
	}

	public void setUrlLoaded(boolean urlLoaded) {
		this.urlLoaded = urlLoaded;
	}

	/** True when the other tab is missing or its data differs from this one's. */
	public boolean hasChanged(Tab other) {
		return other == null || !new Gson().toJson(this).equals(new Gson().toJson(other));
	}

	/** The badge of a tapp: its text and its kind (1 = a number shown on the bottom item). */
	public static class Suffix {
		private int type;
		private View text;

		public int getType() {
			return type;
		}

		public View getText() {
			return text;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(new Gson().toJson(this));
		dest.writeBooleanArray(new boolean[]{injectHeader, loadOnFirstShow, urlLoaded});
	}

	static <T extends Tab> T fromParcel(Parcel in, Class<T> type) {
		T tab = new Gson().fromJson(in.readString(), type);
		boolean[] flags = in.createBooleanArray();
		tab.setInjectHeader(flags[0]);
		tab.setLoadOnFirstShow(flags[1]);
		tab.setUrlLoaded(flags[2]);
		return tab;
	}

	public static final Creator<Tab> CREATOR = new Creator<Tab>() {
		@Override
		public Tab createFromParcel(Parcel in) {
			return fromParcel(in, Tab.class);
		}

		@Override
		public Tab[] newArray(int size) {
			return new Tab[size];
		}
	};
}
