package com.Renrivo.android.slitte.fragments.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A tapp shown as a list.
 */
public class BaseListFragment extends BaseFragment implements AbsListView.OnScrollListener {

	private ListView m_listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		m_listView = new ListView(inflater.getContext());
		m_listView.setClipToPadding(false);
		m_listView.setOnScrollListener(this);
		return m_listView;
	}

	public ListView getListView() {
		return m_listView;
	}

	public void setListAdapter(ListAdapter adapter) {
		m_listView.setAdapter(adapter);
	}

	/**
	 * The tapp is shown: the screen's action bar takes this list's position.
	 */
	public void onVisible() {
		if (m_listView != null) {
			onScroll(m_listView, m_listView.getFirstVisiblePosition(), m_listView.getChildCount(), m_listView.getCount());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * The rows above the first visible one count with the first one's height.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		View first = view.getChildAt(0);
		if (first != null) {
			onTappScroll(firstVisibleItem * first.getHeight() - first.getTop() + view.getPaddingTop());
		}
	}
}
