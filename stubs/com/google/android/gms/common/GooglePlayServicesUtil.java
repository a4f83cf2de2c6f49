/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (com.google.android.gms.common): the
 * dialog that tells the user Play services are missing and offers their store page.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

public class GooglePlayServicesUtil {

	/** No dialog for SUCCESS; otherwise one whose button opens the Play services store page. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		if (errorCode == ConnectionResult.SUCCESS) {
			return null;
		}
		return new AlertDialog.Builder(activity)
				.setMessage("This app needs Google Play services, which this device lacks (error " + errorCode + ").")
				.setPositiveButton("Get Google Play services", (dialog, which) -> activity.startActivityForResult(
						new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE)), requestCode))
				.create();
	}
}
