/*
 * Takes a snapshot of SlitteActivity's visible state for assertions: the toolbar title, drawer
 * rows from the list adapter, and bottom navigation titles with the checked one. It also records
 * the tapp and URL of the current NewURLFragment. The fields are filled once by of and never
 * refreshed, so of must be called again after the screen changes.
 */
package com.Renrivo.android.slitte;

import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.TextView;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.nlevellist.NLevelItem;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

/** What the main screen shows: title, drawer entries, bottom items and the tapp in the container. */
public class MainScreen {

	public String title;
	public final List<String> drawer = new ArrayList<>();
	public final List<String> bottom = new ArrayList<>();
	public String checkedBottomItem;
	public Tab shownTapp;
	public String shownUrl;

	public static MainScreen of(SlitteActivity activity) {
		MainScreen screen = new MainScreen();
		screen.title = ((TextView) activity.findViewById(R.id.tvToolbarTitle)).getText().toString();
		for (int i = 0; i < activity.nListViewAdapter.getCount(); i++) {
			Object item = activity.nListViewAdapter.getItem(i);
			// A drawer row is an NLevelItem wrapping either a TabGroup, listed by its name, or a
			// Tab, listed by its text. Any other row is left out.
			Object row = item instanceof NLevelItem ? ((NLevelItem) item).getWrappedObject() : null;
			if (row instanceof TabGroup) {
				screen.drawer.add(((TabGroup) row).getName());
			} else if (row instanceof Tab) {
				screen.drawer.add(((Tab) row).getText());
			}
		}
		Menu menu = ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu();
		for (int i = 0; i < menu.size(); i++) {
			screen.bottom.add(menu.getItem(i).getTitle().toString());
			if (menu.getItem(i).isChecked()) {
				// If several items report checked, the last one wins.
				screen.checkedBottomItem = menu.getItem(i).getTitle().toString();
			}
		}
		// shownTapp and shownUrl stay null when the current fragment is not a NewURLFragment.
		if (activity.m_navigationManager.getCurrentFragment() instanceof NewURLFragment) {
			NewURLFragment fragment = (NewURLFragment) activity.m_navigationManager.getCurrentFragment();
			// The tab comes from the fragment's arguments under TAB_ARGS_PARCEL.
			screen.shownTapp = fragment.getArguments().getParcelable("TAB_ARGS_PARCEL");
			screen.shownUrl = shadowOf(fragment.getWebView()).getLastLoadedUrl();
		}
		return screen;
	}

	@Override
	public String toString() {
		return "title: " + title + "\ndrawer: " + drawer + "\nbottom: " + bottom + " (selected: " + checkedBottomItem + ")\nshown tapp: "
				+ (shownTapp != null ? shownTapp.getTappID() + " " + shownTapp.getText() + " " + shownUrl : "none");
	}
}
