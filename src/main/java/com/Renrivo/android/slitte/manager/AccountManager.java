package com.Renrivo.android.slitte.manager;

import android.text.TextUtils;

import com.Renrivo.android.account.api.models.Account;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.Preferences;

/**
 * Keeps the accounts of the logged-in user. The private account is the user's own person; it is
 * kept in the preferences (the settings screen shows its person id) until the accounts are cleared.
 */
public class AccountManager {

	static final String PREF_ACCOUNT_PRIVATE_PERSONID = "PREF_ACCOUNT_PRIVATE_PERSONID";

	public enum ACCOUNT_TYPE {
		PRIVATE
	}

	private static AccountManager Instance;

	public static synchronized AccountManager getInstance() {
		if (Instance == null) {
			Instance = new AccountManager();
		}
		return Instance;
	}

	/** The user's account of the type, or null when the user has none. */
	public Account getAccount(ACCOUNT_TYPE type) {
		String personId = Preferences.getPreference(SlitteApp.getAppContext(), PREF_ACCOUNT_PRIVATE_PERSONID, (String) null);
		return TextUtils.isEmpty(personId) ? null : new Account(personId);
	}

	/** Loads the accounts of the logged-in user: the private account is the user's person. */
	public void loadAccountData() {
		if (LoginManager.getInstance().isLoggedIn() && !TextUtils.isEmpty(LoginManager.getInstance().getPersonID())) {
			Preferences.setPreference(SlitteApp.getAppContext(), PREF_ACCOUNT_PRIVATE_PERSONID, LoginManager.getInstance().getPersonID());
		} else {
			clearAccounts();
		}
	}

	/** The user's account that belongs to the person, or null when it is none of the user's. */
	public Account loadAccountForPersonId(String personId) {
		Account account = getAccount(ACCOUNT_TYPE.PRIVATE);
		return account != null && account.getPersonId().equals(personId) ? account : null;
	}

	/**
	 * The account of the person the card with the RFID is registered to, as the server knows it;
	 * null for an unknown card or when the server could not be asked. Blocks for the request.
	 */
	public Account loadAccountForRFID(String rfid) {
		String personId = new SlitteDataConnector().loadPersonIdForRFID(rfid);
		return TextUtils.isEmpty(personId) ? null : new Account(personId);
	}

	public void clearAccounts() {
		Preferences.removePreference(SlitteApp.getAppContext(), PREF_ACCOUNT_PRIVATE_PERSONID);
	}
}
