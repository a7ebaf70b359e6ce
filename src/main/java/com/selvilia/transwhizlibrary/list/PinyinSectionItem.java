/*
 * Header entry holding only a title; it always reports being a section and returns -1 as its
 * section index.
 */
package com.selvilia.transwhizlibrary.list;

import se.emilsjolander.stickylistheaders.StickyListItem;

public class PinyinSectionItem implements StickyListItem {
	
	private final String title;

	public PinyinSectionItem(String title) {
		this.title = title;
	}

	@Override
	public boolean isSection() {
		return true;
	}

	@Override
	public int get_section_index()
	{
		return -1;
	}

	
	public String getTitle() {
		return title;
	}

}
