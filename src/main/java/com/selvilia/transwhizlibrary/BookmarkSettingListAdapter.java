/*
 * Shows each BookmarkData of the given list as one row, inflated from a layout the caller chooses,
 * with the bookmark name and a delete button that is visible only when the adapter was built in
 * delete mode. The selected row gets a second background, and both backgrounds are made once in
 * the constructor and scaled to the row height. A delete-button click asks for confirmation and
 * refuses system-provided bookmarks with a toast. Otherwise it deletes the bookmark from the user
 * database, drops it from the list, and makes the first remaining bookmark the selected and
 * current one for the stored translation language.
 */
package com.selvilia.transwhizlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;

public class BookmarkSettingListAdapter extends BaseAdapter {
	/**
	 * This is the caller's own list, not a copy, so removeItem and removeAll shrink the caller's
	 * list as well.
	 */
	public  ArrayList<BookmarkData> mAppList;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Public so the owner can set it after construction; it is read only when a new row is
	 * inflated.
	 */
	public int m_iResId;	
	/**
	 * Holds the row most recently bound in getView; the delete listener compares the clicked
	 * view's id with this holder's button id.
	 */
	private buttonViewHolder holder;

	/**
	 * Set by removeItem and removeAll and never cleared here.
	 */
	public boolean bDataChanged = false;
	/**
	 * Read only when a row is first inflated, so switching mode needs a new adapter rather than a
	 * change to this one.
	 */
	private boolean m_bDeleteMode = false;
	/**
	 * -1 means no row is highlighted; getView compares each position with this value.
	 */
	private int  m_iSelectedRow = -1;
	private Drawable m_normalBackgroundDrawable;
	private Drawable m_selectedBackgroundDrawable;	

	/**
	 * Index 0 holds the name TextView id and index 1 the delete ImageButton id; the constructor
	 * copies the array, so later changes by the caller have no effect.
	 */
	private int []	valueViewID;
	/**
	 * Language under which the current bookmark name is saved after a deletion.
	 */
	private int  m_iTransLanguage = -1;


	public BookmarkSettingListAdapter(Context context, ArrayList<BookmarkData> appList, int res, int[] id,
			Boolean bDeleteMode, int iTransLanguage,
			int iTableViewWidth, int nodeHeight, int bkgrndResID, int selBkgrndResID, float fScale) {

		this.mAppList = appList;
		mContext = context;
		this.m_iResId = res;	
		this.m_bDeleteMode = bDeleteMode;
		this.m_iTransLanguage = iTransLanguage;    	    	

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		valueViewID = new int[id.length];
		System.arraycopy(id, 0, valueViewID, 0, id.length);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);    	

        OtekLib lib = new OtekLib(mContext);

        m_normalBackgroundDrawable = lib.getTailoredDrawable(mContext, bkgrndResID,
                iTableViewWidth, nodeHeight, fScale);
        m_selectedBackgroundDrawable = lib.getTailoredDrawable(mContext, selBkgrndResID,
                iTableViewWidth, nodeHeight, fScale);

        // Scale the tailored drawables so their height matches the node height
        float fScaleFactor = (float)nodeHeight/(float)m_normalBackgroundDrawable.getIntrinsicHeight();
        // Both drawables use the factor taken from the normal one, so the selected image is
        // assumed to share its height; for example, nodeHeight 44 over an intrinsic height of 88
        // gives 0.5.
        m_normalBackgroundDrawable = lib.scaleImage(m_normalBackgroundDrawable, fScaleFactor);
        m_selectedBackgroundDrawable = lib.scaleImage(m_selectedBackgroundDrawable, fScaleFactor);
	}

	@Override
	public int getCount() {
		return mAppList.size();
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift after a removal.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return mAppList.get(position);
	}

	/**
	 * The position must lie within the list, or ArrayList throws IndexOutOfBoundsException.
	 */
	public void removeItem(int position) {
		mAppList.remove(position);    
		notifyDataSetChanged();

		bDataChanged = true;
	}

	public void removeAll() {
		mAppList.clear();
		notifyDataSetChanged();

		bDataChanged = true;
	}

	public void setSelectedPosition(int pos) {
		// Any value below the size passes, so -1 clears the highlight; a position at or past the
		// end is ignored.
		if (pos < mAppList.size())
		{
			m_iSelectedRow = pos;
			notifyDataSetChanged();          
		}
	}   

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its holder as the tag, so findViewById runs only for
		// newly inflated rows.
		if (convertView != null)
		{
			holder = (buttonViewHolder)convertView.getTag();
		}
		else
		{
			convertView = mInflater.inflate(m_iResId, null);

			holder = new buttonViewHolder();
			holder.labelName = (TextView) convertView.findViewById(valueViewID[0]);
			holder.btnDelete = (ImageButton) convertView.findViewById(valueViewID[1]);
			if (m_bDeleteMode)
				holder.btnDelete.setVisibility(View.VISIBLE);
			else
				holder.btnDelete.setVisibility(View.GONE);

			convertView.setTag(holder);
		}  

		BookmarkData bookmark = mAppList.get(position);     
		// A null entry skips binding, so a recycled row keeps its previous text and listener.
		if (bookmark != null)
		{
			String sName = bookmark.sName;
			holder.labelName.setText(sName);

			// Each bind makes a listener that holds this row's position, so a delete acts on the
			// bookmark currently shown in the row.
			holder.btnDelete.setOnClickListener(new lvButtonListener(position));
		}  

		// The background is set on every bind because a recycled row may have been the highlighted
		// one.
		if (position == m_iSelectedRow)   
			convertView.setBackground(m_selectedBackgroundDrawable);   
		else
			convertView.setBackground(m_normalBackgroundDrawable);

		return convertView;
	}

	//ListView Item 
	private class buttonViewHolder {
		TextView labelName;
		ImageButton btnDelete;
	}  

	class lvButtonListener implements View.OnClickListener {
		private int position;

		lvButtonListener(int pos) {
			position = pos;
		}

		// Button listener
		@Override
		public void onClick(View v) {
			if (v.getId() == holder.btnDelete.getId()){
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.MyAlertDialogStyle);
				builder.setTitle("");
				builder.setMessage(v.getResources().getString(R.string.suretodeletethisbookmark));

				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// OK and Cancel share this listener; only the positive button acts, and
						// Cancel just closes the dialog.
						if (which == DialogInterface.BUTTON_POSITIVE)
						{
							BookmarkData bookmark = mAppList.get(position);
							if (bookmark.iSystemProvided != 0)
							{
								String sMsg =  mContext.getResources().getString(R.string.cannotdeletesysbookmark);			            									

								Toast.makeText(mContext, sMsg, Toast.LENGTH_LONG).show();
							}
							else
							{
								TranswhizUserDataAccess data = new TranswhizUserDataAccess(mContext);

								// The row leaves the list only when deleteBookmark returns 0, but
								// the selection below is reset either way.
								if (data.deleteBookmark(bookmark.sTable) == 0){
									removeItem(position);
								}

								// The first remaining bookmark becomes both highlighted and
								// current; with none left, no row is highlighted and an empty name
								// is saved.
								m_iSelectedRow = -1;
								String sCurName = "";
								if (mAppList.size() > 0)
								{
									BookmarkData bmk = mAppList.get(0);
									sCurName = bmk.sName;
									m_iSelectedRow = 0;
								}
								TranswhizUtilities.setCurBookmarkName(mContext, m_iTransLanguage, sCurName);
								notifyDataSetChanged();
							}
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
