package com.Renrivo.android.slitte.events;

import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * Bus event of a web page's file chooser: the callback that takes the chosen file and the uri a
 * photo taken for it is written to.
 */
public class OnFileChooserEvent {

	private final ValueCallback<Uri> m_uploadMessage;
	private final Uri m_imageUri;

	public OnFileChooserEvent(ValueCallback<Uri> uploadMessage, Uri imageUri) {
		m_uploadMessage = uploadMessage;
		m_imageUri = imageUri;
	}

	public ValueCallback<Uri> getUploadMessage() {
		return m_uploadMessage;
	}

	public Uri getImageUri() {
		return m_imageUri;
	}
}
