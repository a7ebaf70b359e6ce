/*
 * Plain holder for a bookmark list's sName, sTable and iSystemProvided.
 */
package com.selvilia.transwhizlibrary;

public class BookmarkData {
    public String sName="";
    public String sTable="";
    public Integer iSystemProvided=0;

    public BookmarkData (){}
}
