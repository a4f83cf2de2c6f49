package com.Renrivo.android.slitte.fragments.base;

/**
 * The screen around a tapp: the tapp tells it how far it is scrolled, and the screen's action bar
 * follows.
 */
public interface OnTappScrollInterface {

	void onTappScroll(int scrollX, int scrollY);

	float getScrollY();

	void showActionBar();
}
