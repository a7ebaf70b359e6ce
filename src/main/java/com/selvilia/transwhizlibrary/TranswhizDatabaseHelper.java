/*
 * Places a prebuilt SQLite word database at the path held in MyEngine.m_sWordDBPath by copying an
 * asset file with the same base name over it. The constructor derives the databases directory and
 * file name from that path into static fields. checkDataBase tests whether the file opens
 * read-only. createDataBase first opens the database through the helper and then overwrites it
 * with the asset. onCreate and onUpgrade do nothing, so the helper never builds tables itself.
 */
package com.selvilia.transwhizlibrary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TranswhizDatabaseHelper extends SQLiteOpenHelper {

    private int m_iCurAPIVersion;

    /**
     * Static, so each new helper overwrites these values for every instance.
     */
    private static String DB_PATH = "";

    private static String DB_NAME = "";

    private final Context myContext;

    public TranswhizDatabaseHelper(Context context) {

        super(context, MyEngine.m_sWordDBPath, null, 1);
        this.myContext = context;

        m_iCurAPIVersion = android.os.Build.VERSION.SDK_INT;

        if( m_iCurAPIVersion >= Build.VERSION_CODES.FROYO ) {
            String sFilePath = context.getFilesDir().getPath();
            // Parent of the files directory plus "/databases/", e.g. "/data/user/0/app/files"
            // gives "/data/user/0/app/databases/".
            DB_PATH = sFilePath.substring(0, sFilePath.lastIndexOf("/"))+"/databases/";
        }
        else
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";

        // Last path segment, e.g. "/a/b/words.db" gives "words.db"; a path without "/" is used
        // whole. This name also selects the asset to copy.
        int iLastPos = MyEngine.m_sWordDBPath.lastIndexOf("/");
        if( iLastPos >= 0 )
            DB_NAME = MyEngine.m_sWordDBPath.substring(iLastPos+1);
        else
            DB_NAME = MyEngine.m_sWordDBPath;
    }

    public void createDataBase() throws IOException {

        // Opening through the helper first creates the database file at the target path; the copy
        // then overwrites it.
        this.getReadableDatabase();

        try {
            copyDataBase();
        } catch (IOException e) {
            // A copy failure reaches the caller as an Error, not as the declared IOException.
            throw new Error("Error copying database");
        }
    }

    public boolean checkDataBase() {

        SQLiteDatabase checkDB = null;

        try{
            String myPath = m_iCurAPIVersion >= Build.VERSION_CODES.FROYO ? MyEngine.m_sWordDBPath : DB_PATH + DB_NAME;
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);
        }catch(SQLiteException e){
            // the database could not be opened
        }

        if(checkDB != null){
            checkDB.close();
        }

        // True exactly when the read-only open succeeded; the handle is closed straight away.
        return checkDB != null ? true : false;
    }

    private void copyDataBase() throws IOException {

        InputStream myInput = myContext.getAssets().open(DB_NAME);
        String outFileName = m_iCurAPIVersion >= Build.VERSION_CODES.FROYO ? MyEngine.m_sWordDBPath : DB_PATH + DB_NAME;
        // Both streams are closed when the copy ends or fails.
        try (myInput; OutputStream myOutput = new FileOutputStream(outFileName)) {
            // A 665,600-byte buffer; the loop copies until read returns zero or less.
            byte[] buffer = new byte[65*10240];

            int length = 0;

            while ((length = myInput.read(buffer)) > 0) {

                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
        }
    }

    /**
     * Nothing is created here; the tables come from the copied asset.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
