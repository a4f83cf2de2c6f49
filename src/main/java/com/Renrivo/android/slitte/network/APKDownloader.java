/*
 * Runs as an AsyncTask. doInBackground downloads the file named by the first argument from
 * apk_download_url plus that name into the app's external downloads folder, and returns the file,
 * or null on a non-200 status or any exception. onPostExecute then runs on the main thread and
 * passes a non-null file to the package installer through the app's FileProvider.
 */
package com.Renrivo.android.slitte.network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.tobit.utilities.logger.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app's newer APK, named by the file name given to execute, from the app download
 * server into the app's download folder and hands it to the package installer.
 */
public class APKDownloader extends AsyncTask<String, Void, File> {

	private static final String TAG = APKDownloader.class.getSimpleName();

	@Override
	protected File doInBackground(String... fileNames) {
		Context context = SlitteApp.getAppContext();
		File apk = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileNames[0]);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(context.getString(R.string.apk_download_url) + fileNames[0]).openConnection();
			// Any status other than 200, a redirect included, ends the download with null.
			if (connection.getResponseCode() != 200) {
				Log.v(TAG, "download failed: " + connection.getResponseCode());
				return null;
			}
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
				byte[] buffer = new byte[8192];
				// Copies in 8192-byte chunks until read reports no more bytes, which it does with
				// -1 at the end of the stream.
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			}
			return apk;
		} catch (Exception e) {
			Log.v(TAG, "download failed: " + e.getMessage());
			return null;
		} finally {
			// Disconnecting in finally frees the connection on success, on a bad status and on
			// failure alike.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(File apk) {
		if (apk == null) {
			return;
		}
		Context context = SlitteApp.getAppContext();
		// getUriForFile throws unless a provider with this authority covers the downloads folder.
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
		// NEW_TASK is needed because the start comes from the application context rather than an
		// activity; the read grant lets the installer open the content URI.
		Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(install);
	}
}
