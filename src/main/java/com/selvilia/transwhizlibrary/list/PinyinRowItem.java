/*
 * Immutable row entry for the sticky list: it is never a section, and its section index is used by
 * the adapter both as the header id and as the position in the header list.
 */
package com.selvilia.transwhizlibrary.list;

import se.emilsjolander.stickylistheaders.StickyListItem;

public class PinyinRowItem implements StickyListItem {

    public final int section_index;
    public final int item_index;
    public final String title;

    public PinyinRowItem(int section, int index, String title) {
        this.section_index = section;
        this.item_index = index;
        this.title = title;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public int get_section_index()
    {
    	return section_index;
    }
    
       
}
