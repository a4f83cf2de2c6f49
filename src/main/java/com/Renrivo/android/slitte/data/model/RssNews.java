package com.Renrivo.android.slitte.data.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ticker entry of the location: caption, message, time and an image with its position beside the
 * text. A placeholder entry only reserves a row.
 */
public class RssNews {

	/** Where the image stands; the server sends the ordinal. */
	public enum eImagePosition {
		NONE,
		LEFT,
		RIGHT,
		TOP,
		BOTTOM
	}

	private long id;
	private String caption;
	private String message;
	private long timestamp;
	private String imageUrl;
	private int imagePosition;
	private boolean placeholder;

	private transient boolean hasAnimated;

	public long getId() {
		return id;
	}

	public String getCaption() {
		return caption;
	}

	public String getMessage() {
		return message;
	}

	public String getFormatedTime() {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date(timestamp));
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getImagePosition() {
		return imagePosition;
	}

	public boolean isPlaceholder() {
		return placeholder;
	}

	public boolean isHasAnimated() {
		return hasAnimated;
	}

	public void setHasAnimated(boolean hasAnimated) {
		this.hasAnimated = hasAnimated;
	}
}
