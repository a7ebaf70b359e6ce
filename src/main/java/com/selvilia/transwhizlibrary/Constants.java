/*
 * Collects shared constants: the preference file name and its keys, database and asset file names,
 * numeric codes for translation directions, languages, suffixes, storage places and modes, and
 * status codes. All are static final primitives or string literals, so they are compile-time
 * constants copied into each class that uses them, and changing a value means rebuilding those
 * classes too. The bookmark screens compare database results with SUCCEED.
 */
package com.selvilia.transwhizlibrary;

// Global constants class used for general purposes.
public class Constants {
	// -------------------------------------------------------------
	// public constants that can shared by application 
	// and library 
	// -------------------------------------------------------------
	// string key for preference
	public static final String PREFERENCES_NAME = "TranswhizPrefsFile";
	public static final String kDictNoKey = "dict_no";
	public static final String kFontSizeKey = "fontSize";
	public static final String kTransLanguageKey = "TransLanguage";
	public static final String kAutoDetectTransLangKey = "AutoDetectTransLang";
	public static final String k2ndAudioFileName = "word_audio_file.mp3";
	public static final String kPlaySpeedKey = "PlaySpeed";  
	public static final String kEnglishPronunciationKey = "SpeechCountry";
  	public static final String kSeeAlternateKey = "TransLanguage";

	public static final String kLastDictDisplayModeKey = "LastDictDisplayMode";
	public static final String kLastDictInputWordKey = "LastDictInputWord";
	public static final String kLastDictLookupDictIndexesKey = "LastDictLookupDictIndexes";
	public static final String kLastDictLookupWordKey = "LastDictLookupWord";
	public static final String kLastDictWordListTypeKey = "LastDictWordListType";
	/**
	 * A format pattern rather than a finished key: String.format with 2 gives
	 * "SavedTranslationScrollPositionLang2", one key per number.
	 */
	public static final String kLastSavedTranslationScrollPositionKey = "SavedTranslationScrollPositionLang%d";
  	
	public static final String kDefaultAudioFileName = "word_audio_file.aac";
	public static final int kMaxJCTextLenForLookupClipboard = 12;	
	public static final long kTimeDurationForReadNextText = 1000;

	public final static int MAX_TRANSLATION_SENTENCE_LENGTH = 4096;
	
	public static final String kRowIdKey = "rowid";
	public static final String kAddValueVersionKey = "OrderByWord";
	public static final String kSimilarWordKey = "word";
    public static final String kTranslationKey = "translation";

	/**
	 * SUCCEED is 0, the value BookmarkSettingView expects from addBookmark; CM_FAIL is a separate
	 * nonzero code.
	 */
	public static final int SUCCEED = 0;
	public static final int CM_FAIL = 528;

	// transmod
	public static final int ENGLISH_TO_T_CHINESE_TRANS = 1;
	/**
	 * The twelve translation directions here and in the Japanese group below take each value from
	 * 1 to 12 exactly once, so a new direction needs a value outside that range.
	 */
	public static final int ENGLISH_TO_S_CHINESE_TRANS = 2;
	public static final int S_CHINESE_TO_ENGLISH_TRANS = 4;
	public static final int T_CHINESE_TO_ENGLISH_TRANS = 3;
	public static final int T_CHINESE_TO_S_CHINESE_TRANS = 9;
	public static final int S_CHINESE_TO_T_CHINESE_TRANS = 10;

	public static final String WORDDB_NAME = "EngTChWord.mp3";
	public static final String USERDB_NAME_TARGET = "userdata.db";

	public static final String DBSuffixInfoInStorage = "SuffixInfo.sqlite";
	/**
	 * Each asset name is the storage name with ".mp3" appended, as with "SuffixInfo.sqlite" and
	 * "SuffixInfo.sqlite.mp3".
	 */
	public static final String DBSuffixInfoInAssets = "SuffixInfo.sqlite.mp3";
	public static final String DBMyNotesInStorage = "MyDatas.sqlite";
	public static final String DBMyNotesInAssets = "MyDatas.sqlite.mp3";
	public static final String DBPinyinTChInStorage = "PinyinTCh.sqlite";
	public static final String DBPinyinTChInAssets = "PinyinTCh.sqlite.mp3";
	public static final String DBPinyinSChInStorage = "PinyinSCh.sqlite";
	public static final String DBPinyinSChInAssets = "PinyinSCh.sqlite.mp3";

