/*
 * Feeds a sticky-header list: items supply the rows and headers supply the header titles, linked
 * through each row's section index. The constructor builds three background drawables once and
 * scales them to the requested heights. getView then picks the selected or normal background for
 * each row, and getHeaderView finds the header title through the row's section index.
 * setSelectedPosition stores a single highlighted row and triggers a redraw. Every element of
 * items must be a PinyinRowItem, because getView casts it without checking.
 */
package com.selvilia.transwhizlibrary.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.transwhizlibrary.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListItem;

public class  PinyinListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private LayoutInflater inflater;
	private ArrayList<StickyListItem> items,headers;	
	private int m_iSelectedRow = -1;
    private Drawable m_HeaderViewBackgroundDrawable;
	private Drawable m_normalBackgroundDrawable;
	private Drawable m_selectedBackgroundDrawable;
	private int iListItemEntryResId, iListItemSectionResId;

	
	/**
	 * Both lists are kept by reference, not copied, so later edits to them appear once
	 * notifyDataSetChanged runs. item_max_width sizes all three drawables; the header uses
	 * header_item_height and both row drawables use item_height.
	 */
	public PinyinListAdapter(Context context,
							ArrayList<StickyListItem> items,
							ArrayList<StickyListItem> headers,
							int entry_layout_id,
							int section_layout_id,
							int item_max_width,
							int header_item_height,
							int item_height,		
							int headerItemDrawableID,
							int normalItemDrawableID,
							int selectedItemDrawableID,
							float scale) {
		
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.headers = headers;	
		iListItemEntryResId = entry_layout_id;
		iListItemSectionResId = section_layout_id;
		
        //生成drawable -- headerItemDrawable, normalItemDrawable, selectedItemDrawable//
        OtekLib mOtekLib = new OtekLib(context);
        m_HeaderViewBackgroundDrawable = mOtekLib.getTailoredDrawable(context, 
        															  headerItemDrawableID, 
        															  item_max_width, 
        															  header_item_height, 
        													          scale);
        m_normalBackgroundDrawable = mOtekLib.getTailoredDrawable(context, 
        														  normalItemDrawableID, 
        														  item_max_width,
        														  item_height,  
        														  scale);
        m_selectedBackgroundDrawable = mOtekLib.getTailoredDrawable(context, 
        															selectedItemDrawableID, 
        															item_max_width, 
        															item_height,  
        															scale);
        
        //须要scale，才可以做画面的调換
        float fRatio;        
        // The scale ratio is the target height divided by the drawable's intrinsic height; for
        // example, a 40 px target over an 80 px intrinsic height gives 0.5, halving the image.
        fRatio = (float) header_item_height / m_HeaderViewBackgroundDrawable.getIntrinsicHeight();
        m_HeaderViewBackgroundDrawable = mOtekLib.scaleImage(m_HeaderViewBackgroundDrawable, fRatio);
        
        // The selected drawable is scaled by the ratio taken from the normal one, so the two row
        // backgrounds only end up the same height when their intrinsic heights match.
        fRatio = (float) item_height / m_normalBackgroundDrawable.getIntrinsicHeight();        
        m_normalBackgroundDrawable = mOtekLib.scaleImage(m_normalBackgroundDrawable, fRatio);        
        m_selectedBackgroundDrawable = mOtekLib.scaleImage(m_selectedBackgroundDrawable, fRatio);
        
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so an id stays tied to a row only while the list
		// keeps its order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// A row view is inflated and its TextView cached in the tag only when no recycled view is
		// passed in; otherwise the holder is read back from the tag. The entry layout must
		// therefore contain list_item_entry_title.
		if (convertView == null) {
			
			holder = new ViewHolder();
			convertView = inflater.inflate(iListItemEntryResId, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.list_item_entry_title);
									
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		PinyinRowItem item = (PinyinRowItem) items.get(position);
		holder.text.setText(item.title);             
		
		// The background is set on every call, not only on inflation, because a recycled view may
		// still carry the selected background from another position.
		if(position == m_iSelectedRow)
		    convertView.setBackground(m_selectedBackgroundDrawable);
		else
			convertView.setBackground(m_normalBackgroundDrawable);
		
		return convertView;
	}

	class ViewHolder {
		TextView text;	
	}

	//There is NO information about header views in your list.
	//So you need to assign each listItem to any sub-HeaderView.
	//Each listItem should have a Section Id, which is a unique id for Header items, which means we get a relation between each listItem and each headerItem.
	//In below-method, we give all items and Id as a long variable from headerItem(getHeaderId)
	public long getHeaderId(int position) {
		// Rows with the same section index are grouped under one header, so this value also acts
		// as the header id.
		return items.get(position).get_section_index();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		
		HeaderViewHolder holder;
		
		if (convertView == null) {
			holder = new HeaderViewHolder();
			
			convertView = inflater.inflate(iListItemSectionResId, parent, false);
			
			holder.text = (TextView) convertView
					.findViewById(R.id.list_item_section_text);
			
			convertView.setTag(holder);
			
			// The header background is set only on inflation, since it is identical for every
			// header and stays with the view when it is recycled.
			convertView.setBackground(m_HeaderViewBackgroundDrawable);
			
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		
		// Corresponding HeaderID--Section-ID
		int section_index = items.get(position).get_section_index();
		PinyinSectionItem pinyinSectionItem = (PinyinSectionItem) headers.get(section_index);
		
		// Set Text content for the sub-View.
		holder.text.setText(pinyinSectionItem.getTitle());
		
		return convertView;
	}
	
    class HeaderViewHolder {
        TextView text;
    }
    
    //set Selected row position//
    public void setSelectedPosition(int position) { 
    	// Only one row can be highlighted at a time. The initial value -1 matches no position, and
    	// notifyDataSetChanged makes the visible rows rebind with the new background.
    	m_iSelectedRow = position;
        notifyDataSetChanged();
    } 
    
}
