/*
 * Collects the text of each shown TextView in an activity's window, walking the view tree depth
 * first from the decor view.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The texts an activity's window shows, croutons included. */
public class Croutons {

	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	/**
	 * isShown checks the view and all its ancestors, so a TextView under a hidden parent is left
	 * out. A ViewGroup adds no text itself; its children are visited in order.
	 */
	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView && view.isShown()) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
