/*
 * Reads and writes the user's SQLite database of bookmarks and notes. A Bookmarks table registers
 * each bookmark by NAME with its own item table (TABLENAME), a translation language and a
 * SYSTEM_PROVIDED flag. addBookmark creates the item table and its row together and deleteBookmark
 * removes both, while the item methods take a table name obtained from getBookmarkTableName,
 * getSystemProvidedBookmark or readBookmarks. A MyNotes table holds notes keyed by WORD, KANZIWORD
 * and PRODICTINDEX. Each data method opens the database at db_path, does its work and closes it in
 * a finally block; no exception is caught, so open or SQL errors reach the caller.
 */
package com.selvilia.transwhizlibrary;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.transwhizlibrary.data.MyNoteData;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;

public class TranswhizUserDataAccess {

    Context mycontext;
    /**
     * Path of the database file itself, not a folder; openDatabase receives it as is.
     */
    String db_path;
    /**
     * Reassigned by every data method and closed before that method returns, so it holds a handle
     * only during one call.
     */
    SQLiteDatabase db;

    /**
     * Uses the folder TranswhizUtilities.m_sUserDBPath and the file name
     * TranswhizUserDatabase.DB_NAME.
     */
    public TranswhizUserDataAccess(Context context){
        mycontext = context;
        db_path = TranswhizUtilities.m_sUserDBPath + "/" +
                TranswhizUserDatabase.DB_NAME;
    }
    /**
     * Builds <external files dir>[/sSourceFolder]/sUserFolderName, where the last part is the
     * database file; an empty sSourceFolder drops that level, so "" and "user.db" give
     * <dir>/user.db.
     */
    public TranswhizUserDataAccess(Context context, String sSourceFolder, String sUserFolderName){
        mycontext = context;
        String sBaseFilePath = FileLib.getExternalDataFileDir(context);
        if(sSourceFolder.length() > 0)
            sBaseFilePath = sBaseFilePath + "/" + sSourceFolder;
        db_path = sBaseFilePath + "/" + sUserFolderName;
    }

