/*
 * Reads and updates a per-person range setting on an account service over HTTP, running each
 * request on an AsyncTask so network I/O stays off the main thread. Both public entry points build
 * the URL from a string resource plus the logged-in person's id, send a bearer token from
 * LoginManager, and report through a Callback in onPostExecute. The status task issues a GET and
 * parses the JSON body into a response object. The range task sends a PATCH with a small JSON body
 * and reports whether the server answered 200.
 */
package com.Renrivo.android.slitte.manager;

import android.os.AsyncTask;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.AirdentifyStatusResponse;
import com.androidnetworking.gsonparserfactory.GsonParserFactory;
import com.tobit.utilities.logger.Log;
import com.tobit.utilities.logger.LogData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class AirdentifyManager {

	private static final String TAG = AirdentifyManager.class.getName();

	/**
	 * Returns at once; the callback runs later on the main thread and only if a response was
	 * parsed, so a failed request gives the caller no signal.
	 */
	public static void requestAirdentifyStatus(Callback<AirdentifyStatusResponse> callback) {
		new RequestAirdentifyStatusTask(callback).execute();
	}

	/**
	 * The range goes in as the single execute argument; doInBackground rejects anything but
	 * exactly one non-null value.
	 */
	public static void setAirdentifyRange(int range, Callback<Boolean> callback) {
		new UpdateAirdentifyRangeTask(callback).execute(range);
	}

	private static class RequestAirdentifyStatusTask extends AsyncTask<String, Void, AirdentifyStatusResponse> {

		private Callback<AirdentifyStatusResponse> mCallback;

		RequestAirdentifyStatusTask(Callback<AirdentifyStatusResponse> callback) {
			mCallback = callback;
		}

		private HttpURLConnection getUrlConnection(URL url) throws IOException {
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("Authorization", "Bearer " + LoginManager.getInstance().getWebToken());
			urlConnection.setRequestProperty("Cache-Control", "no-cache");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");

			// 1000 * 60 * 2 = 120000 ms, so connecting and reading may each block for up to two
			// minutes.
			urlConnection.setConnectTimeout(1000 * 60 * 2);
			urlConnection.setReadTimeout(1000 * 60 * 2);
			return urlConnection;
		}

		/**
		 * readLine strips line terminators and lines are appended directly, so the body comes back
		 * without line breaks; an I/O failure yields null, which the caller handles like an empty
		 * body.
		 */
		private String readResponseAsString(HttpURLConnection urlConnection) {
			InputStream in = null;
			BufferedReader reader = null;
			try {
				in = urlConnection.getInputStream();
				String contentEncoding = urlConnection.getHeaderField("Content-Encoding");
				// The stream is only unzipped when the server declares gzip; a plain body is read
				// as is.
				if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
					in = new GZIPInputStream(in);
				}
				// No charset is given, so bytes are decoded with the platform default.
				reader = new BufferedReader(new InputStreamReader(in));

				StringBuilder response = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					response.append(line);
				}
				return response.toString();
			} catch (IOException e) {
				Log.e(TAG, "Failed to read response", new LogData().add("ex", e));
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected AirdentifyStatusResponse doInBackground(String... strings) {
			// Without a person id no request is made and the callback is skipped.
			String personId = LoginManager.getInstance().getPersonID();
			if (personId == null) {
				return null;
			}

			String url = SlitteApp.getAppContext().getString(R.string.accountservice_url_release) + "?PersonId="
					+ personId;
			HttpURLConnection urlConnection = null;
			try {
				urlConnection = getUrlConnection(new URL(url));
				urlConnection.connect();
				// Any status other than 200 falls through to the null return below.
				if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					String response = readResponseAsString(urlConnection);
					if (response != null && response.length() > 0) {
						try {
							JSONObject responseObject = new JSONObject(response);
							return new AirdentifyStatusResponse(responseObject);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(AirdentifyStatusResponse response) {
			// Null stands for every failure path, so the callback only ever sees a parsed
			// response.
			if (response == null) {
				return;
			}

			if (mCallback != null) {
				mCallback.callback(response);
			}
		}
	}

	private static class UpdateAirdentifyRangeTask extends AsyncTask<Integer, Void, Boolean> {

		private Callback<Boolean> mCallback;

		UpdateAirdentifyRangeTask(Callback<Boolean> callback) {
			mCallback = callback;
		}

		private HttpURLConnection getUrlConnection(URL url) throws IOException {
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			// Output must be enabled before getOutputStream can be used to send the PATCH body.
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("PATCH");
			urlConnection.setRequestProperty("Authorization", "Bearer " + LoginManager.getInstance().getWebToken());
			urlConnection.setRequestProperty("Cache-Control", "no-cache");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");

			urlConnection.setConnectTimeout(1000 * 60 * 2);
			urlConnection.setReadTimeout(1000 * 60 * 2);
			return urlConnection;
		}

		/**
		 * String data is sent unchanged, other objects are serialized through the Gson parser
		 * factory; getOutputStream implicitly connects, so the later connect() call has no further
		 * effect.
		 */
		private void writeDataToUrlConnection(HttpURLConnection urlConnection, Object data) throws IOException {
			if (data == null) {
				return;
			}

			OutputStream out = null;
			try {
				out = urlConnection.getOutputStream();
				String json;
				if (data instanceof String) {
					json = data.toString();
				} else {
					GsonParserFactory gsonParserFactory = new GsonParserFactory();
					json = gsonParserFactory.getString(data);
				}
				byte[] bytes = null;
				if (json != null) {
					// The body is encoded with the platform default charset, which may differ from
					// the declared JSON type.
					bytes = json.getBytes(Charset.defaultCharset());
				}
				if (bytes == null) {
					return;
				}
				out.write(bytes);
			} finally {
				if (out != null) {
					try {
						out.flush();
						out.close();
					} catch (IOException ignored) {
						// There's not much we can do here
					}
				}
			}
		}

		@Override
		protected Boolean doInBackground(Integer... integers) {
			// Returning null rather than false makes onPostExecute skip the callback entirely.
			if (integers == null || integers.length != 1 || integers[0] == null) {
				return null;
			}
			int range = integers[0];

			String personId = LoginManager.getInstance().getPersonID();
			if (personId == null) {
				return null;
			}

			String url = SlitteApp.getAppContext().getString(R.string.accountservice_url_release) + "?PersonId="
					+ personId;
			LogData logData = new LogData().add("personId", personId).add("range", range);
			HttpURLConnection urlConnection = null;
			try {
				urlConnection = getUrlConnection(new URL(url));
				// For a range of 50 the body is { "range": 50 }.
				writeDataToUrlConnection(urlConnection, "{ \"range\": " + range + " }");

				urlConnection.connect();
				int statusCode = urlConnection.getResponseCode();
				// Only 200 counts as success; a 204 reply, for example, is logged and reported as
				// false.
				if (statusCode != HttpURLConnection.HTTP_OK) {
					logData.add("statusCode", statusCode);
					Log.w(TAG, "Airdentify PATCH returned with a non-success status code", logData);
					return false;
				}
				return true;
			} catch (IOException e) {
				Log.e(TAG, e, "Failed to set airdentify-range", logData);
			} catch (Exception e) {
				Log.e(TAG, e, "Failed to set airdentify-range", logData);
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}

			// Reached after either exception, so the callback receives false instead of being
			// skipped.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean response) {
			// Null comes only from the argument and person-id checks; network failures arrive as
			// false.
			if (response == null) {
				return;
			}

			if (mCallback == null) {
				return;
			}

			mCallback.callback(response);
		}
	}
}
