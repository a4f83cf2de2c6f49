package com.Renrivo.android.slitte.fragments.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.view.View;

/**
 * A settings entry with a check box, or without one when it only opens something; a divider line
 * can be drawn above it and below it, except below the last item of its group.
 */
public class CustomCheckBoxPreference extends CheckBoxPreference {

	private final boolean m_noCheckBox;
	private final boolean m_topDivider;
	private final boolean m_bottomDivider;
	private boolean m_lastItem;

	public CustomCheckBoxPreference(Context context) {
		this(context, false);
	}

	public CustomCheckBoxPreference(Context context, boolean noCheckBox) {
		this(context, noCheckBox, false);
	}

	public CustomCheckBoxPreference(Context context, boolean noCheckBox, boolean topDivider) {
		this(context, noCheckBox, topDivider, true);
	}

	public CustomCheckBoxPreference(Context context, boolean noCheckBox, boolean topDivider, boolean bottomDivider) {
		super(context);
		m_noCheckBox = noCheckBox;
		m_topDivider = topDivider;
		m_bottomDivider = bottomDivider;
		if (noCheckBox) {
			setWidgetLayoutResource(0);
		}
	}

	public void setLastItem(boolean lastItem) {
		m_lastItem = lastItem;
		notifyChanged();
	}

	@Override
	protected void onClick() {
		// An entry without a check box only runs its click listener; there is no state to flip.
		if (!m_noCheckBox) {
			super.onClick();
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		view.setBackground(CustomPreferenceCategory.dividers(m_topDivider, m_bottomDivider && !m_lastItem));
	}
}
