package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.Switch;

/**
 * Small replacement for appcompat-v7's SwitchCompat (not available here): the framework's Switch,
 * inflated from layouts. Like SwitchCompat it draws its own track and thumb whatever the dialog's
 * theme (under Theme_Black the framework switch draws neither): it takes the app's Material light
 * switch style.
 */
public class SwitchCompat extends Switch {

	public SwitchCompat(Context context) {
		this(context, null);
	}

	public SwitchCompat(Context context, AttributeSet attrs) {
		super(new ContextThemeWrapper(context, android.R.style.Theme_Material_Light), attrs);
	}
}
