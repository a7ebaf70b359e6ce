/*
 * Holds the library's shared settings from the host, a single audio player and recorder, the
 * bookmark-list preference, the dictionary lookups, and the HTML of dictionary pages. A lookup
 * turns a keyword into "dict:row" word numbers across the dictionaries listed in resources.
 * SearchWordData then reads one entry, setDictWordDataToLookupDetails reshapes it into the
 * DictionaryXMLHandler form, and LookupDetailsToHtml renders that form from asset templates. While
 * rendering, the instance keeps the current headword, kanzi, kana, verb forms and the caller's
 * Read All list in fields that addReadItem and generateHtmlFromPhraseData read back. Audio state
 * is static and follows setVoiceFile, then playAudio, then stopAudio.
 */
package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.otektranslib.OtekTransEngine;
import com.selvilia.transwhizlibrary.data.DictWordData;
import com.selvilia.transwhizlibrary.data.POSData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.selvilia.oteklibrary2.OtekLib.OtekStringSplit;

/**
 * Shared state of the library (set by the host's main activity, see the statics), the one audio
 * player and recorder, the current bookmark list, and the word lookups and HTML pages that the
 * Dictionary screen and WordDetailDialog share. Instance members work for the Activity given to
 * the constructor; an instance builds one page at a time.
 */
public class TranswhizUtilities {

    // set by the host's main activity
    public static Activity m_MainActivity = null;           // must implement DataPassListener
    public static boolean isPad = false;
    public static int m_iAppTransLanguage = 0;
    public static ArrayList<NextActivity.TTSEngineInfo> arrayTTSEngine = new ArrayList<NextActivity.TTSEngineInfo>();
    public static int m_iTabHeight = 0;                     // dp
    public static int m_iTabHeightInDp = 0;
    public static int m_iStatusBarInDp = 0;
    public static int m_iFontSize = 0;
    public static String FILE_PATH = "";                    // folder of temporary audio files, ends with "/"
    public static String m_sUserDBPath = "";                // folder of userdata.db, no "/" at the end
    public static String m_sAudioDBName = "";               // in the expansion file folder
    public static String DBPinyinInStorage = "";
    public static int m_iPinyinDBBuildNumber = 0;
    public static String m_sUserDataFileExt = "";
    public static String m_sFileProviderAuthorities = "";
    public static int m_iAddValueVersion = 0;               // 0: Plus Pack not bought
    public static int m_iAddValueReleaseVersion = 0;

    // settings and messages between the screens and the host
    public static boolean m_bAutoLookupClipboard = false;
    public static boolean m_bConsectiveLookup = false;
    public static boolean m_bRunningActivity = false;       // a screen is starting an activity of its own
    public static boolean m_bTabBarVisibleCheckResult = false;
    public static boolean bInvokedByOtherApp = false;
    public static boolean bBookmarkContentChanged = false;
    public static String sPreSearchWord = "";               // looked up when Dictionary opens
    public static String sPreSearchPrefix = "";
    public static int m_iPresetProDictIndex = 0;
    public static String sLastSavedSourceSent = "";
    public static String sLastSavedTransSent = "";

    // the one player and recorder of the app
    public static boolean isRecording = false;
    /**
     * Created lazily by getMediaPlayer and kept from then on. stopAudio resets it but never
     * releases it, so every file plays through this one object.
     */
    private static MediaPlayer m_MediaPlayer = null;
    /**
     * True only between a successful prepare in setVoiceFile and the next stopAudio. playAudio and
     * IsPlayingAudio check it first because MediaPlayer.start is only valid on a prepared player.
     */
    private static boolean m_bAudioPrepared = false;
    /**
     * Non-null only while a recording runs. StopRecord, and a failed prepare in RecordMyVoice,
     * release it and set it back to null.
     */
    private static MediaRecorder m_MediaRecorder = null;

    // the page being built; the HTML code below uses these names
    private Activity saveActivity;
    /**
     * Copies of LookupDetailsToHtml's arguments. The helpers it calls during rendering
     * (addReadItem, generateHtmlFromPhraseData) read them here instead of taking them as
     * parameters.
     */
    private boolean m_bHiraganaInput;
    private boolean m_bShowPinyin;
    private int m_iReadLanguage;
    /**
     * Refers to the list the caller passed to LookupDetailsToHtml, not to a copy. Every
     * addReadItem call therefore appends straight into the caller's list.
     */
    private List<String> arrayReadIndex;
    /**
     * The first word's headword and the page's running "POS m1, m2" summary. LookupDetailsToHtml
     * clears displayTrans at each call and overwrites displayWord when it handles the first word.
     */
    private String displayWord = "";
    private String displayTrans = "";
    /**
     * The first word's kanzi and kana. LookupDetailsToHtml sets these fields only when the source
     * language is Japanese.
     */
    private String KanziWord = "";
    private String HiraganaWord = "";
    /**
     * Tense and plural forms of the word being rendered, joined by ", ". When it is not empty, it
     * replaces the headword as the text highlighted in example sentences.
     */
    private String m_sVerbForm = "";

    public TranswhizUtilities(Activity activity) {
        // Every instance method reaches resources, assets, preferences and the databases through
        // this activity.
        saveActivity = activity;
        MyEngine.getInstance();
    }

    // let the page code below call getResources and getText as an Activity's own
    private Resources getResources() {
        return saveActivity.getResources();
    }

    private CharSequence getText(int resId) {
        return saveActivity.getText(resId);
    }

    // ---------- audio ----------

    private static MediaPlayer getMediaPlayer() {
        // The only way to the player. Every static audio method here goes through it, so there is
        // never more than one MediaPlayer.
        if (m_MediaPlayer == null)
            m_MediaPlayer = new MediaPlayer();

        return m_MediaPlayer;
    }

    /**
     * Prepares FILE_PATH + sFileName for playAudio. Returns false when the file does not exist or
     * cannot be played.
     */
    public static boolean setVoiceFile(Activity activity, String sFileName) {
        // The existence check comes before stopAudio, so a missing file returns false and leaves
        // the current playback running.
        File file = new File(FILE_PATH + sFileName);

        if (!file.exists())
            return false;

        // stopAudio puts the player back into the idle state. setDataSource is only accepted from
        // idle, so a second file could not be set without this reset.
        stopAudio();

        try {
            getMediaPlayer().setDataSource(file.getPath());
            getMediaPlayer().prepare();
            m_bAudioPrepared = true;
        }
        catch (Exception e) {
            // reset returns the player to idle after a failed setDataSource or prepare.
            // m_bAudioPrepared stays false, so a following playAudio does nothing.
            getMediaPlayer().reset();
            return false;
        }

        return true;
    }

    /**
     * The callers start playback themselves after the delay they give here, so this only
     * prepares the file.
     */
    public static boolean setVoiceFile(Activity activity, String sFileName, boolean bPlayLater, long delayInMilliSecond) {
        return setVoiceFile(activity, sFileName);
    }

    public static void setAudioCompletionListener(MediaPlayer.OnCompletionListener listener) {
        getMediaPlayer().setOnCompletionListener(listener);
    }

    public static void playAudio() {
        // Does nothing when no file is prepared, for example after a failed setVoiceFile or after
        // stopAudio.
        if (m_bAudioPrepared)
            getMediaPlayer().start();
    }

    /**
     * Stops without calling the completion listener; the prepared file is dropped.
     */
    public static void stopAudio() {
        // The player does not exist until the first setVoiceFile or setAudioCompletionListener
        // call, so there is nothing to stop before then.
        if (m_MediaPlayer == null)
            return;

        // stop is called only while a prepared file is playing. A paused or finished file goes
        // straight to reset, which drops it either way.
        if (m_bAudioPrepared && m_MediaPlayer.isPlaying())
            m_MediaPlayer.stop();

        m_MediaPlayer.reset();
        m_bAudioPrepared = false;
    }

    public static boolean IsPlayingAudio() {
        // The prepared flag is tested first. When the player was never created the flag is false,
        // and the && short-circuits before m_MediaPlayer is touched.
        return m_bAudioPrepared && m_MediaPlayer.isPlaying();
    }

    /**
     * Records the microphone into FILE_PATH + sFileName (AAC in MPEG-4) until StopRecord.
     */
    public static void RecordMyVoice(Activity activity, String sFileName) {
        // Ends any recording still running, so no more than one MediaRecorder holds the microphone
        // at a time.
        StopRecord();

        m_MediaRecorder = new MediaRecorder();
        // MediaRecorder needs these calls in this order: source, then output format, then encoder
        // and output file, all before prepare.
        m_MediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        m_MediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        m_MediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        m_MediaRecorder.setOutputFile(FILE_PATH + sFileName);

        try {
            m_MediaRecorder.prepare();
            m_MediaRecorder.start();
            // isRecording is set only after start returns. On an IOException the recorder is
            // released and the flag keeps its old value, which StopRecord has already made false.
            isRecording = true;
        }
        catch (IOException e) {
            m_MediaRecorder.release();
            m_MediaRecorder = null;
        }
    }

    public static void StopRecord() {
        if (m_MediaRecorder == null)
            return;

        try {
            // stop throws a RuntimeException when no audio data was received. The catch lets the
            // release below still run.
            m_MediaRecorder.stop();
        }
        catch (RuntimeException e) {
            // stopped before any sound was taken: the file holds no recording
        }

        // Released on every path, so the microphone is freed and the next RecordMyVoice builds a
        // new recorder.
        m_MediaRecorder.release();
        m_MediaRecorder = null;
        isRecording = false;
    }

    public static void deleteVoiceFile(String sFileName) {
        File file = new File(FILE_PATH + sFileName);

        // A missing file is not an error; the method just returns.
        if (file.exists())
            file.delete();
    }

    // ---------- text ----------

    /**
     * Takes out the marks of dictionary text that a speech engine would read out by name.
     */
    public static String replaceSymbolsForTTS(String sText, int iLanguage) {
        // Each mark becomes a space rather than being removed, so the words on either side stay
        // apart. For example "look~up/over" becomes "look up over". Both the full-width and the
        // ASCII tilde are replaced.
        String sRet = sText.replace("～", " ").replace("~", " ").replace("/", " ").replace("*", " ")
                .replace("#", " ").replace("|", " ").replace("_", " ").replace("^", " ");

        // For English the ampersand is read as the word "and". All other languages keep "&" and
        // change the middle dot "・" to a space instead.
        if (iLanguage == Constants.ENGLISH_LANGUAGE)
            sRet = sRet.replace("&", " and ");
        else
            sRet = sRet.replace("・", " ");

        return sRet;
    }