	public static final int DEFAULT_THREADID = 0x92b;

	public static final int EXTERNAL_STORAGE_TYPE = 2;
	public static final int FILES_DIR_TYPE = 1;	

  	// suffix-related values
  	public static final int ILY_SFFX      = 0x2000;  
	/**
	 * The suffix values that are powers of two each set a different single bit, from 0x1 to
	 * 0x4000. The 0x4E21 to 0x4E2A values are not powers of two and share bits with several of
	 * them; 0x4E22, for example, includes the bits of ED_SFFX and NESS_SFFX, so a bit test alone
	 * cannot tell them apart from combinations.
	 */
	public static final int EST_SFFX     = 0x80;
	public static final int IEST_SFFX     = 0x4E22;
	public static final int ER_SFFX      = 0x40; 
	public static final int S_SFFX       = 0x1;
	public static final int ISE_SFFX     = 0x4E24;  
	public static final int EING_SFFX = 0x1000;  
	public static final int BLY_SFFX     = 0x4E2A; 
  	public static final int PLURPOS_SFFX = 0x4000;    
  	public static final int ABLE_SFFX        = 0x200;
  	public static final int ABLY_SFFX = 0x400;  
  	public static final int IED_SFFX        = 0x100;
  	public static final int TRE_SFFX     = 0x4E26;
  	public static final int IER_SFFX      = 0x4E21;
	public static final int ISED_SFFX     = 0x4E27;    
	public static final int IES_SFFX     = 0x800;
  	public static final int LY_SFFX      = 0x10;
  	public static final int NESS_SFFX    = 0x20;
  	public static final int POS_SFFX     = 0x8;
  	public static final int ING_SFFX    = 0x4;
  	public static final int IES_PLURPOS_SFFX    = 0x4E29;
	public static final int ED_SFFX     = 0x2;  
	public static final int ISATION_SFFX     = 0x4E25;      
 	
 	public static final String ReadLanguageIndexKey = "ReadLanguageIndex";
 	public static final String ShowPinyinForDictKey = "ShowPinyinForDict";

	public static final int AMERICAN_ENGLISH = 0;
	public static final int STANDARD_ENGLISH = 1;
	
  	/**
  	 * The language codes 1 to 4 overlap the direction and mode codes numerically, so a value's
  	 * kind comes only from where it is used.
  	 */
  	public static final int JAPANESE_LANGUAGE = 4;
  	public static final int ENGLISH_LANGUAGE = 1;
  	public static final int S_CHINESE_LANGUAGE = 3;
  	public static final int T_CHINESE_LANGUAGE = 2;

   	public static final int JAPANESE_TO_ENGLISH_TRANS = 11;
   	public static final int ENGLISH_TO_JAPANESE_TRANS = 12;
   	public static final int JAPANESE_TO_S_CHINESE_TRANS = 6;
   	public static final int S_CHINESE_TO_JAPANESE_TRANS = 8;

   	public static final int JAPANESE_TO_T_CHINESE_TRANS = 5;
   	public static final int T_CHINESE_TO_JAPANESE_TRANS = 7;
  	
  	/**
  	 * 32 * 1024 is 32768.
  	 */
  	public static final int GRAMMARTREE_DATASIZE_FOR_PHONE = 32 * 1024; // 32kB
  	
  	public static final int LOOKUP_FUNCMODE = 2;
  	public static final int TRANSLATION_FUNCMODE = 1;
  	
	public static final int LANG_TITLE_CHAR_COUNT = 38;
	/**
	 * Both widths are strings, "8" and "18", not numbers.
	 */
	public static final String kIndicatorColumnWidth = "8";
	public static final String kIndicatorColumnWidth_iPad = "18";
	
	/**
	 * Direction and dictionary type each use 1 and 2, so the two pairs cannot be told apart by
	 * value.
	 */
	public final static int SAME_DICT_DIRECTION = 1;
	public final static int REVERSE_DICT_DIRECTION = 2;
	public final static int BASIC_DICT_TYPE = 1;
	public final static int PROF_DICT_TYPE = 2;
}
