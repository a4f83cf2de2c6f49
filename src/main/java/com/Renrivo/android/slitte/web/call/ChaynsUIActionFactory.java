package com.Renrivo.android.slitte.web.call;

/**
 * The UI actions of a page: an internal page it opens comes back under this request code with
 * its result, which the page then gets.
 */
public class ChaynsUIActionFactory {

	public static final int INTERNAL_URL_CLOSE_RESULT = 102;
}
