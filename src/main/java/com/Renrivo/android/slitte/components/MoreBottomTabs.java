package com.Renrivo.android.slitte.components;

import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.RelativeLayout;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.data.model.Tab;

import java.util.ArrayList;

/**
 * The bottom bar's more-tabs view: the tapps past the bar's four as bottom items, four a row,
 * above the bar. It starts hidden; a click on an item hides it and selects the item's tapp.
 */
public class MoreBottomTabs extends FrameLayout {

	public MoreBottomTabs(SlitteActivity activity, RelativeLayout parent, ArrayList<Tab> tapps) {
		super(activity);
		setBackgroundColor(activity.getResources().getColor(android.R.color.background_dark));
		GridLayout grid = new GridLayout(activity);
		grid.setColumnCount(4);
		for (int i = 0; i < tapps.size(); i++) {
			// The indices follow the bar's five, so that no item counts as its "more" item.
			CustomBottomNavigationMenuItem item = new CustomBottomNavigationMenuItem(activity, tapps.get(i), false,
					index -> activity.hideMoreTabsView(), 5 + i);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
					GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1));
			params.width = 0;
			params.height = (int) getResources().getDimension(R.dimen.bottom_navigation_height);
			grid.addView(item, params);
		}
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.bottomMargin = (int) getResources().getDimension(R.dimen.bottom_navigation_height);
		hide();
		parent.addView(this, params);
	}

	public void show() {
		animate().cancel();
		setTranslationY(0);
		setVisibility(VISIBLE);
	}

	/**
	 * Slides the shown view down and turns it GONE when the slide ends: until then it counts as
	 * shown, so the toggle that follows a click's hide hides it again instead of showing it.
	 */
	public void hide() {
		if (!isShown()) {
			setVisibility(GONE);
			return;
		}
		animate().translationY(getHeight()).setDuration(200).withEndAction(() -> setVisibility(GONE));
	}
}
