/*
 * Copies bundled SQLite databases from the app's assets into the external data directory when they
 * are missing. It also replaces the pinyin database when its stored build number is older than the
 * required one. createDataBase checks each target with checkDataBase, which only tries a read-only
 * open, and calls copyDataBase for any target that fails. The helper's own onCreate and onUpgrade
 * are empty, so it creates no tables itself.
 */
package com.selvilia.transwhizlibrary;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.selvilia.oteklibrary2.FileLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TranswhizUserDatabase extends SQLiteOpenHelper {
	
	/**
	 * Serves both as the helper's database name and as the file name of the copy placed in the
	 * UserData folder.
	 */
	public static String DB_NAME         = "userdata.db";
	public static String DB_NAME_SRC     = "userdata.sqlite.mp3";
	public String FILE_PATH;


	private final Context myContext;

	/**
	 * Read once at construction, and used only to choose how FILE_PATH is built.
	 */
	private int m_iCurAPIVersion        = Build.VERSION.SDK_INT;

	public TranswhizUserDatabase(Context context) {
		super(context, DB_NAME, null, 1);
		this.myContext = context;

		myContext.getFilesDir();

		// On API 8 and above FILE_PATH ends up as the internal files directory plus a slash,
		// whatever the external lookup returns. Older versions build the same kind of path by hand
		// from the package name.
		if (m_iCurAPIVersion >= Build.VERSION_CODES.FROYO) {
			FILE_PATH = FileLib.getExternalDataFileDir(context);
			if (FILE_PATH.length() > 0) {
				FILE_PATH += "/";
			} else {
				FILE_PATH = myContext.getFilesDir().getPath() + "/";
			}
			FILE_PATH = myContext.getFilesDir().getPath() + "/";
		} else
			FILE_PATH = "/data/data/" + context.getPackageName() + "/files/";
	}


	public void createDataBase(int language) throws IOException {
		boolean dbExist;
		
		// Makes the helper create or open its own userdata.db in the app database directory; the
		// checks below look in the external data directory instead.
		this.getReadableDatabase();
		try {
			dbExist = checkDataBase("UserData", DB_NAME);
			if (!dbExist) {
				copyDataBase(DB_NAME_SRC, "UserData",    DB_NAME);
			}
			dbExist = checkDataBase("UserData", "MyDatas.sqlite");
			if (!dbExist) {
				copyDataBase("MyDatas.sqlite.mp3", "UserData", "MyDatas.sqlite");
			}
		

			if (language == Constants.ENGLISH_TO_T_CHINESE_TRANS || language == Constants.JAPANESE_TO_T_CHINESE_TRANS) {
				// Any pinyin file under the user database path is deleted. The copy that is
				// checked and kept sits at the root of the external data directory.
				String fileName = TranswhizUtilities.m_sUserDBPath + "/PinyinTCh.sqlite";
				File dbFile     = new File(fileName);
				if (dbFile.exists()) {
					dbFile.delete();
				}
				dbExist = checkDataBase("", "PinyinTCh.sqlite");
				if (dbExist) {		// a pinyin database without a current build number is replaced by the bundled copy
					WordDatabase wordDB = new WordDatabase(myContext, TranswhizUtilities.DBPinyinInStorage);
					String buildNumberString = wordDB.getDBBuildNumber("VERINFO", "BLDNUM");		
					if (buildNumberString.length() > 0) {
						// For example, a stored build number of 5 against a required 7 sets
						// dbExist to false, and the bundled asset is copied over the old file.
						int dbVersion = Integer.parseInt(buildNumberString);
						if (dbVersion < TranswhizUtilities.m_iPinyinDBBuildNumber) {
							dbExist = false;
						}
					} else {
						dbExist = false;
					}
				}
				if (!dbExist) {
					copyDataBase("PinyinTCh.sqlite.mp3", "", "PinyinTCh.sqlite");
				}
			} else {
				String fileName = TranswhizUtilities.m_sUserDBPath + "/PinyinSCh.sqlite";
				File dbFile     = new File(fileName);
				if (dbFile.exists()) {
					dbFile.delete();
				}
				dbExist = checkDataBase("", "PinyinSCh.sqlite");
				if (dbExist) {		// a pinyin database without a current build number is replaced by the bundled copy
					WordDatabase wordDB = new WordDatabase(myContext, TranswhizUtilities.DBPinyinInStorage);
					String buildNumberString = wordDB.getDBBuildNumber("VERINFO", "BLDNUM");		
					if (buildNumberString.length() > 0) {
						int dbVersion = Integer.parseInt(buildNumberString);
						if (dbVersion < TranswhizUtilities.m_iPinyinDBBuildNumber) {
							dbExist = false;
						}
					} else {
						dbExist = false;
					}
				}
				if (!dbExist) {
					copyDataBase("PinyinSCh.sqlite.mp3", "", "PinyinSCh.sqlite");
				}
			}


			dbExist = checkDataBase("", "SuffixInfo.sqlite");
			if (!dbExist) {
				copyDataBase("SuffixInfo.sqlite.mp3", "", "SuffixInfo.sqlite");
			}
		}
		catch (IOException e) {
			// An IOException from any copy is turned into an unchecked Error, so callers never
			// receive the declared IOException from this block.
			throw new Error("Error copying database");
		}
	}

	/**
	 * Returns true only if the file opens as SQLite read-only. A missing or unreadable file raises
	 * SQLiteException, which is swallowed and yields false. An empty pathInStorage means the file
	 * sits directly in the external data directory.
	 */
	public boolean checkDataBase(String pathInStorage, String fileName) {
		SQLiteDatabase checkDB = null;

		try {
			String myPath = FileLib.getExternalDataFileDir(myContext);
			if (pathInStorage.length() > 0) {
				myPath += "/" + pathInStorage;
			} 
			myPath += "/" + fileName;
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		}
		catch (SQLiteException e) {
		}

		if (checkDB != null) {
			checkDB.close();
		}

		return checkDB != null ? true : false;
	}

	/**
	 * Overwrites the target with the asset's bytes. The target folder must already exist, because
	 * FileOutputStream does not create directories.
	 */
	private void copyDataBase(String sourceFileName, String pathInStorage, String targetFileName) throws IOException {

		// Open your local db as the input stream
		AssetManager assetManager = myContext.getAssets();
		InputStream myInput = assetManager.open(sourceFileName);

		// Path to the just created empty db
		String outFileName;
		if (pathInStorage.length() > 0) {
			outFileName = FileLib.getExternalDataFileDir(myContext) + "/" + pathInStorage + "/" + targetFileName;
		} else {
			outFileName = FileLib.getExternalDataFileDir(myContext) + "/" + targetFileName;
		}

		// Open the empty db as the output stream; both streams are closed when the copy ends or fails
		try (myInput; OutputStream myOutput = new FileOutputStream(outFileName)) {
			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024 * 650];
			int length;
			// read returns -1 at the end of the stream, which ends the loop; the 650 KB buffer
			// only sets the chunk size.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			myOutput.flush();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}
}
