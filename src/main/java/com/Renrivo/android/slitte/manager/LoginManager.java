package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.Renrivo.android.chayns.calls.data.AuthLoginResponse;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.TobitSession;
import com.Renrivo.android.sdk.login.facebook.NewFacebookManager;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.TobitLoginActivity;
import com.Renrivo.android.slitte.events.OnCheckedInEvent;
import com.Renrivo.android.slitte.events.OnInstaLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.facebook.CallbackManager;
import com.microsoft.identity.client.PublicClientApplication;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Keeps the user's login: the web token and person id of the account session and the Facebook
 * credentials, stored in the preferences so they outlive the process. Logins and logouts are
 * announced on the main bus (OnLoggedInEvent, OnLoggedOutEvent).
 */
public class LoginManager {

	static final String PREF_WEB_TOKEN = "PREF_LOGIN_WEB_TOKEN";
	static final String PREF_PERSON_ID = "PREF_LOGIN_PERSON_ID";
	static final String PREF_FB_ID = "PREF_LOGIN_FB_ID";
	static final String PREF_FB_ACCESS_TOKEN = "PREF_LOGIN_FB_ACCESS_TOKEN";

	private static LoginManager Instance;

	private TobitSession m_tobitSession;
	private TwitterAuthClient m_twitterAuthClient;

	public static synchronized LoginManager getInstance() {
		if (Instance == null) {
			Instance = new LoginManager();
		}
		return Instance;
	}

	private String get(String key) {
		return Preferences.getPreference(SlitteApp.getAppContext(), key, (String) null);
	}

	public String getWebToken() {
		return get(PREF_WEB_TOKEN);
	}

	public String getPersonID() {
		return get(PREF_PERSON_ID);
	}

	public String getFBID() {
		return get(PREF_FB_ID);
	}

	public String getFBAccessToken() {
		return get(PREF_FB_ACCESS_TOKEN);
	}

	public boolean isLoggedIn() {
		return !TextUtils.isEmpty(getWebToken());
	}

	public boolean isFBLoggedIn() {
		return isLoggedIn() && !TextUtils.isEmpty(getFBAccessToken());
	}

	public String getFacebookProfilePicture() {
		return "https://graph.facebook.com/" + getFBID() + "/picture?type=large";
	}

	/** The account session of the stored web token. */
	public synchronized TobitSession getTobitSession() {
		if (m_tobitSession == null) {
			m_tobitSession = new TobitSession(getWebToken());
		}
		return m_tobitSession;
	}

	public synchronized void clearTobitSession() {
		m_tobitSession = null;
	}

	public int getTobitUserID() {
		return getTobitSession().getUserId();
	}

	public void login(Activity activity, boolean silent) {
		login(activity, silent, LoginTypes.None);
	}

	/**
	 * Facebook logs in through the Facebook login; the account login shows its login screen,
	 * unless the login is silent, which shows no screen.
	 */
	public void login(Activity activity, boolean silent, LoginTypes type) {
		if (type == LoginTypes.Facebook) {
			NewFacebookManager.getINSTANCE().login(activity, accessToken -> {
				if (accessToken == null) {
					onSignedIn(null);
					return;
				}
				Preferences.setPreference(SlitteApp.getAppContext(), PREF_FB_ACCESS_TOKEN, accessToken);
				TobitSession.signIn(accessToken, null, this::onSignedIn);
			});
		} else if (!silent) {
			activity.startActivity(new Intent(activity, TobitLoginActivity.class));
		}
	}

	/** Logs in with a Google id token. */
	public void login(String idToken) {
		TobitSession.signIn(idToken, null, this::onSignedIn);
	}

	/** Logs in with the authorization code a sign-in provider handed back. */
	public void login(AuthLoginResponse response) {
		TobitSession.signIn(response.getAuthorizationCode(), response.getRedirectURI(), this::onSignedIn);
	}

