/*
 * Stand-in for the maker's chayns call library (com.Renrivo.android.chayns.calls): a value handed
 * back to whoever asked for it.
 */
package com.Renrivo.android.chayns.calls.data;

public interface Callback<T> {
	void callback(T value);
}
