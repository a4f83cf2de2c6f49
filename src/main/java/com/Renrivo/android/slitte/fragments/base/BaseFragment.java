package com.Renrivo.android.slitte.fragments.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.Renrivo.android.slitte.data.model.Tab;

/**
 * A tapp's fragment: it shows the tapp its arguments carry under "TAB_ARGS_PARCEL", below the
 * screen's action bar, and tells the screen how far it is scrolled.
 */
public class BaseFragment extends Fragment {

	public Tab getTab() {
		return getArguments().getParcelable("TAB_ARGS_PARCEL");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		recalculateView();
	}

	/**
	 * Keeps the content below the action bar, whose height changes with the title image.
	 */
	public void recalculateView() {
		ActionBar actionBar = getActivity() instanceof AppCompatActivity ? ((AppCompatActivity) getActivity()).getSupportActionBar() : null;
		if (getView() != null && actionBar != null) {
			getView().post(() -> getView().setPadding(0, actionBar.getHeight(), 0, 0));
		}
	}

	protected void onTappScroll(int scrollY) {
		if (getActivity() instanceof OnTappScrollInterface) {
			((OnTappScrollInterface) getActivity()).onTappScroll(0, scrollY);
		}
	}
}
