/*
 * Binds a list of maps to rows that hold a source text, a translation and an image button. Tapping
 * the button asks for confirmation and, on OK, removes that row. The from keys and to view ids are
 * matched by index: entries 0 and 1 hold the two strings, and entry 2 holds an Integer drawable
 * id, so each array needs at least three entries. Each removal updates the shared list, refreshes
 * the view and sets bDataChanged, which this class never clears.
 */
package com.selvilia.transwhizlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyButtonAdapter extends BaseAdapter {

	public ArrayList<HashMap<String, Object>> mAppList;
	private Context mContext;
	private LayoutInflater mInflater;
	private String[] keyString;
	private int[] valueViewID;
	/**
	 * Set by each removal so a caller can tell that the list was edited.
	 */
	public boolean bDataChanged = false; 
	
	/**
	 * Holds the holder of the row bound last; the click listener reads its button id.
	 */
	private buttonViewHolder holder;

	/**
	 * Row layout id.
	 */
	public int m_iResId;

	private class buttonViewHolder {
		TextView source;
		TextView translation;
		ImageButton buttonClose;
	}

	public MyButtonAdapter(Context context, ArrayList<HashMap<String, Object>> appList,
			int iResId,
			String[] from, int[] to) {

		mAppList = appList;
		m_iResId = iResId;
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		keyString = new String[from.length];
		valueViewID = new int[to.length];
		// Copies the arrays, so later changes by the caller do not alter the mapping.
		System.arraycopy(from, 0, keyString, 0, from.length);
		System.arraycopy(to, 0, valueViewID, 0, to.length);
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
		// The row id is the position, so ids shift when an item is removed.
		return position;
	}

	public void removeItem(int ptr)
	{
		mAppList.remove(ptr);
		notifyDataSetChanged();
		bDataChanged = true;
	}

	public void removeAll()
	{
		mAppList.clear();
		notifyDataSetChanged();
		bDataChanged = true;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView != null) {
			// A recycled row reuses the holder stored in its tag instead of looking up its views
			// again.
			holder = (buttonViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(m_iResId, null);

			holder = new buttonViewHolder();
			holder.source = (TextView) convertView.findViewById(valueViewID[0]);
			holder.translation = (TextView) convertView.findViewById(valueViewID[1]);
			holder.buttonClose = (ImageButton) convertView.findViewById(valueViewID[2]);

			convertView.setTag(holder);
		}

		HashMap<String, Object> appInfo = mAppList.get(position);

		if (appInfo != null) {

			String strSource = (String)appInfo.get(keyString[0]);
			String strTranslation = (String)appInfo.get(keyString[1]);
			// Throws if the value under keyString[2] is missing or is not an Integer.
			int iImageID = ((Integer)appInfo.get(keyString[2])).intValue();

			holder.source.setText(strSource);
			holder.translation.setText(strTranslation);
			holder.buttonClose.setImageDrawable(holder.buttonClose.getResources().getDrawable(iImageID));
			// Each bind creates a new listener that captures this row's position, so a recycled
			// view deletes the row it now shows.
			holder.buttonClose.setOnClickListener(new lvButtonListener(position));
		}


		return convertView;
	}

	class lvButtonListener implements View.OnClickListener {
		private int position;

		lvButtonListener(int pos) {
			position = pos;
		}

		public void onClick(View v) {
			// Every row's close button has the same view id, so this matches whichever row's
			// button was tapped.
			if(v.getId() == holder.buttonClose.getId()) {
				String strMessage = "";

				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

				builder.setTitle("");
				strMessage = v.getResources().getString(R.string.suretodeletethis);
				builder.setMessage(strMessage);
				
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:

							// Only OK removes the row; Cancel goes to default and just closes the
							// dialog.
							removeItem(position);
							break;

						default:
							break;
						}
					}
				};
				builder.setPositiveButton(v.getResources().getString(R.string.ok), listener);
				builder.setNegativeButton(v.getResources().getString(R.string.cancel), listener);
				builder.show();
			}
		}
	}
}
