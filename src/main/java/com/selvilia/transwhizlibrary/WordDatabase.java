/*
 * Looks up words, pronunciations, conjugation forms, phrases and voice data in one SQLite
 * dictionary file whose path is fixed by the constructor. Each lookup method opens that file
 * read-only, runs parameterised queries, reads the first row or walks the cursor, and closes the
 * handle in a finally block. Many rows hold a packed WORDDATAS string: entries split on "||",
 * fields on "^^", part-of-speech entries on "$$", their subfields on "##", and a kana/kanzi pair
 * on ";;". Results are returned directly or written into containers the caller passes in, which
 * most methods clear first. Where a row carries an ET value other than -1, decodeTranslation
 * restores the text. The voice methods copy blobs into files under TranswhizUtilities.FILE_PATH.
 */
package com.selvilia.transwhizlibrary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.vending.expansion.downloader.Helpers;
import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.transwhizlibrary.data.CharPinyin;
import com.selvilia.transwhizlibrary.data.DictWordData;
import com.selvilia.transwhizlibrary.data.POSData;
import com.selvilia.transwhizlibrary.data.SuffixItemData;
import com.selvilia.transwhizlibrary.data.WordAudioData;
import com.selvilia.transwhizlibrary.data.WordPinyin;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordDatabase 
{
	/**
	 * Shared handle that each method opens and closes in its own finally block; calls on one
	 * instance must not overlap, because a second call would overwrite this field and one of the
	 * calls could close the other's handle.
	 */
	SQLiteDatabase db;
	Context mContext;
	private TranswhizDatabaseHelper helper;
	/**
	 * Full path of the SQLite file that every open in this class uses; it is set once by the
	 * constructor and never changed.
	 */
	String db_path;

	public WordDatabase(Context context)
	{
		// The main word database sits in the expansion-file save directory, under the name held in
		// MyEngine.m_sWordDBPath.
		db_path = Helpers.getSaveFilePath(context) + "/" + MyEngine.m_sWordDBPath;
		helper = new TranswhizDatabaseHelper(context);
		mContext = context;
	}

	public WordDatabase(Context context, String db_file_name)
	{
		// Opens a named database file in the app's external data directory instead of the
		// expansion-file directory.
		db_path = FileLib.getExternalDataFileDir(context) + "/" + db_file_name;
		helper = new TranswhizDatabaseHelper(context);
		mContext = context;
	}

	public WordDatabase(Context context, boolean bMainWordDict)
	{
		// true selects the main word database and false selects the audio database; both are in
		// the expansion-file save directory.
		if (bMainWordDict)
			db_path = Helpers.getSaveFilePath(context) + "/" + MyEngine.m_sWordDBPath;
		else
			db_path = Helpers.getSaveFilePath(context) + "/" + TranswhizUtilities.m_sAudioDBName;
		helper = new TranswhizDatabaseHelper(context);
		mContext = context;
	}

	public String getKanasForKanzi(String kanzi)
	{
		String sRet = "";
		try
		{
			// Reads the single WORDDATAS row for the kanzi key in the first kanzi dictionary
			// table, then reduces each entry to the text before its first "^^" and ";;".
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
			String sTable = "JCKanziDictionary1_NEW";
			String sQuery = String.format("select WORDDATAS from %s where KEYWORD = ?", sTable);
			Cursor cur = db.rawQuery(sQuery, new String[] {kanzi});
			String sWordDatas = "";
			if (cur.getCount() > 0)
			{
				cur.moveToFirst();
				sWordDatas = cur.getString(0);
			}
			cur.close();

			if (sWordDatas.length() > 0)
			{
				// Example: "k1;;x^^a^^b||k2;;y^^c^^d" splits into two entries, which reduce to
				// "k1" and "k2" and are joined to give "k1||k2"; an absent keyword leaves the
				// result "".
				String s[] = OtekStringSplit(sWordDatas, "||");
				for (int i = 0; i < s.length; i++)
				{
					String s1 = OtekStringSplit(s[i], "^^")[0];
					String s2 = OtekStringSplit(s1, ";;")[0];
					if (sRet.length() > 0)
						sRet += "||";
					sRet += s2;
				}
			}
		}
		finally
		{
			if (db != null)
				db.close();
		}
		return sRet;
	}

	/**
	 * Returns the first column of the first row of the named table as a string, or "" when the
	 * table has no rows; table and field names are put into the SQL text directly, not bound as
	 * parameters.
	 */
	public String getDBBuildNumber(String table_name, String fld_name)
	{
		String sRet = "";
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);	
			String sQuery = String.format("select %s from %s", fld_name, table_name);
			Cursor cur = db.rawQuery(sQuery, null);
			if (cur.getCount() > 0)
			{
				cur.moveToFirst();
				sRet = cur.getString(0);
			}
			cur.close();
		}
		finally
		{
			if (db != null)
				db.close();
		}
		return sRet;
	}

	public CharPinyin getCharPinyin(String sChar)
	{
		//getting the pinyin for Chinese or Japanese character
		CharPinyin ret = new CharPinyin();
		String sPinyin = "";  //sPinyin is the pinyin with all possible pronunciations
		String sDefaultPinyin = "";
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
			// The left join keeps the character's CharPinyin row even when DefaultCharPinyin has
			// no matching row; the second column is then NULL, and sDefaultPinyin stays "".
			String sQuery = "select CharPinyin.PINYIN, DefaultCharPinyin.PINYIN from CharPinyin left join DefaultCharPinyin on DefaultCharPinyin.CHAR = CharPinyin.CHAR where CharPinyin.CHAR = ?";
			Cursor cur = db.rawQuery(sQuery, new String[] {sChar});
			if (cur.getCount() > 0)
			{
				cur.moveToFirst();
				sPinyin = cur.getString(0);
				if (!cur.isNull(1))
					sDefaultPinyin = cur.getString(1);
			}
			cur.close();
		}
		finally
		{
			if (db != null)
				db.close();
		}
		// Only the list of all pronunciations is reformatted; the default pronunciation is
		// returned as stored.
		if (sPinyin.length() > 0)
		{
			String s[] = OtekLib.OtekStringSplit(sPinyin, "||");
			String sMore = "";
			// With several pronunciations the first is kept and the rest go in brackets: "a||b||c"
			// becomes "a [b/c]". A single pronunciation such as "a" is returned unchanged.
			if (s.length > 1)
			{
				for (int i = 1; i < s.length; i++)
				{
					if (sMore.length() > 0)
						sMore += "/";
					sMore += s[i];
				}
				sPinyin = String.format("%s [%s]", s[0], sMore);  //first pronunciation followed by the others in brackets
			}
		}
		ret.sCharPinyin = sPinyin;
		ret.sDefaultPinyin = sDefaultPinyin;
		return ret;
	}

	public WordPinyin getWordPinyin(String sWord)
	{
		//getting the pinyin for Chinese word
		//prefixes of up to 5 characters are looked up; the longest match wins
		WordPinyin ret = new WordPinyin();
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);	
			String sQuery = "";
			String sBestWord = "";
			String sBestPinyin = "";
			// Only the first five characters are considered, so a stored word longer than five
			// characters can never be the match.
			int iLen = sWord.length();
			if (iLen > 5)
				iLen = 5;

			String sWhere = "";
			// Builds one equality test per prefix length; for a three-character word the clause
			// reads " WORD=? or  WORD=? or  WORD=?".
			for (int i = 0; i < iLen; i++)
			{
				if (i > 0)
					sWhere += " or ";
				sWhere += " WORD=?";
			}

			sQuery = "select WORD, PINYIN from WordPinyin where " + sWhere;

			String[] astr = new String[iLen];

			// The bound values are the prefixes from shortest to longest: for "ABCDEFG" they are
			// "A", "AB", "ABC", "ABCD" and "ABCDE".
			for (int i = 0; i < iLen; i++)
				astr[i] = sWord.substring(0, i+1);

			Cursor cur = db.rawQuery(sQuery, astr);

			if (cur.getCount() > 0)
			{
				cur.moveToFirst();	
				int iMaxLen = 0;
				for (int i=0; i < cur.getCount(); i++)
				{
					String sName = cur.getString(0);
					// Only a strictly longer name replaces the current best, so among rows of
					// equal length the first one the cursor returns wins; with no rows both result
					// fields stay "".
					if (sName.length() > iMaxLen)  //find the biggest length
					{
						iMaxLen = sName.length();
						sBestPinyin = cur.getString(1);
						sBestWord = sName;
					}
					cur.moveToNext();
				}
			}
			ret.sWord = sBestWord;
			ret.sPinyin = sBestPinyin;
			cur.close();
		}
		finally
		{
			if (db != null)
				db.close();
		}
		return ret;
	}

	public static class FormChangeData
	{
		public String sSuffix = "";
		public ArrayList<String> arrayForm = new ArrayList<String>();
	}
	/**
	 * Returns 0 and fills refFormChangeData from the first row matching the conjugation type, or
	 * -1 when there is none; arrayForm is appended to, not cleared, so a reused object accumulates
	 * forms from earlier calls.
	 */
	public int getJapaneseFormChange(String sConjugationType, FormChangeData refFormChangeData)
	{
		int iRet = -1;
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);	
			String sQuery = "select SUFFIX, NEGATIVE, MASU, TERMINAL, ATTRIBUTIVE, CONDITIONAL, IMPERATIVE, PRESUMPTIVE, TE, TA, PRESENT, CAPABLE, PASSIVE, CAUSATIVE, CAUSATIVE_PASSIVE, ADVERB from JapaneseFormChange where CONJUGATION_TYPE=?";
			Cursor cur = db.rawQuery(sQuery, new String[] {sConjugationType});
			if (cur.getCount() > 0)
			{
				cur.moveToFirst();
				iRet = 0;
				refFormChangeData.sSuffix = cur.getString(0);
				String sNegative = cur.getString(1);
				String sMasu = cur.getString(2);
				String sTerminal = cur.getString(3);
				String sAttributive = cur.getString(4);
				String sConditional = cur.getString(5);
				String sImperative = cur.getString(6);
				String sPresumptive = cur.getString(7);
				String sTe = cur.getString(8);
				String sTa = cur.getString(9);
				String sPresent = cur.getString(10);
				String sCapable = cur.getString(11);
				String sPassive = cur.getString(12);
				String sCausative = cur.getString(13);
				String sCausativePassive = cur.getString(14);
				String sAdverb = cur.getString(15);
				// The fifteen forms go into arrayForm in the order of the add calls below, not in
				// column order, and callers read them by that position.
				refFormChangeData.arrayForm.add(sNegative);
				refFormChangeData.arrayForm.add(sMasu);
				refFormChangeData.arrayForm.add(sTerminal);
				refFormChangeData.arrayForm.add(sAttributive);
				refFormChangeData.arrayForm.add(sConditional);
				refFormChangeData.arrayForm.add(sImperative);
				refFormChangeData.arrayForm.add(sPresumptive);
				refFormChangeData.arrayForm.add(sTe);
				refFormChangeData.arrayForm.add(sPresent);
				refFormChangeData.arrayForm.add(sTa);
				refFormChangeData.arrayForm.add(sCapable);
				refFormChangeData.arrayForm.add(sCausative);
				refFormChangeData.arrayForm.add(sPassive);
				refFormChangeData.arrayForm.add(sCausativePassive);
				refFormChangeData.arrayForm.add(sAdverb);				
			}
			cur.close();
		}
		finally
		{
			if (db != null)
				db.close();
		}
		return iRet;
	}

	/**
	 * Clears all three buffers, then fills synonyms and antonyms from SynonymAntonym and phrases
	 * from PhraseData; the result is 0 when either table has a row for the word and -1 when
	 * neither does.
	 */
	public int getAdditionalEngDictData(String sWord, StringBuffer bufSynonyms, StringBuffer bufAntonyms, StringBuffer bufPhrases)
	{
		int iRet = -1;
		bufSynonyms.delete(0, bufSynonyms.length());
		bufAntonyms.delete(0, bufAntonyms.length());
		bufPhrases.delete(0, bufPhrases.length());
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);		
			String sQuery = "SELECT SYNONYMS, ANTONYMS FROM SynonymAntonym where WORD=?";
			Cursor cur = db.rawQuery(sQuery, new String[] {sWord});
			if (cur.getCount() > 0)
			{
				cur.moveToFirst();
				iRet = 0;
				String sSynonyms = cur.getString(0);
				String sAntonyms = cur.getString(1);
				bufSynonyms.append(sSynonyms);
				bufAntonyms.append(sAntonyms);
			}
			cur.close();
			// The phrase lookup runs even when the first query found nothing, so a word with only
			// phrase data still returns 0.
			sQuery = "SELECT PHRASES FROM PhraseData where WORD=?";
			cur = db.rawQuery(sQuery, new String[] {sWord});
			if (cur.getCount() > 0)
			{
				cur.moveToFirst();
				iRet = 0;
				String sPhraseData = cur.getString(0);
				bufPhrases.append(sPhraseData);
			}
			cur.close();		
		}
		finally
		{
			if (db != null)
				db.close();
		}
		return iRet;
	}

	/**
	 * Returns the IDIOMS text for an exact kana and kanzi pair, or "" when there is none; the kana
	 * is bound first to match the order of the placeholders.
	 */
	public String getJCIdioms(String sKanzi, String sKana)
	{
		String sRet = "";
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);	
			String sQuery = "select IDIOMS from JCIDIOMS where KANA=? and KANZI=?";
			Cursor cur = db.rawQuery(sQuery, new String[] {sKana, sKanzi});
			if (cur.getCount() > 0)
			{
				cur.moveToFirst();
				sRet = cur.getString(0);
			}
			cur.close();
		}
		finally
		{
			if (db != null)
				db.close();
		}
		return sRet;
	}

	/**
	 * Returns the stored conjugation-type text for an exact kana and kanzi pair, or "" when the
	 * pair is not listed.
	 */
	public String getWordConjugationTypes(String sWordKanzi, String sWordKana)
	{
		String sRet = "";
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);	
			String sQuery = "select CONJUGATIONTYPES from WordFormChange where KANA=? and KANZI=?";
			Cursor cur = db.rawQuery(sQuery, new String[] {sWordKana, sWordKanzi});
			if (cur.getCount() > 0)
			{
				cur.moveToFirst();
				sRet = cur.getString(0);
			}
			cur.close();
		}
		finally
		{
			if (db != null)
				db.close();
		}
		return sRet;
	}

	/**
	 * Picks the E-C, C-E or C-J table family from the translation direction, then puts the
	 * dictionary number into the name; for example, dictionary 2 in an English-to-Chinese
	 * direction reads ECDictionary2_NEW.
	 */
	public String getRecordIndexForWord(String sTargetWord, Integer iDictNo, Integer iDictType)
	{
		String sQuery = "";
		String sRet = "";
		switch (iDictType)
		{
			case Constants.ENGLISH_TO_T_CHINESE_TRANS:
			case Constants.ENGLISH_TO_S_CHINESE_TRANS:
				sQuery = "select WORD_NUMBER from ECDictionary%d_NEW where KEYWORD = ?";
				break;
			case Constants.T_CHINESE_TO_ENGLISH_TRANS:
			case Constants.S_CHINESE_TO_ENGLISH_TRANS:
				sQuery = "select WORD_NUMBER from CEDictionary%d_NEW where KEYWORD = ?";
				break;
			case Constants.T_CHINESE_TO_JAPANESE_TRANS:
			case Constants.S_CHINESE_TO_JAPANESE_TRANS:	
				sQuery = "select WORD_NUMBER from CJDictionary%d_NEW where KEYWORD = ?";
				break;
		}
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);	
			// The %d in the table template is filled here, after the switch has chosen the
			// template.
			sQuery = String.format(sQuery, iDictNo);
			Cursor cur = db.rawQuery(sQuery, new String[] {sTargetWord});

			if (cur.getCount() > 0)
			{		
				cur.moveToFirst();
				// Returns WORD_NUMBER as a string, or "" when the keyword is absent.
				sRet = cur.getString(0);
			}	
			cur.close();	
		}
		finally
		{
			if (db != null)
				db.close();
		}
		return sRet;
	}

	/**
	 * Returns the rowid of the kana and kanzi pair in JCDictionaryN (no _NEW suffix) as a string,
	 * or "" when the pair is absent.
	 */
	public String getRecordIndexForKana(String sKana, String sKanzi, Integer iDictNo)
	{
		String s = "";
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);	
			String sQuery = "select rowid from JCDictionary" + iDictNo.toString();
			sQuery += " where KANA = ? and KANZI = ?";
			Cursor cur = db.rawQuery(sQuery, new String[] {sKana, sKanzi});
			if (cur.getCount() > 0)
			{
				cur.moveToFirst();
				s = cur.getString(0);
			}
			cur.close();
		}
		finally
		{
			if (db != null)
				db.close();
		}
		return s;
	}

	/**
	 * Returns the NUMBER column for the kanzi keyword in JCKanziDictionaryN, or "" when the
	 * keyword is absent.
	 */
	public String getRecordIndexForKanzi(String sDefaultKanji, Integer iDictNo)
	{
		String s = "";
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);	
			String sQuery = "select NUMBER from JCKanziDictionary" + iDictNo.toString();
			sQuery += " where KEYWORD = ?";
			Cursor cur = db.rawQuery(sQuery, new String[] {sDefaultKanji});
			if (cur.getCount() > 0)
			{
				cur.moveToFirst();
				s = cur.getString(0);
			}
			cur.close();
		}
		finally
		{
			if (db != null)
				db.close();
		}
		return s;
	}

	//arrTranslations is only cleared here; when it is not null, translations are included in the results
	public int getJCWordsWithPrefix(String sPrefix, boolean bIsKana, Integer iLimit, ArrayList<String> arrResults,
			ArrayList<String> arrTranslations, int iDictNo)
	{
		arrResults.clear();
		// A positive dictionary number is fixed for every entry; with zero or less, each entry
		// supplies its own number from field 1 below.
		String sDictNo = iDictNo > 0 ? String.format("%d", iDictNo) : "";
		if (arrTranslations != null)
			arrTranslations.clear();
		OtekLib olib = new OtekLib(mContext);
		int iRecords = 0;
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
			String sTable;
			// A positive number reads that dictionary's own kana or kanzi table; otherwise the
			// merged keyword tables are read, and their ET column says how to decode translations.
			if (iDictNo > 0)
			{
				if (bIsKana)
					sTable = String.format("JCDictionary%d_NEW", iDictNo);
				else
					sTable = String.format("JCKanziDictionary%d_NEW", iDictNo);
			}
			else if (bIsKana)
				sTable = "KanaKeywords_NEW";
			else
				sTable = "KanziKeywords_NEW";

			String sQuery;
			if (iDictNo > 0)
				sQuery = String.format("select KEYWORD, WORDDATAS from %s where KEYWORD like ? limit %d", sTable, iLimit);
			else
				sQuery = String.format("select KEYWORD, WORDDATAS, ET from %s where KEYWORD like ? limit %d", sTable, iLimit);

			// Two trailing % wildcards match the same as one, so any keyword that starts with the
			// prefix matches; SQLite LIKE also ignores ASCII case.
			String sKeyWithRegex = sPrefix + "%%";
			Cursor cur = db.rawQuery(sQuery, new String[] {sKeyWithRegex});
			if (cur.getCount() > 0)
			{
				cur.moveToFirst();
				int iEncrypt = -1;
				while (true)
				{
					// The limit is applied in SQL as well as here, so at most iLimit rows become
					// results even if the cursor holds more.
					if (iRecords >= iLimit)
						break;
					String sKeyword = cur.getString(0);
					String sWordDatas = cur.getString(1);
					if (iDictNo <= 0)
						iEncrypt = cur.getInt(2);
					String[] arrEntries = OtekLib.OtekStringSplit(sWordDatas, "||");
					String sEntries = "";
					for (int i = 0; i < arrEntries.length; i++)
					{
						String[] arrParts = OtekLib.OtekStringSplit(arrEntries[i], "^^");
						if (iDictNo <= 0)
							sDictNo = arrParts[1];
						String sTranslation;
						if (arrTranslations != null)
						{
							if (iDictNo > 0)
							{
								// For a single dictionary each "$$" POS entry yields subfield 1,
								// two spaces, then subfield 3 with "%%" turned into ", " and HTML
								// tags removed; "1##n.##noun##a%%b" gives "n.  a, b". Entries are
								// joined with "; ".
								String[] arrPOSEntries = OtekLib.OtekStringSplit(arrParts[2], "$$");
								sTranslation = "";
								for (int j = 0; j < arrPOSEntries.length; j++)
								{
									String[] arrPOSParts = OtekLib.OtekStringSplit(arrPOSEntries[j], "##");
									String sTrans = olib.removeHTMLTagFromString(arrPOSParts[3].replace("%%", ", "))
											.replace("\uffe3", "\uff5e");
									String sTransWithPOS = String.format("%s  %s", arrPOSParts[1], sTrans);
									if (j > 0)
										sTranslation += "; ";
									sTranslation += sTransWithPOS;
								}
							}
							else
								sTranslation = decodeTranslation(arrParts[2], iEncrypt, false).replace("\uffe3", "\uff5e");
						}
						else
							sTranslation = "";
						// Each entry becomes "word^^dictNo^^translation^^keyword", and the entries
						// of one row are joined with "||" into one result string; without
						// arrTranslations the translation slot is empty.
						String sEntry = String.format("%s^^%s^^%s^^%s", arrParts[0], sDictNo, sTranslation, sKeyword);
						if (i > 0)
							sEntries += "||";
						sEntries += sEntry;
					}
					arrResults.add(sEntries);
					iRecords++;
					if (!cur.moveToNext())
						break;
				}
			}
			cur.close();
		}
		finally
		{
			if (db != null)
				db.close();
		}
		// Counts rows (keywords), not the entries packed inside them.
		return iRecords;
	}

	public int getJCWordsByRecordIndex(Integer iRecStart, Integer iRecEnd, boolean bIsKana, ArrayList<Map<String, String>> oRet, Integer dictIndex)
	{
		int iRecords = 0;
		oRet.clear();
		OtekLib olib = new OtekLib(mContext);
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);	
			String sDictIndex = dictIndex.toString();
			String sQuery = "";
			// Both bounds are inclusive and put into the SQL as numbers; for example, start 10 and
			// end 19 read at most ten WORD_NUMBER values.
			if (bIsKana)
				sQuery = String.format("select WORD_NUMBER, WORDDATAS from JCDictionary%d_NEW where WORD_NUMBER >= %d and WORD_NUMBER <= %d", dictIndex, iRecStart, iRecEnd);
			else
				sQuery = String.format("select WORD_NUMBER, WORDDATAS from JCKanziDictionary%d_NEW where WORD_NUMBER >= %d and WORD_NUMBER <= %d", dictIndex, iRecStart, iRecEnd);

			Cursor cur = db.rawQuery(sQuery, null);
			if (cur.getCount() > 0)
			{
				cur.moveToFirst();
				while (true)
				{
					int iWordNum = cur.getInt(0);
					String sWordDatas = cur.getString(1);

					//sWordDatas format: WORD1_INFO||WORD2_INFO||...
					//WORD_INFO: KEYWORD^^...^^WORD_DATA
					//WORD_DATA: POS entries separated by $$, fields of an entry separated by ##
					//KEYWORD: KANA;;KANZI

					String[] arrEntries = OtekLib.OtekStringSplit(sWordDatas, "||");
					
					for (int i = 0; i < arrEntries.length; i++)
					{
						String[] arrParts = OtekLib.OtekStringSplit(arrEntries[i], "^^");
						String sKeyword = "";
						String sKanaKeyword = "";
						String sKanziKeyword = "";

						// The keyword field is "kana;;kanzi"; when there is no ";;" the kanzi part
						// is "", and the stored word is then "kana;;".
						String[] arrKanaKanzi = OtekLib.OtekStringSplit(arrParts[0], ";;");
						sKanaKeyword = arrKanaKanzi[0];
						if (arrKanaKanzi.length > 1)
							sKanziKeyword = arrKanaKanzi[1];
						sKeyword = String.format("%s;;%s", sKanaKeyword, sKanziKeyword);

						String sTranslation = "";
						String sRawData = arrParts[2];
						// Translation text is built as in getJCWordsWithPrefix, but POS entries
						// are joined with ";  " (two spaces) instead of "; ".
						String[] arrParts0 = OtekLib.OtekStringSplit(sRawData, "$$");
						for (int j = 0; j < arrParts0.length; j++)
						{
							String[] arrParts1 = OtekLib.OtekStringSplit(arrParts0[j], "##");
							String sTrans = arrParts1[3];

							sTrans = sTrans.replace("%%", ", ");
							sTrans = olib.removeHTMLTagFromString(sTrans);

							String sTransWithPOS = String.format("%s  %s", arrParts1[1], sTrans);
							if (sTranslation.length() > 0)
								sTranslation += ";  ";
							sTranslation += sTransWithPOS;
						}
						// Each map holds the keys "word", "translation", "dict_no" and "rowid";
						// rowid carries the row's WORD_NUMBER, so all entries from one row share
						// it.
						Map<String, String> mapEntry = new HashMap<String, String>();
						mapEntry.put("word", sKeyword);
						mapEntry.put("translation", sTranslation);
						mapEntry.put("dict_no", sDictIndex);
						mapEntry.put("rowid", String.valueOf(iWordNum));

						oRet.add(mapEntry);
						// Counts entries rather than rows: two rows holding three and one entries
						// give 4.
						iRecords++;
					}
				
					if (!cur.moveToNext())
						break;
				}
			}
			cur.close();
		}
		finally
		{
			if (db != null)
				db.close();
		}
		return iRecords;
	}

	/**
	 * Same walk as getJCWordsByRecordIndex for the E-C, C-E and C-J tables, chosen by translation
	 * direction; the word is field 0 of each entry, used as stored, without a kana/kanzi split.
	 */
	public int getWordsByRecordIndex(Integer iRecStart, Integer iRecEnd, Integer iDictType, ArrayList<Map<String, String>> oRet, Integer dictIndex)
	{
		oRet.clear();
		String sTable = "";
		switch (iDictType)
		{
			case Constants.ENGLISH_TO_T_CHINESE_TRANS:
			case Constants.ENGLISH_TO_S_CHINESE_TRANS:
				sTable = String.format("ECDictionary%d_NEW", dictIndex);
				break;
			case Constants.T_CHINESE_TO_ENGLISH_TRANS:
			case Constants.S_CHINESE_TO_ENGLISH_TRANS:
				sTable = String.format("CEDictionary%d_NEW", dictIndex);
				break;
			case Constants.T_CHINESE_TO_JAPANESE_TRANS:
			case Constants.S_CHINESE_TO_JAPANESE_TRANS:
				sTable = String.format("CJDictionary%d_NEW", dictIndex);
				break;
		}
		int iRecords = 0;
		try
		{
			OtekLib olib = new OtekLib(mContext);
			String sDictIndex = String.format("%d", dictIndex);
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
			// Both record bounds are inclusive.
			String sQuery = String.format("select WORD_NUMBER, WORDDATAS from %s where WORD_NUMBER >= %d and WORD_NUMBER <= %d", sTable, iRecStart, iRecEnd);

			Cursor cur = db.rawQuery(sQuery, null);
			if (cur.getCount() > 0)
			{
				cur.moveToFirst();
				while (true)
				{
					int iWordNum = cur.getInt(0);
					String sWordDatas = cur.getString(1);
					String[] arrEntries = OtekLib.OtekStringSplit(sWordDatas, "||");

					for (int i = 0; i < arrEntries.length; i++)
					{
						String[] arrParts = OtekLib.OtekStringSplit(arrEntries[i], "^^");
						String sKeyword = arrParts[0];

						String sTranslation = "";
						String[] arrParts0 = OtekLib.OtekStringSplit(arrParts[2], "$$");
						for (int j = 0; j < arrParts0.length; j++)
						{
							String[] arrParts1 = OtekLib.OtekStringSplit(arrParts0[j], "##");
							String sTrans = olib.removeHTMLTagFromString(arrParts1[3].replace("%%", ", "));
							String sTransWithPOS = String.format("%s  %s", arrParts1[1], sTrans);
							if (sTranslation.length() > 0)
								sTranslation += ";  ";
							sTranslation += sTransWithPOS;
						}
						Map<String, String> mapEntry = new HashMap<String, String>();
						mapEntry.put("word", sKeyword);
						mapEntry.put("translation", sTranslation);
						mapEntry.put("dict_no", sDictIndex);
						mapEntry.put("rowid", String.valueOf(iWordNum));

						oRet.add(mapEntry);
						iRecords++;
					}

					if (!cur.moveToNext())
						break;
				}
			}
			cur.close();
		}
		finally
		{
			if (db != null)
				db.close();
		}
		return iRecords;
	}

	//Returns 0 and appends the WORDDATAS of the keyword to bufRet when found, -1 otherwise
	public int getJCWordsWithKeyword(String word, boolean bIsKana, StringBuffer bufRet)
	{
		// Clears bufRet first, so on -1 the buffer is left empty.
		int iRet = -1;
		bufRet.delete(0, bufRet.length());
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);	
			String sMainTable = "KanaKeywords_NEW";
			// A true bIsKana reads the kana keyword table and false reads the kanzi one; the
			// initial value only matters if neither branch runs.
			if (bIsKana)
				sMainTable = "KanaKeywords_NEW";
			else
				sMainTable = "KanziKeywords_NEW";
			String sQuery = "select WORDDATAS from " + sMainTable + " where KEYWORD = ?";

			Cursor cur = db.rawQuery(sQuery, new String[] {word});

			if (cur.getCount() > 0)
			{		
				iRet = 0;
				cur.moveToFirst();
				String sWordDatas = cur.getString(0);
				bufRet.append(sWordDatas);
			}	
			cur.close();		
		}
		finally
		{
			if (db != null)
				db.close();
		}
		return iRet;
	}

	/**
	 * Appends to bufRet without clearing it first, and returns 0 when the keyword has a row in
	 * sTable.
	 */
	public int getWordDictType(String sDictNo, String word, StringBuffer bufRet, String sTable)
	{
		int iRet = -1;
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);	
			String sQuery = "select WORDDATAS from " + sTable + " where KEYWORD = ?";
			Cursor cur = db.rawQuery(sQuery, new String[] {word});
			cur.moveToFirst();
			if (cur.getCount() > 0)
			{
				iRet = 0;
				String sWordDatas = cur.getString(0);
				String[] arrEntries = OtekLib.OtekStringSplit(sWordDatas, "||");
				// With a single entry, or when no entry's field 0 equals sDictNo, the last entry
				// is used.
				String sEntry = arrEntries[arrEntries.length - 1];
				if (arrEntries.length > 1)
				{
					for (int i = 0; i < arrEntries.length; i++)
					{
						String[] arrParts = OtekLib.OtekStringSplit(arrEntries[i], "^^");
						if (sDictNo.compareTo(arrParts[0]) == 0)
						{
							sEntry = arrEntries[i];
							break;
						}
					}
				}
				String[] arrParts = OtekLib.OtekStringSplit(sEntry, "^^");
				// Field 1 of the chosen entry is what the caller receives.
				bufRet.append(arrParts[1]);
			}
			cur.close();
		}
		finally
		{
			if (db != null)
				db.close();
		}
		return iRet;
	}

	public int getWordCountWithPrefix(String sKeyword, String sTable)
	{
		int iRet = -1;
		// COUNT returns one row even when nothing matches, so the result is in practice the match
		// count, 0 included, and -1 only if the cursor comes back empty.
		String sQuery = String.format("SELECT COUNT(WORDDATAS) FROM %s where KEYWORD like ?", sTable);
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);	
			sKeyword = sKeyword + "%%";
			Cursor cur = db.rawQuery(sQuery, new String[] {sKeyword});

			if (cur.getCount() > 0)
			{
				cur.moveToFirst();
				iRet = cur.getInt(0);
			}
			cur.close();
		}
		finally
		{
			if (db != null)
				db.close();
		}
		return iRet;
	}

	/**
	 * Counts prefix matches in one dictionary's kana or kanzi table; for example, dictIndex 3 with
	 * kana reads JCDictionary3_NEW.
	 */
	public int getJpnWordCountWithPrefixInSingleDict(String sTargetWord, Boolean bIsKana, int dictIndex)
	{
		int iRet = -1;
		String sTable;
		if (bIsKana)
			sTable = String.format("JCDictionary%d_NEW", dictIndex);
		else
			sTable = String.format("JCKanziDictionary%d_NEW", dictIndex);

		String sQuery = String.format("SELECT COUNT(keyword) FROM %s where keyword like ?", sTable);
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			sTargetWord = sTargetWord + "%%";
			Cursor cur = db.rawQuery(sQuery, new String[] {sTargetWord});
			cur.moveToFirst();
			if (cur.getCount() > 0)
				iRet = cur.getInt(0);
			cur.close();
		}
		finally
		{
			if (db != null)
				db.close();
		}
		return iRet;
	}

	/**
	 * Counts prefix matches in the merged kana or kanzi keyword table.
	 */
	public int getJpnWordCountWithPrefix(String sTargetWord, Boolean isKana)
	{
		int iRet = -1;
		String sTable;
		if (isKana)
			sTable = "KanaKeywords_NEW";
		else
			sTable = "KanziKeywords_NEW";

		String sQuery = String.format("SELECT COUNT(WORDDATAS) FROM %s where KEYWORD like ?", sTable);
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);	
			sTargetWord = sTargetWord + "%%";
			Cursor cur = db.rawQuery(sQuery, new String[] {sTargetWord});
			cur.moveToFirst();
			if (cur.getCount() > 0)
				iRet = cur.getInt(0);
			cur.close();
		}
		finally
		{
			if (db != null)
				db.close();
		}
		return iRet;
	}

	/**
	 * Returns 0 and fills dataRetRoute when the word has a voice-index row whose PRO_VERSION is
	 * not above iProVersion; otherwise it returns -1 and leaves dataRetRoute untouched.
	 */
	public int getWordAudioData(int iLanguage, 
								String sWord, 
								boolean bIsKanzi, //only used for Japanese
								WordAudioData dataRetRoute,
								int iProVersion)
	{
		int iRet = -1;
		String sTable = "";
		switch (iLanguage)
		{
		case Constants.ENGLISH_LANGUAGE:
			// English words are lower-cased before the lookup, so the index is matched in lower
			// case.
			sWord = sWord.toLowerCase();			
			sTable = "EnglishVoiceIndex";
			break;
		
		case Constants.T_CHINESE_LANGUAGE:
			sTable = "TChineseVoiceIndex";
			break;
		
		case Constants.S_CHINESE_LANGUAGE:
			sTable = "SChineseVoiceIndex";
			break;		
		
		case Constants.JAPANESE_LANGUAGE:
			if (bIsKanzi)
				sTable = "KanziVoiceIndex";
			else
				sTable = "KanaVoiceIndex";
			break;
		}
		// An unknown language chooses no table and returns -1 before the database is opened.
		if (sTable.length() <= 0)
			return iRet;
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);	
			String sAdditionals = "";
			String sDefaultID = "";
			String sQuery = String.format("select ADDITIONALS, DEFAULT_ID, ET, PRO_VERSION from %s where WORD=?", sTable);
			Cursor cur = db.rawQuery(sQuery, new String[] {sWord});
			if (cur.getCount() > 0)
			{
				cur.moveToFirst();
				int iET = cur.getInt(2);
				int iModVersion = cur.getInt(3);
				sAdditionals = cur.getString(0);
				sDefaultID = cur.getString(1);

				// A row needing a higher version is treated like a missing word: the result stays
				// -1 even though the row exists.
				if (iModVersion <= iProVersion)
				{
					if (iET != -1) //-1 means not encrypted
					{
						sDefaultID = decodeTranslation(sDefaultID, iET, false);
						if (sAdditionals.length() > 0)
						{
							// Each "||" entry of ADDITIONALS is "key##value"; the key is kept and
							// only the value is decoded, so "k1##v1||k2##v2" becomes "k1##" plus
							// the decoded v1, then "||k2##" plus the decoded v2.
							String arrEntries[] = OtekLib.OtekStringSplit(sAdditionals, "||");
							sAdditionals = "";
							for (int i = 0; i < arrEntries.length; i++)
							{
								String arrParts[] = OtekLib.OtekStringSplit(arrEntries[i], "##");

								if (sAdditionals.length() > 0)
									sAdditionals += "||";
								String sDecoded = decodeTranslation(arrParts[1], iET, false);

								sAdditionals += arrParts[0] + "##" + sDecoded;
							}
						}
					}
					dataRetRoute.sAdditional = sAdditionals;
					dataRetRoute.sDefaultVoiceID = sDefaultID;
					iRet = 0;
				}
			}

			cur.close();
		}
		finally
		{
			if (db != null)
				db.close();
		}
		return iRet;
	}

	/**
	 * Returns 0 and fills dataRetRoute from the first matching phrase row, or -1 when none
	 * matches.
	 */
	public int getPhraseTypeWordData(String sWord, String sKanziWord, int iDictType, PhraseTypeWordData dataRetRoute)
	{
		int iRet = -1;
		String sTable = "";
		if (iDictType == Constants.ENGLISH_TO_T_CHINESE_TRANS || iDictType == Constants.ENGLISH_TO_S_CHINESE_TRANS)
			sTable = "ECPhraseList";
		else if (iDictType == Constants.JAPANESE_TO_T_CHINESE_TRANS || iDictType == Constants.JAPANESE_TO_S_CHINESE_TRANS)
			sTable = "JCPhraseList";
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);	
			String sQuery = "";
			// J-C phrases match both kana and kanzi columns; English phrases compare lower(phrase)
			// with a lower-cased argument, so the match ignores case.
			if (iDictType == Constants.JAPANESE_TO_T_CHINESE_TRANS || iDictType == Constants.JAPANESE_TO_S_CHINESE_TRANS)
				sQuery = String.format("select phrase, translation, phrasedata, et, phrase_kanzi from %s where phrase = ? and phrase_kanzi = ?", sTable);
			else if (iDictType == Constants.ENGLISH_TO_T_CHINESE_TRANS || iDictType == Constants.ENGLISH_TO_S_CHINESE_TRANS)
				sQuery = String.format("select phrase, translation, phrasedata, et from %s where lower(phrase)= ?", sTable);
			else
				sQuery = String.format("select phrase, translation, phrasedata, et from %s where phrase= ?", sTable);

			Cursor cur;
			if (iDictType == Constants.JAPANESE_TO_T_CHINESE_TRANS || iDictType == Constants.JAPANESE_TO_S_CHINESE_TRANS)
				cur = db.rawQuery(sQuery, new String[] {sWord, sKanziWord});
			else if (iDictType == Constants.ENGLISH_TO_T_CHINESE_TRANS || iDictType == Constants.ENGLISH_TO_S_CHINESE_TRANS)
				cur = db.rawQuery(sQuery, new String[] {sWord.toLowerCase()});
			else
				cur = db.rawQuery(sQuery, new String[] {sWord});

			if (cur.getCount() > 0)
			{
				iRet = 0;
				cur.moveToFirst();
				// The word stored in dataRetRoute is the phrase as spelled in the table, not as
				// passed in.
				sWord = cur.getString(0);
				String sTranslation = cur.getString(1);
				String sPhraseData = cur.getString(2);
				int iEncrypt = cur.getInt(3);
				// Translation and phrase data share the row's ET value; -1 or text of three
				// characters or fewer comes back unchanged.
				sTranslation = decodeTranslation(sTranslation, iEncrypt, false);
				sPhraseData = decodeTranslation(sPhraseData, iEncrypt, false);
				dataRetRoute.sWord = sWord;
				dataRetRoute.sTranslation = sTranslation;
				dataRetRoute.sPhraseData = sPhraseData;

				//only the J-C phrase list has the kanzi column
				if (iDictType == Constants.JAPANESE_TO_T_CHINESE_TRANS || iDictType == Constants.JAPANESE_TO_S_CHINESE_TRANS)
					dataRetRoute.sKanziWord = cur.getString(4);
			}
			cur.close();
		}
		finally
		{
			if (db != null)
				db.close();
		}
		return iRet;
	}

	/**
	 * Replaces the list contents with one item per SuffixInfo row, in descending OrderIndex order,
	 * so callers see higher-order suffixes first.
	 */
	public void loadSuffixTable(List<SuffixItemData> vSuffixItemData)
	{
		vSuffixItemData.clear();

		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);	
			String sQuery = "select Suffix, Type, AdjustSuffixLength from SuffixInfo order by OrderIndex desc";
			Cursor cur = db.rawQuery(sQuery, null);
			cur.moveToFirst();

			for (int i = 0; i < cur.getCount(); i++)
			{
				String sSuffix = cur.getString(0);
				int iSuffixType = cur.getInt(1);
				int iAdjustSuffix = cur.getInt(2);

				SuffixItemData suffix_item_data = new SuffixItemData();
				suffix_item_data.m_sSuffix = sSuffix;
				suffix_item_data.m_iSuffixType = iSuffixType;
				suffix_item_data.m_iAdjustSuffixLen = iAdjustSuffix;

				vSuffixItemData.add(suffix_item_data);
				cur.moveToNext();
			}
			cur.close();
		}
		finally
		{
			if (db != null)
				db.close();
		}
	}

	//Looks up word in sWordTable and picks the entry matching first_key (and second_key for J-C);
	//with bLookDeep the detail data (phrases, examples, synonyms, ...) is read as well
	public int ReadWordData(String sWordTable, int iDictType, int iDictNo, String first_key, String second_key,
		String word, boolean bIsKana, boolean bLookDeep, DictWordData dataRetRoute)  
	{
		// Returns 0 when the keyword has a row and appends one POSData per "$$" entry of the
		// chosen entry; arrayPOSData is appended to, not cleared.
		int iRet = -1;
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);	
			String sQuery = "";
			// Both branches build the same SQL; only English-to-Chinese tables add the TOTAL_WORD
			// column.
			if (bLookDeep)
			{
				if (iDictType == Constants.ENGLISH_TO_T_CHINESE_TRANS || iDictType == Constants.ENGLISH_TO_S_CHINESE_TRANS)
					sQuery = String.format("select DICT.WORD_NUMBER, WORDDATAS, TOTAL_WORD from %s as DICT where KEYWORD=?", sWordTable);
				else
					sQuery = String.format("select DICT.WORD_NUMBER, WORDDATAS from %s as DICT where KEYWORD=?", sWordTable);
			}
			else
			{
				if (iDictType == Constants.ENGLISH_TO_T_CHINESE_TRANS || iDictType == Constants.ENGLISH_TO_S_CHINESE_TRANS)
					sQuery = String.format("select DICT.WORD_NUMBER, WORDDATAS, TOTAL_WORD from %s as DICT where KEYWORD=?", sWordTable);
				else
					sQuery = String.format("select DICT.WORD_NUMBER, WORDDATAS from %s as DICT where KEYWORD=?", sWordTable);
			}

			Cursor cur = db.rawQuery(sQuery, new String[] {word});
			
			int iNumber = -1;
			int iTotalWords = 0;
			String sEntry = "";
			int iDictWordIndex = 0;
			if (cur.getCount() > 0)
			{
				cur.moveToFirst();
				iNumber = cur.getInt(0);
				String sWordDatas = cur.getString(1);
				if (iDictType == Constants.ENGLISH_TO_T_CHINESE_TRANS || iDictType == Constants.ENGLISH_TO_S_CHINESE_TRANS)
					iTotalWords = cur.getInt(2);

				String[] arrEntries = OtekLib.OtekStringSplit(sWordDatas, "||");
				sEntry = arrEntries[arrEntries.length - 1];
				iDictWordIndex = arrEntries.length - 1;		//the last entry is used when no entry matches
				// A single entry needs no search, since the default above already points at it.
				if (arrEntries.length > 1)
				{
					for (int i = 0; i < arrEntries.length; i++)
					{
						String[] arrParts = OtekLib.OtekStringSplit(arrEntries[i], "^^");
						boolean bFound = false;
						if (iDictType == Constants.JAPANESE_TO_T_CHINESE_TRANS || iDictType == Constants.JAPANESE_TO_S_CHINESE_TRANS)
						{
							String[] arrKanaKanzi = OtekLib.OtekStringSplit(arrParts[0], ";;");
							String sKana = arrKanaKanzi[0];
							String sKanzi = "";
							if (arrKanaKanzi.length > 1)
								sKanzi = arrKanaKanzi[1];
							// For J-C, first_key must equal the kanzi and second_key the kana of
							// the entry's "kana;;kanzi" field; for other directions first_key is
							// compared with field 0 as a whole.
							if (second_key.compareTo(sKana) == 0 && first_key.compareTo(sKanzi) == 0)
								bFound = true;
						}
						else
						{
							if (first_key.compareTo(arrParts[0]) == 0)
								bFound = true;
						}
						if (bFound)
						{
							sEntry = arrEntries[i];
							iDictWordIndex = i;
							break;
						}
					}
				}
				iRet = 0;
			}
			cur.close();

			String sSynonym = "";
			String sAntonym = "";
			String sPhrase = "";
			String sPlural = "";
			String sDetail = "";
			String sExmp = "";
			String sDerivative = "";
			String sTense = "";
			// Detail data is read only when bLookDeep is set and a word row was found; otherwise
			// all detail strings stay "".
			if (iRet == 0 && bLookDeep)  
			{
				switch (iDictType)
				{
				case Constants.ENGLISH_TO_T_CHINESE_TRANS:
				case Constants.ENGLISH_TO_S_CHINESE_TRANS:
					sQuery = String.format("select DETAILDATA.DETAILS from ECDetailData%d as DETAILDATA where DETAILDATA.%s=? and DETAILDATA.%s=?", iDictNo, "WORD_NUMBER", "DICT_WORD_INDEX");
					break;
				case Constants.T_CHINESE_TO_ENGLISH_TRANS:
				case Constants.S_CHINESE_TO_ENGLISH_TRANS:
					sQuery = String.format("select DETAILDATA.DETAILS from CEDetailData%d as DETAILDATA where DETAILDATA.%s=? and DETAILDATA.%s=?", iDictNo, "WORD_NUMBER", "DICT_WORD_INDEX");
					break;
				case Constants.JAPANESE_TO_T_CHINESE_TRANS:
				case Constants.JAPANESE_TO_S_CHINESE_TRANS:
					if (!bIsKana)
						sQuery = String.format("select DETAILDATA.DETAILS from JCDetailData%d as DETAILDATA where DETAILDATA.%s=? and DETAILDATA.%s=?", iDictNo, "KANZI_WORD_NUMBER", "KANZI_DICT_WORD_INDEX");
					else 
						sQuery = String.format("select DETAILDATA.DETAILS from JCDetailData%d as DETAILDATA where DETAILDATA.%s=? and DETAILDATA.%s=?", iDictNo, "KANA_WORD_NUMBER", "KANA_DICT_WORD_INDEX");
					break;
				case Constants.T_CHINESE_TO_JAPANESE_TRANS:
				case Constants.S_CHINESE_TO_JAPANESE_TRANS:
					sQuery = String.format("select DETAILDATA.DETAILS from CJDetailData%d as DETAILDATA where DETAILDATA.%s=? and DETAILDATA.%s=?", iDictNo, "WORD_NUMBER", "DICT_WORD_INDEX");
					break;
				}

				// The detail row is keyed by the word number and the position of the chosen entry;
				// word number 120 with the third entry chosen binds "120" and "2". J-C
				// dictionaries key kana and kanzi rows with separate columns.
				Cursor cur0 = db.rawQuery(sQuery, new String[] {String.valueOf(iNumber), String.valueOf(iDictWordIndex)});
				if (cur0.getCount() > 0)
				{
					cur0.moveToFirst();
					String sDetailData = cur0.getString(0);
					String sFind = "<PHRS>";
					int iBegin = sDetailData.indexOf(sFind);
					int iEnd = 0;
					if (iBegin >= 0)
					{
						iEnd = sDetailData.indexOf("</PHRS>");
						if (iEnd > 0)
							sPhrase = sDetailData.substring(iBegin+6, iEnd);
					}
					sFind = "<EXMP>";
					iBegin = sDetailData.indexOf(sFind);
					iEnd = 0;
					if (iBegin >= 0)
					{
						iEnd = sDetailData.indexOf("</EXMP>");
						if (iEnd > 0)
						{							
							iBegin += 6;
							sExmp = sDetailData.substring(iBegin, iEnd);
						}
					}			
					sFind = "<DETL>";
					iBegin = sDetailData.indexOf(sFind);
					iEnd = 0;
					if (iBegin >= 0)
					{
						iEnd = sDetailData.indexOf("</DETL>");
						if (iEnd > 0)
						{							
							iBegin += 6;
							sDetail = sDetailData.substring(iBegin, iEnd);
						}
					}	
					sFind = "<SYNM>";
					iBegin = sDetailData.indexOf(sFind);
					iEnd = 0;
					if (iBegin >= 0)
					{
						iEnd = sDetailData.indexOf("</SYNM>");
						if (iEnd > 0)
						{							
							iBegin += 6;
							sSynonym = sDetailData.substring(iBegin, iEnd);
						}
					}
					sFind = "<ANTM>";
					iBegin = sDetailData.indexOf(sFind);
					iEnd = 0;
					if (iBegin >= 0)
					{
						iEnd = sDetailData.indexOf("</ANTM>");
						if (iEnd > 0)
						{							
							iBegin += 6;
							sAntonym = sDetailData.substring(iBegin, iEnd);
						}
					}
					sFind = "<DERI>";
					iBegin = sDetailData.indexOf(sFind);
					iEnd = 0;
					if (iBegin >= 0)
					{
						iEnd = sDetailData.indexOf("</DERI>");
						if (iEnd > 0)
						{							
							iBegin += 6;
							sDerivative = sDetailData.substring(iBegin, iEnd);
						}
					}
					sFind = "<TNSE>";
					iBegin = sDetailData.indexOf(sFind);
					iEnd = 0;
					if (iBegin >= 0)
					{
						iEnd = sDetailData.indexOf("</TNSE>");
						if (iEnd > 0)
						{							
							iBegin += 6;
							sTense = sDetailData.substring(iBegin, iEnd);
						}
					}
					sFind = "<PLUR>";
					iBegin = sDetailData.indexOf(sFind);
					iEnd = 0;
					if (iBegin >= 0)
					{
						iEnd = sDetailData.indexOf("</PLUR>");
						if (iEnd > 0)
						{							
							iBegin += 6;
							sPlural = sDetailData.substring(iBegin, iEnd);
						}
					}
				}
				cur0.close();
			}

			// Each detail section is a "||" list of "index@@text" items; an empty section gives a
			// null array, and no POS entry then gets text from it.
			if (iRet == 0)  
			{
				String arrPhrases[] = null;
				String arrExamples[] = null;
				String arrDetails[] = null;
				if (sPhrase.length() > 0)
					arrPhrases = OtekLib.OtekStringSplit(sPhrase, "||");
				if (sExmp.length() > 0)
					arrExamples = OtekLib.OtekStringSplit(sExmp, "||");
				if (sDetail.length() > 0)
					arrDetails = OtekLib.OtekStringSplit(sDetail, "||");

				String[] arrEntries = OtekLib.OtekStringSplit(sEntry, "^^");
				// Field 2 of the chosen entry holds the "$$" POS entries; each has four "##"
				// subfields: numeric POS, brief POS, full POS and translation.
				String sData = arrEntries[2];

				String[] arrParts = OtekLib.OtekStringSplit(sData, "$$");
				for (int i = 0; i < arrParts.length; i++)
				{
					String[] arrParts1 = OtekLib.OtekStringSplit(arrParts[i], "##");
					// The numeric POS is "main" or "main:secondary": "3:12" gives main 3 and
					// secondary 12, and "3" gives secondary 0. A non-numeric value makes parseInt
					// throw, and the handle is still closed by finally.
					String[] arrPOS = OtekLib.OtekStringSplit(arrParts1[0], ":");
					int iSecPOS = 0;
					if (arrPOS.length > 1)
						iSecPOS = Integer.parseInt(arrPOS[1]);
					int iMainPOS = Integer.parseInt(arrPOS[0]);
					String sPOS = arrParts1[1];
					String sPOSStr = arrParts1[2];					
					String sTranslation = arrParts1[3];
					String sPhrase1 = "";
					if (arrPhrases != null)
					{
						// Items are matched to POS entries by their index: with phrases
						// "0@@p0||2@@p2", entry 0 gets p0, entry 1 gets "" and entry 2 gets p2.
						// The first item with a matching index wins.
						for (int j=0; j < arrPhrases.length; j++)
						{
							String sBreakPhrase[] = OtekLib.OtekStringSplit(arrPhrases[j], "@@");
							int iIndex0 = Integer.parseInt(sBreakPhrase[0]);
							if (iIndex0 == i)
							{
								sPhrase1 = sBreakPhrase[1];
								break;
							}
						}
					}
					String sExample = "";
					String sDetails = "";
					if (arrExamples != null)
					{
						for (int k = 0; k < arrExamples.length; k++)
						{
							String[] arrBreakSection = OtekLib.OtekStringSplit(arrExamples[k], "@@");
							int iIndex1 = Integer.parseInt(arrBreakSection[0]);	
							if (iIndex1 == i)  
							{
								sExample = arrBreakSection[1];
								break;
							}
						}
					}
					if (arrDetails != null)
					{
						for (int k = 0; k < arrDetails.length; k++)
						{
							String[] arrBreakSection1 = OtekLib.OtekStringSplit(arrDetails[k], "@@");
							int iIndex2 = Integer.parseInt(arrBreakSection1[0]);
							if (iIndex2 == i)  
							{
								sDetails = arrBreakSection1[1];
								break;
							}
						}
					}
					POSData data1 = new POSData();
					data1.iPOSValue = iMainPOS;
					data1.iPOSInfo = iSecPOS;
					data1.sPOSStr = sPOSStr;
					data1.sPOSStrBrief = sPOS;
					data1.sTranslation = sTranslation;
					data1.sPhrase = sPhrase1;
					data1.sExample = sExample;
					data1.sDetail = sDetails;
					dataRetRoute.arrayPOSData.add(data1);
				}

				dataRetRoute.iWordNumber = iNumber;
				dataRetRoute.iDictNo = iDictNo;
				dataRetRoute.iTotalWord = iTotalWords;
				dataRetRoute.sWordDatas = sEntry;
				// The lookup word is stored as first_key;;second_key in that order, whatever the
				// translation direction.
				dataRetRoute.sLookupWord = String.format("%s;;%s", first_key, second_key);
				dataRetRoute.sSynonym = sSynonym;
				dataRetRoute.sAntonym = sAntonym;
				dataRetRoute.sDerivative = sDerivative;
				dataRetRoute.sTense = sTense;
				dataRetRoute.sPlural = sPlural;
			}
		}
		finally
		{
			if (db != null)
				db.close();
		}
		return iRet;
	}

	/**
	 * Splits on every occurrence of delim: a leading delimiter yields an empty first piece, while
	 * an empty trailing piece is dropped. "||a" gives ["", "a"], "a||b||" gives ["a", "b"], and ""
	 * gives an empty array.
	 */
	public String[] OtekStringSplit(String source, String delim)
	{
		ArrayList<String> arrRet = new ArrayList<String>();
		int iDelimLen = delim.length();
		String sDelim = delim;
		String s = source;
		while (true)
		{
			int iERPos = s.indexOf(sDelim);
			if (iERPos >= 0)
			{
				if (iERPos == 0)
					arrRet.add("");
				else
				{
					String sPart = s.substring(0, iERPos);
					arrRet.add(sPart);
				}
				int iStartDEscape = iERPos + iDelimLen;
				// When the delimiter ends the string, the remainder is cleared so that no empty
				// last piece is added below.
				if (iStartDEscape >= s.length())
				{
					s = "";
					break;
				}
				else
				{
					s = s.substring(iStartDEscape);
				}
			}
			else 
				break;
		}
		// Whatever follows the last delimiter becomes the final piece, if it is not empty.
		if (s.length() > 0)
			arrRet.add(s);
		String[] arrRet1 = new String[arrRet.size()];
		for (int i = 0; i < arrRet.size(); i++)
		{
			arrRet1[i] = arrRet.get(i);
		}
		return arrRet1;
	}

	/**
	 * Text of three characters or fewer, or an iEncryptType of -1, is returned unchanged; type 0
	 * and every other type apply different pairs of encodeText passes.
	 */
	String decodeTranslation(String sTranslation, int iEncryptType, Boolean bChineseClass)
	{
		String sRet = "";
		if ((sTranslation.length() > 3) && (iEncryptType != -1)) // -1 means the text is not encrypted
		{
			// In this mode each "||" piece is transformed separately and the pieces are joined
			// again with "||", so the delimiters themselves pass through unchanged.
			if (bChineseClass)
			{
				String arrEntries[] = OtekLib.OtekStringSplit(sTranslation, "||");
				for (int i = 0; i < arrEntries.length; i++)
				{
					String sFulParts = arrEntries[i];
					String sData1;
					if (iEncryptType == 0)
						sData1 = OtekLib.encodeText(OtekLib.encodeText(sFulParts, 2, 3, 1, 2), 1, 3, 0, 2);
					else
						sData1 = OtekLib.encodeText(OtekLib.encodeText(sFulParts, 2, 3, 0, 2), 0, 3, 0, 1);
					if (sRet.length() > 0)
						sRet += "||";
					sRet += sData1;
				}
			}
			else
			{
				if (iEncryptType == 0)
					sRet = OtekLib.encodeText(OtekLib.encodeText(sTranslation, 2, 3, 1, 2), 1, 3, 0, 2);
				else 
					sRet = OtekLib.encodeText(OtekLib.encodeText(sTranslation, 2, 3, 0, 2), 0, 3, 0, 1);
			}
		}
		else
			sRet = sTranslation;
		return sRet;
	}

	// collects the example characters and bank ids of a consonant/vowel combination, grouped by tone
	public int getCharactersByConsonantAndVowel(int iConsonantId,
			int iVowelId,
			ArrayList<String> tone1ListExamples,
			ArrayList<String> tone2ListExamples,
			ArrayList<String> tone3ListExamples,
			ArrayList<String> tone4ListExamples,
			ArrayList<String> tone5ListExamples,
			ArrayList<String> tone1IDListExamples,  
			ArrayList<String> tone2IDListExamples,
			ArrayList<String> tone3IDListExamples,
			ArrayList<String> tone4IDListExamples,
			ArrayList<String> tone5IDListExamples) 
	{
		// Clears all ten lists, then returns 0 when at least one unmarked row exists for the
		// consonant and vowel pair, or -1 when none does.
		int iRet = -1;
		tone1ListExamples.clear();
		tone1IDListExamples.clear();
		tone2ListExamples.clear();
		tone2IDListExamples.clear();
		tone3ListExamples.clear();
		tone3IDListExamples.clear();
		tone4ListExamples.clear();
		tone4IDListExamples.clear();
		tone5ListExamples.clear();
		tone5IDListExamples.clear();
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);	
			String sQuery = "select bankid, example, tone from pinyin where consonant_id = ? and vowel_id = ? and mark= 0";
			Cursor cur = db.rawQuery(sQuery, new String[] {String.format("%d", iConsonantId), String.format("%d", iVowelId)});
			cur.moveToFirst();
			int iCount = cur.getCount();
			if (iCount > 0)
				iRet = 0;
			for (int i=0; i<cur.getCount(); i++)
			{
				String sID = cur.getString(0);
				String sExample = cur.getString(1);	
				int iTone = cur.getInt(2);
				// Rows with a tone outside 1 to 5 are skipped, but they still count toward the 0
				// result; each example list stays index-aligned with its ID list.
				switch (iTone)
				{
				case 1:
					tone1ListExamples.add(sExample);
					tone1IDListExamples.add(sID);
					break;		
				case 2:
					tone2ListExamples.add(sExample);
					tone2IDListExamples.add(sID);
					break;
				case 3:
					tone3ListExamples.add(sExample);
					tone3IDListExamples.add(sID);
					break;
				case 4:
					tone4ListExamples.add(sExample);
					tone4IDListExamples.add(sID);
					break;	
				case 5:
					tone5ListExamples.add(sExample);
					tone5IDListExamples.add(sID);
					break;				
				}	
				cur.moveToNext();	
			}
			cur.close();			
		}
		finally
		{
			if (db != null)
				db.close();
		}
		return iRet;
	}


	/**
	 * Writes the blob to TranswhizUtilities.FILE_PATH plus sFileName. Returns 0 when the ID has no
	 * row, and -1 when the file could not be written.
	 */
	public int getVoiceData(String id, String sFileName)
	{
		// Starts at 1, which is what a successful write returns; the Javadoc covers the 0 and -1
		// cases.
		int iRet = 1;
		String query = "SELECT data FROM pinyinbank WHERE ID = ?";
		Cursor cur = null;
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);	
			cur = db.rawQuery(query, new String[] {id});
			cur.moveToFirst();
			int iCount = cur.getCount();
			if (iCount > 0)
			{
				byte[] ba = cur.getBlob(0);	
				String sDestFileName = TranswhizUtilities.FILE_PATH + sFileName;
				// The stream is closed by try-with-resources even if the write fails; an existing
				// file of that name is overwritten.
				try (BufferedOutputStream out = new BufferedOutputStream(
						new FileOutputStream(sDestFileName))) {
					out.write(ba);
					out.flush();
				}
				cur.moveToNext();
			}
			else
				iRet = 0;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			iRet = -1;
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			iRet = -1;
		}		
		finally
		{
			if (cur != null)
				cur.close();
			if (db != null)
				db.close();
		}
		return iRet;
	}

	/**
	 * Returns FILE_TYPE, or -1 when there is no row, the language is unknown or the file could not
	 * be written. Type 0 is written to the first file name and any other type to the second.
	 */
	public int getWordVoiceData(int iLang, String sWordVID, String sOutputFileName, String sOutputFileName2)
	{
		// Opens no database for an unknown language and returns -1 at once.
		int iRet = -1;
		String sTable = "";
		switch (iLang)
		{
		case Constants.ENGLISH_LANGUAGE:
			sTable = "EnglishVoiceData";
			break;
		case Constants.T_CHINESE_LANGUAGE:
			sTable = "TChineseVoiceData";
			break;
		case Constants.S_CHINESE_LANGUAGE:
			sTable = "SChineseVoiceData";
			break;
		case Constants.JAPANESE_LANGUAGE:
			sTable = "JapaneseVoiceData";
			break;
		}
		if (sTable.length() <= 0)
			return iRet;	

		String query = String.format("SELECT VDATA, FILE_TYPE FROM %s WHERE VID = ?", sTable);
		Cursor cur = null;
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);	
			cur = db.rawQuery(query, new String[] {sWordVID});
			cur.moveToFirst();
			int iCount = cur.getCount();
			if (iCount > 0)
			{
				int iFileType = cur.getInt(1);
				iRet = iFileType;
				byte[] ba = cur.getBlob(0);	
				// The stored FILE_TYPE picks the destination file name and is also the return
				// value, so callers learn which file was written.
				if (iFileType == 0)
				{
					String sDestFileName = TranswhizUtilities.FILE_PATH + sOutputFileName;
					try (BufferedOutputStream out = new BufferedOutputStream(
							new FileOutputStream(sDestFileName))) {
						out.write(ba);
						out.flush();
					}
				}
				else
				{
					String sDestFileName = TranswhizUtilities.FILE_PATH + sOutputFileName2;
					try (BufferedOutputStream out = new BufferedOutputStream(
							new FileOutputStream(sDestFileName))) {
						out.write(ba);
						out.flush();
					}
				}
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			iRet = -1;
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			iRet = -1;
		}	
		finally
		{
			if (cur != null)
				cur.close();
			if (db != null)
				db.close();
		}
		return iRet;
	}

	/**
	 * Mode 1 lists every consonant; any other mode lists the distinct vowels that form unmarked
	 * pinyin rows with the given consonant, whose id is put into the SQL as a number.
	 */
	public int readPinyinSoundList(int iMode, int iConsonantId, List<String> valuesID, List<String> values)
	{
		String sQuery = "";
		int iRet = -1;
		valuesID.clear();
		values.clear();
		if (iMode == 1)
			sQuery = "select consonant_id, consonant_name from consonant";
		else
			sQuery = String.format("select distinct vowel.vowel_id, vowel.vowel_name from vowel, pinyin where pinyin.consonant_id=%d and pinyin.vowel_id=vowel.vowel_id and pinyin.mark=0", iConsonantId);
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);	
			Cursor cur = db.rawQuery(sQuery, null);
			cur.moveToFirst();
			for (int i=0; i<cur.getCount(); i++)
			{
				// Starts at -1 and counts up once per row, so the result is the row count minus
				// one: three rows give 2, one row gives 0 and no rows give -1.
				iRet++;
				String sID = cur.getString(0);
				String sKey = cur.getString(1);
				valuesID.add(sID);
				values.add(sKey);
				cur.moveToNext();
			}
			cur.close();
		}
		finally
		{
			if (db != null)
				db.close();
		}
		return iRet;
	}


	//arrKeywords is only cleared; results go to arrWordEntries; arrTranslations, when not null, enables translations
	public int SearchPrefix(String sKeyword, Integer iCount, String sTable, int iDictType, boolean bIsEnglish, ArrayList<String> arrKeywords, ArrayList<String> arrWordEntries, ArrayList<String> arrTranslations, int iDictNo) 
	{
		// Returns 0 when at least one keyword matched and -1 otherwise, not the number of results;
		// arrWordEntries gets one "||"-joined string per matched keyword.
		int iRet = -1;
		arrKeywords.clear();
		arrWordEntries.clear();
		if (arrTranslations != null)
			arrTranslations.clear();
		OtekLib lib = new OtekLib(mContext);
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);	
			String sQuery = "";
			if (iDictNo > 0)
				sQuery = "select KEYWORD, WORDDATAS from " + sTable + " where KEYWORD like ? limit " + iCount.toString();
			else
				sQuery = "select KEYWORD, WORDDATAS, ET from " + sTable + " where KEYWORD like ? limit " + iCount.toString();
			String dictIndex = "";
			if (iDictNo > 0)
				dictIndex = String.format("%d", iDictNo);

			// A single % wildcard makes this a prefix match, capped by the SQL limit of iCount
			// rows.
			String sKeyWithRegex = sKeyword + "%";
			Cursor cur = db.rawQuery(sQuery, new String[] {sKeyWithRegex});
			cur.moveToFirst();
			int iCount2 = cur.getCount();
			int iSubDictET = -1;
			int iAdded = 0;
			if (iCount2 > 0)
				iRet = 0;
			// Stops at the row count or after iCount results, whichever comes first.
			for (int i=0; i < iCount2 && iAdded < iCount; i++)
			{
				String sFoundKeyword = cur.getString(0);
				String sWordDatas = cur.getString(1);
				if (iDictNo <= 0)
					iSubDictET = cur.getInt(2);
				String sEntries = "";
				String[] arrWords = OtekLib.OtekStringSplit(sWordDatas, "||");
				for (int j = 0; j < arrWords.length; j++)
				{
					String[] arrWordParts = OtekLib.OtekStringSplit(arrWords[j], "^^");
					// Merged tables carry the dictionary number in each entry's field 1; with a
					// positive iDictNo the fixed number set above is used.
					if (iDictNo <= 0)
						dictIndex = arrWordParts[1];
					String sTransWithPOS = "";
					if (arrTranslations != null)
					{
						if (iDictNo > 0)
						{
							// Per-dictionary translations are built from the "$$" POS entries as
							// in getJCWordsWithPrefix, joined with "; ".
							String sRawData = arrWordParts[2];
							String arrEntries[] = OtekLib.OtekStringSplit(sRawData, "$$");
							for (int k = 0; k < arrEntries.length; k++)
							{
								String arrParts[] = OtekLib.OtekStringSplit(arrEntries[k], "##");
								String s = arrParts[3];
								s = s.replace("%%", ", ");
								s = lib.removeHTMLTagFromString(s);
								s = s.replace("\uffe3", "～");
								String sTransWithPOS0 = String.format("%s  %s", arrParts[1], s);
								if (k > 0)
									sTransWithPOS += "; ";
								sTransWithPOS += sTransWithPOS0;
							}
						}
						else
						{
							// Merged-table translations are decoded with the row's ET value; a
							// value of -1 or a short text leaves field 2 unchanged.
							sTransWithPOS = decodeTranslation(arrWordParts[2], iSubDictET, false);
							sTransWithPOS = sTransWithPOS.replace("\uffe3", "～");
						}
					}

					if (j > 0)
						sEntries += "||";
					// Each entry becomes "word^^dictNo^^translation^^foundKeyword"; the
					// translation slot is empty when arrTranslations is null.
					sEntries += String.format("%s^^%s^^%s^^%s", arrWordParts[0], dictIndex, sTransWithPOS, sFoundKeyword);
				}
				arrWordEntries.add(sEntries);
				iAdded++;
				cur.moveToNext();
			}
			cur.close();
		}
		finally
		{
			if (db != null)
				db.close();
		}
		return iRet;
	}
}
