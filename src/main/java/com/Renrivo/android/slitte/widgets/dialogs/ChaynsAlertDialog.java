/*
 * Builds a platform AlertDialog from values set beforehand and recolours it once it is shown: the
 * window background and message text come from the colour manager, and each button gets a
 * background and white text. The setters only store values, so each must be called before show();
 * later calls only affect a dialog shown afterwards. A button press goes through onButton, which
 * passes the pressed Button view to the stored View listener, and the platform dialog then
 * dismisses itself.
 */
package com.Renrivo.android.slitte.widgets.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;

/**
 * A message dialog with a positive and a negative button in the colours of a colour manager; a
 * button's background can be set on its own. A pressed button gets its listener and closes it.
 */
public class ChaynsAlertDialog {

	private final Activity m_activity;
	/**
	 * Defaults to the shared instance; setColorManager replaces it for every colour that show()
	 * and colorButton read.
	 */
	private ColorManager m_colorManager = ColorManager.getINSTANCE();
	private String m_message;
	private String m_positiveText;
	private String m_negativeText;
	private View.OnClickListener m_positiveListener;
	private View.OnClickListener m_negativeListener;
	/**
	 * Null means no colour was set, and colorButton then uses the manager's active dialog-button
	 * background.
	 */
	private Integer m_positiveBackgroundColor;
	private Integer m_negativeBackgroundColor;

	public ChaynsAlertDialog(Activity activity) {
		m_activity = activity;
	}

	public void setColorManager(ColorManager colorManager) {
		m_colorManager = colorManager;
	}

	public void setMessage(String message) {
		m_message = message;
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		m_positiveText = text;
		m_positiveListener = listener;
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		m_negativeText = text;
		m_negativeListener = listener;
	}

	public void setPositiveBackgroundColor(int color) {
		m_positiveBackgroundColor = color;
	}

	public void setNegativeBackgroundColor(int color) {
		m_negativeBackgroundColor = color;
	}

	public void show() {
		// The builder's show() creates and shows the dialog, so the window, message and button
		// views recoloured below are looked up only after it.
		AlertDialog dialog = new AlertDialog.Builder(m_activity)
				.setMessage(m_message)
				.setPositiveButton(m_positiveText, onButton(m_positiveListener))
				.setNegativeButton(m_negativeText, onButton(m_negativeListener))
				.show();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(m_colorManager.getTappBackground()));
		((TextView) dialog.findViewById(android.R.id.message)).setTextColor(m_colorManager.getBodyText());
		colorButton(dialog.getButton(DialogInterface.BUTTON_POSITIVE), m_positiveBackgroundColor);
		colorButton(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), m_negativeBackgroundColor);
	}

	/**
	 * Adapts a View listener to the dialog's listener by handing on the dialog's own button for
	 * the pressed index; with a null listener the button only closes the dialog.
	 */
	private static DialogInterface.OnClickListener onButton(View.OnClickListener listener) {
		return (dialog, which) -> {
			if (listener != null) {
				listener.onClick(((AlertDialog) dialog).getButton(which));
			}
		};
	}

	/**
	 * For example, with no negative colour set, the negative button takes
	 * getDialogButtonBackgroundActive(), the same as an unset positive one.
	 */
	private void colorButton(Button button, Integer color) {
		button.setBackgroundColor(color != null ? color : m_colorManager.getDialogButtonBackgroundActive());
		button.setTextColor(Color.WHITE);
	}
}
