package com.Renrivo.android.slitte;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.facebook.CallbackManager;

/**
 * Base of the app's fragment screens: an AppCompatActivity that knows the screen answering its
 * activity results and can show a progress bar.
 */
public class BaseFragmentActivity extends AppCompatActivity {

	protected IActivityResult m_activityResultInterface = null;
	private CallbackManager m_callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_callbackManager = CallbackManager.Factory.create();
	}

	/** The Facebook login's callback manager; it gets the screen's activity results. */
	public CallbackManager getCallbackManager() {
		return m_callbackManager;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		m_callbackManager.onActivityResult(requestCode, resultCode, data);
	}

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

		UploadImageCall.Options getImageOptions();
	}
}
