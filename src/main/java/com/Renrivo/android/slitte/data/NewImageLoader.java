package com.Renrivo.android.slitte.data;

import android.widget.ImageView;

import com.Renrivo.android.slitte.data.model.RssNews;
import com.bumptech.glide.Glide;

/**
 * Loads the images of ticker entries into their views.
 */
public class NewImageLoader {

	private static NewImageLoader INSTANCE;

	public static synchronized NewImageLoader getINSTANCE() {
		if (INSTANCE == null) {
			INSTANCE = new NewImageLoader();
		}
		return INSTANCE;
	}

	/** Shows the entry's image, or none when it has no image URL. */
	public void loadNewsImage(RssNews news, ImageView imageView) {
		Glide.with(imageView).load(news.getImageUrl()).into(imageView);
	}
}
