package com.Renrivo.android.slitte.fragments.New;

import android.os.Bundle;
import android.view.View;
import android.widget.SimpleCursorAdapter;

import com.Renrivo.android.database.SQLDatabaseNew;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.utils.events.EventBus;

/**
 * The photos tapp: the names of the stored photo albums; a click asks the screen to open the
 * album.
 */
public class PhotosTapp extends BaseListFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setOnItemClickListener((parent, row, position, id) -> EventBus.getInstance().post(new OnSelectAlbumEvent(String.valueOf(id))));
		initFragment();
	}

	/**
	 * Shows the albums as they are stored now; without a list yet, the list shows them when it is
	 * made.
	 */
	public void initFragment() {
		if (getListView() != null) {
			setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1,
					SQLDatabaseNew.getInstance().getReadableDatabase().rawQuery("SELECT id AS _id, name FROM albums ORDER BY name", null),
					new String[]{"name"}, new int[]{android.R.id.text1}, 0));
		}
	}
}
