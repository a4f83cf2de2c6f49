/*
 * Stand-in for the maker's helper library (com.Renrivo.android.helpers), which no registry serves:
 * the called static helpers, written from their callers.
 */
package com.Renrivo.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.Objects;

public class StaticMethods {

	public static boolean hasNetworkConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	/** Makes a server path a loadable URL: a path that starts with "//" gets the https scheme. */
	public static String convertURL(String url) {
		if (url.startsWith("//")) {
			return "https:" + url;
		}
		return url;
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info != null ? info.versionCode : 0;
	}

	public static String getVersionName(Activity activity) {
		PackageInfo info = packageInfo(activity);
		return info != null ? info.versionName : null;
	}

	/** Drops the characters a file name may not hold, so the text can name a screenshot file. */
	public static String removeInvalidCharsForScreenshots(String text) {
		return text.replaceAll("[\\\\/:*?\"<>|]", "");
	}

	/** Whether two bundles hold the same keys with equal values (nested bundles and arrays by content). */
	public static boolean areBundlesEqual(Bundle one, Bundle two) {
		if (one == null || two == null) {
			return one == two;
		}
		if (!one.keySet().equals(two.keySet())) {
			return false;
		}
		for (String key : one.keySet()) {
			Object a = one.get(key);
			Object b = two.get(key);
			if (a instanceof Bundle && b instanceof Bundle) {
				if (!areBundlesEqual((Bundle) a, (Bundle) b)) {
					return false;
				}
			} else if (!Objects.deepEquals(a, b)) {
				return false;
			}
		}
		return true;
	}
}
