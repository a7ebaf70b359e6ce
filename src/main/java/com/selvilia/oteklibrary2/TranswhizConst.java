package com.selvilia.oteklibrary2;

/**
 * Delays in ms for scrolling a list to a row and then selecting it; the selection comes after the
 * scroll.
 */
public class TranswhizConst
{
	public static final long kScrollToItemDelayTime = 800;
	public static final long kSelectLessonDelayTime = 1000;
	public static final long kSelectLessonDelayTimeAfterScrollToItem = 200;
}
