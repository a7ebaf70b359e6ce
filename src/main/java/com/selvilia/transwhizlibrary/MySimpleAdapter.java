/*
 * Shows a list of maps as single-line rows, with one row marked by a selected background. The
 * constructor builds the normal and selected backgrounds once from drawable ids, sized by dpWidth,
 * dpHeight and scale. getView picks one of them for each row by comparing its position with the
 * selected index. Only the first from key and the first to view id are used.
 */
package com.selvilia.transwhizlibrary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;
import java.util.HashMap;

public class MySimpleAdapter extends SimpleAdapter {

	public ArrayList<HashMap<String, Object>> mAppList;
	private Context mContext;
	private LayoutInflater mInflater;
	private String[] keyString;
	private int[] valueViewID;

	private viewHolder holder;
	private int m_iResId;
	private Drawable m_normalBackgroundDrawable;
	private Drawable m_selectedBackgroundDrawable;
    public int m_ScreenWidth = 320;

	/**
	 * -1 means no row is selected, since no position equals it.
	 */
	private int m_iSelectedIndex = -1;
	
	private class viewHolder {
		TextView line1text;
	}

	// dpWidth, dpHeight are only for tailored bitmaps
	public MySimpleAdapter(Context context, ArrayList<HashMap<String, Object>> appList, int resource,
			String[] from, int[] to,
			int dpWidth, int dpHeight,
			int iNormalDrawableID, int iSelectedDrawableID, float scale
			) {

		super(context, appList, resource, from, to);
		mAppList = appList;
		mContext = context;
		m_iResId = resource;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		keyString = new String[from.length];
		valueViewID = new int[to.length];
		System.arraycopy(from, 0, keyString, 0, from.length);
		// Copies the arrays, so later changes by the caller do not alter the mapping.
		System.arraycopy(to, 0, valueViewID, 0, to.length);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

		OtekLib lib = new OtekLib(mContext);
		// Built once here and shared by every row, instead of being built on each getView call.
		m_normalBackgroundDrawable = lib.getTailoredDrawable(mContext, iNormalDrawableID, dpWidth, dpHeight, scale);
		m_selectedBackgroundDrawable = lib.getTailoredDrawable(mContext, iSelectedDrawableID, dpWidth, dpHeight, scale);
		m_normalBackgroundDrawable.getIntrinsicHeight();
	}

	@Override
	public int getCount() {
		return mAppList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAppList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView != null) {
			// A recycled row reuses the holder stored in its tag.
			holder = (viewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(m_iResId, null);

			holder = new viewHolder();
			holder.line1text = (TextView) convertView.findViewById(valueViewID[0]);
			convertView.setTag(holder);
		}

		HashMap<String, Object> appInfo = mAppList.get(position);

		if (appInfo != null) {

			String strLine1 = (String)appInfo.get(keyString[0]);

			holder.line1text.setText(strLine1);

			// Set the background
			if (position == m_iSelectedIndex) {
				convertView.setBackground(m_selectedBackgroundDrawable);
			} else {
				convertView.setBackground(m_normalBackgroundDrawable);
			}
		}

		return convertView;
	}

	public void setSelectedPosition(int iPos) {
		m_iSelectedIndex = iPos;
		// Makes the visible rows rebind, so the old and the new selected row change background.
		notifyDataSetChanged();
	}
}
