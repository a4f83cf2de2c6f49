/*
 * Stand-in for the maker's chayns call library (com.Renrivo.android.chayns.calls), not the real
 * thing: the options of a page's image upload.
 */
package com.Renrivo.android.chayns.calls.action.general;

public class UploadImageCall {

	public static class Options {
	}
}
