package com.Renrivo.android.slitte.manager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.data.model.UACGroup;
import com.Renrivo.android.slitte.fragments.New.PhotosTapp;
import com.Renrivo.android.slitte.fragments.New.RSSTapp;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.nlevellist.NLevelItem;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The location's tabs as the data service stored them (PREF_SAVED_TAPPS): the tab groups, the
 * tapps of the bottom navigation and the user's UAC groups. It follows the stored data, and keeps
 * the current tapp and the menu and title-image state of the screen.
 */
public class TabManager {

	private static TabManager INSTANCE;

	public float totalListHeight;

	private String m_storedTabs;
	private TabsData m_tabs = new TabsData();
	private int m_currentTappId;
	private boolean m_withTitleImage;
	private boolean m_menuOpened;

	/** The stored answer of the server's GetTabs. */
	private static class TabsData {
		ArrayList<TabGroup> tabGroups = new ArrayList<>();
		ArrayList<Integer> bottomTapps = new ArrayList<>();
		ArrayList<UACGroup> uacGroups = new ArrayList<>();
	}

	public static synchronized TabManager getINSTANCE() {
		if (INSTANCE == null) {
			INSTANCE = new TabManager();
		}
		return INSTANCE;
	}

	public void clearInstance() {
		synchronized (TabManager.class) {
			INSTANCE = null;
		}
	}

	/** Reads the stored tabs again when they changed; the UAC groups keep their active state. */
	private synchronized TabsData tabs() {
		String stored = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SAVED_TAPPS", (String) null);
		if (!TextUtils.equals(stored, m_storedTabs)) {
			TabsData tabs = stored != null ? new Gson().fromJson(stored, TabsData.class) : new TabsData();
			for (UACGroup group : tabs.uacGroups) {
				for (UACGroup old : m_tabs.uacGroups) {
					if (old.getGroupID() == group.getGroupID()) {
						group.setActive(old.isActive());
					}
				}
			}
			m_tabs = tabs;
			m_storedTabs = stored;
		}
		return m_tabs;
	}

	public ArrayList<TabGroup> getTabGroups() {
		return tabs().tabGroups;
	}

	public ArrayList<UACGroup> getUACGroups() {
		return tabs().uacGroups;
	}

	/** The tapp with this id in any group, else the stored sub-tapp with it, or null. */
	public Tab getTapp(int tappId) {
		for (TabGroup group : getTabGroups()) {
			for (Tab tab : group.getChildren()) {
				if (tab.getTappID() == tappId) {
					return tab;
				}
			}
		}
		return SubTappManager.getINSTANCE().getSubTapp(tappId);
	}

	public Tab findFirstTappInGroup(int groupTappId) {
		for (TabGroup group : getTabGroups()) {
			if (group.getTappID() == groupTappId && !group.getChildren().isEmpty()) {
				return group.getChildren().get(0);
			}
		}
		return null;
	}

	/** The bottom navigation's tapps in their order; ids that name no tapp are left out. */
	public ArrayList<Tab> getBottomNavigationTabs() {
		ArrayList<Tab> tabs = new ArrayList<>();
		for (int tappId : tabs().bottomTapps) {
			Tab tab = getTapp(tappId);
			if (tab != null) {
				tabs.add(tab);
			}
		}
		return tabs;
	}

	/** A tapp is accessible when it exists and needs no UAC group or one the user is in. */
	public boolean isTabAccessable(int tappId) {
		Tab tab = getTapp(tappId);
		if (tab == null) {
			return false;
		}
		if (tab.getUacGroupIds() == null || tab.getUacGroupIds().isEmpty()) {
			return true;
		}
		for (int groupId : tab.getUacGroupIds()) {
			if (SlitteApp.isInUACGroup(groupId)) {
				return true;
			}
		}
		return false;
	}

	public int getCurrentTappId() {
		return m_currentTappId;
	}

	public void setCurrentTappId(int tappId) {
		m_currentTappId = tappId;
	}

	public boolean isWithTitleImage() {
		return m_withTitleImage;
	}

	public void setWithTitleImage(boolean withTitleImage) {
		m_withTitleImage = withTitleImage;
	}

	public void setMenuOpened(boolean menuOpened) {
		m_menuOpened = menuOpened;
	}

	/**
	 * The fragment that shows the tapp, chosen by its type, with the tapp under "TAB_ARGS_PARCEL";
	 * null for a type that no fragment shows.
	 */
	public static Fragment createViewFragment(Tab tab) {
		Fragment fragment;
		switch (String.valueOf(tab.getType())) {
			case "url":
				fragment = new NewURLFragment();
				break;
			case "rss":
				fragment = new RSSTapp();
				break;
			case "photos":
				fragment = new PhotosTapp();
				break;
			default:
				return null;
		}
		Bundle arguments = new Bundle();
		arguments.putParcelable("TAB_ARGS_PARCEL", tab);
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Fills the drawer's list with each group above its tapps, and measures its rows into
	 * totalListHeight.
	 */
	public NLevelAdapter tabsToListView(NLevelAdapter.IActivityInfo activityInfo, ArrayList<TabGroup> groups, ListView listView, List<NLevelItem> items, LayoutInflater inflater) {
		for (TabGroup group : groups) {
			items.add(new NLevelItem(group, 0));
			for (Tab tab : group.getChildren()) {
				items.add(new NLevelItem(tab, 1));
			}
		}
		NLevelAdapter adapter = new NLevelAdapter(activityInfo, items, inflater);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);

		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		totalListHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, listView);
			row.measure(unspecified, unspecified);
			totalListHeight += row.getMeasuredHeight();
		}
		return adapter;
	}
}
