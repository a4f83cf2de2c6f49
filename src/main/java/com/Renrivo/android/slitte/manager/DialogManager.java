package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

/**
 * Shows the app's dialogs: a message with up to two buttons, a plain OK message, a single choice,
 * a text input and the reason for a permission request.
 */
public class DialogManager {

	/** Hands a button press on to the listener with the pressed button as its view. */
	private static DialogInterface.OnClickListener onButton(View.OnClickListener listener) {
		return (dialog, which) -> {
			if (listener != null) {
				listener.onClick(((AlertDialog) dialog).getButton(which));
			}
		};
	}

	/** A message with a title, a positive and, when negative is given, a negative button. */
	public static void show(Activity activity, String title, CharSequence message, String positive, View.OnClickListener positiveListener,
			String negative, View.OnClickListener negativeListener, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(positive, onButton(positiveListener));
		if (negative != null) {
			builder.setNegativeButton(negative, onButton(negativeListener));
		}
		builder.show();
	}

	public static void showOkDialog(Activity activity, CharSequence message, View.OnClickListener listener, boolean cancelable) {
		show(activity, null, message, activity.getString(android.R.string.ok), listener, null, null, cancelable);
	}

	/** A single choice list; choosing an item hands it on and closes the dialog. */
	public static void showRadioButtonDialog(Activity activity, CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(activity)
				.setSingleChoiceItems(items, checkedItem, (dialog, which) -> {
					listener.onClick(dialog, which);
					dialog.dismiss();
				})
				.show();
	}

	/** Asks for a text; OK hands it on. With automaticClose above 0 the dialog closes after that many seconds. */
	public static void showInputDialog(Activity activity, int titleId, IValueCallback<String> callback, int automaticClose) {
		final EditText input = new EditText(activity);
		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(titleId)
				.setView(input)
				.setPositiveButton(android.R.string.ok, (d, which) -> callback.callback(input.getText().toString()))
				.setNegativeButton(android.R.string.cancel, null)
				.show();
		if (automaticClose > 0) {
			new Handler(Looper.getMainLooper()).postDelayed(dialog::dismiss, automaticClose * 1000L);
		}
	}

	/** Explains why a permission is asked for; the callback gets 1 to go on and -1 to decline. */
	public static void showPermissionReasonDialog(Activity activity, int messageId, IValueCallback<Integer> callback) {
		new AlertDialog.Builder(activity)
				.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> callback.callback(1))
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.callback(-1))
				.show();
	}
}
