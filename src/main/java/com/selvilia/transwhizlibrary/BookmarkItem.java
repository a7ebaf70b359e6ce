/*
 * Plain holder for one history entry; iProDictIndex and iItemNumber start null, and Bookmark
 * unboxes or prints both when comparing or saving.
 */
package com.selvilia.transwhizlibrary;

public class BookmarkItem {
    public String sWord="";
    public String sKanzi="";
    public String sTranslation="";
    public Integer iProDictIndex;
    public Integer iItemNumber;
    public Integer iRecordIndex=-1;
    public Integer iSelect=0;
    public String sCreateTime="";
    public Integer iMemorizeStatus=0;

    public BookmarkItem () {}
}
