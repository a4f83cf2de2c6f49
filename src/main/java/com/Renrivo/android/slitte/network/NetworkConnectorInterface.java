/*
 * Posts a JSON body to a web service chosen by type and optionally parses the reply as JSON,
 * builds the common request body, and downloads an image into a file. A shared stop flag, set when
 * an OnStopDataTransferEvent arrives on the event bus, makes requests return null until a timer
 * clears it five seconds later. Subclasses report running downloads through setIsDownloading so
 * that stopDataTransfer can wait for them. The constructor registers each instance with the event
 * bus, so every instance reacts to the stop event.
 */
package com.Renrivo.android.slitte.network;

import android.content.Context;
import android.text.TextUtils;

import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.DeviceData;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.network.data.RequestData;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;
import com.tobit.utilities.logger.Log;
import com.tobit.utilities.logger.LogData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class NetworkConnectorInterface {

	protected static final String					TAG							= NetworkConnectorInterface.class.getName();
	
	/**
	 * Service base addresses. sendRequest appends the function name directly, so each ends with a
	 * slash.
	 */
	protected static final String					BARFORCE_WEB_SERVICE		= "https://orders-secure.example/OrderWCF/OrderService.svc/";
	protected static final String					ACCOUNT_WEB_SERVICE		    = "https://accounts.example/";
	protected static final String					BARFORCE_WEB_SERVICE_ORDER	= "https://orders.example/OrderWCF/OrderService.svc/";
	protected static final String					BARFORCE_WEB_SERVICE_SSL	= "https://orders.example/OrderWCF/OrderService.svc/";
	protected static final String					BARFORCE_TEST_WEB_SERVICE	= "https://orders.example/OrderWCFtest/OrderService.svc/";
	protected static final String                   CHAYNS_WEB_SERVICE          = "https://shadow.example/webshadow/Misc/";
	protected static final String                   CHAYNS_TEST_WEB_SERVICE     = "http://shadow.example/qa/webshadow/Misc/";

	/**
	 * Picks the base address in sendRequest. The three BARFORCE cases switch to the test service
	 * when the PREF_DEBUG_TEST_SERVICE preference is true.
	 */
	protected enum eWebServiceType {
		BARFORCE,
		BARFORCE_ORDER,
		TKWY,
		BARFORCE_SSL,
		ACCOUNT_SSL
	}

	/**
	 * Volatile because it is written by stopDataTransfer and by the timer thread, and read inside
	 * sendRequest's read loop.
	 */
	private volatile boolean				m_bStopDataTransfer			= false;
	/**
	 * Set by subclasses around their downloads; stopDataTransfer waits until it turns false.
	 */
	private volatile boolean				m_bIsDownloading			= false;

	public NetworkConnectorInterface() {
		Log.v(TAG, "NetworkConnectorInterface");
		// Event Bus Registrierung
		EventBus.getInstance().register(this);
	}

	@Subscribe
	public void onStopTransfer(OnStopDataTransferEvent event) {
		Log.v(TAG, "onStopTransfer");
		stopDataTransfer();
	}

	public void stopDataTransfer() {
		Log.v(TAG, "stopDataTransfer");

		// Optimal waere eine Lösung mit einem Syncobject
		m_bStopDataTransfer = true;

		// The caller blocks here, checking every 100 ms, until m_bIsDownloading clears. Since the
		// stop flag is already set, sendRequest's read loop can end early.
		while (m_bIsDownloading) {
			try {
				Thread.sleep(100);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// After 5000 ms the flag is cleared so later requests can run, and cancelling the timer
		// ends its thread. Until then every sendRequest returns null without connecting.
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Log.v(TAG, "stopDataTransfer - TimerTask");
				m_bStopDataTransfer = false;
				timer.cancel();
			}
		};
		timer.schedule(task, 5000);
	}

	protected boolean isDataTransferStoped() {
		Log.v(TAG, "isDataTransferStoped");
		return m_bStopDataTransfer;
	}

	protected void setIsDownloading(boolean bisDownloading) {
		m_bIsDownloading = bisDownloading;
	}

	protected boolean isDownloading() {
		Log.v(TAG, "isDownloading");
		return m_bIsDownloading;
	}

	protected JSONObject sendRequest(eWebServiceType webServiceType, String strFunction, JSONObject data, boolean bIncludeResponse) {
		Log.v(TAG, "sendRequest");
		// ACCOUNT_WEB_SERVICE is the default, so ACCOUNT_SSL keeps it whatever the preference
		// says. Types without a case of their own get a null base. For example, BARFORCE_ORDER
		// with the preference false and function "X" posts to BARFORCE_WEB_SERVICE_ORDER + "X".
		String strServiceURL = ACCOUNT_WEB_SERVICE;

		// Webservice je nach Typ wählen
		switch (webServiceType) {
			case BARFORCE:
				if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false)) {
					strServiceURL = BARFORCE_TEST_WEB_SERVICE;
				} else {
					strServiceURL = BARFORCE_WEB_SERVICE;
				}
				break;
			case BARFORCE_ORDER:
				if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false)) {
					strServiceURL = BARFORCE_TEST_WEB_SERVICE;
				} else {
					strServiceURL = BARFORCE_WEB_SERVICE_ORDER;
				}
				break;
			case BARFORCE_SSL:
				if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false)) {
					strServiceURL = BARFORCE_TEST_WEB_SERVICE;
				} else {
					strServiceURL = BARFORCE_WEB_SERVICE_SSL;
				}
				break;
			case ACCOUNT_SSL:
				Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false);
				break;
			default:
				strServiceURL = null;
		}

		// Nothing is sent without a network connection or while the stop flag is set; both cases
		// return null.
		if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()) && !m_bStopDataTransfer) {
			URL url;
			HttpURLConnection conn = null;

			InputStream inputStream = null;
			BufferedReader streamReader = null;

			try {
				Log.v(TAG, "-----> REQUEST", new LogData().add("StrFunction", strFunction));

				url = new URL(strServiceURL + strFunction);
				conn = (HttpURLConnection) url.openConnection();

				conn.setDoOutput(true);
				conn.setDoInput(true);

				conn.setRequestMethod("POST");
				conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setRequestProperty("Connection", "Keep-Alive");
				// Connecting and reading may each wait up to 120000 ms, which is two minutes.
				conn.setConnectTimeout(120000);
				conn.setReadTimeout(120000);

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

				writer.write(data.toString());
				writer.flush();
				writer.close();
				os.close();

				conn.connect();
				// The buffered body goes out only once the reply is asked for, so its status is read
				// even when the response itself is not wanted.
				conn.getResponseCode();

				// With bIncludeResponse false the method returns null even when the request
				// succeeds, so the result then says nothing about success.
				if (bIncludeResponse) {
					inputStream = conn.getInputStream();

					String encoding = conn.getHeaderField("Content-Encoding");
					// Only a gzip Content-Encoding is unwrapped; any other body is read as it
					// arrives.
					if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
						inputStream = new GZIPInputStream(inputStream);
					}

					streamReader = new BufferedReader(new InputStreamReader(inputStream));

					StringBuilder responseStrBuilder = new StringBuilder();

					String inputStr;
					// readLine drops line breaks, so lines are joined without separators. The loop
					// also stops as soon as the stop flag is set.
					while ((inputStr = streamReader.readLine()) != null && !m_bStopDataTransfer) {
						responseStrBuilder.append(inputStr);
					}

					// An empty body, a stop during reading, or text that is not a JSON object all
					// end in the null at the bottom.
					if (responseStrBuilder.length() > 0 && !m_bStopDataTransfer) {
						try {
							return new JSONObject(responseStrBuilder.toString());
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				}
			} catch (Throwable t) {
				// Any failure, including a malformed URL built from a null base or a null data
				// object, is only printed and ends in null.
				t.printStackTrace();
			} finally {
				// Runs on every path, including the early return of the parsed object, closing
				// both streams and releasing the connection.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (streamReader != null) {
					try {
						streamReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return null;
	}

	protected JSONObject getRequestData(boolean bisWithUser, Globals.eDataTypes requestType) {
		Log.v(TAG, "getRequestData");
		Context context = SlitteApp.getAppContext();

		RequestData requestData = new RequestData();

		// Every body carries app name, location id, version code, device data, language id and
		// site id. Login identifiers are added only when bisWithUser is true.
		requestData.setAppName(SlitteApp.getAppName());
		requestData.setLocationID(SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid));

		if (bisWithUser) {
			requestData.setFBUserId(LoginManager.getInstance().getFBID());
			requestData.setFBAccessToken(LoginManager.getInstance().getFBAccessToken());
			requestData.setWebToken(LoginManager.getInstance().getWebToken());
		}

		requestData.setAppVersion(String.valueOf(StaticMethods.getVersionCode(context)));
		requestData.setDeviceData(new DeviceData(context));

		// language_id must hold a number; otherwise Integer.valueOf throws and nothing here
		// catches it. The site id joins two resources with a dash, so "A" and "B" give "A-B".
		requestData.setLanguageId(Integer.valueOf(context.getString(R.string.language_id)));
		requestData.setSiteId(context.getString(R.string.site_id1) + "-" + context.getString(R.string.site_id2));

		return requestData.toJSON();
	}

	protected boolean loadImageFromServer(String path, String imageName) {
		// Empty or null paths, and paths containing "EventImages", are refused with false before
		// any connection is made.
		if(TextUtils.isEmpty(path)) {
			return false;
		} else if(path.contains("EventImages")) {
			//TODO insert in Globals
			return false;
		}
		boolean success = false;

		HttpURLConnection connection = null;
		InputStream inputStream = null;

		int responseCode;

		try {
			// check server answer
			URL url = new URL(StaticMethods.convertURL(path));
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setRequestMethod("GET");
			// Caches are turned off so the image is fetched from the server each time.
			connection.setUseCaches(false);
			connection.setDefaultUseCaches(false);
			connection.connect();

			responseCode = connection.getResponseCode();

			// Only HTTP 200 saves the stream under imageName, and success is then whatever
			// FileManager.saveResource reports. Any other status or an I/O error leaves it false.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				inputStream = connection.getInputStream();
				success = FileManager.saveResource(imageName, inputStream);
			}
		} catch (MalformedURLException mue) {
			mue.printStackTrace();
		} catch (ProtocolException pe) {
			pe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally  {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return success;
	}
}
