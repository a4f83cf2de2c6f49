package com.Renrivo.android.slitte.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

/**
 * Asks for the runtime permissions the app's features need and tells the caller whether it got them.
 */
public class PermissionManager {

	public enum PERMISSIONS {
		LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
		PHOTO(Manifest.permission.CAMERA),
		STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		private final String m_permission;

		PERMISSIONS(String permission) {
			m_permission = permission;
		}

		public boolean hasPermission() {
			return ContextCompat.checkSelfPermission(SlitteApp.getAppContext(), m_permission) == PackageManager.PERMISSION_GRANTED;
		}
	}

	/**
	 * Calls back at once with true when the permission is granted; otherwise asks the user on the
	 * activity and calls back with the answer.
	 */
	public static void checkPermission(Activity activity, PERMISSIONS permission, IValueCallback<Boolean> callback) {
		if (permission.hasPermission()) {
			callback.callback(true);
			return;
		}
		RequestFragment request = new RequestFragment();
		request.m_permission = permission.m_permission;
		request.m_callback = callback;
		((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(request, null).commitNow();
	}

	/** Asks for one permission on its activity's behalf and leaves once answered. */
	public static class RequestFragment extends Fragment {
		private String m_permission;
		private IValueCallback<Boolean> m_callback;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (m_permission == null) {
				// recreated after its activity was: whoever asked is gone
				getParentFragmentManager().beginTransaction().remove(this).commit();
			} else {
				requestPermissions(new String[]{m_permission}, 1);
			}
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
			getParentFragmentManager().beginTransaction().remove(this).commit();
			m_callback.callback(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
		}
	}
}
