/*
 * List adapter that copies BookmarkItem entries into private rows and shows each row's word and
 * translation in two text views. A row's word is joined with its kanji form by ", " when that form
 * is present. In single-select mode one stored row index marks the highlighted row; in
 * multiple-select mode each row's iSelect flag does. getView picks the selected or normal
 * background accordingly. Both backgrounds are built once in the constructor and scaled to the row
 * height, and a view holder stored in each view's tag spares repeated view lookups.
 */
package com.selvilia.transwhizlibrary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;

public class SelectedAdapter2 extends BaseAdapter {
    private Drawable m_normalBackgroundDrawable;
    private Drawable m_selectedBackgroundDrawable;
    private int m_iResId;
	private Context thisContext;
    private int m_iSelectedRow=-1; // if Multiple Select is false
    private int[] valueViewID;
    private int m_iLeftIdent;
    private Boolean m_bMultipleSelect;
    private ArrayList<ItemData> mAppList=new ArrayList<ItemData>();
    private int m_iTextViewWidth;
    private LayoutInflater mInflater;
    private class viewHolder {
        TextView labelWord;
        TextView labelTranslation;

    }
    /**
     * Shared field, reassigned on every getView call; it only refers to the current row's holder
     * during that call.
     */
    private viewHolder holder;

    private class ItemData {
        String sWord;
        String sTranslation;
        int iSelect;
    }

    public SelectedAdapter2(Context c, ArrayList<BookmarkItem> appList, int resource,
                            int[] iArrayResID, int iScreenWidth, int iRowHeight,
                            int iTextViewWidth, int idrawableNor, int idrawableSel,
                            float fRatio,Boolean bMultipleSelect,int iLeftIdent) {
        // Items are copied into new ItemData objects, so rows added to or removed from appList
        // later are not seen. sKanzi must be non-null.
        int iCount=appList.size();
        for (int i=0;i<iCount;i++) {
            BookmarkItem item=appList.get(i);
            ItemData data = new ItemData();
            if (item.sKanzi.length()>0)
                data.sWord=item.sWord+", "+item.sKanzi;
            else
                data.sWord=item.sWord;
            data.sTranslation=item.sTranslation;
            data.iSelect=item.iSelect;
            mAppList.add(data);
        }
        thisContext = c;
        mInflater = (LayoutInflater)thisContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_bMultipleSelect=bMultipleSelect;
        m_iResId=resource;
        m_iLeftIdent=iLeftIdent;
        // getView reads index 0 as the word view and index 1 as the translation view, so at least
        // two IDs are needed.
        valueViewID=new int[iArrayResID.length];
        System.arraycopy(iArrayResID, 0, valueViewID, 0, iArrayResID.length);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) thisContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        OtekLib otekLib=new OtekLib(thisContext);
        m_normalBackgroundDrawable=otekLib.getTailoredDrawable(thisContext,idrawableNor,iScreenWidth,iRowHeight, fRatio);
        m_selectedBackgroundDrawable=otekLib.getTailoredDrawable(thisContext,idrawableSel,iScreenWidth,iRowHeight, fRatio);

        // scale both backgrounds to the row height
        float fScale=(float) iRowHeight/m_normalBackgroundDrawable.getIntrinsicHeight();
        m_normalBackgroundDrawable=otekLib.scaleImage(m_normalBackgroundDrawable, fScale);
        m_selectedBackgroundDrawable=otekLib.scaleImage(m_selectedBackgroundDrawable, fScale);
        // Text width in pixels is (iTextViewWidth - iLeftIdent) dp times density; e.g. (300 - 20)
        // * 2.0 = 560.
        m_iTextViewWidth=(int) ((iTextViewWidth-iLeftIdent)*metrics.density);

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


    /**
     * In multiple-select mode the value is stored but the list is not refreshed, and getView
     * ignores it.
     */
    public void setSelectedPosition(int iPos) {
        m_iSelectedRow=iPos;
        if (!m_bMultipleSelect)
            notifyDataSetChanged();
    }

    /**
     * Acts only in multiple-select mode and for an index inside the list; any other call changes
     * nothing.
     */
    public void setSelectedPosition(int iPos,boolean bSelected) {
        if (m_bMultipleSelect && iPos < mAppList.size()) {
            ItemData data = mAppList.get(iPos);
            if (bSelected)
                data.iSelect = 1;
            else
                data.iSelect= 0;
            notifyDataSetChanged();
        }
    }

    /**
     * Resets every flag in either mode, but the flags only affect backgrounds in multiple-select
     * mode.
     */
    public void clearSelection() {
        int iSize=mAppList.size();
        for (int i=0;i<iSize;i++) {
            ItemData data = mAppList.get(i);
            data.iSelect=0;
        }
        notifyDataSetChanged();
    }

    /**
     * Copies flags by position. Entries past the end of the list are dropped, and rows past the
     * end of the array keep their flags.
     */
    public void setSelections(int[] iSelection) {
        int iEnd=iSelection.length;
        for (int i=0;i<iEnd;i++) {
            if (i<mAppList.size()) {
                ItemData data=mAppList.get(i);
                data.iSelect=iSelection[i];
            }
        }
        if (m_bMultipleSelect)
            notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView!=null) {
            holder = (viewHolder) convertView.getTag();
        }
        else
        {
            convertView= mInflater.inflate(m_iResId, null);
            holder = new viewHolder();
            holder.labelWord=(TextView)convertView.findViewById(valueViewID[0]);
            // The indent is added to the existing left margin only when a view is first inflated,
            // so recycled views never get it twice. setMargins takes pixels and receives
            // m_iLeftIdent as is, and the other margins become 0.
            if (m_iLeftIdent >0) {
                LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) holder.labelWord.getLayoutParams();
                vlp.setMargins(vlp.leftMargin+m_iLeftIdent,0,0,0);
                holder.labelWord.setLayoutParams(vlp);
            }
            holder.labelTranslation=(TextView)convertView.findViewById(valueViewID[1]);
            if (m_iLeftIdent >0) {
                LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) holder.labelTranslation.getLayoutParams();
                vlp.setMargins(vlp.leftMargin+m_iLeftIdent,0,0,0);
                holder.labelTranslation.setLayoutParams(vlp);
            }
            convertView.setTag(holder);
        }
        ItemData data=mAppList.get(position);
        if (data !=null) {
            String sValue;
            sValue=data.sWord;
            holder.labelWord.setText(sValue);
            sValue=data.sTranslation;
            holder.labelTranslation.setText(sValue);
            // Set drawable for background
            if (m_bMultipleSelect) {
                if (mAppList.get(position).iSelect!=0)
                    convertView.setBackground(m_selectedBackgroundDrawable);
                else
                    convertView.setBackground(m_normalBackgroundDrawable);
            }
            else {
                if (position==m_iSelectedRow)
                    convertView.setBackground(m_selectedBackgroundDrawable);
                else
                    convertView.setBackground(m_normalBackgroundDrawable);
            }

        }
        return convertView;
    }
}