	public void openTobitSession(LoginTypes type, String accessToken) {
		openTobitSession(type, accessToken, null, null);
	}

	/** Opens the session with an access token the app was handed, else with user name and password. */
	public void openTobitSession(LoginTypes type, String accessToken, String userName, String password) {
		if (!TextUtils.isEmpty(accessToken)) {
			onSignedIn(new TobitSession(accessToken));
		} else {
			TobitSession.signIn(userName, password, this::onSignedIn);
		}
	}

	private void onSignedIn(TobitSession session) {
		if (session != null) {
			synchronized (this) {
				m_tobitSession = session;
			}
			Preferences.setPreference(SlitteApp.getAppContext(), PREF_WEB_TOKEN, session.getWebToken());
			loadPersonID();
		}
		EventBus.getInstance().post(new OnLoggedInEvent(session != null));
	}

	/**
	 * Asks the server for the person of the stored web token and stores it; a token the server
	 * does not know, or no answer, leaves none. Runs as an AsyncTask, so the airdentify calls
	 * queued after it find the person.
	 */
	public void loadPersonID() {
		AsyncTask.execute(() -> {
			String personId = new SlitteDataConnector().loadPersonIdForWebToken();
			if (TextUtils.isEmpty(personId)) {
				Preferences.removePreference(SlitteApp.getAppContext(), PREF_PERSON_ID);
			} else {
				Preferences.setPreference(SlitteApp.getAppContext(), PREF_PERSON_ID, personId);
			}
		});
	}

	/** Asks for a fresh web token; the stored one stays while no fresh one comes. */
	public void renewWebToken() {
		getTobitSession().renew(webToken -> {
			if (webToken != null) {
				Preferences.setPreference(SlitteApp.getAppContext(), PREF_WEB_TOKEN, webToken);
			}
		});
	}

	/** Ends the session and forgets the stored login; announced unless silent. */
	public void logout(boolean silent) {
		getTobitSession().logout();
		NewFacebookManager.getINSTANCE().logout();
		for (String key : new String[] { PREF_WEB_TOKEN, PREF_PERSON_ID, PREF_FB_ID, PREF_FB_ACCESS_TOKEN }) {
			Preferences.removePreference(SlitteApp.getAppContext(), key);
		}
		if (!silent) {
			EventBus.getInstance().post(new OnLoggedOutEvent());
		}
	}

	/** A sign-in provider's redirect carries the code to log in with (Instagram's "code"). */
	public void handelAuthProviderToken(Uri uri) {
		String code = uri.getQueryParameter("code");
		if (code != null) {
			EventBus.getInstance().post(new OnInstaLoggedInEvent(code));
		}
	}

	/** Follows the Facebook access token: a new one is stored, a lost one logs out. */
	public void registerTracker() {
		NewFacebookManager.getINSTANCE().startTracking(accessToken -> {
			if (accessToken != null) {
				Preferences.setPreference(SlitteApp.getAppContext(), PREF_FB_ACCESS_TOKEN, accessToken);
			} else if (isFBLoggedIn()) {
				logout(false);
			}
		});
	}

	public void stopTracking() {
		NewFacebookManager.getINSTANCE().stopTracking();
	}

	/** Checks the logged-in user in at the location: announced as OnCheckedInEvent. */
	public void checkIn(Activity activity, CallbackManager callbackManager) {
		EventBus.getInstance().post(new OnCheckedInEvent());
	}

	/** No Amazon login runs here, so there is no request context. */
	public RequestContext getAmazonRequestContext() {
		return null;
	}

	/** No Azure login runs here, so there is no client app. */
	public PublicClientApplication getAzureClientApp() {
		return null;
	}

	public synchronized TwitterAuthClient getTwitterAuthClient() {
		if (m_twitterAuthClient == null) {
			m_twitterAuthClient = new TwitterAuthClient();
		}
		return m_twitterAuthClient;
	}
}
