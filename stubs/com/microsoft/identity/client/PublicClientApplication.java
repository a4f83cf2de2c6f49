/*
 * Stand-in for the Microsoft identity client's PublicClientApplication (Azure sign-in). A sign-in
 * service is not rebuilt: no Azure login runs here, so the app never holds one. Not the real
 * library.
 */
package com.microsoft.identity.client;

import android.content.Intent;

public class PublicClientApplication {

	public void handleInteractiveRequestRedirect(int requestCode, int resultCode, Intent data) {
	}
}
