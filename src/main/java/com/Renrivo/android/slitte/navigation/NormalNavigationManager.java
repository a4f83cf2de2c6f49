/*
 * Keeps one fragment per tapp in a single container of the host activity and swaps them in with
 * fragment transactions. init must run first, because it supplies the activity, container id and
 * fragment manager that the other methods use. setFragmentNew caches each newly built fragment by
 * tapp id in m_fragments and records the id in tappIds. update and clearAllFragments both drop
 * fragments through removeFragment, which keeps the two maps in step.
 */
package com.Renrivo.android.slitte.navigation;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.TabManager;

import java.util.ArrayList;

public class NormalNavigationManager extends BaseNavigationManager {

	/**
	 * Created lazily by getINSTANCE on its first call and reused after that.
	 */
	private static NormalNavigationManager INSTANCE;

	private FragmentManager m_fragmentManager;
	private int m_fragmentContainerID;
	/**
	 * Fragments keyed by tapp id. Only setFragmentNew adds entries, and only removeFragment and
	 * clearAllFragments take them out.
	 */
	private SparseArray<Fragment> m_fragments = new SparseArray<>();
	/**
	 * Serves as a set of tapp ids that have been shown: values are always null and only the keys
	 * are read.
	 */
	private SparseArray<Integer> tappIds = new SparseArray<>();
	private AppCompatActivity m_activity;
	
	// Singleton Methode zur eindeutigen Instanzbildung
	public static NormalNavigationManager getINSTANCE() {
		if(INSTANCE == null) {
			INSTANCE = new NormalNavigationManager();		
		}
		return INSTANCE;
	}
	
	@Override
	public void init(final AppCompatActivity activity, int fragmentContainerID, BaseNavigationManager.OnPageChanged onpageChanged) {
		this.m_activity = activity;
		this.m_fragmentContainerID = fragmentContainerID;
		m_onpageChanged = onpageChanged;
		m_fragmentManager = m_activity.getSupportFragmentManager();
	}

	@Override
	protected Fragment setFragmentNew(int position) {
		// A cached fragment is reused rather than rebuilt, and hadFragment stops it from being
		// appended to the cache a second time.
		Fragment fragment = getFragmentNew(position);
		boolean hadFragment = (fragment != null);

		Tab tab = TabManager.getINSTANCE().getTapp(position);
		tab.setInjectHeader(true);

		// Ensure all Tapps are tracked
		tappIds.put(tab.getTappID(), null);

		tab.setLoadOnFirstShow(true);

		if(fragment == null) {
			fragment = TabManager.createViewFragment(tab);
		}

		FragmentTransaction transaction = m_fragmentManager.beginTransaction();
		// Fade animations apply only outside the chayns app build and on KitKat or later;
		// otherwise the switch is immediate.
		if (!SlitteApp.isChaynsApp() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			transaction.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out);
		}

		if (fragment != null) {
			// replace takes out whatever the container held and tags the new fragment with its
			// tapp id as a string. Adding to the back stack lets Back return to the previous tapp.
			transaction.replace(m_fragmentContainerID, fragment, tab.getTappID() + "");
			transaction.addToBackStack(null);

			if (!hadFragment) {
				m_fragments.append(tab.getTappID(), fragment);
			}
			transaction.commit();
		}
		return fragment;
	}

	@Override
	protected Fragment getFragmentNew(int tappId) {
		// Before init the fragment manager is null, so nothing is returned and setFragmentNew then
		// builds a fresh fragment.
		if(m_fragmentManager != null) {			
			return m_fragments.get(tappId);
		} else {
			return null;
		}
	}

	@Override
	public void update(ArrayList<TabGroup> tabParentTabs) {
		ArrayList<Tab> tabs = null;

		// Flattens all groups' children into one list, leaving out null entries, EXCLUSIVE
		// view-mode tabs and SubTapp instances. A null or empty group list leaves tabs null, and
		// then nothing is removed.
		if(tabParentTabs != null && tabParentTabs.size() > 0) {
			tabs = new ArrayList<>();
			for(int i = 0; i < tabParentTabs.size(); i++) {
				if(tabParentTabs.get(i).getChildren() != null) {
					for(int j = 0; j < tabParentTabs.get(i).getChildren().size(); j++) {
						if(tabParentTabs.get(i).getChildren().get(j) != null && tabParentTabs.get(i).getChildren().get(j).getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE && !(tabParentTabs.get(i).getChildren().get(j) instanceof SubTapp)) {
							tabs.add(tabParentTabs.get(i).getChildren().get(j));
						}
					}
				}
			}
		}

		if(tappIds != null && tabs != null) {
			// Remove outdated / changed Tapps
			ArrayList<Integer> oldIds = new ArrayList<>();

			// A tracked id survives only if a tab with that id is still present and either has no
			// cached fragment or hasChanged sees no difference from the parcel in the fragment's
			// arguments. For example, tracked ids 3 and 5 with only an unchanged tab 3 gives
			// oldIds [5].
			for(int i = 0; i < tappIds.size(); i++) {
				int key = tappIds.keyAt(i);

				// Check if any of new Tapps has the same id as the old, not changed tapp
				boolean unmodified = false;
				for(Tab tab: tabs) {
					// If Tapp is found check if it has changed.
					if(tab.getTappID() == key) {
						Fragment fragment = getFragmentNew(tab.getTappID());
						if(fragment == null || !tab.hasChanged(fragment.getArguments().getParcelable("TAB_ARGS_PARCEL"))) {
							unmodified = true;
						}
						break;
					}
				}

				if(!unmodified) {
					oldIds.add(key);
				}
			}

			// Removal waits until after the scan because removeFragment deletes from tappIds,
			// which would shift the indices keyAt reads.
			for(Integer key: oldIds) {
				removeFragment(key);
			}
		}
	}

	@Override
	public View getRootView() {
		return m_activity.findViewById(android.R.id.content).getRootView();
	}

	@Override
	public void clearAllFragments() {
		if(m_fragments != null && m_fragmentManager != null) {
			int size = m_fragments.size();

			// Remove from the end so the remaining indices stay valid
			for(int i = 0; i < size; i++) {
				removeFragment(m_fragments.keyAt(size - 1 - i));
			}
		}
		m_fragments = new SparseArray<>();
	}
	
	/**
	 * Remove the fragment associated with the given tappId
	 * @param tappId
	 */
	private void removeFragment(int tappId) {
		Fragment fragment = m_fragments.get(tappId);

		if (fragment != null) {
			// A stopped or destroyed screen's fragment manager takes no more transactions.
			if (m_fragmentManager.getFragments() != null && !m_fragmentManager.isStateSaved()) {
				FragmentTransaction transaction = m_fragmentManager.beginTransaction();
				transaction.remove(fragment);
				transaction.commit();
			}
			// The web view's chayns callbacks are released whether or not the removal transaction
			// could be committed.
			if (fragment instanceof NewURLFragment) {
				NewURLFragment frag = (NewURLFragment) fragment;
				if (frag.getWebView() != null) {
					frag.getWebView().getChaynsCalls().removeCallbacks();
				}
			}
		}
		// Both maps drop the id even when no fragment was cached, so later updates no longer check
		// it.
		m_fragments.remove(tappId);
		tappIds.remove(tappId);
	}
}
