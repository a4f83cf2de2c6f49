/*
 * Stand-in for the maker's icon library (com.Renrivo.android.icons): a drawable that draws one
 * icon's symbol in the icon typeface, centred in its bounds.
 */
package com.Renrivo.android.icons.iconify;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

public class IconDrawable extends Drawable {

	private final Context m_context;
	private final Iconify.IconValue m_icon;
	private final TextPaint m_paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private int m_size = -1;

	public IconDrawable(Context context, Iconify.IconValue icon) {
		m_context = context;
		m_icon = icon;
		m_paint.setTextAlign(Paint.Align.CENTER);
	}

	/** Sizes the icon to the given dimension resource. */
	public IconDrawable sizeRes(int dimenRes) {
		m_size = m_context.getResources().getDimensionPixelSize(dimenRes);
		setBounds(0, 0, m_size, m_size);
		invalidateSelf();
		return this;
	}

	@Override
	public int getIntrinsicWidth() {
		return m_size;
	}

	@Override
	public int getIntrinsicHeight() {
		return m_size;
	}

	@Override
	public void draw(Canvas canvas) {
		if (m_icon == null) {
			return;
		}
		String character = String.valueOf(m_icon.character());
		m_paint.setTypeface(Iconify.getTypeface(m_context, m_icon.formattedName()));
		m_paint.setTextSize(getBounds().height());
		Rect textBounds = new Rect();
		m_paint.getTextBounds(character, 0, 1, textBounds);
		canvas.drawText(character, getBounds().exactCenterX(), getBounds().exactCenterY() - textBounds.exactCenterY(), m_paint);
	}

	@Override
	public void setAlpha(int alpha) {
		m_paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		m_paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
