package com.selvilia.oteklibrary2.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * The earlier segmented control; like SegmentedRadioGroup a RadioGroup whose looks come from the
 * layout.
 */
public class OriginalSegmentedRadioGroup extends RadioGroup
{
	public OriginalSegmentedRadioGroup(Context context)
	{
		super(context);
	}

	public OriginalSegmentedRadioGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
