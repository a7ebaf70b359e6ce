package com.selvilia.oteklibrary2.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.selvilia.oteklibrary2.OtekLib;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter whose rows get a tailored background, one selected row a different one.
 */
public class MySimpleListAdapter extends SimpleAdapter
{
	private Drawable m_normalBackgroundDrawable;
	private Drawable m_selectedBackgroundDrawable;
	// -1 means no row is selected
	private int m_iSelectedIndex = -1;

	// dpWidth, dpHeight and scale are only for the tailored backgrounds
	public MySimpleListAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to, int dpWidth, int dpHeight,
			int iNormalDrawableID, int iSelectedDrawableID, float scale)
	{
		super(context, data, resource, from, to);
		OtekLib lib = new OtekLib(context);
		m_normalBackgroundDrawable = lib.getTailoredDrawable(context, iNormalDrawableID, dpWidth, dpHeight, scale);
		m_selectedBackgroundDrawable = lib.getTailoredDrawable(context, iSelectedDrawableID, dpWidth, dpHeight, scale);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		if (position == m_iSelectedIndex)
			view.setBackground(m_selectedBackgroundDrawable);
		else
			view.setBackground(m_normalBackgroundDrawable);
		return view;
	}

	public void setSelectedPosition(int iPos)
	{
		m_iSelectedIndex = iPos;
		notifyDataSetChanged();
	}
}
