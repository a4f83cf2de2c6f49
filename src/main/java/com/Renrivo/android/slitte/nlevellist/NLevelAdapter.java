package com.Renrivo.android.slitte.nlevellist;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.util.List;

/**
 * The drawer's tab list: each group's name above its tapps, and for an admin a last row that
 * switches the admin mode. A click on a tapp selects it and closes the drawer.
 */
public class NLevelAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private final IActivityInfo m_activityInfo;
	private final List<NLevelItem> m_items;
	private final LayoutInflater m_inflater;

	public NLevelAdapter(IActivityInfo activityInfo, List<NLevelItem> items, LayoutInflater inflater) {
		m_activityInfo = activityInfo;
		m_items = items;
		m_inflater = inflater;
	}

	@Override
	public int getCount() {
		return m_items.size() + (m_activityInfo.isAdmin() ? 1 : 0);
	}

	/**
	 * The admin row's item is the screen itself.
	 */
	@Override
	public Object getItem(int position) {
		return position < m_items.size() ? m_items.get(position) : m_activityInfo;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < m_items.size() ? 0 : 1;
	}

	@Override
	public boolean isEnabled(int position) {
		return position >= m_items.size() || m_items.get(position).getLevel() > 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position >= m_items.size()) {
			CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
					: m_inflater.inflate(android.R.layout.simple_list_item_checked, parent, false));
			view.setText(R.string.nav_admin_mode);
			view.setChecked(m_activityInfo.getUserMode() == Globals.eUserModes.Admin);
			return view;
		}
		TextView view = (TextView) (convertView != null ? convertView
				: m_inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
		NLevelItem item = m_items.get(position);
		view.setPadding(view.getPaddingRight() * (1 + item.getLevel()), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
		if (item.getLevel() == 0) {
			view.setText(((TabGroup) item.getWrappedObject()).getName());
			view.setTypeface(Typeface.DEFAULT_BOLD);
		} else {
			view.setText(((Tab) item.getWrappedObject()).getText());
			view.setTypeface(Typeface.DEFAULT);
		}
		return view;
	}

	/**
	 * Rows the list adds itself, such as its footer, do nothing here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item == m_activityInfo) {
			m_activityInfo.toggleMode(m_activityInfo.getUserMode() == Globals.eUserModes.Admin ? Globals.eUserModes.User : Globals.eUserModes.Admin);
			notifyDataSetChanged();
		} else if (item instanceof NLevelItem && ((NLevelItem) item).getWrappedObject() instanceof Tab) {
			EventBus.getInstance().post(new OnSelectTapEvent(((Tab) ((NLevelItem) item).getWrappedObject()).getTappID(), null,
					OnSelectTapEvent.TapEventType.TAPPID, false, true));
		}
	}

	/**
	 * The tapp of the list with this id, or null.
	 */
	public TappChooseResult getTappByTappId(int tappId) {
		for (NLevelItem item : m_items) {
			if (item.getWrappedObject() instanceof Tab && ((Tab) item.getWrappedObject()).getTappID() == tappId) {
				return new TappChooseResult((Tab) item.getWrappedObject());
			}
		}
		return null;
	}

	/**
	 * What the list needs of its screen: the user mode, and whether the user is an admin who may
	 * switch it.
	 */
	public interface IActivityInfo {
		Globals.eUserModes getUserMode();

		void toggleMode(Globals.eUserModes mode);

		boolean isAdmin();
	}

	/**
	 * A tapp found in the list.
	 */
	public static class TappChooseResult {

		private final Tab m_tapp;

		public TappChooseResult(Tab tapp) {
			m_tapp = tapp;
		}

		public Tab getTapp() {
			return m_tapp;
		}
	}
}
