package com.Renrivo.android.slitte.fragments.preference;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceCategory;
import android.view.View;

/**
 * A group of settings entries under a title, with a divider line above and below it where asked;
 * the first group of a screen gets no space above its title.
 */
public class CustomPreferenceCategory extends PreferenceCategory {

	private static final int DIVIDER_COLOR = Color.parseColor("#DDDDDD");

	private final boolean m_first;
	private final boolean m_topDivider;
	private final boolean m_bottomDivider;

	public CustomPreferenceCategory(Context context) {
		this(context, false, false, false);
	}

	public CustomPreferenceCategory(Context context, boolean first, boolean topDivider) {
		this(context, first, topDivider, false);
	}

	public CustomPreferenceCategory(Context context, boolean first, boolean topDivider, boolean bottomDivider) {
		super(context);
		m_first = first;
		m_topDivider = topDivider;
		m_bottomDivider = bottomDivider;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		if (m_first) {
			view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), view.getPaddingBottom());
		}
		view.setBackground(dividers(m_topDivider, m_bottomDivider));
	}

	/** A transparent background with a one pixel divider line at the top and/or the bottom. */
	static Drawable dividers(final boolean top, final boolean bottom) {
		final Paint paint = new Paint();
		paint.setColor(DIVIDER_COLOR);
		return new ColorDrawable(Color.TRANSPARENT) {
			@Override
			public void draw(Canvas canvas) {
				Rect bounds = getBounds();
				if (top) {
					canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.top + 1, paint);
				}
				if (bottom) {
					canvas.drawRect(bounds.left, bounds.bottom - 1, bounds.right, bounds.bottom, paint);
				}
			}
		};
	}
}
