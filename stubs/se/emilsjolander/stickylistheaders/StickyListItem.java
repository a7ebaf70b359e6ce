package se.emilsjolander.stickylistheaders;

/**
 * Small replacement (the app's StickyListHeaders copy is not available): an entry of a list with
 * section headers, either a header or a row of a section.
 */
public interface StickyListItem {

	boolean isSection();

	// The section a row belongs to; -1 for a header.
	int get_section_index();
}