    /**
     * Returns true when Bookmarks has at least one row for the language, whatever that row's
     * SYSTEM_PROVIDED value.
     */
    public Boolean checkIfSystemProvidedBookmarkExist(int iTransLang){
        Boolean bSystemProvidedBookmarkCreated = false;
        int iRecordCount = 0;
        String sQueryCount = String.format("SELECT COUNT(*) FROM Bookmarks where TRANS_LANGUAGE = %d", iTransLang);
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
            Cursor cursor = db.rawQuery(sQueryCount, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                iRecordCount = cursor.getInt(0);
            }
            cursor.close();
        }
        finally {
            if(db != null)
                db.close();
        }
        if(iRecordCount > 0)
            bSystemProvidedBookmarkCreated = true;
        return bSystemProvidedBookmarkCreated;
    }

    /**
     * Returns -1 when a bookmark already uses sName, or when the Bookmarks insert fails, and 0
     * otherwise. The name check ignores TRANS_LANGUAGE, so names are unique across all languages.
     */
    public int addBookmark(String sName, int iTransLang, int iSystemProvided){
        int iRet = 0;
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
            String sQueryCount = "SELECT COUNT(*) FROM Bookmarks where NAME=?";
            Cursor cursor = db.rawQuery(sQueryCount, new String[]{sName});
            cursor.moveToFirst();
            int iRecordCount = 0;
            if (cursor.getCount() > 0) {
                iRecordCount = cursor.getInt(0);
            }
            cursor.close();
            if (iRecordCount <= 0) {
                String sTableName = "";
                String sTimeStamp = "";
                // pick a timestamp-based table name not yet used by another bookmark
                while (true) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                    Date dt = new Date(System.currentTimeMillis());
                    sTimeStamp = sdf.format(dt);
                    Random rnd = new Random();
                    // The random 0 to 99 suffix separates bookmarks created within the same
                    // second; if a name still collides, the loop builds a fresh one.
                    sTableName = String.format("Table%s_%d", sTimeStamp, rnd.nextInt(100));
                    String sQueryBookmarkCount = "SELECT COUNT(*) FROM Bookmarks where TABLENAME=?";
                    cursor = db.rawQuery(sQueryBookmarkCount, new String[]{sTableName});
                    cursor.moveToFirst();
                    iRecordCount = 0;
                    if (cursor.getCount() > 0) {
                        iRecordCount = cursor.getInt(0);
                    }
                    cursor.close();
                    if (iRecordCount <= 0)
                        break;
                }

                // MEMORIZE_STATUS and DELETED default to 0, and CREATE_TIME is text, so ordering
                // by it is string ordering.
                String sBookmarkTableCreate = String.format("CREATE TABLE IF NOT EXISTS %s(\"WORD\" NVARCHAR2(100), \"KANZIWORD\" NVARCHAR2(100), \"TRANSLATION\" NVARCHAR2(100),\"CREATE_TIME\" NVARCHAR2(50) DEFAULT (('')) ,\"PRODICTINDEX\" INTEGER DEFAULT (0), \"MEMORIZE_STATUS\" INTEGER DEFAULT (0), \"DELETED\" INTEGER DEFAULT (0) )", sTableName);
                db.execSQL(sBookmarkTableCreate);
                ContentValues val = new ContentValues();
                val.put("NAME", sName);
                val.put("TABLENAME", sTableName);
                val.put("TRANS_LANGUAGE", iTransLang);
                val.put("SYSTEM_PROVIDED", iSystemProvided);
                if (db.insert("Bookmarks", null, val) == -1) {
                    iRet = -1;
                }
            } else {
                iRet = -1;
            }
        }
        finally {
            if(db != null)
                db.close();
        }
        return iRet;
    }

    /**
     * Drops the item table first and then removes its Bookmarks row; -1 means no row matched, but
     * the DROP has already run by then.
     */
    public int deleteBookmark(String sTableName){
        int iRet = 0;
        try{
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
            String sDropBookmarkTable = String.format("DROP TABLE IF EXISTS %s", sTableName);
            db.execSQL(sDropBookmarkTable);
            int iDeleteCount = db.delete("Bookmarks",
                    "TABLENAME = ?",
                    new String[]{sTableName});

            if (iDeleteCount <= 0) {
                iRet = -1;
            }
        }
        finally {
            if(db != null)
                db.close();
        }
        return iRet;
    }

    /**
     * Adds one item stamped yyyy/MM/dd HH:mm:ss, leaving MEMORIZE_STATUS and DELETED at their
     * defaults. Duplicates are not checked here; ifItemInBookmark is the separate test. Returns -1
     * only when insert reports failure.
     */
    public int addItemToBookmark(String sTableName, String sWord, String sKanzi, String sTranslation, int iDictIndex){
        int iRet = 0;
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date dt = new Date(System.currentTimeMillis());
            String sTimeStamp = sdf.format(dt);
            ContentValues val = new ContentValues();
            val.put("WORD", sWord);
            val.put("KANZIWORD", sKanzi);
            val.put("TRANSLATION", sTranslation);
            val.put("CREATE_TIME", sTimeStamp);
            val.put("PRODICTINDEX", iDictIndex);
            long lID = db.insert(sTableName, null, val);
            if (lID == -1) {
                iRet = -1;
            }
        }
        finally {
            if(db != null)
                db.close();
        }
        return iRet;
    }

    /**
     * Returns 0 if at least one insert succeeded and -1 if none did, which includes an empty list.
     * All rows go through the single connection opened here.
     */
    public int addItemsToBookmark(String sTableName, ArrayList<BookmarkItem> items, Boolean bAddToTail){
        int iRet = -1;
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
            int iCount = items.size();
            for(Integer iIndex = 0; iIndex < iCount; iIndex ++){
                // With bAddToTail the list is walked backward, so the first list item gets the
                // highest index. Since readBookmarkItems sorts CREATE_TIME descending, [A, B, C]
                // are stored as C-0000, B-0001, A-0002 and read back as A, B, C; without the flag
                // they read back as C, B, A.
                BookmarkItem item;
                if(bAddToTail)
                    item = items.get(iCount - 1 - iIndex);
                else
                    item = items.get(iIndex);

                String sWord = item.sWord;
                String sKanzi = item.sKanzi;
                String sTranslation = item.sTranslation;
                int iDictIndex = item.iProDictIndex;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                Date dt = new Date(System.currentTimeMillis());
                String sTimeStamp = sdf.format(dt);
                // zero-padded index keeps the creation order sortable
                String sIndex = iIndex.toString();
                // Indexes 0 to 999 are padded to four digits, so 7 becomes 0007 and string order
                // follows numeric order up to 9999; four or more digits are left as they are.
                if(sIndex.length() == 1)
                    sIndex = String.format("000%s", sIndex);
                else if(sIndex.length() == 2)
                    sIndex = String.format("00%s", sIndex);
                else if(sIndex.length() == 3)
                    sIndex = String.format("0%s", sIndex);
                // The timestamp is taken per item, so a batch that crosses a second boundary still
                // sorts by time first and by index second.
                sIndex = String.format("%s-%s", sTimeStamp, sIndex);
                ContentValues val = new ContentValues();
                val.put("WORD", sWord);
                val.put("KANZIWORD", sKanzi);
                val.put("TRANSLATION", sTranslation);
                val.put("CREATE_TIME", sIndex);
                val.put("PRODICTINDEX", iDictIndex);
                long lID = db.insert(sTableName, null, val);
                if (lID != -1) {
                    iRet = 0;
                }
            }
        }
        finally {
            if(db != null)
                db.close();
        }
        return iRet;
    }

    /**
     * Fills bookmark from the first row the cursor returns for the language with SYSTEM_PROVIDED =
     * 1, or with "", "" and 0 when there is none; the object is written in both cases.
     */
    public void getSystemProvidedBookmark(Integer iTransLang, BookmarkData bookmark){
        String sName = "";
        String sTable = "";
        int iSystemProvided = 0;
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
            String sQueryBookmarkTableName = "SELECT NAME, TABLENAME, SYSTEM_PROVIDED FROM Bookmarks where TRANS_LANGUAGE = ? and SYSTEM_PROVIDED = 1";
            Cursor cursor = db.rawQuery(sQueryBookmarkTableName, new String[]{iTransLang.toString()});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                sName = cursor.getString(0);
                sTable = cursor.getString(1);
                iSystemProvided = cursor.getInt(2);
            }
            cursor.close();
        }
        finally {
            if(db != null)
                db.close();
        }
        bookmark.sName = sName;
        bookmark.sTable = sTable;
        bookmark.iSystemProvided = iSystemProvided;
    }

    /**
     * Matches NAME exactly; on no match bookmark gets an empty name and table and 0, so callers
     * can test sTable for emptiness.
     */
    public void getBookmarkTableName(String sName, BookmarkData bookmark){
        String sFoundName = "";
        String sTable = "";
        int iSystemProvided = 0;
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
            String sQueryBookmarkTableName = "SELECT NAME, TABLENAME, SYSTEM_PROVIDED FROM Bookmarks where NAME = ?";
            Cursor cursor = db.rawQuery(sQueryBookmarkTableName, new String[]{sName});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                sFoundName = cursor.getString(0);
                sTable = cursor.getString(1);
                iSystemProvided = cursor.getInt(2);
            }
            cursor.close();
        }
        finally {
            if(db != null)
                db.close();
        }
        bookmark.sName = sFoundName;
        bookmark.sTable = sTable;
        bookmark.iSystemProvided = iSystemProvided;
    }

    /**
     * Clears items, then loads the rows not flagged DELETED, newest CREATE_TIME first; the return
     * value equals the number of items added. sTableName is placed into the SQL text rather than
     * bound, so it has to name an existing item table.
     */
    public int readBookmarkItems(String sTableName, ArrayList<BookmarkItem> items){
        int iRecordCounts = 0;
        items.clear();
        String sQuery = String.format("SELECT WORD, KANZIWORD, TRANSLATION, PRODICTINDEX, CREATE_TIME, MEMORIZE_STATUS FROM %s where DELETED = 0 order by CREATE_TIME desc"
                ,sTableName);

        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

            Cursor cursor = db.rawQuery(sQuery, null);
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                iRecordCounts++;
                BookmarkItem item = new BookmarkItem();
                item.sWord = cursor.getString(0);
                item.sKanzi = cursor.getString(1);
                item.sTranslation = cursor.getString(2);
                item.iProDictIndex = cursor.getInt(3);
                item.sCreateTime = cursor.getString(4);
                item.iMemorizeStatus = cursor.getInt(5);
                items.add(item);
                cursor.moveToNext();
            }
            cursor.close();
        }
        finally {
            if(db != null)
                db.close();
        }
        return iRecordCounts;
    }

    /**
     * Deletes matching rows outright rather than setting DELETED; -1 when no row matches all three
     * keys.
     */
    public int removeItemFromBookmark(String sTableName, String sWord, String sKanzi, Integer iProDictIndex){
        int iRet = 0;
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
            int iDeleteCount = db.delete(sTableName,
                    "WORD = ? and KANZIWORD = ? and PRODICTINDEX = ?",
                    new String[]{sWord, sKanzi, iProDictIndex.toString()});

            if (iDeleteCount <= 0) {
                iRet = -1;
            }
        }
        finally {
            if(db != null)
                db.close();
        }
        return iRet;
    }

    /**
     * Deletes every row, including rows flagged DELETED, but keeps the table and its Bookmarks
     * row. The result is always 0 when the method returns normally.
     */
    public int removeAllItemsFromBookmark(String sTableName){
        int iRet = 0;
        String sQuery = "delete from " + sTableName;
        try{
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
            db.execSQL(sQuery);
        }
        finally {
            if(db != null)
                db.close();
        }
        return iRet;
    }

    /**
     * COUNT(*) yields one row, so the result is the number of matching rows, 0 when the item is
     * absent. Rows flagged DELETED are counted too, unlike in readBookmarkItems.
     */
    public int ifItemInBookmark(String sTableName, String sWord, String sKanzi, Integer iProDictIndex){
        int iRet = -1;
        String sQuery = String.format("SELECT COUNT(*) FROM %s where WORD = ? and KANZIWORD = ? and PRODICTINDEX = ?", sTableName);

        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
            Cursor cursor = db.rawQuery(sQuery,  new String[]{sWord, sKanzi, iProDictIndex.toString()});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                iRet = cursor.getInt(0);
            }
            cursor.close();
        }
        finally {
            if(db != null)
                db.close();
        }
        return iRet;
    }

    /**
     * Clears bookmarks, then loads every bookmark of the language sorted by NAME and returns how
     * many were added.
     */
    public int readBookmarks(ArrayList<BookmarkData> bookmarks, int iTransLang){
        int iRecordCounts = 0;
        bookmarks.clear();
        String sQuery = String.format("SELECT NAME, TABLENAME, SYSTEM_PROVIDED FROM Bookmarks where TRANS_LANGUAGE = %d order by NAME"
                ,iTransLang);

        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
            Cursor cursor = db.rawQuery(sQuery, null);
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                iRecordCounts++;
                BookmarkData item = new BookmarkData();
                item.sName = cursor.getString(0);
                item.sTable = cursor.getString(1);
                item.iSystemProvided = cursor.getInt(2);
                bookmarks.add(item);
                cursor.moveToNext();
            }
            cursor.close();
        }
        finally {
            if(db != null)
                db.close();
        }
        return iRecordCounts;
    }

    /**
     * Keeps one note per key by choosing among three cases: with nothing stored, non-blank text is
     * inserted; with a note stored, non-blank text replaces it and blank text deletes it. Blank
     * text with nothing stored does nothing and returns 0. Blankness is judged on the trimmed
     * text, but the untrimmed sNewNote is what gets stored.
     */
    @SuppressLint("DefaultLocale")
    public int updateMyNoteData(String sWord, String sKanzi, Integer iProDictIndex, String sNewNote){
        int iRet = 0;
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
            boolean bNotesStored = true;
            String sSelection = "WORD=? and KANZIWORD=? and PRODICTINDEX=?";
            String[] sSelectionArgs = {sWord, sKanzi, iProDictIndex.toString()};
            String sQueryNote = "SELECT NOTE FROM MyNotes where " + sSelection;
            Cursor cursor = db.rawQuery(sQueryNote, sSelectionArgs);
            cursor.moveToFirst();
            if (cursor.getCount() <= 0) {
                bNotesStored = false;
            }
            cursor.close();
            if (!bNotesStored) {
                if (sNewNote.trim().length() > 0) {
                    ContentValues val = new ContentValues();
                    val.put("WORD", sWord);
                    val.put("KANZIWORD", sKanzi);
                    val.put("PRODICTINDEX", iProDictIndex);
                    val.put("NOTE", sNewNote);

                    long lID = db.insert("MyNotes", null, val);
                    if (lID == -1) {
                        iRet = -1;
                    }
                }
            } else {
                if (sNewNote.trim().length() > 0) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("NOTE",
                            sNewNote);
                    int iRows = db.update("MyNotes", contentValues,
                            sSelection,
                            sSelectionArgs);
                    if (iRows == -1) {
                        iRet = -1;
                    }
                } else {
                    // an empty note removes the stored one
                    int iDeleteCount = db.delete("MyNotes",
                            sSelection,
                            sSelectionArgs);
                    if (iDeleteCount == -1) {
                        iRet = -1;
                    }
                }
            }
        }
        finally {
            if(db != null)
                db.close();
        }
        return iRet;
    }


    /**
     * Resets myNote.sNote to "" first, so a miss, or an exception after that point, leaves it
     * empty. Returns 0 with the first matching note, or -1 when no note exists.
     */
    public int readMyNoteData(String sWord, String sKanzi, Integer iProDictIndex, MyNoteData myNote){
        int iRet = 0;
        myNote.sNote = "";
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
            String sQueryNote = "SELECT NOTE FROM MyNotes where WORD=? and KANZIWORD=? and PRODICTINDEX=?";
            Cursor cursor = db.rawQuery(sQueryNote, new String[]{sWord, sKanzi, iProDictIndex.toString()});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                // Save the data
                myNote.sNote = cursor.getString(0);
            } else {
                myNote.sNote = "";
                iRet = -1;
            }
            cursor.close();
        }
        finally {
            if(db != null)
                db.close();
        }
        return iRet;
    }


    /**
     * Creates a table with the same columns as the item tables addBookmark makes, so the item
     * methods here work on it too; IF NOT EXISTS makes repeated calls harmless. The table is not
     * registered in Bookmarks.
     */
    public void createLookupHistoryTableIfNotExist(String sTableName){
        String sLookupHistoryTableCreate = "CREATE TABLE IF NOT EXISTS " + sTableName +
                "(\"WORD\" NVARCHAR2(100), \"KANZIWORD\" NVARCHAR2(100), \"TRANSLATION\" NVARCHAR2(100),\"CREATE_TIME\" NVARCHAR2(50) DEFAULT (('')) ,\"PRODICTINDEX\" INTEGER DEFAULT (0), \"MEMORIZE_STATUS\" INTEGER DEFAULT (0), \"DELETED\" INTEGER DEFAULT (0) )";
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
            db.execSQL(sLookupHistoryTableCreate);
        }
        finally {
            if(db != null)
                db.close();
        }

    }


}
