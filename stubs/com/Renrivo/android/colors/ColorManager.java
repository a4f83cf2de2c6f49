/*
 * Stand-in for the maker's colour library (com.Renrivo.android.colors), which no registry serves:
 * derives the app's palette from one main colour and a light, dark or pure mode. The shared
 * instance is derived from the colour and mode the app last gave init (again after clearInstance);
 * until it gives one, from a blue main colour in light mode.
 */
package com.Renrivo.android.colors;

import android.graphics.Color;

public class ColorManager {

	public enum MODE {
		DARK,
		LIGHT,
		PURE
	}

	/** Fixed base colours the palette is mixed with. */
	public enum COLORS {
		BACKGROUND10(0xFF1A1A1A),
		WHITE(0xFFFFFFFF);

		private final int color;

		COLORS(int color) {
			this.color = color;
		}

		public int getColor() {
			return color;
		}
	}

	private static final int DEFAULT_COLOR = 0xFF005EB8;

	private static ColorManager INSTANCE;
	private static int MainColor = DEFAULT_COLOR;
	private static MODE MainMode = MODE.LIGHT;

	private final int m_color;
	private final MODE m_mode;

	public ColorManager(int color, MODE mode) {
		m_color = color;
		m_mode = mode;
	}

	public static synchronized ColorManager getINSTANCE() {
		if (INSTANCE == null) {
			INSTANCE = new ColorManager(MainColor, MainMode);
		}
		return INSTANCE;
	}

	/**
	 * The main colour ("#RRGGBB"; the default when there is none or it is no colour) and mode the
	 * shared instance is derived from from now on.
	 */
	public static synchronized void init(String color, MODE mode) {
		try {
			MainColor = color != null ? Color.parseColor(color) : DEFAULT_COLOR;
		} catch (IllegalArgumentException e) {
			MainColor = DEFAULT_COLOR;
		}
		MainMode = mode != null ? mode : MODE.LIGHT;
		INSTANCE = null;
	}

	public static synchronized void clearInstance() {
		INSTANCE = null;
	}

	/** Mixes ratio parts of color into (1 - ratio) parts of baseColor, channel by channel. */
	public int calculateColor(float ratio, int color, int baseColor) {
		return Color.rgb(mix(ratio, Color.red(color), Color.red(baseColor)),
				mix(ratio, Color.green(color), Color.green(baseColor)),
				mix(ratio, Color.blue(color), Color.blue(baseColor)));
	}

	private static int mix(float ratio, int value, int base) {
		return Math.round(value * ratio + base * (1 - ratio));
	}

	public MODE getMode() {
		return m_mode;
	}

	private int base() {
		return m_mode == MODE.DARK ? COLORS.BACKGROUND10.getColor() : COLORS.WHITE.getColor();
	}

	/** The main colour mixed into the background by the given ratio; pure mode stays plain. */
	private int tint(float ratio) {
		return m_mode == MODE.PURE ? base() : calculateColor(ratio, m_color, base());
	}

	public int getBodyText() {
		return m_mode == MODE.DARK ? 0xFFE6E6E6 : 0xFF222222;
	}

	public int getTitle() {
		return m_mode == MODE.DARK ? calculateColor(0.5f, m_color, Color.WHITE) : m_color;
	}

	public int getTappBackground() {
		return tint(m_mode == MODE.DARK ? 0.10f : 0.07f);
	}

	public int getEntryBackground() {
		return tint(0.03f);
	}

	public int getEntryLine() {
		return calculateColor(0.2f, m_color, base());
	}

	public int getToolbar() {
		return m_color;
	}

	public int getDialogButtonBackgroundActive() {
		return m_color;
	}

	public int getWaitcursor() {
		return m_color;
	}

	public int getMenuFooterBackground() {
		return tint(0.15f);
	}

	public int getMenuGroupArrow() {
		return getBodyText();
	}

	public int getMenuInActiveIcon() {
		return calculateColor(0.5f, getBodyText(), base());
	}
}
