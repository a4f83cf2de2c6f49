/*
 * Lays out five bottom-navigation entries from a tab list: the first tab in its own container, and
 * three more tabs plus a fixed 'more' entry in a grid. Each entry gets the same click callback,
 * which hides the more-tabs view and moves the highlight to the clicked tab. selectTapp does the
 * same for a tapp id coming from elsewhere, and an id no tab entry matches goes to the 'more'
 * slot. currentTabIndex is the one shared selection: setSelectionIndex changes it, and
 * refreshSelection clears all entries before selecting that one. menuItems holds the entries in
 * index order 0 to 4, which the index-based methods rely on.
 */
package com.Renrivo.android.slitte.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.TabManager;
import com.tobit.utilities.logger.Log;

import java.util.ArrayList;

public class CustomBottomNavigationView extends LinearLayout {

    private final String TAG = CustomBottomNavigationView.class.getName();

    private Context context;
    private ArrayList<CustomBottomNavigationMenuItem> menuItems;
    private ArrayList<Tab> bottomTabs;

    private LinearLayout llFirstTab;
    private GridLayout glOtherTabs;

    private Callback<Integer> clickCallback;

    /**
     * -1 means nothing is selected yet, so the first valid setSelectionIndex call always
     * refreshes.
     */
    private int currentTabIndex = -1;

