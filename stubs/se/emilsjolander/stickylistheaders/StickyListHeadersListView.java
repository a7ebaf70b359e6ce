package se.emilsjolander.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * Small replacement (the app's StickyListHeaders copy is not available): the framework's ListView
 * showing each section's header above the first row of that section. Positions are the adapter's
 * row positions.
 */
public class StickyListHeadersListView extends ListView {

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(final StickyListHeadersAdapter adapter) {
		super.setAdapter(new BaseAdapter() {
			public int getCount() {
				return adapter.getCount();
			}

			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			// The list follows the row adapter's notifyDataSetChanged.
			public void registerDataSetObserver(DataSetObserver observer) {
				adapter.registerDataSetObserver(observer);
			}

			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapter.unregisterDataSetObserver(observer);
			}

			// Each item is a vertical wrapper of header (hidden inside a section) and row.
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout wrapper = (LinearLayout) convertView;
				View header = null, row = null;
				if (wrapper == null) {
					wrapper = new LinearLayout(parent.getContext());
					wrapper.setOrientation(LinearLayout.VERTICAL);
				} else {
					header = wrapper.getChildAt(0);
					row = wrapper.getChildAt(1);
					wrapper.removeAllViews();
				}
				header = adapter.getHeaderView(position, header, wrapper);
				boolean bFirstInSection = position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
				// Headers scroll away with their rows; the library pins the current one on top.
				header.setVisibility(bFirstInSection ? View.VISIBLE : View.GONE);
				wrapper.addView(header);
				wrapper.addView(adapter.getView(position, row, wrapper));
				return wrapper;
			}
		});
	}

	// Marks the row at position as the picked one, as a tap shows it, without running the
	// item-click listener (the callers only restore a selection; Pinyin's listener would read aloud).
	public void setListItemClick(int position) {
		View view = getChildAt(position - getFirstVisiblePosition());
		if (view != null)
			view.setSelected(true);
	}
}
