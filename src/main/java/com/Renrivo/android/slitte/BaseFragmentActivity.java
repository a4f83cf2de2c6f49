package com.Renrivo.android.slitte;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's fragment screens: an AppCompatActivity that knows the screen answering its
 * activity results and can show a progress bar.
 */
public class BaseFragmentActivity extends AppCompatActivity {

	protected IActivityResult m_activityResultInterface = null;

	public void setActivityResultInterface(IActivityResult activityResultInterface) {
		m_activityResultInterface = activityResultInterface;
	}

	/**
	 * Shows the screen's progress bar; a screen without one shows nothing.
	 */
	public void showProgressBar() {
	}

	/**
	 * Hides the screen's progress bar; a screen without one hides nothing.
	 */
	public void hideProgressBar() {
	}

	/**
	 * What a screen tells about the results it gets back, e.g. where a chosen image is uploaded.
	 */
	public interface IActivityResult {
		String getFileUploadServer();
	}
}
