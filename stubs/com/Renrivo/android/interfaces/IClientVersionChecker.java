/*
 * Stand-in for the maker's helper library (com.Renrivo.android.interfaces): who gets the result of
 * a client version check.
 */
package com.Renrivo.android.interfaces;

import com.Renrivo.android.helpers.ClientVersionChecker;

public interface IClientVersionChecker {
	void callbackClientVersionCheckResult(ClientVersionChecker.eVersionCheckStati status, String message);
}