    public String ChineseStrToPinyin(Activity activity, String sChineseText, int iPinyinOutputMethod) {
        // Always uses the default thread id and passes 1 as the last engine argument.
        // iPinyinOutputMethod is passed through as the third argument; the activity argument is
        // not passed to the engine.
        return MyEngine.engine.ChineseStrToPinyin(Constants.DEFAULT_THREADID, sChineseText, iPinyinOutputMethod, 1);
    }

    public boolean IsKataKana(String sText) {
        // Every char must lie in the Unicode Katakana block, U+30A0 to U+30FF. The first char
        // outside it ends the scan with false, so a single hiragana or Latin letter makes the
        // whole string fail.
        for (int i = 0; i < sText.length(); i++) {
            char ch = sText.charAt(i);

            if (ch < 0x30A0 || ch > 0x30FF)
                return false;
        }

        // An empty string passes the loop untouched, so this length test is what makes it false.
        return sText.length() > 0;
    }

    /**
     * The KEYWORD of the English tables is the lower-case word; other languages keep the word.
     */
    public String normalizeWordForKeywordSearch(int transLang, String sWord) {
        // For example " Apple " becomes "apple" for an English source. A Chinese or Japanese word
        // only loses its outer spaces.
        if (transLang == Constants.ENGLISH_TO_T_CHINESE_TRANS || transLang == Constants.ENGLISH_TO_S_CHINESE_TRANS)
            return sWord.trim().toLowerCase();

        return sWord.trim();
    }

    // ---------- bookmark list ----------

    /**
     * The list chosen last for the language (pref "CurBookmarkNameLang<n>"), or its
     * system-provided list when none is chosen or the chosen one is gone.
     */
    public static void getCurBookmarkName(Context context, int iTransLang, BookmarkData bookmark) {
        // The key is built per language, so iTransLang 3 reads "CurBookmarkNameLang3" from the
        // same file and key that setCurBookmarkName writes. A missing key gives the default "".
        SharedPreferences pref = context.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
        String sName = pref.getString(String.format("CurBookmarkNameLang%d", iTransLang), "");
        TranswhizUserDataAccess userData = new TranswhizUserDataAccess(context);

        userData.getBookmarkTableName(sName, bookmark);

        // An empty sTable after the name lookup counts as "no usable list", whether no name was
        // saved or the saved name did not resolve. The language's system-provided list then fills
        // the same BookmarkData.
        if (bookmark.sTable.length() == 0)
            userData.getSystemProvidedBookmark(iTransLang, bookmark);
    }

    public static void setCurBookmarkName(Context context, int iTransLang, String sName) {
        SharedPreferences.Editor editor = context.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE).edit();

