/*
 * Keeps an in-memory history list of BookmarkItem entries and writes it out as a small XML file.
 * AddHistoryItem and SaveToFile both sort the list by sCreateTime first, so either call leaves
 * m_nOrderMode at kOrderBySavingTime. The set methods fill the last element of arrayItem, so an
 * item must be appended before they are called; on an empty list get(-1) throws.
 */
package com.selvilia.transwhizlibrary;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Bookmark {
    public static final int kOrderBySavingTime=0x01;
    public static final int kOrderByWord=0x02;
    public int m_nOrderMode=0;
    /**
     * When a non-duplicate entry arrives and the list already holds this many, AddHistoryItem
     * removes one entry from the end first.
     */
    public int iMaxItemCount=1000;
    public ArrayList<BookmarkItem> arrayItem=new ArrayList<BookmarkItem>();

    public void setWord (String sWord) {arrayItem.get(arrayItem.size()-1).sWord=sWord;}
    public void setKanzi (String sKanzi) {arrayItem.get(arrayItem.size()-1).sKanzi=sKanzi;}
    public void setTranslation (String sTranslation) {arrayItem.get(arrayItem.size()-1).sTranslation=sTranslation;}
    public void setProDictIndex (int iIndex) {arrayItem.get(arrayItem.size()-1).iProDictIndex=iIndex;}
    public void setItemNumber (int iItem) {arrayItem.get(arrayItem.size()-1).iItemNumber=iItem;}
    public void setRecordIndex (int iRecord) {arrayItem.get(arrayItem.size()-1).iRecordIndex=iRecord;}

    public void AddHistoryItem (String sWord, String sKanzi, String sTranslation, int iProDictIndex, int iItemNumber) {
        // Any exception thrown inside is swallowed, which can leave the list sorted, or with an
        // entry removed but no new one added.
        try {
            SetOrderMode(kOrderBySavingTime);

            int i;
            BookmarkItem item;
            Boolean				bAnyDuplicated=false;
            // A duplicate matches word, kanzi and iProDictIndex only. After the loop, i is the
            // duplicate's index, or iCount when none matched.
            int				iCount=arrayItem.size();
            for(i=0;i<iCount;i++) {
                item=arrayItem.get(i);
                if (item.sWord.compareTo(sWord) == 0) {
                    if (item.sKanzi.compareTo(sKanzi) == 0) {
                        if(item.iProDictIndex.intValue() == iProDictIndex) {
                            bAnyDuplicated=true;
                            break;
                        }
                    }
                }
            }
            // Removing the duplicate already makes room, so the size limit is checked only when
            // nothing matched.
            if (bAnyDuplicated) {
                arrayItem.remove(i);
            } else {
                if (iCount >= iMaxItemCount)
                    arrayItem.remove(iCount - 1);
            }

            BookmarkItem bookmarkItem = new BookmarkItem();
            bookmarkItem.sWord = sWord;
            bookmarkItem.sKanzi = sKanzi;
            bookmarkItem.sTranslation = sTranslation;
            bookmarkItem.iProDictIndex = iProDictIndex;
            bookmarkItem.iItemNumber = iItemNumber;
            bookmarkItem.iRecordIndex = 1;

            // The new entry goes first and the rest are renumbered, so iRecordIndex equals
            // position plus one: with three old entries the new one gets 1 and the others become
            // 2, 3 and 4.
            arrayItem.add(0, bookmarkItem);
            for (i=1; i<arrayItem.size(); i++) {
                item=arrayItem.get(i);
                item.iRecordIndex = i+1;
            }
        } catch(Exception ex) {
        }
    }


    /**
     * Sorts only a non-empty list but records the mode either way. Saving-time order compares
     * sCreateTime as text, greatest first; any other mode sorts sWord ascending, ignoring case.
     */
    public void SetOrderMode (int nOrderMode) {
        if (arrayItem.size()>0) {
            if (nOrderMode==kOrderBySavingTime)
            {
                Comparator<BookmarkItem> comp = new Comparator<BookmarkItem>() {
                    public int compare (BookmarkItem obj1, BookmarkItem obj2)
                    {
                        if (obj1.sCreateTime.compareTo(obj2.sCreateTime)>0)
                            return(-1);
                        else if (obj1.sCreateTime.compareTo(obj2.sCreateTime)==0)
                            return(0);
                        else
                            return(1);
                    }};

                Collections.sort(arrayItem, comp);
            }
            else {
                Comparator<BookmarkItem> comp = new Comparator<BookmarkItem>() {
                    public int compare (BookmarkItem obj1, BookmarkItem obj2)
                    {
                        return(obj1.sWord.compareToIgnoreCase(obj2.sWord));
                    }};
                Collections.sort(arrayItem, comp);
            }
        }

        m_nOrderMode=nOrderMode;
    }


    public void SaveToFile (Context c, String sFileName) {
        SetOrderMode (kOrderBySavingTime);
        File xmlFile=new File(sFileName);
        try {
            // The old file is deleted and recreated, so the write replaces its contents.
            if(xmlFile.exists()) {
                xmlFile.delete();
            }
            xmlFile.createNewFile();
            // Closing the BufferedWriter flushes it. Text fields are wrapped in CDATA, and each
            // line ends with CRLF.
            try (FileWriter writer = new FileWriter(xmlFile);
                 BufferedWriter bufferedWritter = new BufferedWriter(writer)) {
                bufferedWritter.append("<BOOKMARK>\r\n");

                BookmarkItem item;
                int iCount=arrayItem.size();
                for(int i=0;i<iCount;i++) {
                    item=arrayItem.get(i);
                    bufferedWritter.append("<ITEM>\r\n");
                    bufferedWritter.append("<WORD><![CDATA["+item.sWord+"]]></WORD>\r\n");
                    bufferedWritter.append("<KANZI><![CDATA["+item.sKanzi+"]]></KANZI>\r\n");
                    bufferedWritter.append("<TRANSLATION><![CDATA["+item.sTranslation+"]]></TRANSLATION>\r\n");
                    bufferedWritter.append("<PRODICTINDEX>"+item.iProDictIndex.toString()+"</PRODICTINDEX>\r\n");
                    bufferedWritter.append("<ITEMNUMBER>"+item.iItemNumber.toString()+"</ITEMNUMBER>\r\n");
                    bufferedWritter.append("<RECORDINDEX>"+item.iRecordIndex.toString()+"</RECORDINDEX>\r\n");
                    bufferedWritter.append("</ITEM>\r\n");
                }
                bufferedWritter.append("</BOOKMARK>\r\n");
            }
        }
        catch (IOException e) {
            // An IOException only prints its message, which can leave an empty or partial file.
            System.out.println("Error:" + e.getMessage());
        }
    }


    public void Close () {
        arrayItem.clear();
    }


    /**
     * A missing file is not an error; the list is cleared either way.
     */
    public void DeleteAllHistory (Context c, String sFileName) throws IOException {
        arrayItem.clear();

        File xmlFile=new File(sFileName);
        if(xmlFile.exists()) {
            xmlFile.delete();
        }
    }
}
