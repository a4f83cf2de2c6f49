/*
 * Stand-in for the maker's account library (com.Renrivo.android.account.api), not the real thing:
 * an account of a person.
 */
package com.Renrivo.android.account.api.models;

public class Account {
	private final String personId;

	public Account(String personId) {
		this.personId = personId;
	}

	public String getPersonId() {
		return personId;
	}
}
