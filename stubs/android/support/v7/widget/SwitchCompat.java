package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * Small replacement for appcompat-v7's SwitchCompat (not available here): the framework's Switch,
 * inflated from layouts.
 */
public class SwitchCompat extends Switch {

	public SwitchCompat(Context context) {
		super(context);
	}

	public SwitchCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
