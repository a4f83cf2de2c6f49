/*
 * Stand-in for the icon library's text view (android.widget.IconTextView, not part of Android):
 * a TextView in the icon typeface that shows each "{fa-name}" in its text as that icon.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.icons.iconify.Iconify;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IconTextView extends TextView {

	private static final Pattern ICON = Pattern.compile("\\{(fa-[a-z0-9-]+)\\}");

	public IconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Iconify.getTypeface(context, null));
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text != null) {
			Matcher matcher = ICON.matcher(text);
			StringBuffer shown = new StringBuffer();
			while (matcher.find()) {
				Iconify.IconValue icon = IconManager.getINSTANCE().getFontAwesomeIconName(matcher.group(1));
				matcher.appendReplacement(shown, icon != null ? String.valueOf(icon.character()) : "");
			}
			matcher.appendTail(shown);
			text = shown.toString();
		}
		super.setText(text, type);
	}
}