    /**
     * Builds only the two containers; menuItems, bottomTabs and the click callback stay null, so
     * no entries exist.
     */
    public CustomBottomNavigationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = li.inflate(R.layout.layout_bnv, null);
        this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        llFirstTab = view.findViewById(R.id.firstTab);
        glOtherTabs = view.findViewById(R.id.otherTabs);
    }

    public CustomBottomNavigationView(Context context, ArrayList<Tab> bottomTabs) {
        super(context);

        this.context = context;

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = li.inflate(R.layout.layout_bnv, null);
        this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));


        this.bottomTabs = bottomTabs;

        llFirstTab = view.findViewById(R.id.firstTab);
        glOtherTabs = view.findViewById(R.id.otherTabs);

        menuItems = new ArrayList<>();

        // Index 4 is the 'more' entry, which has no tab, so clicking it only closes the more-tabs
        // view. For a real tab the index is looked up again by tapp id, so a tab whose id equals
        // firstTappId selects entry 0.
        clickCallback = (index) -> {
            SlitteActivity activity = SlitteActivity.getInstance();
            activity.hideMoreTabsView();

            if (index != 4) {
                if (menuItems.get(index).getTab() != null) {
                    Tab tab = menuItems.get(index).getTab();
                    activity.checkChaynsSiteView(tab.getTappID(), tab.getTappID());
                    int newIndex = findTabIndex(tab.getTappID());
                    setSelectionIndex(newIndex);
                }
            }
        };

        setBottomTabs();
    }

    /**
     * Expects at least four tabs when the list is non-empty, since indexes 1 to 3 are read without
     * a size check. An empty or null list adds nothing.
     */
    private void setBottomTabs() {
        CustomBottomNavigationMenuItem item = null;
        Tab tab = null;

        if (bottomTabs != null && bottomTabs.size() > 0) {
            tab = bottomTabs.get(0);
            item = new CustomBottomNavigationMenuItem(context, tab, true, clickCallback, 0);
            llFirstTab.addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            menuItems.add(item);

            for (int i = 1; i < 4; i++) {
                tab = bottomTabs.get(i);
                item = new CustomBottomNavigationMenuItem(context, tab, false, clickCallback, i);
                // Each cell has column weight 0.25 and row weight 1 with zero width and height, so
                // the four grid entries share the width equally.
                GridLayout.LayoutParams glParams = new GridLayout.LayoutParams(
                        GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 0.25f),
                        GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1));
                glParams.height = 0;
                glParams.width = 0;
                glOtherTabs.addView(item, glParams);
                menuItems.add(item);
            }

            // The fifth entry has no tab; its label and icon come from resources.
            item = new CustomBottomNavigationMenuItem(context, null, false, clickCallback, 4);
            item.setText(getResources().getString(R.string.STR_BOTTOM_NAV_MORE));
            item.setIcon(getResources().getDrawable(R.drawable.ic_more_horiz_white_48dp));
            GridLayout.LayoutParams glParams = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 0.25f),
                    GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1));
            glParams.height = 0;
            glParams.width = 0;
            glOtherTabs.addView(item, glParams);
            menuItems.add(item);

            // A current tapp id of 0 selects the leading entry; any other id goes through
            // selectTapp.
            if (TabManager.getINSTANCE().getCurrentTappId() == 0) {
                this.setSelectionIndex(0);
            } else {
                selectTapp(TabManager.getINSTANCE().getCurrentTappId());
            }

        }
    }

    /**
     * Does nothing while the site view is visible. It checks entries 0 to 3 for the tapp id and
     * selects the first match; with no match, the id goes to checkChaynsSiteView and the 'more'
     * entry is highlighted.
     */
    public void selectTapp(int tappId) {
        if (SlitteActivity.getInstance().isChaynsSiteViewVisible()) return;

        if (menuItems != null && menuItems.size() > 0) {
            CustomBottomNavigationMenuItem menuItem = null;

            for (int i = 0; i < 4; i++) {
                menuItem = menuItems.get(i);
                if (menuItem != null) {
                    if (menuItem.getTab() != null) {
                        if (menuItem.getTab().getTappID() == tappId) {
                            this.setSelectionIndex(i);
                            return;
                        }
                    }
                }
            }

            SlitteActivity.getInstance().checkChaynsSiteView(tappId, tappId);

            if (menuItems != null && menuItems.get(4) != null) {
                this.setSelectionIndex(4);
            }
        }
    }

    public void updateTabs() {
        TabManager tabManager = TabManager.getINSTANCE();

        // Five entries give a size of 4, covering the tab entries and skipping 'more'. A tab the
        // manager no longer returns keeps its old badge.
        int size = menuItems.size() - 1;// 0, 1, 2, 3
        for (int i = 0; i < size; i++) {
            int id = bottomTabs.get(i).getTappID();
            Tab t = tabManager.getTapp(id);
            if (t != null) {
                menuItems.get(i).setBadge(t);
            }
        }
    }

    /**
     * Rejects indexes outside 0 to menuItems.size() - 1 with a log entry and skips the redraw when
     * the index is unchanged, e.g. two clicks on entry 2 play one animation.
     */
    public void setSelectionIndex(int index) {
        if (index < 0 || index >= menuItems.size()) {
            Log.e(TAG, "Failed to select Tab (OutOfRange)");
            return;
        }

        if (this.currentTabIndex == index) {
            return;
        }

        this.currentTabIndex = index;
        refreshSelection();
    }

    public void refreshSelection() {
        if (this.currentTabIndex < 0 || this.currentTabIndex >= menuItems.size()) {
            Log.e(TAG, "Failed to select Tab (OutOfRange)");
            return;
        }

        // Every entry is cleared first, so exactly one circle shows afterwards.
        clearSelection();
        menuItems.get(this.currentTabIndex).setSelected(true);
    }


    public void clearSelection() {
        if (menuItems != null && menuItems.size() > 0) {
            for (CustomBottomNavigationMenuItem view : menuItems) {
                view.setSelected(false);
            }
        }
    }

    /**
     * Sets each entry's own enabled flag, which blocks that entry's click and touch handling.
     */
    public void enableDisableTabs(boolean isEnabled) {
        for (int i = 0; i < menuItems.size(); i++) {
            menuItems.get(i).setEnabled(isEnabled);
        }
    }

    /**
     * Returns -1 when the id matches none of the first four tabs; setTabIcon then does nothing,
     * and setSelectionIndex logs and ignores it.
     */
    private int findTabIndex(int tappId) {
        if (tappId == SlitteActivity.firstTappId) {
            return 0;
        } else {
            for (int i = 0; i < 4; i++) {
                if (tappId == bottomTabs.get(i).getTappID()) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setViewBackgroundColor(int color) {
        this.setBackgroundColor(color);
    }

    public void setTabIcon(int tappId, String iconText) {
        int tabIndex = findTabIndex(tappId);
        if (tabIndex > -1) {
            menuItems.get(tabIndex).setIconText(iconText);
        }
    }
}