        editor.putString(String.format("CurBookmarkNameLang%d", iTransLang), sName);
        // apply writes to disk in the background, but the in-memory value is visible at once, so a
        // getCurBookmarkName right after this already sees the new name.
        editor.apply();
    }

    // ---------- dictionaries ----------

    public String getProfDictNameAndPath(int transLang, int iProDictIndex, StringBuffer sbDictPath) {
        // Delegates to TranswhizLib with the constructor's activity. sbDictPath is filled there
        // and serves as a second output next to the returned name.
        return new TranswhizLib(saveActivity).getProfDictNameAndPath(saveActivity, transLang, iProDictIndex, sbDictPath);
    }

    public void setProfDictPath(int transLang, int iProDictIndex, int iDictType) {
        new TranswhizLib(saveActivity).setProfDictPath(saveActivity, transLang, iProDictIndex, iDictType);
    }

    /**
     * Dictionary numbers of the language: 1 the general dictionary, n+1 professional dictionary n.
     */
    private int[] getDictNumbers(Activity activity, int transLang) {
        Resources res = activity.getResources();
        // The array resource is found by a built name, so transLang 2 reads
        // "lang2_prodict_indexes". If no such resource exists, getIdentifier returns 0 and
        // getIntArray then throws Resources.NotFoundException.
        int[] arrayDictNo = res.getIntArray(res.getIdentifier("lang" + transLang + "_prodict_indexes", "array", activity.getPackageName()));

        // Each stored index is raised by one to give the dictionary number the tables use. For
        // example {0, 3} becomes {1, 4}: the general dictionary and professional dictionary 3.
        for (int i = 0; i < arrayDictNo.length; i++)
            arrayDictNo[i]++;

        return arrayDictNo;
    }

    /**
     * Returns the number of the current dictionary (1 general, n+1 professional dictionary n) when
     * it is in the list, else -1.
     */
    public int CheckIfInDictIndexList(int iDictType, int iProDictIndex, ArrayList<String> arrayDictIndex) {
        // For example a professional dictionary with iProDictIndex 2 gives 3. The list holds
        // numbers as strings, so the number is turned into text before contains is called.
        int iDictNo = (iDictType == Constants.BASIC_DICT_TYPE) ? 1 : iProDictIndex + 1;

        if (arrayDictIndex.contains(String.valueOf(iDictNo)))
            return iDictNo;

        return -1;
    }

    /**
     * Fills arrayDictIndex with the numbers of the dictionaries that hold the word, or "0" alone
     * for an English phrase-type word, and puts the keyword form into sbNormalizedWord. Returns the
     * word numbers "dict:row,...".
     */
    public String LookupWord(Activity activity, String sKeyword, ArrayList<String> arrayDictIndex, StringBuffer sbNormalizedWord, int transLang) {
        // This normalized form is used both as the database search key and as the value handed
        // back in sbNormalizedWord.
        String sWord = normalizeWordForKeywordSearch(transLang, sKeyword);
        WordDatabase db = new WordDatabase(activity);
        int[] arrayDictNo = getDictNumbers(activity, transLang);
        String sWordNumbers = "";

        arrayDictIndex.clear();

        // Dictionaries are tried in the resource's order, and arrayDictIndex and the result follow
        // that order. For example row "15" in dictionary 1 and row "7" in dictionary 4 give
        // "1:15,4:7".
        for (int i = 0; i < arrayDictNo.length; i++) {
            String sRow = db.getRecordIndexForWord(sWord, arrayDictNo[i], transLang);

            if (sRow.length() > 0) {
                arrayDictIndex.add(String.valueOf(arrayDictNo[i]));
                // A comma goes in front of every entry except the first, so the result never
                // starts or ends with one.
                sWordNumbers += (sWordNumbers.length() > 0 ? "," : "") + arrayDictNo[i] + ":" + sRow;
            }
        }

        // The "0" marker is added only for an English source, only when no dictionary has the
        // word, and only when the phrase table returns 0 for it. The PhraseTypeWordData filled
        // here is dropped; only the found result counts.
        if (arrayDictIndex.size() == 0 && (transLang == Constants.ENGLISH_TO_T_CHINESE_TRANS || transLang == Constants.ENGLISH_TO_S_CHINESE_TRANS) &&
                db.getPhraseTypeWordData(sWord, "", transLang, new PhraseTypeWordData()) == 0)
            arrayDictIndex.add("0");

        // The caller's buffer is cleared and refilled, so the caller's own object receives the
        // keyword form.
        sbNormalizedWord.delete(0, sbNormalizedWord.length());
        sbNormalizedWord.append(sWord);

        return sWordNumbers;
    }

    /**
     * Japanese counterpart of LookupWord. The keyword is "kana;;kanzi" or "kanzi;;kana"; a lone
     * kana or kanzi takes its other half from the keyword tables. sbNormalizedWord gets the full
     * pair in the keyword's order.
     */
    public String LookupJCWord(Activity activity, String sKeyword, ArrayList<String> arrayDictIndex, StringBuffer sbNormalizedWord, int transLang) {
        String[] arrayWord = OtekStringSplit(sKeyword.trim(), ";;");
        // The order of the pair is decided by the first part alone: when IsKanzi returns 0 for it,
        // that part is the kana and the second part is the kanzi.
        boolean bKanaFirst = (arrayWord.length > 0 && MyEngine.engine.IsKanzi(arrayWord[0], transLang) == 0);
        // A missing part becomes "". A keyword with a single word therefore leaves sSecond empty,
        // and exactly one of sKana and sKanzi holds text.
        String sFirst = (arrayWord.length > 0) ? arrayWord[0] : "";
        String sSecond = (arrayWord.length > 1) ? arrayWord[1] : "";
        String sKana = bKanaFirst ? sFirst : sSecond;
        String sKanzi = bKanaFirst ? sSecond : sFirst;
        WordDatabase db = new WordDatabase(activity);
        String sWordNumbers = "";

        arrayDictIndex.clear();

        // Only a lone word is completed from the keyword tables. A full pair is searched exactly
        // as given.
        if (sFirst.length() > 0 && sSecond.length() == 0) {
            StringBuffer sbWordDatas = new StringBuffer("");

            if (db.getJCWordsWithKeyword(sFirst, bKanaFirst, sbWordDatas) == 0) {
                // Only the first match is used. The result is split at "||" into records, the
                // first record at "^^" into fields, and its first field at ";;" into kana and
                // kanzi. A kana with no kanzi leaves sKanzi empty.
                String sEntry = OtekStringSplit(sbWordDatas.toString(), "||")[0];
                String[] arrayKanaKanzi = OtekStringSplit(OtekStringSplit(sEntry, "^^")[0], ";;");

                sKana = arrayKanaKanzi[0];
                sKanzi = (arrayKanaKanzi.length > 1) ? arrayKanaKanzi[1] : "";
            }
        }

        int[] arrayDictNo = getDictNumbers(activity, transLang);

        for (int i = 0; i < arrayDictNo.length; i++) {
            // Every dictionary is searched by the completed kana and kanzi pair, not by the typed
            // form, so a lone kanzi and its full pair find the same rows.
            String sRow = db.getRecordIndexForKana(sKana, sKanzi, arrayDictNo[i]);

            if (sRow.length() > 0) {
                arrayDictIndex.add(String.valueOf(arrayDictNo[i]));
                sWordNumbers += (sWordNumbers.length() > 0 ? "," : "") + arrayDictNo[i] + ":" + sRow;
            }
        }

        // As in LookupWord, the "0" phrase marker applies only to Japanese-to-Chinese and only
        // when no dictionary holds the pair.
        if (arrayDictIndex.size() == 0 && (transLang == Constants.JAPANESE_TO_T_CHINESE_TRANS || transLang == Constants.JAPANESE_TO_S_CHINESE_TRANS) &&
                db.getPhraseTypeWordData(sKana, sKanzi, transLang, new PhraseTypeWordData()) == 0)
            arrayDictIndex.add("0");

        sbNormalizedWord.delete(0, sbNormalizedWord.length());
        // The pair is given back in the keyword's own order. For example, kana-first input "かく"
        // completed with kanzi "書く" gives "かく;;書く", while kanzi-first input "書く" gives "書く;;かく".
        sbNormalizedWord.append(bKanaFirst ? sKana + ";;" + sKanzi : sKanzi + ";;" + sKana);

        return sWordNumbers;
    }

    /**
     * Prefix search in the keyword tables: all dictionaries (ECKeywords_NEW, CEKeywords_NEW,
     * CJKeywords_NEW) for iDictIndex 0, else dictionary iDictIndex. arrayResult gets one "word^^dictNumbers^^translation^^keyword" record per entry,
     * joined by "||" per keyword. Returns 1: the records carry translations.
     */
    public int SearchPrefix(int transLang, String sPrefix, int iTimeout, ArrayList<String> arrayKeyword, ArrayList<String> arrayResult,
            ArrayList<String> arrayTranslation, int iMaxCount, int iDictIndex) {
        String sTable;

        // The source language picks the table prefix. Any other transLang, English sources
        // included, falls through to "EC".
        if (transLang == Constants.T_CHINESE_TO_ENGLISH_TRANS || transLang == Constants.S_CHINESE_TO_ENGLISH_TRANS)
            sTable = "CE";
        else if (transLang == Constants.T_CHINESE_TO_JAPANESE_TRANS || transLang == Constants.S_CHINESE_TO_JAPANESE_TRANS)
            sTable = "CJ";
        else
            sTable = "EC";

        // the keyword table of all dictionaries, or the table of one
        if (iDictIndex > 0)
            sTable += String.format("Dictionary%d_NEW", iDictIndex);
        else
            sTable += "Keywords_NEW";

        // For example Chinese-to-English with iDictIndex 3 searches "CEDictionary3_NEW", and with
        // iDictIndex 0 it searches "CEKeywords_NEW". The boolean argument is true only for English
        // sources.
        new WordDatabase(saveActivity).SearchPrefix(sPrefix, iMaxCount, sTable, transLang, transLang == Constants.ENGLISH_TO_T_CHINESE_TRANS || transLang == Constants.ENGLISH_TO_S_CHINESE_TRANS,
                arrayKeyword, arrayResult, arrayTranslation, iDictIndex);

        return 1;
    }

    /**
     * Japanese prefix search: records "kana;;kanzi^^dictNumbers^^translation^^keyword". Returns 1:
     * the records carry translations.
     */
    public int SearchJCPrefix(boolean bHiraganaInput, String sPrefix, int iTimeout, ArrayList<String> arrayResult,
            ArrayList<String> arrayTranslation, int iMaxCount, int iDictIndex) {
        new WordDatabase(saveActivity).getJCWordsWithPrefix(sPrefix, bHiraganaInput, iMaxCount, arrayResult, arrayTranslation, iDictIndex);

        return 1;
    }

    /**
     * Reads the entry of dictionary iDictNo (1 general) into dictWordData. sWord1 is the word, for
     * Japanese the kanzi with the kana in sWord2; bHiraganaInput looks it up by the kana. Returns 0
     * when found.
     */
    public int SearchWordData(Activity activity, int transLang, int iDictNo, String sWord1, String sWord2, String sCaller,
            boolean bHiraganaInput, boolean bLookDeep, DictWordData dictWordData) {
        String sTable;
        String sKeyword = sWord1;

        // transLang picks the table-name pattern and, in some cases, the keyword. English searches
        // by the lower-cased sWord1. Japanese by kana searches sWord2 in the kana table. Japanese
        // by kanzi keeps sWord1 and uses the kanzi table.
        switch (transLang) {
            case Constants.ENGLISH_TO_T_CHINESE_TRANS:
            case Constants.ENGLISH_TO_S_CHINESE_TRANS:
                sTable = "ECDictionary%d_NEW";
                sKeyword = normalizeWordForKeywordSearch(transLang, sWord1);
                break;
            case Constants.T_CHINESE_TO_ENGLISH_TRANS:
            case Constants.S_CHINESE_TO_ENGLISH_TRANS:
                sTable = "CEDictionary%d_NEW";
                break;
            case Constants.JAPANESE_TO_T_CHINESE_TRANS:
            case Constants.JAPANESE_TO_S_CHINESE_TRANS:
                if (bHiraganaInput) {
                    sTable = "JCDictionary%d_NEW";
                    sKeyword = sWord2;
                }
                else
                    sTable = "JCKanziDictionary%d_NEW";
                break;
            case Constants.T_CHINESE_TO_JAPANESE_TRANS:
            case Constants.S_CHINESE_TO_JAPANESE_TRANS:
                sTable = "CJDictionary%d_NEW";
                break;
            default:
                // Any other language, including Japanese to English, gets -1 without touching the
                // database.
                return -1;
        }

        WordDatabase db = new WordDatabase(activity);

        // For example English with iDictNo 2 reads "ECDictionary2_NEW", using the lower-cased form
        // as keyword while the unchanged sWord1 and sWord2 are passed along as well.
        return db.ReadWordData(String.format(sTable, iDictNo), transLang, iDictNo, sWord1, sWord2, sKeyword, bHiraganaInput, bLookDeep, dictWordData);
    }

    /**
     * Puts a word-database entry into details in the form the lookup XML gives. The entry's first
     * field is the word ("kana;;kanzi" for Japanese: WORD1 kanzi, WORD2 kana), the second its
     * pronunciation (WORD2; the accent for Japanese). Meanings are split at "%%". With
     * bWithDetails each POS also gets its detail text, its phrase
     * ("phrase^^meaning[^^sentence##translation$$...]") and its examples
     * ("sentence##translation" joined by "$$").
     */
    public void setDictWordDataToLookupDetails(int transLang, DictWordData dictWordData, DictionaryXMLHandler.LookupDetails details, boolean bWithDetails) {
        // WordData, POSData and the other data holders are inner classes, so they can only be
        // built through a handler instance. Here the handler is used for that only, and parses
        // nothing.
        DictionaryXMLHandler handler = new DictionaryXMLHandler();
        DictionaryXMLHandler.WordData wordData = handler.new WordData();
        OtekLib otekLib = new OtekLib(saveActivity);
        String[] arrayEntry = OtekStringSplit(dictWordData.sWordDatas, "^^");

        // This test also covers Japanese to English, unlike SearchWordData. The kana goes to
        // sWord2 and the kanzi, when there is one, to sWord1, the order LookupDetailsToHtml
        // expects.
        if (transLang == Constants.JAPANESE_TO_T_CHINESE_TRANS || transLang == Constants.JAPANESE_TO_S_CHINESE_TRANS || transLang == Constants.JAPANESE_TO_ENGLISH_TRANS) {
            String[] arrayKanaKanzi = OtekStringSplit(arrayEntry[0], ";;");

            wordData.sWord2 = arrayKanaKanzi[0];
            wordData.sWord1 = (arrayKanaKanzi.length > 1) ? arrayKanaKanzi[1] : "";
            wordData.sAccent = (arrayEntry.length > 1) ? arrayEntry[1] : "";
        }
        else {
            // Other languages carry the word first and the pronunciation second. An entry with one
            // field leaves sWord2 empty.
            wordData.sWord1 = arrayEntry[0];
            wordData.sWord2 = (arrayEntry.length > 1) ? arrayEntry[1] : "";
        }

        wordData.sSynonym = dictWordData.sSynonym;
        wordData.sAntonym = dictWordData.sAntonym;
        wordData.sDerivative = dictWordData.sDerivative;
        wordData.sTenseForm = dictWordData.sTense;
        wordData.sPluralForm = dictWordData.sPlural;

        for (POSData data : dictWordData.arrayPOSData) {
            DictionaryXMLHandler.POSData posData = handler.new POSData();

            posData.iPOSValue = data.iPOSValue;
            posData.sPOSStr = data.sPOSStr;
            posData.sEngPOSStr = data.sPOSStrBrief;

            // HTML tags are stripped before the split, so "run%%<b>dash</b>" gives the two
            // meanings "run" and "dash".
            String[] arrayMean = OtekStringSplit(otekLib.removeHTMLTagFromString(data.sTranslation), "%%");

            // Each U+FFE3 in a meaning is changed to U+FF5E before it is stored.
            for (int i = 0; i < arrayMean.length; i++)
                posData.arrayMean.add(arrayMean[i].replace("\uffe3", "\uff5e"));

            // TotalMean counts the split parts, so it always matches arrayMean's size.
            posData.TotalMean = arrayMean.length;

            if (bWithDetails) {
                posData.sDetailMeaning = data.sDetail;

                // There is at most one phrase per POS. It is split at "^^" into phrase, meaning
                // and an optional examples part in getExampleData's form, so "p^^m" gives phrase
                // p, meaning m and no examples.
                if (data.sPhrase.length() > 0) {
                    String[] array = OtekStringSplit(data.sPhrase, "^^");
                    DictionaryXMLHandler.PhraseData phraseData = handler.new PhraseData();

                    phraseData.sPhrase = array[0];
                    phraseData.sPhraseMean = (array.length > 1) ? array[1] : "";

                    if (array.length > 2)
                        phraseData.arrayExample = getExampleData(handler, array[2]).arrayExample;

                    posData.arrayPhraseData.add(phraseData);
                }

                // All examples of the POS become one ExampleData that holds every pair.
                if (data.sExample.length() > 0)
                    posData.arrayExampleData.add(getExampleData(handler, data.sExample));
            }

            wordData.arrayPOSData.add(posData);
        }

        // TotalPOS is set from the list once every POS is added, so it equals the list's size.
        wordData.TotalPOS = wordData.arrayPOSData.size();

        // The word is added to the caller's details, which may already hold others. TotalWord and
        // iWordNumber are overwritten with this entry's values.
        details.addWordData(wordData);
        details.TotalWord = dictWordData.iTotalWord;
        details.iWordNumber = dictWordData.iWordNumber;
    }

    // "sentence##translation" pairs joined by "$$"
    private DictionaryXMLHandler.ExampleData getExampleData(DictionaryXMLHandler handler, String sExamples) {
        DictionaryXMLHandler.ExampleData exampleData = handler.new ExampleData();
        // For example "s1##t1$$s2" gives two pairs, the second with an empty translation.
        String[] arrayExample = OtekStringSplit(sExamples, "$$");

        for (int i = 0; i < arrayExample.length; i++) {
            String[] array = OtekStringSplit(arrayExample[i], "##");
            DictionaryXMLHandler.SentenceAndTranslation sentAndTrans = handler.new SentenceAndTranslation();

            sentAndTrans.sSentence = array[0];
            sentAndTrans.sTranslation = (array.length > 1) ? array[1] : "";
            exampleData.arrayExample.add(sentAndTrans);
        }

        return exampleData;
    }

    /**
     * "POS m1, m2  POS m1" of a word-database entry; the headwords go into sbWord1 and sbWord2
     * (for Japanese the kanzi and the kana).
     */
    public String GetTranslationFromLookupData2(Activity activity, DictWordData dictWordData, int transLang, StringBuffer sbWord1, StringBuffer sbWord2) {
        // setDictWordDataToLookupDetails adds the entry to this fresh LookupDetails, so get(0)
        // below reads that entry back.
        DictionaryXMLHandler.LookupDetails details = new DictionaryXMLHandler().new LookupDetails();
        StringBuffer sb = new StringBuffer("");

        // false skips detail text, phrases and examples, which this one-line summary does not use.
        setDictWordDataToLookupDetails(transLang, dictWordData, details, false);

        DictionaryXMLHandler.WordData wordData = details.arrayWordData.get(0);

        sbWord1.delete(0, sbWord1.length());
        sbWord1.append(wordData.sWord1);
        sbWord2.delete(0, sbWord2.length());
        sbWord2.append(wordData.sWord2);

        for (int i = 0; i < wordData.TotalPOS; i++) {
            DictionaryXMLHandler.POSData posData = wordData.arrayPOSData.get(i);

            if (i > 0)
                sb.append("  ");

            // For example POS "n." with meanings a and b, then "v." with c, gives "n. a, b  v. c".
            // Parts of speech are separated by two spaces.
            sb.append(posData.sEngPOSStr).append(" ").append(TextUtils.join(", ", posData.arrayMean));
        }

        return sb.toString();
    }

    /**
     * Synonym/antonym rows: lineTemplate is filled for each word of sWordList (%word, %search and
     * %trans, its translation in the current dictionary).
     */
    public String GetWordListHtml(String sWordList, String lineTemplate, String sSeparator, boolean bHiraganaInput, int iDictType) {
        StringBuffer sbHTML = new StringBuffer("");
        OtekLib otekLib = new OtekLib(saveActivity);
        int transLang = MyEngine.m_iTransLang;
        // The language and dictionary come from MyEngine's statics, not from arguments. For
        // example a professional type with m_iCurDictIndex 2 searches dictionary 3.
        int iDictNo = (iDictType == Constants.BASIC_DICT_TYPE) ? 1 : MyEngine.m_iCurDictIndex + 1;
        // Tags are removed before the split. Items that are blank after trim are skipped below.
        String[] arrayWord = OtekStringSplit(otekLib.removeHTMLTagFromString(sWordList), sSeparator);

        for (int i = 0; i < arrayWord.length; i++) {
            String sWord = arrayWord[i].trim();
            String sTrans = "";
            DictWordData dictWordData = new DictWordData();

            if (sWord.length() == 0)
                continue;

            // With kana input the word goes in as sWord2 and sWord1 is empty; otherwise the other
            // way round. A word that is not found leaves %trans empty.
            if (SearchWordData(saveActivity, transLang, iDictNo, bHiraganaInput ? "" : sWord, bHiraganaInput ? sWord : "", "", bHiraganaInput, false, dictWordData) == 0)
                sTrans = GetTranslationFromLookupData2(saveActivity, dictWordData, transLang, new StringBuffer(""), new StringBuffer(""));

            // %search gets the URI-encoded word for use in a link, and %word the raw word. For
            // example "a b" becomes "a%20b" in the link and stays "a b" in the text.
            sbHTML.append(lineTemplate.replace("%search", Uri.encode(sWord)).replace("%word", sWord).replace("%trans", sTrans));
        }

        return sbHTML.toString();
    }

    /**
     * Neighbours of row sRowIndex in dictionary iDictNo: sbPrev and sbNext get ";;"-joined
     * "keyword^^dictNo" items, the nearest last in sbPrev and first in sbNext; empty at either end.
     */
    public void getNonJCPrevNextWordList(int iDictNo, String sKeyword, String sRowIndex, int transLang, int iWordListType, StringBuffer sbPrev, StringBuffer sbNext) {
        WordDatabase db = new WordDatabase(saveActivity);
        ArrayList<Map<String, String>> arrayWord = new ArrayList<Map<String, String>>();
        // sRowIndex must be a decimal integer; otherwise parseInt throws NumberFormatException.
        int iRow = Integer.parseInt(sRowIndex);

        // Asks for exactly one row before the word and one after it. At either end of the table
        // those neighbours do not exist, and the buffer gets no item from that side.
        db.getWordsByRecordIndex(iRow - 1, iRow - 1, transLang, arrayWord, iDictNo);
        appendPrevNextItems(arrayWord, false, sbPrev);
        db.getWordsByRecordIndex(iRow + 1, iRow + 1, transLang, arrayWord, iDictNo);
        appendPrevNextItems(arrayWord, false, sbNext);
    }

    /**
     * Japanese form of getNonJCPrevNextWordList over the kana (bIsKana) or kanzi table; the
     * keywords are "kanzi##kana".
     */
    public void getJCPrevNextWordList(int iDictNo, String sKanzi, String sHiragana, String sRowIndex, Boolean bIsKana, int iCount, StringBuffer sbPrev, StringBuffer sbNext) {
        WordDatabase db = new WordDatabase(saveActivity);
        ArrayList<Map<String, String>> arrayWord = new ArrayList<Map<String, String>>();
        int iRow = Integer.parseInt(sRowIndex);

        // iCount rows are read on each side. For example row 10 with iCount 3 asks for rows 7 to 9
        // and 11 to 13.
        db.getJCWordsByRecordIndex(iRow - iCount, iRow - 1, bIsKana, arrayWord, iDictNo);
        appendPrevNextItems(arrayWord, true, sbPrev);
        db.getJCWordsByRecordIndex(iRow + 1, iRow + iCount, bIsKana, arrayWord, iDictNo);
        appendPrevNextItems(arrayWord, true, sbNext);
    }

    private void appendPrevNextItems(ArrayList<Map<String, String>> arrayWord, boolean bJC, StringBuffer sb) {
        for (Map<String, String> word : arrayWord) {
            // Each map carries the keys "word" and "dict_no", which are the only two read here.
            String sKeyword = word.get("word");

            if (bJC) {
                String[] arrayKanaKanzi = OtekStringSplit(sKeyword, ";;");

                // Japanese keywords "kana;;kanzi" become "kanzi##kana". A word with no kanzi gives
                // an item starting with "##".
                sKeyword = ((arrayKanaKanzi.length > 1) ? arrayKanaKanzi[1] : "") + "##" + arrayKanaKanzi[0];
            }

            if (sb.length() > 0)
                sb.append(";;");

            // Items are appended with ";;" between them. For example "go" in dictionary 1 after
            // "get^^1" gives "get^^1;;go^^1".
            sb.append(sKeyword).append("^^").append(word.get("dict_no"));
        }
    }

    /**
     * Page of a phrase-type word (phrase list of the word database): its translation, the
     * examples of its phrase data ("sentence##translation" joined by "$$") and the note, built
     * like a dictionary word.
     */
    public String generateHtmlFromPhraseTypeWord(Activity activity, OtekTransEngine engine, int transLang, int iWordLang, int iTransLang, int iDictIndex, int iReadLang,
            boolean bAddLink, int bookmarkFlag, PhraseTypeWordData phraseData, List<String> arrayReadIndex, int iDisplayType, boolean bHiraganaInput, boolean bShowPinyin,
            StringBuffer sbWord, StringBuffer sbTranslation, StringBuffer sbKanzi, StringBuffer sbHiragana) {
        DictionaryXMLHandler handler = new DictionaryXMLHandler();
        DictionaryXMLHandler.LookupDetails details = handler.new LookupDetails();
        DictionaryXMLHandler.WordData wordData = handler.new WordData();
        DictionaryXMLHandler.POSData posData = handler.new POSData();

        // For Japanese, sWord1 holds the kanzi and sWord2 the word, the layout LookupDetailsToHtml
        // reads. Other languages set only sWord1.
        if (iWordLang == Constants.JAPANESE_LANGUAGE) {
            wordData.sWord1 = phraseData.sKanziWord;
            wordData.sWord2 = phraseData.sWord;
        }
        else
            wordData.sWord1 = phraseData.sWord;

        wordData.sPinyin = phraseData.sPinyin;
        wordData.sMyNote = phraseData.sMyNote;
        // The whole translation is stored as one meaning of the single POS, so the page shows it
        // as one line.
        posData.arrayMean.add(phraseData.sTranslation);
        posData.TotalMean = 1;

        if (phraseData.sPhraseData.length() > 0)
            posData.arrayExampleData.add(getExampleData(handler, phraseData.sPhraseData));

        wordData.arrayPOSData.add(posData);
        wordData.TotalPOS = 1;
        details.addWordData(wordData);

        // bAddLink is used for both link arguments. The other-dictionary lists are empty, so the
        // "other dictionaries" section is never drawn for a phrase-type word.
        return LookupDetailsToHtml(activity, details, iWordLang, iTransLang, iDictIndex, iReadLang, bAddLink, bAddLink, bookmarkFlag, arrayReadIndex, iDisplayType,
                bHiraganaInput, bShowPinyin, sbWord, sbTranslation, sbKanzi, sbHiragana, new ArrayList<Integer>(), new ArrayList<String>(),
                new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>());
    }

    /**
     * Adds the Read All items "lang##text^^read<n>", one for each side of "lang##text||lang##text"
     * (Read All reads only the first part of an item), and returns the marks of that part
     * of the page: an element with the id read<n> (scrollToTable) and the hidden
     * "indicator-read<n>" (showindicator, hideindicator). Nothing for empty text.
     */
    private String addReadItem(String sReadText) {
        // The item number is the list's size before anything is added, so both halves of one item
        // share it. For example, with 2 items already in the list, "1##a||2##b" adds "1##a^^read2"
        // and "2##b^^read2" and returns the marks for read2.
        int iItem = arrayReadIndex.size();

        // Empty text adds nothing and returns "", so the template's %readmark simply disappears.
        if (sReadText.length() == 0)
            return "";

        for (String sPart : OtekStringSplit(sReadText, "||"))
            arrayReadIndex.add(String.format("%s^^read%d", sPart, iItem));

        return String.format("<span id='read%d'></span><span id='indicator-read%d'>&#9654;</span>", iItem, iItem);
    }

    public void getDictIndexListFromWordNumbers(String sWordNumbers, ArrayList<String> list) {
        // For example "1:15,4:7" gives ["1", "4"]. The row number after ":" is dropped.
        list.clear();

        String[] sList = OtekStringSplit(sWordNumbers, ",");

        for (int i=0; i<sList.length; i++) {
            String[] arrayDictAndWord = OtekStringSplit(sList[i], ":");

            list.add(arrayDictAndWord[0]);
        }
    }

    public String GetTranslationFromLookupData(String s, StringBuffer sbWord1, StringBuffer sbWord2) {
        StringBuffer sb = new StringBuffer("");

        try {
            DictionaryXMLHandler handler = new DictionaryXMLHandler();
            // Parses lookup XML into the handler. Any exception, from parsing or later, is
            // swallowed, so bad XML gives back the text built so far, which is "" when parsing
            // fails.
            Xml.parse(s.toString(), handler);
            DictionaryXMLHandler.LookupDetails details = handler.getLookupDetails();

            // Only the first dictionary word is summarized. sbWord1 and sbWord2 may be null when
            // the caller does not want the headwords.
            if (details.TotalDictWord > 0) {
                DictionaryXMLHandler.WordData wordData = details.arrayWordData.get(0);

                if (sbWord1 != null) {
                    sbWord1.delete(0, (sbWord1.length()));
                    sbWord1.append(wordData.sWord1);
                }

                if (sbWord2 != null) {
                    sbWord2.delete(0, (sbWord2.length()));
                    sbWord2.append(wordData.sWord2);
                }

                for (int i=0; i<wordData.TotalPOS; i++) {
                    if (i > 0)
                        sb.append("  ");

                    DictionaryXMLHandler.POSData posData = wordData.arrayPOSData.get(i);

                    sb.append(posData.sEngPOSStr);

                    sb.append(" ");

                    // Produces the same "POS m1, m2  POS m1" shape as
                    // GetTranslationFromLookupData2, but from parsed XML, with TotalMean bounding
                    // the loop.
                    for (int j=0; j<posData.TotalMean; j++) {
                        if (j > 0)
                            sb.append(", ");

                        sb.append(posData.arrayMean.get(j));
                    }
                }
            }
        }
        catch (Exception e) {
        }

        return sb.toString();
    }

    private int getWebViewHeight() {
        Point pCntScreenSizeInDp = OtekLib.getScreenSizeInDp(saveActivity);

        // The height is in dp and is 50 below the screen height; a 640 dp screen gives 590.
        pCntScreenSizeInDp.y -= 50;

        return pCntScreenSizeInDp.y;
    }

    private String getWebTableHeader() {
        // Opens a table, a row and a cell. GetHTML_Derivative closes them once any section has
        // been written.
        return "<table cellspacing=\"0\" cellpadding=\"0\" width='100%' height='" + Integer.valueOf(getWebViewHeight()).toString() + "' class='main_style'>\n<tr>\n<td valign='top'>";
    }

    public String GetHTML_Derivative(Activity activity, DictionaryXMLHandler.LookupDetails details) {
        String strHTML = "";

        OtekLib otekLib = new OtekLib(saveActivity);

        MyEngine me = MyEngine.getInstance();

        // Only English sources get this page; any other language returns "".
        if (me.m_iTransLang == Constants.ENGLISH_TO_S_CHINESE_TRANS || me.m_iTransLang == Constants.ENGLISH_TO_T_CHINESE_TRANS) {
            // Only the first word of details is used, even when details holds more than one.
            DictionaryXMLHandler.WordData wordData = details.arrayWordData.get(0);

            // get Derivative
            if (wordData.sDerivative.length() > 0) {
                // The table header is written once, before whichever section comes first. The
                // later sections add it only when strHTML is still empty.
                strHTML += getWebTableHeader();
                strHTML += "<span class=\"W3\"><font color=\"#ff3600\">";
                strHTML += getText(R.string.derivative);
                strHTML += "</font></span><br><span class=\"W4\"><font color=\"#39091a\">";

                // Derivatives go through convertDictTagToLink, while the tense and plural forms
                // below are inserted as stored.
                strHTML += otekLib.convertDictTagToLink(wordData.sDerivative, 1, "W4");
                strHTML += "</font></span><br><br>";
            }

            // get Tense form
            if (wordData.sTenseForm.length() > 0) {
                if (strHTML.length() == 0)
                    strHTML += getWebTableHeader();

                strHTML += "<span class=\"W3\"><font color=\"#ff3600\">";
                strHTML += getText(R.string.verbform);
                strHTML += "</font></span><br><span class=\"W4\"><font color=\"#39091a\">";

                strHTML += wordData.sTenseForm;
                strHTML += "</font></span><br><br>";
            }

            // get Plural form
            if (wordData.sPluralForm.length() > 0) {
                if (strHTML.length() == 0)
                    strHTML += getWebTableHeader();

                strHTML += "<span class=\"W3\"><font color=\"#ff3600\">";
                strHTML += getText(R.string.pluralnoun);
                strHTML += "</font></span><br><span class=\"W4\"><font color=\"#39091a\">";

                strHTML += wordData.sPluralForm;
                strHTML += "</font></span><br><br>";
            }
        }

        // The closing tags are added only when a header was opened, so a word with no sections
        // gives "".
        if (strHTML.length() > 0)
            strHTML += "</td></tr></table>";

        return strHTML;
    }

    public String getJapaneseFormChange(Activity activity, String sFormChangeType, String sKanziWord, String sHiraganaWord) {
        Resources res = getResources();

        StringBuffer sbHTML = new StringBuffer("");
        int iSuffixPos;
        String[] arrayFormChange;
        String[] arrayGrammar;
        String[] arrayForm;
        String strStem;
        FileLib fileLib = new FileLib(saveActivity);

        WordDatabase db = new WordDatabase(saveActivity);
        WordDatabase.FormChangeData formChangeData = new WordDatabase.FormChangeData();

        // sFormChangeType may hold several types separated by ";". With two or more, each table
        // gets a heading: GrammarForm1Key for the first and GrammarForm2Key for every later one.
        arrayFormChange = OtekStringSplit(sFormChangeType, ";");
        // Grammar names are matched by position: form i of formChangeData is labeled with the i-th
        // name of this resource.
        arrayGrammar = OtekStringSplit(res.getString(R.string.JapaneseFormNameKey), ";");

        for (int j=0; j<arrayFormChange.length; j++) {
            String strFormChangeType = arrayFormChange[j];

            if (arrayFormChange.length > 1) {
                String strGrammarKey;

                if (j == 0)
                    strGrammarKey = res.getString(R.string.GrammarForm1Key);
                else
                    strGrammarKey = res.getString(R.string.GrammarForm2Key);

                sbHTML.append("<p><span class='KK'>");
                sbHTML.append(strGrammarKey);
                sbHTML.append(":</span></p>");
            }

            // The stem starts from the kanzi word when its first char is non-ASCII, and from the
            // kana word otherwise.
            if (sKanziWord.length() > 0 && sKanziWord.charAt(0) >= 128)
                strStem = sKanziWord;
            else
                strStem = sHiraganaWord;

            db.getJapaneseFormChange(strFormChangeType, formChangeData);

            // The suffix is cut at its first place in the stem. If the stem lacks it, the kana
            // word is tried instead; if neither has it, the whole stem is kept. For example stem
            // "書く" with suffix "く" gives "書".
            if (formChangeData.sSuffix.length() > 0) {
                iSuffixPos = strStem.indexOf(formChangeData.sSuffix);

                if (iSuffixPos >= 0) {
                    strStem = strStem.substring(0, iSuffixPos);
                }
                else {
                    iSuffixPos = sHiraganaWord.indexOf(formChangeData.sSuffix);

                    if (iSuffixPos >= 0)
                        strStem = sHiraganaWord.substring(0, iSuffixPos);
                }
            }

            sbHTML.append("<table cellspacing=\"0\" cellpadding=\"0\" width='100%' class='main_style'>\n");

            // The template is read again for each type. It carries %name and %form.
            String sPageData = "formchange-template.htm";
            String sTemplate = fileLib.readAllTextFromFileInAssets(sPageData);

            for (int i=0; i<formChangeData.arrayForm.size(); i++) {
                String sGrammarForm = formChangeData.arrayForm.get(i);

                // Empty forms are skipped, but i still counts them, so the grammar names stay
                // aligned with their forms.
                if (sGrammarForm.length() == 0)
                    continue;

                arrayForm = OtekStringSplit(sGrammarForm, ";");

                String strGrammorName = arrayGrammar[i];
                String strForms = "";

                for (int idx=0; idx<arrayForm.length; idx++) {
                    String strForm = arrayForm[idx];

                    // "ROOT" means the stem alone; any other entry is an ending added to it. For
                    // example stem "書" with "ROOT;きます" gives "書, 書きます".
                    if (strForm.compareTo("ROOT") == 0)
                        strForm = strStem;
                    else
                        strForm = strStem + strForm;

                    if (idx > 0)
                        strForms += ", ";

                    strForms += strForm;
                }

                // replace grammar type form and words
                String strReplace = sTemplate;

                strReplace = strReplace.replace("%name", strGrammorName);
                strReplace = strReplace.replace("%form", strForms);

                sbHTML.append(strReplace);
            }

            sbHTML.append("</table>");
        }

        return sbHTML.toString();
    }

    /**
     * Renders every dictionary word of details into HTML and fills the outputs from the first
     * word: display word, translation summary, kanzi and hiragana (Japanese source only).
     * arrayReadIndex is rebuilt with the Read All items. bAddLink (consecutive lookup) makes the
     * meanings and dictionary text links; bAddOtherDictLink does so for the "other dictionaries"
     * rows. Language 4 uses hiragana with 【kanzi】 and links between words when there is more
     * than one.
     */
    public String LookupDetailsToHtml(Activity activity, DictionaryXMLHandler.LookupDetails details, int iWordLang, int iTransLang, int iDictIndex, int iReadLang,
            boolean bAddLink, boolean bAddOtherDictLink, int bookmarkFlag, List<String> arrayReadIndex, int iDisplayType, boolean bHiraganaInput, boolean bShowPinyin,
            StringBuffer sbWord, StringBuffer sbTranslation, StringBuffer sbKanzi, StringBuffer sbHiragana,
            ArrayList<Integer> arrayOtherDictIndex, ArrayList<String> arrayTranslationInOtherDict, ArrayList<String> arrayOtherDictName,
            ArrayList<String> arrayOtherDictKanzi, ArrayList<String> arrayOtherDictHiragana) {
        // The flags and the read list are stored before any HTML is built, since addReadItem and
        // generateHtmlFromPhraseData read them from the fields.
        m_bHiraganaInput = bHiraganaInput;
        m_bShowPinyin = bShowPinyin;
        m_iReadLanguage = iReadLang;
        this.arrayReadIndex = arrayReadIndex;
        // The caller's list is cleared, so it ends up with this page's Read All items only,
        // numbered from read0.
        arrayReadIndex.clear();

        StringBuffer sbHTML = new StringBuffer("");
        String strTableCellHeader = "<table cellspacing=\"0\" cellpadding=\"0\" width='100%' class='main_style'>\n";

        MyEngine me = MyEngine.getInstance();
        int transLang = me.m_iTransLang;
        OtekTransEngine engine = MyEngine.engine;

        // Only displayTrans is reset here. displayWord is overwritten when the first word is
        // handled.
        displayTrans = "";

        DictionaryXMLHandler.WordData wordData;
        DictionaryXMLHandler.POSData posData;
        DictionaryXMLHandler.ExampleData exampleData;
        DictionaryXMLHandler.SentenceAndTranslation sentAndTransData;

        FileLib fileLib = new FileLib(saveActivity);
        OtekLib otekLib = new OtekLib(saveActivity);

        // These locals hide the fields of the same name. Each word sets them, but the fields take
        // their values only for the first word.
        String KanziWord = "";
        String HiraganaWord = "";

        for (int k = 0; k < details.TotalDictWord; k++) {
            // Adds an 8-pixel spacer table between consecutive words.
            if (k > 0)
                sbHTML.append("<table cellspacing=\"0\" cellpadding=\"0\" ><tr><td height='8'></td></tr></table>\n");

            wordData = details.arrayWordData.get(k);

            if (iWordLang == Constants.JAPANESE_LANGUAGE) {
                KanziWord = wordData.sWord1;
                HiraganaWord = wordData.sWord2;
            }
            // Only the first word sets the page's display word and the kanzi and kana returned to
            // the caller. With kana input the display word is the kana.
            if (k == 0) {
                if (m_bHiraganaInput)
                    this.displayWord = HiraganaWord;
                else
                    this.displayWord = wordData.sWord1;

                if (iWordLang == Constants.JAPANESE_LANGUAGE) {
                    this.KanziWord = KanziWord;
                    this.HiraganaWord = HiraganaWord;
                }
            }

            // generate word and pinyin row
            String sPinin = "";
            String strMeaningHTML = "";
            String strWordFormat;

            // sPinin is the line under the word: English pronunciation, Chinese pinyin when
            // m_bShowPinyin is set, or Japanese sPinyin and accent. For example sPinyin "x" with
            // accent "1" gives "x,  [1]".
            if (iWordLang == Constants.ENGLISH_LANGUAGE) {
                sPinin = wordData.sWord2;
            }
            else if (iWordLang == Constants.T_CHINESE_LANGUAGE || iWordLang == Constants.S_CHINESE_LANGUAGE) {
                if (m_bShowPinyin) {
                    String sWord = wordData.sWord1;

                    sPinin = engine.ChineseStrToPinyin(Constants.DEFAULT_THREADID, sWord, 2, 1);
                }
            }
            else if (iWordLang == Constants.JAPANESE_LANGUAGE) {
                if (wordData.sPinyin.length() > 0)
                    sPinin = wordData.sPinyin;

                if (wordData.sAccent.length() > 0) {
                    if (sPinin.length() > 0)
                        sPinin += ",  ";

                    StringBuffer sb = new StringBuffer("");

                    sb.append("[");
                    sb.append(wordData.sAccent);
                    sb.append("]");

                    sPinin += sb.toString();
                }
            }

            // When details holds more than one word, each Japanese headword becomes an "otherdt:"
            // link carrying the dictionary index and the encoded kana and kanzi.
            if (iWordLang == Constants.JAPANESE_LANGUAGE) {
                if (details.TotalDictWord > 1)
                    strWordFormat = "<a href='otherdt:%dictindex^%encodeword;;%encodekanzi' class=\"W1\">%word%kanzi</a>";
                else
                    strWordFormat = "%word%kanzi";
            }
            else
                strWordFormat = "%word";

            String strOutput = "";
            String strLine;

            // With a pronunciation line, the plain word template is used and the sound button goes
            // on the phonetics line below. Without one, the word template carries the sound button
            // itself.
            if (sPinin.length() > 0)
                strLine = "dict-word-template.htm";
            else
                strLine = "dict-word-with-sound-template.htm";

            strOutput = fileLib.readAllTextFromFileInAssets(strLine);

            String strLink;

            // bookmarkFlag -1 hides the bookmark icon. 1 gives the class s2 and any other value
            // gives s1.
            if (bookmarkFlag != -1) {
                if (bookmarkFlag == 1)
                    strLine = "<a onclick='switchicon(this);' href='bookmark:0' class='%icontype'></a>".replace("%icontype", "s2");
                else
                    strLine = "<a onclick='switchicon(this);' href='bookmark:0' class='%icontype'></a>".replace("%icontype", "s1");
            }
            else {
                strLine = "";
            }

            strOutput = strOutput.replace("%bookmark", strLine);

            if (iWordLang == Constants.ENGLISH_LANGUAGE)
                strOutput = strOutput.replace("%class", "W1");
            else
                strOutput = strOutput.replace("%class", "TWOBYTEW1");

            // Only the with-sound template is filled here. Its button shows when the read language
            // equals the word's language or is 99; the value 99 shows both sides throughout this
            // method.
            if (sPinin.length() <= 0) {
                if (iReadLang == iWordLang || iReadLang == 99) {
                    if (iWordLang == Constants.JAPANESE_LANGUAGE)
                        strLink = String.format("%d##%s", iWordLang, HiraganaWord);
                    else
                        strLink = String.format("%d##%s", iWordLang, displayWord);

                    strOutput = strOutput.replace("%readtext", Uri.encode(strLink));
                    strOutput = strOutput.replace("%voicevisible", "margin-right: 8px;");
                }
                else
                    strOutput = strOutput.replace("%voicevisible", "display:none");
            }

            if (iWordLang == Constants.JAPANESE_LANGUAGE) {
                // With one word and both parts, kana "かく" and kanzi "書く" give "かく【書く】". With no
                // kanzi, only the kana is shown. The link encodes kana and kanzi separately.
                strOutput = strOutput.replace("%word", strWordFormat.replace("%dictindex", String.format("%d", iDictIndex)).replace("%encodeword", Uri.encode(HiraganaWord)).replace("%encodekanzi", Uri.encode(KanziWord)).replace("%word", HiraganaWord).replace("%kanzi", (KanziWord.length() > 0) ? String.format("【%s】", KanziWord) : ""));
            }
            else {
                strOutput = strOutput.replace("%word", strWordFormat.replace("%word", wordData.sWord1));
            }

            // Read All starts with the word itself
            if (iReadLang == iWordLang || iReadLang == 99)
                sbHTML.append(addReadItem(String.format("%d##%s", iWordLang, (iWordLang == Constants.JAPANESE_LANGUAGE) ? HiraganaWord : displayWord)));

            sbHTML.append(strOutput);

            if (sPinin.length() > 0) {
                // The phonetics line gets the word's read text, and its sound button is shown or
                // hidden by the same rule as above.
                strOutput = fileLib.readAllTextFromFileInAssets("dict-wordsound-phonet-template.htm");

                if (iWordLang == Constants.JAPANESE_LANGUAGE)
                    strLink = String.format("%d##%s", iWordLang, HiraganaWord);
                else
                    strLink = String.format("%d##%s", iWordLang, displayWord);

                strOutput = strOutput.replace("%readtext", Uri.encode(strLink));
                strOutput = strOutput.replace("%phonet", sPinin);

                if (iReadLang == iWordLang || iReadLang == 99) {
                    strLine = "margin-right: 8px;";
                }
                else
                    strLine = "display:none";

                strOutput = strOutput.replace("%voicevisible", strLine);

                sbHTML.append(strOutput);
            }

            // The meanings get their own sound button. Its %readtext is filled after the loop,
            // once sMeanings is complete.
            if (iReadLang == iTransLang || iReadLang == 99) {
                strMeaningHTML +=  "<a href='readtext:%readtext'><img src='images/playsound.png' width='36' class='round_button' align='absmiddle' ></a><br/>";
            }

            sbHTML.append(strTableCellHeader + "<tr>\n<td>");

            String sMeanings = "";

            // Three texts are built side by side: strMeaningHTML for the page, displayTrans as the
            // "POS m1, m2  POS m1" summary, and sMeanings as "m1, m2; m1" to be read aloud.
            for (int i = 0; i < wordData.TotalPOS; i++) {
                String emFront = "<span class=\"W2\">";
                String emBack = "</span>";

                String s;

                if (i > 0) {
                    strMeaningHTML += "<br/>\n";

                    displayTrans += "  ";
                    sMeanings += "; ";
                }

                posData = wordData.arrayPOSData.get(i);
                displayTrans += posData.sEngPOSStr;
                displayTrans += " ";

                // Japanese-to-Chinese shows the native POS name inside 【】. Other languages show
                // the brief POS name.
                if (transLang == Constants.JAPANESE_TO_S_CHINESE_TRANS || transLang == Constants.JAPANESE_TO_T_CHINESE_TRANS)
                    s = "【" + posData.sPOSStr + "】";
                else
                    s = "";

                if (s.length() <= 0)
                    s = posData.sEngPOSStr;

                strMeaningHTML += emFront;
                strMeaningHTML += s;
                strMeaningHTML += "&nbsp;&nbsp;";

                for (int j = 0; j < posData.TotalMean; j++) {
                    if (j > 0)
                    {
                        displayTrans += ", ";
                        strMeaningHTML += ", ";
                        sMeanings += ", ";
                    }

                    s = posData.arrayMean.get(j);
                    displayTrans += s;
                    sMeanings += s;

                    // For a consecutive lookup each meaning becomes a "reverse:" link carrying the
                    // encoded meaning; otherwise it is plain styled text.
                    if (bAddLink) {
                        strMeaningHTML += "<a href='reverse:";
                        strMeaningHTML += Uri.encode(s);
                        strMeaningHTML += "' class=\"W2L\">";
                        strMeaningHTML += s;
                        strMeaningHTML += "</a>";
                    }
                    else {
                        String emFront2 = "<span class=\"W2L\">";
                        String emBack2 = "</span>";

                        strMeaningHTML += emFront2;
                        strMeaningHTML += s;
                        strMeaningHTML += emBack2;
                    }

                    // For a Chinese target, pinyin in brackets follows any meaning with a char
                    // above 128. For example "apple 蘋果" gets pinyin, while "apple" alone does not.
                    if (iTransLang == Constants.T_CHINESE_LANGUAGE || iTransLang == Constants.S_CHINESE_LANGUAGE) {
                        int k2 = 0;

                        for (k2 = 0; k2 < s.length(); k2++) {
                            if (s.charAt(k2) > 128)
                                break;
                        }

                        if (k2 < s.length() && m_bShowPinyin) {
                            s = engine.ChineseStrToPinyin(Constants.DEFAULT_THREADID, s, 2, 1);

                            if (s.length() > 0) {
                                strMeaningHTML += " ";
                                strMeaningHTML += emFront;
                                strMeaningHTML += "(";
                                strMeaningHTML += s;
                                strMeaningHTML += ")";
                                strMeaningHTML += emBack;
                            }
                        }
                    }
                }

                // Closes the span that emFront opened before the POS name.
                strMeaningHTML += emBack;

                s = posData.sDetailMeaning;

                // Detail text goes in a new paragraph, as links when bAddLink is set and with tags
                // stripped otherwise.
                if (s.length() > 0) {
                    String stlFront;

                    if (iTransLang == Constants.ENGLISH_LANGUAGE)
                        stlFront = "ONEBYTEW4";
                    else
                        stlFront = "TWOBYTEW4";

                    strMeaningHTML += "<br><br><span class=\"";
                    strMeaningHTML += stlFront;
                    strMeaningHTML += "\">";

                    if (bAddLink)
                        strMeaningHTML += otekLib.convertDictTagToLink(s, 2, stlFront);
                    else
                        strMeaningHTML += otekLib.removeHTMLTagFromString(s);

                    strMeaningHTML += "</span>";
                }
            }

            // All meanings of the word form one Read All item. The same text, encoded, then fills
            // the meanings' sound button.
            if (iReadLang == iTransLang || iReadLang == 99)
                sbHTML.append(addReadItem(String.format("%d##%s", iTransLang, sMeanings)));

            sbHTML.append(strMeaningHTML.replace("%readtext", Uri.encode(String.format("%d##%s", iTransLang, sMeanings))));
            sbHTML.append("</td>\n</tr>\n</table>\n");

            // the personal note, and the link that opens its editor
            if (k == 0) {
                sbHTML.append(strTableCellHeader + "<tr>\n<td><a href='mynote:0' class=\"W3\">" + getResources().getString(R.string.my_note) + "</a>");

                // The note is user text, so it is HTML-encoded and any tags in it show as text.
                if (wordData.sMyNote.length() > 0)
                    sbHTML.append("<br><span class=\"W4\">" + TextUtils.htmlEncode(wordData.sMyNote) + "</span>");

                sbHTML.append("</td>\n</tr>\n</table>\n");
            }

            String strSearchWord;

            // For Japanese, only entries whose kanzi and kana both equal this word's are listed,
            // and the whole section is dropped when none match. Other languages list every entry.
            if (arrayTranslationInOtherDict.size() > 0) {
                boolean bShowOtherTranslation;
                String sOtherKanzi;
                String sOtherHiragana;

                if (iWordLang == Constants.JAPANESE_LANGUAGE) {
                    // show other translations only when another dictionary has the same word
                    bShowOtherTranslation = false;
                    sOtherKanzi = "";
                    sOtherHiragana = "";

                    for (int i = 0; i < arrayTranslationInOtherDict.size(); i++) {
                        sOtherKanzi = arrayOtherDictKanzi.get(i);
                        sOtherHiragana = arrayOtherDictHiragana.get(i);

                        if (KanziWord.compareTo(sOtherKanzi) == 0 && HiraganaWord.compareTo(sOtherHiragana) == 0) {
                            bShowOtherTranslation = true;
                            break;
                        }
                    }
                }
                else {
                    bShowOtherTranslation = true;
                    sOtherKanzi = "";
                    sOtherHiragana = "";
                }

                if (bShowOtherTranslation) {
                    sbHTML.append("<table cellspacing='0' cellpadding='0' width='100%'><tr><td height='4px'></td></tr></table>\n");
                    sbHTML.append("<table cellspacing=\"0\" cellpadding=\"0\" width='100%' class='main_style'>\n");

                    String sPageData = "otherdict-header-template.htm";
                    strLine = fileLib.readAllTextFromFileInAssets(sPageData);

                    strLine = strLine.replace("%title", getResources().getString(R.string.translationinotherdict));
                    sbHTML.append(strLine);

                    for (int i = 0; i < arrayTranslationInOtherDict.size(); i++) {
                        if (iWordLang == Constants.JAPANESE_LANGUAGE) {
                            sOtherKanzi = arrayOtherDictKanzi.get(i);
                            sOtherHiragana = arrayOtherDictHiragana.get(i);

                            if (!(KanziWord.compareTo(sOtherKanzi) == 0 && HiraganaWord.compareTo(sOtherHiragana) == 0)) {
                                continue;
                            }
                        }

                        // bAddOtherDictLink picks the linked or the plain row template.
                        if (bAddOtherDictLink) {
                            sPageData = "otherdict-template.htm";
                            strLine = fileLib.readAllTextFromFileInAssets(sPageData);
                        }
                        else {
                            sPageData = "otherdict-nolink-template.htm";
                            strLine = fileLib.readAllTextFromFileInAssets(sPageData);
                        }

                        strLine = strLine.replace("%dictname", arrayOtherDictName.get(i));
                        strLine = strLine.replace("%translation", arrayTranslationInOtherDict.get(i));
                        strLine = strLine.replace("%dictindex", arrayOtherDictIndex.get(i).toString());

                        if (iWordLang == Constants.JAPANESE_LANGUAGE) {
                            // Japanese rows search "kana;;kanzi", with each part encoded on its
                            // own. Other languages use the display word without encoding.
                            strSearchWord = Uri.encode(sOtherHiragana) + ";;";

                            if (sOtherKanzi.length() > 0)
                                strSearchWord += Uri.encode(sOtherKanzi);
                        }
                        else
                            strSearchWord = this.displayWord;

                        strLine = strLine.replace("%searchword", strSearchWord);

                        sbHTML.append(strLine);
                    }

                    sbHTML.append("</table>");
                }
            }

            sbHTML.append("<table><tr><td height=\"4px\"></td></tr></table>\n");

            // Verb and plural forms are joined, so "ran, run" and "runs" give "ran, run, runs".
            // When present, this text replaces the headword as the highlight in examples.
            m_sVerbForm = wordData.sTenseForm;

            if (wordData.sPluralForm.length() > 0) {
                if (m_sVerbForm.length() > 0)
                    m_sVerbForm += ", ";

                m_sVerbForm += wordData.sPluralForm;
            }

            // Non-Japanese words put each POS's phrases before its examples. Japanese phrases are
            // drawn later, together in one Idiom section.
            for (int i = 0; i < wordData.TotalPOS; i++) {
                posData = wordData.arrayPOSData.get(i);

                if (iWordLang != Constants.JAPANESE_LANGUAGE) {
                    strLine = generateHtmlFromPhraseData(wordData, i, transLang, iWordLang, iTransLang, m_iReadLanguage, Boolean.valueOf(bAddLink), m_sVerbForm, displayWord, KanziWord, HiraganaWord);

                    sbHTML.append(strLine);
                }

                // A POS with no examples adds no example table.
                if (posData.arrayExampleData.size() <= 0)
                    continue;

                String sExampleTemplate;

                // m_iReadLanguage 0 picks the template without sound buttons.
                if (m_iReadLanguage > 0)
                    sExampleTemplate = fileLib.readAllTextFromFileInAssets("example-template.htm");
                else
                    sExampleTemplate = fileLib.readAllTextFromFileInAssets("example-no-audio-template.htm");

                String strSourceStyle, strTransStyle;

                if (iWordLang == Constants.ENGLISH_LANGUAGE)
                    strSourceStyle = "ONEBYTEW5";
                else
                    strSourceStyle = "TWOBYTEW5";

                if (iTransLang == Constants.ENGLISH_LANGUAGE)
                    strTransStyle = "ONEBYTEW6";
                else
                    strTransStyle = "TWOBYTEW6";

                sbHTML.append(strTableCellHeader);

                for (int j = 0; j < posData.arrayExampleData.size(); j++) {
                    exampleData = posData.arrayExampleData.get(j);

                    for (int k2 = 0; k2 < exampleData.arrayExample.size(); k2++) {
                        String sReadText;
                        String strPhrase;
                        String strLookupWord;

                        sentAndTransData = exampleData.arrayExample.get(k2);

                        // An example's read text is "lang##sentence" with tags stripped, followed
                        // by "||lang##translation" when that side is read as well, for example
                        // "a##S||b##T".
                        if (iReadLang == iWordLang || iReadLang == 99) {
                            strLine = otekLib.removeHTMLTagFromString(sentAndTransData.sSentence);
                            sReadText = String.format("%d##%s", iWordLang, strLine);
                        }
                        else
                            sReadText = "";

                        strLine = sExampleTemplate.replace("%sourceclass", strSourceStyle);
                        strLine = strLine.replace("%transclass", strTransStyle);

                        strPhrase = sentAndTransData.sSentence;

                        if (! bAddLink)
                            otekLib.removeHTMLTagFromString(strPhrase);

                        // The highlight target is the verb forms if any. Otherwise it is the
                        // display word, or for Japanese-to-Chinese "kana, kanzi" or the kana
                        // alone.
                        if (m_sVerbForm.length() > 0)
                            strLookupWord = m_sVerbForm;
                        else if (transLang != Constants.JAPANESE_TO_T_CHINESE_TRANS && transLang != Constants.JAPANESE_TO_S_CHINESE_TRANS)
                            strLookupWord = displayWord;
                        else if (KanziWord.length() > 0) {
                            strLookupWord = HiraganaWord + ", ";
                            strLookupWord += KanziWord;
                        }
                        else
                            strLookupWord = HiraganaWord;

                        StringBuffer sbTemp = new StringBuffer();

                        // SetTargetWordColor marks the target inside the sentence into sbTemp,
                        // which then gets its links. %readmark is placed in front so the Read All
                        // marks land before the sentence.
                        otekLib.SetTargetWordColor(sentAndTransData.sSentence, strLookupWord, OtekTransEngine.m_iSourceLanguage, sbTemp, transLang);

                        strOutput = strLine.replace("%example", "%readmark" + otekLib.convertDictTagToLink(sbTemp.toString(), 1, strSourceStyle));

                        if (sentAndTransData.sTranslation.length() > 0) {
                            if (iReadLang == iTransLang || iReadLang == 99) {
                                if (sReadText.length() > 0)
                                    sReadText += "||";

                                strLine = otekLib.removeHTMLTagFromString(sentAndTransData.sTranslation);

                                sReadText += String.format("%d##%s", iTransLang, strLine);
                            }

                            if (bAddLink)
                                strPhrase = otekLib.convertDictTagToLink(sentAndTransData.sTranslation, 2, strTransStyle);
                            else
                                strPhrase = otekLib.removeHTMLTagFromString(sentAndTransData.sTranslation);
                        }
                        else
                            strPhrase = "";

                        strOutput = strOutput.replace("%translation", strPhrase);
                        // addReadItem runs as each example is written, so the read numbers follow
                        // the order of the page.
                        strOutput = strOutput.replace("%readmark", addReadItem(sReadText));
                        strOutput = strOutput.replace("%readtext", Uri.encode(sReadText));
                        sbHTML.append(strOutput);
                    }
                }

                sbHTML.append("</table>\n");
            }

            // check if phrase has data
            if (iWordLang == Constants.JAPANESE_LANGUAGE) {
                boolean bPhraseFound = false;

                // check if any phrase found
                for (int i = 0; i < wordData.TotalPOS; i++) {
                    posData = wordData.arrayPOSData.get(i);

                    if (posData.arrayPhraseData.size() > 0) {
                        bPhraseFound = true;

                        break;
                    }
                }

                if (bPhraseFound) {
                    strLine = fileLib.readAllTextFromFileInAssets("dict-section-header-template.htm");
                    strLine = strLine.replace("%text", getResources().getString(R.string.IdiomKey));

                    sbHTML.append(strLine);

                    // generate html for phrase with example and paste in HTML
                    for (int i = 0; i < wordData.TotalPOS; i++) {
                        strLine = generateHtmlFromPhraseData(wordData, i, transLang, iWordLang, iTransLang, iReadLang, Boolean.valueOf(bAddLink), m_sVerbForm, displayWord, KanziWord, HiraganaWord);

                        sbHTML.append(strLine);
                    }
                }
            }
        }

        // The outputs are appended rather than replaced, so callers get the text after whatever
        // their buffers already held.
        sbWord.append(displayWord);
        sbTranslation.append(displayTrans.trim());
        sbKanzi.append(this.KanziWord);
        sbHiragana.append(this.HiraganaWord);

        return sbHTML.toString();
    }

    /**
     * Renders all phrases of one POS with their meanings and examples in one table, and returns ""
     * when the POS has no phrase.
     */
    private String generateHtmlFromPhraseData(DictionaryXMLHandler.WordData wordData, int iPOSIndex, int transLang, int iWordLang, int iTargetLang, int iReadLang, Boolean bAddLink, String strFormOfWord2Read, String displayWord, String KanziWord, String HiraganaWord) {
        StringBuffer sbHTML = new StringBuffer("");
        StringBuffer sbReadText = new StringBuffer("");
        OtekLib otekLib = new OtekLib(saveActivity);
        FileLib fileLib = new FileLib(saveActivity);

        String sTrans, sPhrase, sExample, strSourceStyle, strTransStyle, sReadText;
        DictionaryXMLHandler.POSData posData = wordData.arrayPOSData.get(iPOSIndex);

        String strLine;

        if (posData.arrayPhraseData.size() <= 0)
            return "";

        String exampleSourceStyle, exampleTransStyle, sPageData;

        // An English source takes one-byte styles and everything else two-byte. The target takes
        // one-byte styles only for Chinese to English.
        if (transLang == Constants.ENGLISH_TO_T_CHINESE_TRANS || transLang == Constants.ENGLISH_TO_S_CHINESE_TRANS) {
            strSourceStyle = "ONEBYTEW3";
            exampleSourceStyle = "ONEBYTEW5";
        }
        else {
            strSourceStyle = "TWOBYTEW3";
            exampleSourceStyle = "TWOBYTEW5";
        }

        if (transLang == Constants.T_CHINESE_TO_ENGLISH_TRANS || transLang == Constants.S_CHINESE_TO_ENGLISH_TRANS) {
            strTransStyle = "ONEBYTEW4";
            exampleTransStyle = "ONEBYTEW6";
        }
        else {
            strTransStyle = "TWOBYTEW4";
            exampleTransStyle = "TWOBYTEW6";
        }

        // The template choice follows the m_iReadLanguage field, while the iReadLang parameter
        // decides which sides go into the read text.
        if (m_iReadLanguage > 0)
            sPageData = "phrase-template.htm";
        else
            sPageData = "phrase-no-audio-template.htm";

        String phraseLine = fileLib.readAllTextFromFileInAssets(sPageData);

        if (m_iReadLanguage > 0)
            strLine = fileLib.readAllTextFromFileInAssets("example-template.htm");
        else
            strLine = fileLib.readAllTextFromFileInAssets("example-no-audio-template.htm");

        String exampleLine = strLine;

        sbHTML.append("<table cellspacing=\"0\" cellpadding=\"0\" width='100%' class='main_style'>\n");

        for (int j = 0; j < posData.arrayPhraseData.size(); j++) {
            if (j > 0)
                sbHTML.append("<tr><td height='8px'></td></tr>\n");

            // The read buffer is cleared for each phrase and for each example, so each item holds
            // only its own text.
            sbReadText.delete(0, sbReadText.length());

            DictionaryXMLHandler.PhraseData phraseData = posData.arrayPhraseData.get(j);
            sExample = "";

            if (iReadLang == iWordLang || iReadLang == 99) {
                sPhrase = otekLib.removeHTMLTagFromString(phraseData.sPhrase);

                sbReadText.append(String.format("%d##%s", iWordLang, sPhrase));
            }

            strLine = phraseLine.replace("%sourceclass", strSourceStyle);
            strLine = strLine.replace("%transclass", strTransStyle);

            if (bAddLink)
                sPhrase = otekLib.convertDictTagToLink(phraseData.sPhrase, 1, strSourceStyle);
            else
                sPhrase = otekLib.removeHTMLTagFromString(phraseData.sPhrase);

            // %readmark is put before the phrase and replaced further down, once the read text
            // includes the meaning.
            strLine = strLine.replace("%phrase", "%readmark" + sPhrase);

            sTrans = "";

            if (phraseData.sPhraseMean.length() > 0) {
                if (iReadLang == iTargetLang || iReadLang == 99) {
                    if (sbReadText.length() > 0)
                        sbReadText.append("||");

                    String sPhraseMean = otekLib.removeHTMLTagFromString(phraseData.sPhraseMean);
                    sbReadText.append(String.format("%d##%s", iTargetLang, sPhraseMean));
                }

                if (bAddLink)
                    sTrans = otekLib.convertDictTagToLink(phraseData.sPhraseMean, 2, strTransStyle);
                else
                    sTrans = otekLib.removeHTMLTagFromString(phraseData.sPhraseMean);
            }

            strLine = strLine.replace("%translation", sTrans);
            // One Read All item per phrase, numbered in page order together with the items
            // LookupDetailsToHtml adds.
            strLine = strLine.replace("%readmark", addReadItem(sbReadText.toString()));
            strLine = strLine.replace("%readtext", Uri.encode(sbReadText.toString()));
            sbHTML.append(strLine);

            for (int k = 0; k < phraseData.arrayExample.size(); k++) {
                sbReadText.delete(0, sbReadText.length());

                DictionaryXMLHandler.SentenceAndTranslation sentAndTransData = phraseData.arrayExample.get(k);
                // Examples with an empty sentence are skipped entirely, translation included.
                if (sentAndTransData.sSentence.length() <= 0)
                    continue;

                if (iReadLang == iWordLang || iReadLang == 99) {
                    sReadText = otekLib.removeHTMLTagFromString(sentAndTransData.sSentence);
                    sbReadText.append(String.format("%d##%s", iWordLang, sReadText));
                }

                strLine = exampleLine.replace("%sourceclass", exampleSourceStyle);
                strLine = strLine.replace("%transclass", exampleTransStyle);

                sExample = sentAndTransData.sSentence;

                if (! bAddLink)
                    sExample = otekLib.removeHTMLTagFromString(sExample);

                String strPhrase;

                // Same highlight target as in LookupDetailsToHtml: the verb forms if any, else the
                // Japanese "kana, kanzi" pair or kana, else the display word.
                if (strFormOfWord2Read.length() > 0)
                    strPhrase = strFormOfWord2Read;
                else {
                    if (transLang == Constants.JAPANESE_TO_T_CHINESE_TRANS || transLang == Constants.JAPANESE_TO_S_CHINESE_TRANS) {
                        if (KanziWord.length() > 0) {
                            strPhrase = HiraganaWord + ", ";
                            strPhrase += KanziWord;
                        }
                        else
                            strPhrase = HiraganaWord;
                    }
                    else
                        strPhrase = displayWord;
                }

                StringBuffer sbBuf = new StringBuffer();

                // Unlike the example loop of LookupDetailsToHtml, this call passes the word's
                // language iWordLang.
                otekLib.SetTargetWordColor(sExample, strPhrase, iWordLang, sbBuf, transLang);
                String strOutput = strLine.replace("%example", "%readmark" + otekLib.convertDictTagToLink(sbBuf.toString(), 1, exampleSourceStyle));

                sTrans = sentAndTransData.sTranslation;

                if (sTrans.length() > 0) {
                    if (iReadLang == iTargetLang || iReadLang == 99) {
                        if (sbReadText.length() > 0)
                            sbReadText.append("||");

                        sTrans = otekLib.removeHTMLTagFromString(sentAndTransData.sTranslation);
                        sbReadText.append(String.format("%d##%s", iTargetLang, sTrans));
                    }

                    if (bAddLink)
                        sTrans = otekLib.convertDictTagToLink(sentAndTransData.sTranslation, 2, exampleTransStyle);
                    else
                        sTrans = otekLib.removeHTMLTagFromString(sentAndTransData.sTranslation);
                }
                else
                    sTrans = "";

                strOutput = strOutput.replace("%translation", sTrans);
                strOutput = strOutput.replace("%readmark", addReadItem(sbReadText.toString()));
                strOutput = strOutput.replace("%readtext", Uri.encode(sbReadText.toString()));
                sbHTML.append(strOutput);
            }
        }

        // Closes the one table that holds every phrase of the POS.
        sbHTML.append("</table>\n");

        return sbHTML.toString();
    }
}
