package com.Renrivo.android.slitte.fragments.New;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.Renrivo.android.slitte.adapters.Ticker.TickerListAdapterDefault;
import com.Renrivo.android.slitte.adapters.Ticker.TickerListAdapterShort;
import com.Renrivo.android.slitte.data.model.RssNews;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.tobit.utilities.logger.Log;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * The ticker tapp: the stored ticker entries in the default rows, or in the short rows in
 * landscape. While it is shown, a completed download shows them again.
 */
public class RSSTapp extends BaseListFragment {

	private static final String TAG = RSSTapp.class.getSimpleName();

	/** The stored ticker file. */
	private static class Ticker {
		ArrayList<RssNews> entries = new ArrayList<>();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initFragment();
	}

	@Override
	public void onStart() {
		super.onStart();
		EventBus.getInstance().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getInstance().unregister(this);
		super.onStop();
	}

	@Subscribe
	public void onUpdateComplete(OnUpdateCompleteEvent event) {
		initFragment();
	}

	/**
	 * Shows the stored entries; without a list yet, the list shows them when it is made.
	 */
	public void initFragment() {
		if (getListView() == null) {
			return;
		}
		Ticker ticker = new Ticker();
		try (Reader reader = new FileReader(SlitteDataService.getTickerFile())) {
			ticker = new Gson().fromJson(reader, Ticker.class);
		} catch (IOException e) {
			Log.v(TAG, "no ticker stored");
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setListAdapter(new TickerListAdapterShort(getActivity(), ticker.entries));
		} else {
			setListAdapter(new TickerListAdapterDefault(getActivity(), ticker.entries));
		}
	}
}
