/*
 * Runs the dictionary screen as a support-library Fragment. Typing in the input box runs a prefix
 * search whose rows fill a one-row or two-row list, and picking a row, pressing Enter or following
 * a link in the page calls ShowWordDetail, which looks the word up in the current dictionary and
 * in the others, builds HTML bodies and shows them in the web view. Links in the page come back to
 * shouldOverrideUrlLoading as "command:argument" URLs, which look up reverse or other-dictionary
 * words, read text aloud, toggle bookmarks and switch between the detail, derivative, synonym and
 * similar-word views. Reading aloud first tries recorded audio from the word database and falls
 * back to TextToSpeech, stepping through queued items with delayed handlers. State is restored
 * from "TranswhizPrefsFile" in onCreateView and written back in onStop, while a back/forward stack
 * of up to three words and a per-language lookup history table keep recent lookups.
 */
package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.otektranslib.OtekTransEngine;
import com.selvilia.transwhizlibrary.data.DictWordData;
import com.selvilia.transwhizlibrary.data.MyNoteData;
import com.selvilia.transwhizlibrary.data.WordAudioData;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Dictionary screen fragment; onCreateView builds its state from "TranswhizPrefsFile" and from
 * preset search words left in TranswhizUtilities, then lists words or shows one word in detail.
 * Dictionary screen fragment: prefix-searches words into searchData, shows word details,
 * derivatives and synonyms/antonyms in a web view, and keeps the word's bookmark mark in step with
 * the current bookmark.
 */
public class Dictionary extends Fragment implements DataPassListener  {

    //one entry of the back/forward lookup history
    class webHistoryDetails{
        /**
         * sWord is the lookup key in the form ShowWordDetail takes, which for Japanese words is
         * two parts joined by ";;". sWordOnBar is the raw text that was in the input box, put back
         * with setText when the user goes back or forward. iProDictIndex is -1 for a phrase-type
         * word, and the navigation handlers turn -1 into dictionary 0 with the index string "0".
         */
        public String sWord = "";
        public String sWordOnBar = "";
        public int iTransLang = 0;
        public int iProDictIndex = 0;
    }

	// member variable begin
    final static int DERIVATIVE_DISPLAY = 3;
    final static int MAX_JPN_KANZI_PREFIX_WORD_COUNT = 30;
    final static int MAX_PREFIX_WORD_COUNT = 30;
    final static int SIMILAR_WORD_DISPLAY = 4;
    final static int SYNONYM_ANTONYM_DISPLAY = 2;    //Synonym and Antonym
    /**
     * These detail-view codes are what m_CurDetailDataType holds, and they are not the numbers
     * showDetailContent takes. sType 2 stores DERIVATIVE_DISPLAY (3) and sType 3 stores
     * SYNONYM_ANTONYM_DISPLAY (2), so redisplayWebView maps each stored code back to its sType.
     */
    final static int WORD_DETAIL_DISPLAY = 1;
    /**
     * Word-list kinds kept in m_CurWordListType and saved as "LastDictWordListType": the lookup
     * history list or the prefix-search result list. SetBarButtonType shows the matching text on
     * the bar button.
     */
    final static int kDisplayHistoryTable = 1;
    final static int kDisplaySearchTable = 2;
    /**
     * Cap for arrayBackWord. When the stack already holds this many entries, the oldest one, at
     * the end of the list, is dropped before a new one goes in at index 0. The forward stack uses
     * the literal 3 for the same cap.
     */
    final static int kMaxBackWebCount = 3;
    static final String sHtmlEndTag = "</body></html>";
    /**
     * Back and forward stacks of earlier lookups, newest at index 0. addWebHistory pushes onto the
     * back stack and clears the forward one, and the go-back and go-forward handlers move the
     * current word from one stack to the other.
     */
    private ArrayList<webHistoryDetails> arrayBackWord;
    private ArrayList<webHistoryDetails> arrayForwardWord;
	// for other dicts tab widget
    private ArrayList<String> arrayOtherDictHiragana;
    /**
     * Parallel lists describing the current word's matches in dictionaries other than the one
     * being viewed. Entry i of the translation, name and index lists belong together, and the
     * Kanzi and Hiragana lists are filled only for the JAPANESE_TO_* modes. The index is 0-based,
     * with 0 for the general dictionary, and LookupDetailsToHtml receives all five lists.
     */
    private ArrayList<Integer> arrayOtherDictIndex;
    private ArrayList<String> arrayOtherDictKanzi;
    private ArrayList<String> arrayOtherDictName;
    private ArrayList<String> arrayTranslationInOtherDict;
    /**
     * Read by row position when a search row is clicked in a JAPANESE_TO_* mode. When an entry
     * holds ":", the part before it is taken as a 1-based dictionary number, and the whole entry
     * is passed on as the word numbers.
     */
    private ArrayList<String> arrayWordNumber;
    private Button barButton;
    private Button btnBookmarkSetting;
    private ImageButton btnChangeLang;
    private Button btnClear;
    private Button btnDetails;
    private Button btnGoBack;
    private Button btnGoForward;
    private Button btnPlayLoop;
    private Button btnReadAll;
    private Button btnSetting;
    private Button btnSimilarWord;
    HorizontalScrollView buttonBarScrollView;
    private EditText edit_inputWord;
    private int iDispLanguage;
    TextView labelTitle;
    RelativeLayout layoutList;
    RelativeLayout layoutWeb;
    private ListView list_wordList;
	//detail type (Definition/Synonym) now show
	private int m_CurDetailDataType = 0;
    /**
     * Position of the current word within the rows loaded for the similar-word view, or -1 when it
     * was not found. generateSimilarWordHtml puts the row at this position in the highlighted
     * target section.
     */
    private int m_FoundWordIndex;
    /**
     * Display size in pixels. It is read from the default display in onCreateView and again on
     * pads after a configuration change, copied into the two-row adapter, and used for the scroll
     * offset in onPageFinished.
     */
    private Integer m_ScreenHeight;
    private Integer m_ScreenWidth;
    /**
     * Passed to SearchWordList as its result list, so every search clears it. It is filled only
     * when the search returns mode 1, with one dictionary-index string per search row.
     * setListContent picks the two-row layout when the list is non-empty and shows entry i as the
     * second line of row i.
     */
    private ArrayList<String> m_arraySearchDataTranslation;
    /**
     * True when the current word came from the phrase table. Bookmark, note and history records
     * for it then use dictionary index -1 instead of m_iProDictIndex.
     */
    private boolean m_bIsPhraseTypeWord;
	private boolean m_bPlayLoop = false;
    /**
     * Whether the current word is in the current bookmark. The detail HTML is kept in step with
     * it: the bookmark mark has class 's2' when set and 's1' when not.
     */
    private boolean m_bWordInBookmark;
    private int m_iCurAPIVersion;
	// the language of the delayed read
    private int m_iDelayedReadLanguage;
    /**
     * These boxed Integer fields have no initializer, so they are null until assigned.
     */
	// m_iDictType is Dictionary Type(1:general, 2:professional)
    private Integer m_iDictType;
	// Dictionary index for current word list
    private Integer m_iProDictIndex;
    /**
     * Widths in dp for the list rows and for the HTML head of the web view, both taken from
     * OtekLib.getScreenSizeInDp.
     */
    private Integer m_iTableViewWidth;
    private Integer m_iWebViewWidth;
    /**
     * Database row of the displayed word, or -1 when unknown. ShowWordDetail sets it from its
     * argument and then from the lookup details. The similar-word view fills it in when it has to
     * look the row up, and the previous/next-word swipe starts from it.
     */
    private Integer m_iWordRowId;
    /**
     * Word data of the first dictionary that matched a "reverse" link. While
     * m_bOtherDictSearchDone is set, ShowWordDetail builds the details from this object instead of
     * searching again.
     */
    private DictWordData m_reverseDictWordData;
    /**
     * After setListContent exactly one of the two adapters is non-null: the two-row one for
     * history rows or for search rows with dictionary strings, the one-row one otherwise. The
     * row-click handler marks the selection on whichever one is set.
     */
    MySimpleAdapter oneRowListItemAdapter;
    /**
     * Prefix-search rows, each as "first^^second^^third". The row-click handler shows the first
     * field as the word, reads the second as a comma-separated list of 1-based dictionary indexes,
     * and passes the third to ShowWordDetail as its keyword argument.
     */
    private ArrayList<String> searchData;
    Handler swipeHandler;
    /**
     * Set in onAttach and used as the Context for every database, preference and resource call, so
     * the fragment must be attached before onCreateView runs.
     */
    private Activity thisActivity;
    SelectedAdapter twoRowListItemAdapter;
    private GestureWebView webview;
    /**
     * These final ints are set where they are declared, so no constructor may assign them.
     */
	final int READ_TEXT_ACTIVITY_ID = 111;
	/**
	 * Left margin passed to CreateHtmlHead for both the detail page and the similar-word page.
	 */
	final int kWebContentLeftMargin = 8;
	/**
	 * Request code for the bookmark-setting activity. onActivityResult uses it to recheck the
	 * bookmark mark when the current bookmark name has changed.
	 */
	final int kBookmarkSettingFunction = 1;
	/**
	 * Values of iCurDisplayMode, saved as "LastDictDisplayMode". switchToListLayout and
	 * switchToWebLayout show one of the two layouts at a time.
	 */
	final int kWordListDisplayMode = 0;
	final int kWebContentDisplayMode = 1;
    /**
     * These final fields are set where they are declared, so no constructor may assign them.
     */
	// For inverse normalize unsupport phonets
    final char[] unsupport_phonets = {'ʌ', 'ɚ', 'ɝ', '\u0375'};  
    /**
     * Image names parallel to unsupport_phonets. replaceUnsupportPhonetWithImage replaces the
     * character at index j with an img tag for phonet_images[j].
     */
    final String[] phonet_images = {"pi1", "pi2", "pi3", "pi4"};  
    final String PHONET_HTM_TEMPLATE = "<img src=\"%image.gif\" height='12'>";
	// 0: list layout, 1: web layout
	private int iCurDisplayMode = kWordListDisplayMode;
	//word list change between Search list and Bookmark list
	private int m_CurWordListType = kDisplayHistoryTable;	// 1: for history list and 2: for filtering data list
	// for generating and processing web content
	private int m_displayWord_TotalWord = 0;
	/**
	 * Read-language setting, fetched on every ShowWordDetail call and passed to the HTML
	 * generators.
	 */
	private int m_iReadLanguage = -1;
	/**
	 * Forms of the displayed word as the HTML generators return them. For Japanese sources,
	 * clickBookmark, doClickEditMyNode and updateWordInBookmarkStatus key their records on
	 * HiraganaWord together with KanziWord; for other sources they use displayWord.
	 */
	private String displayWord = "";
	private String displayTrans = "";
	private String m_sSynonym = "";
	private String m_sAntonym = "";
	private String KanziWord = "";
	private String HiraganaWord = "";
	// member variables for word list html content
	private String m_sCurLookupWord = "";
	private String m_sCurWordOnBar = "";
	//generated html content by word detail list
	private String m_sWordDetailContentBody = "";
	private String m_sDerivativeContentBody = "";
	private String m_sSynAntContentBody = "";
	private String m_sSimilarWordContentBody = "";
	// member variables
	private String m_sLookupWord = "";
	private String m_sLookupDictIndexes = "";
	/**
	 * Trimmed input-box text from the last edit by the user, restored from "LastDictInputWord" at
	 * start-up.
	 */
	private String m_sWKeyword = "";
	private String m_sWordNumbers = "";
	/**
	 * Follow-up text for the reader, as "lang##text", taken from the part after "||" in
	 * readContent. didFinishReadText reads it next and then empties it.
	 */
	private String m_sNextReadContent = "";
	private String m_sSaveBookmarkName = "";
	/**
	 * Last argument of a "readtext" link. didFinishReadText replays it when loop play is on.
	 */
	private String m_sSaveReadContent = "";
	/**
	 * Whether the current search or lookup was typed as reading rather than kanji. SearchWordList
	 * sets it from IsKanzi and ShowWordDetail from getWordBufToSearch. It decides the order of the
	 * two parts of every ";;" Japanese key built in this class.
	 */
	private boolean m_bHiraganaInput = false;
	/**
	 * Read from the "AutoDetectTransLang" preference. When true, typed text that the engine
	 * reports as belonging to the reverse language switches the translation direction.
	 */
	private boolean bAutoDetectTransLang=true;
    /**
     * Set by the language button so the next keystrokes do not flip the direction straight back.
     * ShowWordDetail clears it at its end.
     */
    private boolean m_bJustChangeLanguage;
	/**
	 * Set around every programmatic setText on the input box so the TextWatcher ignores the
	 * change. delayedClearSetEditorFlag resets it one second after onCreateView and after the
	 * passData lookups.
	 */
	private boolean m_bSetEditTextByProgram = false;
	//translation language, used for prefix search and default search char
	private Integer m_TransLanguage = -1;
	/**
	 * Dictionary designated in settings for this language, -1 for none. The key
	 * "LookupLang<n>DesignatedDictIndex" is read with -2 as default, so an absent key leaves -1
	 * here, while a stored negative value is copied as it is.
	 */
	private Integer m_iDesignatedLookupDictIndex = -1;
	/**
	 * Translation language and dictionary of the word now shown, stored in back/forward records.
	 */
	private int m_iCurLookupTransLang = 0;
	private int m_iCurLookupProDictIndex = 0;
	//word list font size
	private int m_iFontSize = -1;
	/**
	 * Position in arrayReadIndex of the item Read All is reading, -1 when that mode is idle. Any
	 * other value makes clickReadAll and the readtext link stop reading instead of starting it.
	 */
	private int m_nNextReadIndex = -1;
	/**
	 * Position in arrayAudioPlayerReadIndex of the voice file playing, -1 when the word has a
	 * single voice.
	 */
	private int m_nAudioPlayerNextReadIndex = -1;
	// the content of the delayed read
	private String m_sDelayedReadText = "";
	private boolean m_bDatabaseOpenOK = true;
	private boolean m_bPreparingDisplayData = false;
	private boolean m_bShowCategoryTitle = true;
	private boolean m_bOtherDictSearchDone = false;
	/**
	 * Set just before the similar-word page is loaded. onPageFinished then scrolls to the element
	 * with id 'targetword' once and clears it.
	 */
	private boolean m_bScrollToTargetWord = false;
	/**
	 * True while loop play of a readtext link shows the stop icon on the loop button.
	 * restorePlayLoopIcon stops speech and audio and puts the loop icon back.
	 */
	private boolean m_bShowStopIconOnPlayLoopButton = false;
	/**
	 * Items for Read All, each "lang##text", optionally followed by "^^" and the id of the
	 * sentence to highlight. The HTML generators fill it while they build the detail page.
	 */
	private List<String> arrayReadIndex = new ArrayList<String>();
	/**
	 * Voice files for one word as "lang##voiceId". readByAudioPlayer fills it when a word has more
	 * than one voice, and finishPlaying plays the entries one after another.
	 */
	private List<String> arrayAudioPlayerReadIndex = new ArrayList<String>();
    /**
     * Lookup history of the current direction, newest first. loadLookupHistory rereads it from
     * table "LookupHistory<lang>", and ShowWordDetail keeps it in step after each lookup.
     */
    private Bookmark myLookupHistory = new Bookmark();
	final int MY_TTS_CHECK_CODE = 1;
	/**
	 * Set just before the main activity is asked to hide or show the tab bar. The next onMeasure
	 * then skips its keyboard check once instead of reacting to the layout change that it caused.
	 */
	private boolean m_bChangeLayoutByProgram = false;
	private boolean m_bHideTabMenu = false;
	/**
	 * Read from "ShowPinyinForDict", where non-zero means true, and passed to the HTML generators.
	 * A change in settings redraws the page.
	 */
	private boolean m_bShowPinyin = true;
	/**
	 * Set by goPreviousWord and goNextWord so the word they show is not added to the lookup
	 * history. ShowWordDetail clears it at its end.
	 */
	private boolean m_bShowByPrevNextButton = false;
	/**
	 * True once ShowWordDetail found the word as a phrase or in the current dictionary.
	 * Bookmarking, the prev/next swipes and the similar-word button depend on it.
	 */
	private boolean m_bWordDataFound = false;
	private TextToSpeech myTTS = null;
	/**
	 * Handlers holding a pending delayedRead or delayedReadAudio. A non-null handler means a read
	 * is scheduled, which isSpeakingOrPlaying and clickReadAll treat as reading in progress.
	 */
	private Handler mDelayedReadHandler = null;
	private Handler mDelayedReadAudioHandler = null;
    /**
     * Being final, this handler is created once, where it is declared.
     */
	final Handler mDidFinishTTSHandler = new Handler();

	/**
	 * Reads the scheduled text. It first drops its own handler so the read now under way no longer
	 * counts as pending; readText then tries recorded audio and falls back to speech.
	 */
	private Runnable delayedRead = new Runnable() {
		public void run() {
			if	(mDelayedReadHandler != null) {
				mDelayedReadHandler.removeCallbacks(delayedRead);
				mDelayedReadHandler = null;
			}

			readText(m_iDelayedReadLanguage, m_sDelayedReadText);
		}
	};

	/**
	 * Called when a voice file ends. If the word has more voices, it loads the next one and
	 * schedules it 1500 ms later. If none are left, or this was a single voice, it moves the
	 * reader on through didFinishReadText.
	 */
	private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaplayer) {
			// play next audio if there is a next word.
			boolean bDone = true;
			
			// An index of -1 means a single voice, so the reader moves on at once. Example: with
			// three queued voices the index goes 0, 1, 2, and at 3 the queue is done.
			if (m_nAudioPlayerNextReadIndex != -1)
			{
				m_nAudioPlayerNextReadIndex++;
				if (m_nAudioPlayerNextReadIndex < arrayAudioPlayerReadIndex.size())
				{
					// Each queued entry is "lang##voiceId", split here into the language id and
					// the voice id.
					String[] strParts = OtekLib.OtekStringSplit(arrayAudioPlayerReadIndex.get(m_nAudioPlayerNextReadIndex), "##");
					int languageId = Integer.parseInt(strParts[0]);
					String audioId = strParts[1];
					// readAndSetVoiceFile returns an empty path when the database has no file for
					// this voice id, and the queue then ends here.
					audioId = readAndSetVoiceFile(languageId, audioId, 1500);
					if (audioId.length() > 0)
					{
						if	(mDelayedReadAudioHandler != null) 
						{
							mDelayedReadAudioHandler.removeCallbacks(delayedReadAudio);
							mDelayedReadAudioHandler = null;
						}
						mDelayedReadAudioHandler = new Handler();
						mDelayedReadAudioHandler.postDelayed(delayedReadAudio, 1500);
						bDone = false;
					}
				}
			}
			
			if (bDone == true)
			{
				didFinishReadText();
			}
		}
	};

	/**
	 * Plays the voice file that readAndSetVoiceFile prepared. The completion listener is set
	 * before playing, so the end of this file drives the next step.
	 */
	private Runnable delayedReadAudio = new Runnable() {
		public void run() {
			if	(mDelayedReadAudioHandler != null) {
				mDelayedReadAudioHandler.removeCallbacks(delayedReadAudio);
				mDelayedReadAudioHandler = null;
			}

			TranswhizUtilities.setAudioCompletionListener(finishPlaying);
			TranswhizUtilities.playAudio();
		}
	};

	// Runnable for delay clear the m_bSetEditTextByProgram flag
	private Runnable delayedClearSetEditorFlag = new Runnable() {
		public void run() {
			m_bSetEditTextByProgram = false;
		}
	};

	/**
	 * Starts or stops reading the whole page. A Read All index, a pending speech handler or a
	 * pending audio handler means reading is already in progress, and a click then stops it.
	 * Otherwise reading starts at the first item of arrayReadIndex.
	 */
	private View.OnClickListener clickReadAll = new View.OnClickListener() {
		public void onClick(View v) {
			restorePlayLoopIcon();
			if	( (m_nNextReadIndex != -1) || 
				  (mDelayedReadHandler != null) ||
				  (mDelayedReadAudioHandler != null) ) 
			{
				stopRead();
			}
			else
			{
				TranswhizUtilities transUtil = new TranswhizUtilities(thisActivity);
				// The page is scrolled to the top because reading starts at the first item.
				webview.loadUrl("javascript:window.scrollTo(0.0, 0.0)");
								
				int nRowCount = arrayReadIndex.size();
				if (nRowCount > 0)
				{
					// Example: the item "1##apple^^s0" highlights sentence id "s0" and schedules
					// reading "apple" in language 1 after 500 ms. An item without "^^" only
					// schedules the read.
					m_nNextReadIndex = 0;
					String curValue = arrayReadIndex.get(m_nNextReadIndex);
					String[] strParts = OtekLib.OtekStringSplit(curValue, "^^");
					String strHighlight = (strParts.length>1)?strParts[1]:"";
					
					if (strHighlight.length() > 0)
					{
						highlightSentence(strHighlight);
					}
					
					strParts = OtekLib.OtekStringSplit(strParts[0], "##");
					int languageId = Integer.parseInt(strParts[0]);

					m_iDelayedReadLanguage = languageId;
					m_sDelayedReadText = strParts[1];
					if	(mDelayedReadHandler != null) {
						mDelayedReadHandler.removeCallbacks(delayedRead);
						mDelayedReadHandler = null;
					}
					mDelayedReadHandler = new Handler();
					mDelayedReadHandler.postDelayed(delayedRead, 500);
					
					// The button shows the stop icon while reading, and the screen stays on until
					// stopRead clears the flag.
					btnReadAll.setBackgroundResource(R.drawable.dict_stop_read);
					
					getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		}
	};

	/**
	 * Toggles loop play. Turning it off also stops a looping readtext item and restores its icon.
	 * didFinishReadText reads the flag when a read ends.
	 */
	private View.OnClickListener clickPlayLoop = new View.OnClickListener() {
		public void onClick(View v) {
			int resId;
			if (m_bPlayLoop)
			{
				restorePlayLoopIcon();
				resId = R.drawable.dict_unloop_status;
				m_bPlayLoop = false;
			}
			else
			{
				resId = R.drawable.dict_loop_status;
				m_bPlayLoop = true;
			}
			btnPlayLoop.setBackgroundResource(resId);
		}
	};

	/**
	 * Handles links clicked in the detail pages. The URL is decoded as UTF-8 and split on ":". The
	 * first field is the command, compared without case except "mynote", and the second is its
	 * argument. Handled commands return true so the web view does not load the URL; anything else
	 * returns false.
	 */
	private WebViewClient loadURL = new WebViewClient() {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String nurl = "";
			try {
				nurl = URLDecoder.decode(url, "utf-8");
			} catch (UnsupportedEncodingException e1) {
			}
			String[] cmd = OtekLib.OtekStringSplit(nurl.toString(), ":");
			if (cmd.length < 2)
				return false;
			String sCmd = cmd[0];
			String sArgument = cmd[1];
			String temp;
					
			MyEngine.getInstance();
			OtekTransEngine engine = MyEngine.engine;
			Resources res = view.getResources();
			TranswhizUtilities transUtil = new TranswhizUtilities(thisActivity);

			MyEngine.getInstance();
			int transLang = MyEngine.m_iTransLang;
			
			// "reverse" or "R" looks the word up in the reverse translation direction. The keyword
			// arrives with "@@" in place of the ";;" separator, since it sits inside a link.
			if (sCmd.compareToIgnoreCase("reverse") == 0 ||
				sCmd.compareToIgnoreCase("R") == 0)
			{
				Integer nReverseTransLang = engine.GetReverseTransLang();
				String sKeyword = sArgument.trim();
				sKeyword = sKeyword.replace("@@", ";;");
				StringBuffer sNormalizeWord = new StringBuffer(sKeyword);
				
				// The other-dictionary lists are rebuilt here from the reverse lookups, and
				// ShowWordDetail later reuses them through m_bOtherDictSearchDone.
				arrayTranslationInOtherDict.clear();
				arrayOtherDictName.clear();
				arrayOtherDictIndex.clear();
				arrayOtherDictKanzi.clear();
				arrayOtherDictHiragana.clear();
				ArrayList<String> arraySearchDict = new ArrayList<String>();
				temp = "";
				// Retries with a shorter keyword until a lookup finds a dictionary or only one
				// character is left. The keyword is first cut to 16 characters in the ENGLISH_TO_*
				// Chinese modes and to 13 otherwise, then loses one more character per pass.
				// Example: a 20-character English keyword is tried at 20, then at 15, 14 and so
				// on.
				do
				{
					if (	(nReverseTransLang == Constants.JAPANESE_TO_T_CHINESE_TRANS) ||
							(nReverseTransLang == Constants.JAPANESE_TO_S_CHINESE_TRANS) ||
							(nReverseTransLang == Constants.JAPANESE_TO_ENGLISH_TRANS)
					)
						temp = transUtil.LookupJCWord(thisActivity, sKeyword, arraySearchDict, sNormalizeWord, nReverseTransLang);
					else
						transUtil.LookupWord(thisActivity, sKeyword, arraySearchDict, sNormalizeWord, nReverseTransLang);
					
					if (arraySearchDict.size() > 0 || sKeyword.length() <= 1)
					{
						break;
					}
					
					int maxWordLen;
					if (nReverseTransLang == Constants.ENGLISH_TO_T_CHINESE_TRANS ||
						nReverseTransLang == Constants.ENGLISH_TO_S_CHINESE_TRANS)
						maxWordLen = 16;
					else
						maxWordLen = 13;
					
					// Shorten the keyword and try again
					if (sKeyword.length() > maxWordLen)
					{
						sKeyword = sKeyword.substring(0, maxWordLen);
					}
					sKeyword = sKeyword.substring(0, sKeyword.length()-1);
				}while(true);
				if (arraySearchDict.size() > 0)
				{
					int nActualDictTotal = res.getIntArray(res.getIdentifier("lang" + nReverseTransLang.toString() + 
							  "_prodict_indexes",
							  "array",
							  thisActivity.getPackageName())).length;

					int nWordIndex = 0;
					StringBuffer sBufHiragana = new StringBuffer("");
					StringBuffer sBufKanzi = new StringBuffer("");
					boolean[] bHiragana = new boolean[1];
					int[] iLetterCount = new int[1];

					// Splits the matched word into the search part and the other part for the
					// Japanese modes. The returned flag and the letter count are passed on as
					// search options.
					boolean bHiraganaInput = getWordBufToSearch(sNormalizeWord.toString(), sBufHiragana, sBufKanzi, nReverseTransLang, bHiragana, iLetterCount);
					boolean bHiraganaWord = bHiragana[0];
					
					if (bHiraganaWord)
						transUtil.IsKataKana(sNormalizeWord.toString());
							
					StringBuffer arrayTranslationInOtherDictMaxTemp = new StringBuffer("");
					int nFirstMeanOtherDictIndex = -1;
					DictWordData dataWord = null;
					// Each found dictionary number is tried in turn. Until one succeeds, each
					// attempt gets a fresh m_reverseDictWordData, so the field ends up holding the
					// data of the first success. nFirstMeanOtherDictIndex becomes that 1-based
					// number minus 1. Example: with results "3" then "1", where "3" matches, the
					// index is 2.
					for (int i=0; i<arraySearchDict.size(); i++)
					{
						//get data from table for these records
						try{
							// On a parse failure nWordIndex keeps its previous value.
							nWordIndex = Integer.parseInt(arraySearchDict.get(i));
						} catch(NumberFormatException nfe) {
							System.out.println("Could not parse " + nfe);
						}	
						if (nFirstMeanOtherDictIndex == -1)
						{
							m_reverseDictWordData = new DictWordData();
							dataWord = m_reverseDictWordData;
						}
						else
						{
							dataWord = new DictWordData();
						}
							
						int iLookupResult = appendTranslationInOtherDictForWordInDB(nWordIndex, sBufHiragana.toString(), sBufKanzi.toString(), bHiraganaWord, iLetterCount[0], bHiraganaInput, true, nReverseTransLang, dataWord, arrayTranslationInOtherDictMaxTemp, 1);
						if (iLookupResult == 0)
						{
							if (nFirstMeanOtherDictIndex == -1)
							{
								nFirstMeanOtherDictIndex = nWordIndex-1;
							}
						}
					}
					
					// Runs only when some dictionary matched. It switches to the reverse direction
					// with that dictionary stored as the last one used, puts the word into the box
					// without starting a search, and shows it. The box gets only the part before
					// the first ";;".
					if (nFirstMeanOtherDictIndex != -1)
					{
						m_bSetEditTextByProgram = true;
						m_bHiraganaInput = bHiraganaWord;
						ChangeTransLang(-1, nFirstMeanOtherDictIndex); //set Reverse translanguage setting
						
						String[] strParts = OtekLib.OtekStringSplit(sNormalizeWord.toString(), ";;");
						edit_inputWord.setText(strParts[0]);
						// Tells ShowWordDetail to use m_reverseDictWordData and the lists just
						// filled instead of searching again; ShowWordDetail clears the flag.
						m_bOtherDictSearchDone = true;
						ShowWordDetail(sNormalizeWord.toString(), temp, true, "", -1, "");
						updateSearchList(sNormalizeWord.toString());
						m_bSetEditTextByProgram = false;
					}
				}
				return true;
			}			
			else
			if (sCmd.compareToIgnoreCase("otherdt") == 0)
			{
				Integer nWordIndex = 0;
				String[] strParts = OtekLib.OtekStringSplit(sArgument, "^");
				try{
					nWordIndex = Integer.parseInt(strParts[0]);
				} catch(NumberFormatException nfe) {
					System.out.println("Could not parse " + nfe);
				}	
				String sWordBuf = strParts[1];
				if (transLang == Constants.JAPANESE_TO_T_CHINESE_TRANS ||
					transLang == Constants.JAPANESE_TO_S_CHINESE_TRANS ||
					transLang == Constants.JAPANESE_TO_ENGLISH_TRANS)
				{
					// For kanji input the two parts are swapped to fit the order ShowWordDetail
					// expects for this input mode. Example: "a;;b" becomes "b;;a".
					if (m_bHiraganaInput == false)
					{
						strParts = OtekLib.OtekStringSplit(sWordBuf, ";;");
						if (strParts.length == 2)
						{
							sWordBuf = strParts[1] + ";;" + strParts[0];
						}
					}
				}
				// The target dictionary becomes the current one before the lookup, so
				// ShowWordDetail searches it first.
				setCurLookupProDictIndex(nWordIndex);
				if (m_bShowCategoryTitle)
					SetLanguageTitle(-1);
				m_bSetEditTextByProgram = true;
				strParts = OtekLib.OtekStringSplit(sWordBuf, ";;");
				edit_inputWord.setText(strParts[0]);
				ShowWordDetail(sWordBuf, "", true, "", -1, "");
				updateSearchList(sWordBuf);
				m_bSetEditTextByProgram = false;
				return true;
			}
			else
			if (sCmd.compareToIgnoreCase("S") == 0)
			{
				String sKeyword = sArgument.trim();
				sKeyword = sKeyword.replace("@@", ";;");
				StringBuffer sNormalizeWord = new StringBuffer(sKeyword);
				
				ArrayList<String> arraySearchDict = new ArrayList<String>();
				if (transLang == Constants.JAPANESE_TO_T_CHINESE_TRANS || 
					transLang == Constants.JAPANESE_TO_S_CHINESE_TRANS || 
					transLang == Constants.JAPANESE_TO_ENGLISH_TRANS)
					transUtil.LookupJCWord(thisActivity, sKeyword, arraySearchDict, sNormalizeWord, transLang);
				else
					transUtil.LookupWord(thisActivity, sKeyword, arraySearchDict, sNormalizeWord, transLang);
				if (arraySearchDict.size() > 0)
				{
					m_bSetEditTextByProgram = true;
					String[] strParts = OtekLib.OtekStringSplit(sKeyword, ";;");
					edit_inputWord.setText(strParts[0]);
					ShowWordDetail(sKeyword, "", true, "", -1, "");
					m_bSetEditTextByProgram = false;
				}
				return true;
			}
			else
			if (sCmd.compareToIgnoreCase("readtext") == 0)
	        {
				if (m_nNextReadIndex != -1 ||
					isSpeakingOrPlaying()) 
				{
					stopRead();
				}
	        	else
	        	{
			        if (sArgument.trim().length() > 0)
					{
						m_sSaveReadContent = sArgument;
						readContent(sArgument, 500);
						// With loop play on and no Read All under way, the loop button shows the
						// stop icon until restorePlayLoopIcon puts it back.
						if (m_bPlayLoop && m_nNextReadIndex == -1)
						{
							btnPlayLoop.setBackgroundResource(R.drawable.dict_stop_read);
							m_bShowStopIconOnPlayLoopButton = true;
						}
					}
	        	}
				return true;
	        }
			else
			if (sCmd.compareToIgnoreCase("bookmark") == 0)
	        {
				clickBookmark();
				return true;
	        }
			else
			if (sCmd.equals("mynote"))
			{
				doClickEditMyNode();

				return true;
	        }
			else
			if (sCmd.compareToIgnoreCase("show") == 0)
	        {
				if (sArgument.compareToIgnoreCase("derivatives") == 0)
				{
			        showDetailContent(2);
				}

				if (sArgument.compareToIgnoreCase("detail") == 0)
				{
			        showDetailContent(1);
				}

				if (sArgument.compareToIgnoreCase("symant") == 0)
				{
			        showDetailContent(3);
				}
				
				return true;
	         }
			else
			if (sCmd.compareToIgnoreCase("similar") == 0)
	        {
				String sWord = "", sDictIndexes = "";
				String[] strParts = OtekLib.OtekStringSplit(sArgument, "^^");
				sWord = strParts[0];
				sDictIndexes = "";
				int iRowIndex = -1;
				if (strParts.length > 1)
				{
					sDictIndexes = strParts[1];
					if (strParts.length > 2)
					{
						iRowIndex = Integer.parseInt(strParts[2]);
					}
				}
				
				// Restores the part order for kanji input, undoing the swap made when the link was
				// written. Example: the link word "b;;a" becomes "a;;b". For reading input the
				// order is kept.
				if (OtekTransEngine.m_iSourceLanguage == Constants.JAPANESE_LANGUAGE)
				{
					strParts = OtekLib.OtekStringSplit(sWord, ";;");
					String sFirstPart = strParts[0];
					String sSecondPart = strParts[1];
					sWord = m_bHiraganaInput?String.format("%s;;%s", sFirstPart, sSecondPart):String.format("%s;;%s", sSecondPart, sFirstPart);
				}
				
				// For now we do not support similar words of reverse word list(dict list)
				if (sDictIndexes.compareTo("0") != 0)
				{
					sDictIndexes = "";
					iRowIndex = -1;
				}
				ShowWordDetail(sWord, "", true, sDictIndexes, iRowIndex, "");
				return true;
	        }
			else
				return false;
		}

		// After a similar-word page loads, scrolls the target word into view with an offset scaled
		// from 90 px on a 480 px screen. Example: a 1280 px high screen gives 1280*90/480 = 240,
		// so the call is scrollToElement('targetword', -240).
		public void onPageFinished(WebView view, String url)  
		{
			if	(m_bScrollToTargetWord)
			{
				view.loadUrl("javascript:scrollToElement('targetword', -"+(Integer.valueOf(m_ScreenHeight*90/480).toString())+")");
				m_bScrollToTargetWord = false;
			}

			super.onPageFinished(view, url);
		}
	};

    /**
     * Being final, this runnable is created once, where it is declared.
     */
	// Called on the UI thread when the spoken text has finished
	final Runnable mUpdateResults = new Runnable() {
	    public void run() {
	    	didFinishReadText();
	    }
	};

	/**
	 * The speech callbacks run off the main thread, so onDone posts mUpdateResults to
	 * mDidFinishTTSHandler and reading continues on the UI thread.
	 */
	UtteranceProgressListener listener = new UtteranceProgressListener() {
	    @Override
	    public void onDone(String utteranceId) {
	    	mDidFinishTTSHandler.post(mUpdateResults);
	    }

	    @Override
	    public void onError(String utteranceId) {
	    }

	    @Override
	    public void onStart(String utteranceId) {
	    }
	};

	/*******************************************
	 * OnClickListener 
	 ******************************************/
	private View.OnClickListener clickInputWord = new View.OnClickListener() {
		public void onClick(View v) {
			if (iCurDisplayMode == kWebContentDisplayMode)
			{
				switchToListLayout();
				showSearchDictionaryName();
			}
			else
				searchBarTextDidBeginEditing();

			// A dictionary designated in settings becomes the current one again when the user
			// comes back to the box.
			if (m_iDesignatedLookupDictIndex != -1)
			{
				if (m_iDesignatedLookupDictIndex != m_iProDictIndex)
					setCurLookupProDictIndex(m_iDesignatedLookupDictIndex);
			}
		}
	};

	/*******************************************
	 * OnKeyListener 
	 * Looks up the typed word when the enter key is pressed.
	 ******************************************/
	private View.OnKeyListener onSoftKeyboardDonePress = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
		    // Enter looks up on key down only (the key up is taken too).
		    if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ) {
		    	if (event.getAction() != KeyEvent.ACTION_DOWN)
		    		return true;
				// Hides the keyboard, then shows the typed word.
				InputMethodManager imm = (InputMethodManager)thisActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit_inputWord.getWindowToken(), 0);
				String curVal = edit_inputWord.getText().toString();
			    if (curVal.length() > 0)
			    {
			    	// In the JAPANESE_TO_* modes ShowWordDetail takes "a;;b". A ", " typed between
			    	// the parts becomes ";;", and a single part gets a trailing ";;". Example: "x,
			    	// y" becomes "x;;y", and "x" becomes "x;;".
			    	boolean bChangeCommaToDelimited = false;
			    	MyEngine.getInstance();
			    	if (MyEngine.m_iTransLang == Constants.JAPANESE_TO_T_CHINESE_TRANS ||
				    		MyEngine.m_iTransLang == Constants.JAPANESE_TO_S_CHINESE_TRANS ||
				    		MyEngine.m_iTransLang == Constants.JAPANESE_TO_ENGLISH_TRANS)
			    	{
			    		if (curVal.indexOf(", ") >= 0)
			    		{
			    			curVal = curVal.replace(", ", ";;");
			    			bChangeCommaToDelimited = true;
			    		}
			    		if (bChangeCommaToDelimited == false)
			    			curVal = curVal+";;";
			    	}
			    	
			    	ShowWordDetail(curVal, "", true, "", -1, "");
			    	// The lookup adds to the history, so the history list is redrawn when it is on
			    	// screen.
			    	if (m_CurWordListType == kDisplayHistoryTable)
			    		setListContent(m_iFontSize);
			    }
		        return true;
		    }
		    return false;
		}
	};

	/*******************************************
	 * TextWatcher 
	 * If the text is changed by program then 
	 * we do not update the search list. For example, when you select from ライ and show next page,
	 * at that time we will change the entry word to ライ and this should not cause updating
	 * search list and search data.
	 * We can not found any concave methods for TextWatch to detect this so we use a class member variable 
	 * m_bSetEditTextByProgram to do this when change EditText by program.
	 ******************************************/
	private TextWatcher textChangedInputWord = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if	(m_bSetEditTextByProgram)
				return;

			if (iCurDisplayMode == kWebContentDisplayMode)
			{
				switchToListLayout();
			}

			m_sWKeyword = edit_inputWord.getText().toString();
			m_sWKeyword = m_sWKeyword.trim();
			// An empty or blank box leaves the list as it is.
			if (m_sWKeyword.length() <= 0)
			{
				return;
			}
			
			// Auto-detect is skipped right after the language button was pressed, since otherwise
			// the next key would switch the direction back.
			if (bAutoDetectTransLang && m_bJustChangeLanguage == false)
			{
				MyEngine.getInstance();
				if (MyEngine.engine.CheckIfReverseTransLang(m_sWKeyword))
				{
					ChangeTransLang(-1, -1);
				}
			}
			// updateSearchList switches the list to search mode and runs the prefix search.
			updateSearchList(m_sWKeyword);
		}
	};

	/*******************************************
	 * OnItemClickListener 
	 * listview item click, show the detail word in list view
	 ******************************************/
	private AdapterView.OnItemClickListener didSelectRowAtIndexPath = new AdapterView.OnItemClickListener() {
		// Shows the word for the clicked row. In history mode, or when the search list is empty,
		// the row is a lookup-history item; otherwise it is a searchData row. The lookup itself is
		// posted 100 ms later through ShowWordDetailRunnable.
		public void onItemClick(AdapterView<?> a, View v, int currentIndex, long id) {
			if (twoRowListItemAdapter != null)
				twoRowListItemAdapter.setSelectedPosition(currentIndex);
			else
				oneRowListItemAdapter.setSelectedPosition(currentIndex);
			String word = "", dict_indexes = "";
			int iCurrentDictIndex = m_iProDictIndex;

			InputMethodManager imm = (InputMethodManager)thisActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit_inputWord.getWindowToken(), 0);
			MyEngine.getInstance();
			Integer nCurrentTransLang = MyEngine.m_iTransLang;
			MyEngine.getInstance();

			// An empty search list means the rows on screen are the history, whatever the list
			// type says.
			boolean bIsInSimpleNoteMode = (m_CurWordListType == kDisplayHistoryTable);
			if (m_CurWordListType != kDisplayHistoryTable)	// when no input, the search data is empty.
				if (searchData.size() <= 0)
					bIsInSimpleNoteMode = true;
			
			String sWordNumbers = "";
			String sNextReadContent = "";
			if (bIsInSimpleNoteMode)
			{
				String temp;

				// The history is loaded on demand if it has not been read yet.
				if (myLookupHistory.arrayItem.size() == 0)
					loadLookupHistory();
				if (currentIndex < myLookupHistory.arrayItem.size())
				{
					BookmarkItem dicItem = myLookupHistory.arrayItem.get(currentIndex);
					if (	(nCurrentTransLang == Constants.JAPANESE_TO_T_CHINESE_TRANS) ||
						(nCurrentTransLang == Constants.JAPANESE_TO_S_CHINESE_TRANS) ||
						(nCurrentTransLang == Constants.JAPANESE_TO_ENGLISH_TRANS)
					)
					{
						// A history item with kanji is joined as "reading, kanji", which is turned
						// into "reading;;kanji" further down.
						String sHiragana = dicItem.sWord;
						String sKanzi = dicItem.sKanzi;
						temp = sHiragana + ", ";
						if (sKanzi.length() > 0)
							temp = temp + sKanzi;
					}
					else
					{
						temp = dicItem.sWord;
					}
					word = temp;
					// A phrase-type history item is stored with dictionary -1, so it is looked up
					// with the index string "0" in dictionary 0.
					iCurrentDictIndex = dicItem.iProDictIndex;
					if (iCurrentDictIndex == -1)
					{
						dict_indexes = "0";
						iCurrentDictIndex = 0;
					}
					else
						dict_indexes = "";
				}
			}
			else
			{
				if (currentIndex < searchData.size())
				{
					// get the keword and web-dict-index from the search data.
					String sKeywordDicindexPair = searchData.get(currentIndex);
					// Example: the row "apple^^3,5^^k" gives the word "apple", the index string
					// "3,5", the keyword "k", and current dictionary 3 - 1 = 2. A first index of 0
					// or less gives dictionary 0.
					String[] strParts = OtekLib.OtekStringSplit(sKeywordDicindexPair, "^^");
					word = strParts[0];
					if (strParts.length > 2)
					{
						sNextReadContent = strParts[2];
					}

					dict_indexes = "";
					if (strParts.length > 1)
					{
						dict_indexes = strParts[1];
						String[] strParts2 = OtekLib.OtekStringSplit(dict_indexes, ",");
						iCurrentDictIndex = Integer.parseInt(strParts2[0])-1;
						if (iCurrentDictIndex < 0)
							iCurrentDictIndex = 0;
					}
					if ((nCurrentTransLang == Constants.JAPANESE_TO_T_CHINESE_TRANS) ||
						(nCurrentTransLang == Constants.JAPANESE_TO_S_CHINESE_TRANS) ||
						(nCurrentTransLang == Constants.JAPANESE_TO_ENGLISH_TRANS))
					{
						// In the JAPANESE_TO_* modes a word-number entry "n:..." overrides the
						// dictionary with n - 1.
						if (currentIndex < arrayWordNumber.size())
						{
							sWordNumbers = arrayWordNumber.get(currentIndex);
							strParts = OtekLib.OtekStringSplit(sWordNumbers, ":");
							if (strParts.length > 1)
							{
								iCurrentDictIndex = Integer.parseInt(strParts[0])-1;
								if (iCurrentDictIndex < 0)
									iCurrentDictIndex = 0;
							}
						}
			        }

					FragmentActivity fa = getActivity();

					if (fa != null)
					{
						// this call function in main tab activity to show the AD
						((DataPassListener)fa).passData("", "", "SHOW_INTERSTITIAL_AD", "1", null);
					}
				}
			}

			// The Japanese key form is built the same way as for the Enter key.
			if (word.length() > 0)
			{
				boolean bChangeCommaToDelimited = false;
				if (nCurrentTransLang == Constants.JAPANESE_TO_T_CHINESE_TRANS ||
					nCurrentTransLang == Constants.JAPANESE_TO_S_CHINESE_TRANS ||
					nCurrentTransLang == Constants.JAPANESE_TO_ENGLISH_TRANS)
				{
					if (word.indexOf(", ") >= 0)
					{
						word = word.replace(", ", ";;");
						bChangeCommaToDelimited = true;
					}
					if (bChangeCommaToDelimited == false)
						word = word+";;";
				}
				// A different dictionary is made current before the lookup, and the title is
				// updated when category titles are shown.
				if (iCurrentDictIndex != m_iProDictIndex)
				{
					setCurLookupProDictIndex(iCurrentDictIndex);
					if (m_bShowCategoryTitle)
						SetLanguageTitle(-1);
				}
				// The ShowWordDetail call is delayed by 100 ms, and the runnable also redraws the
				// history list when it is on screen.
				ShowWordDetailRunnable cmd = new ShowWordDetailRunnable(word, sWordNumbers, true, dict_indexes, -1, true, sNextReadContent);
				new Handler().postDelayed(cmd, 100);
			}
		}
	};

	/*******************************************
	 * OnClickListener 
	 * Switch language
	 ******************************************/
	private View.OnClickListener clickChangeLang = new View.OnClickListener() {
		// Switches to the reverse direction. m_bJustChangeLanguage stops auto-detect from
		// switching back on the next keystroke.
		public void onClick(View v) {
			ChangeTransLang(-1, -1);
			m_bJustChangeLanguage = true;
		}
	};

	private View.OnClickListener clickBarButton = new View.OnClickListener() {
		public void onClick(View v) {
			doClickBarButton();
		}
	};

	/*******************************************
	 * OnClickListener 
	 * Clear input keyword
	 ******************************************/
	private View.OnClickListener clickClear = new View.OnClickListener() {
		public void onClick(View v) {
            edit_inputWord.setText("");
			InputMethodManager imm = (InputMethodManager)thisActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edit_inputWord, 0);
		}
	};

	/*******************************************
	 * OnClickListener 
	 * Go to the next word in the lookup history
	 ******************************************/
	private View.OnClickListener clickGoForward = new View.OnClickListener() {
		// Goes forward one word. The current word is pushed onto the back stack unless it is
		// already on top. The top of the forward stack is then shown without adding history, and
		// removed.
		public void onClick(View v) {
			if (arrayForwardWord.size() <= 0)
				return;

			// A phrase-type word is recorded with dictionary -1, as in addWebHistory.
			int iCurDictIndex = m_iCurLookupProDictIndex;
			if (m_bIsPhraseTypeWord)
				iCurDictIndex = -1;
			// keep the current word so that we can go back to it
			if (!checkIfRecordExist(1, m_sCurLookupWord, m_iCurLookupTransLang, iCurDictIndex))
			{
				int nCount = arrayBackWord.size();
				if (nCount >= kMaxBackWebCount)
					arrayBackWord.remove(nCount-1);
				webHistoryDetails curWordDetail = new webHistoryDetails();
				curWordDetail.sWord = m_sCurLookupWord;
				curWordDetail.iTransLang = m_iCurLookupTransLang;
				curWordDetail.iProDictIndex = iCurDictIndex;
				curWordDetail.sWordOnBar = m_sCurWordOnBar;
				arrayBackWord.add(0, curWordDetail);
			}

			// A stored dictionary of -1 is shown in dictionary 0 with the index string "0", the
			// same way a phrase row is looked up.
			webHistoryDetails nextWordDetail = arrayForwardWord.get(0);
			int iTransLang = nextWordDetail.iTransLang;
			int iProDictIndex = nextWordDetail.iProDictIndex;
			String sDictIndexes;
			if (iProDictIndex == -1)
			{
				sDictIndexes = "0";
				iProDictIndex = 0;
			}
			else
				sDictIndexes = "";

			// A different stored direction is handled by ChangeTransLang(-1, ...), which switches
			// to the engine's reverse direction and saves the dictionary as the last one used.
			// Only a different dictionary in the same direction is saved and set here.
			MyEngine.getInstance();
			if (iTransLang != MyEngine.m_iTransLang.intValue())
				ChangeTransLang(-1, iProDictIndex);
			else
			if (iProDictIndex != m_iProDictIndex.intValue())
			{
				// Saving "LookupLang<lang>LastDictIndex" keeps this dictionary when the language
				// is opened again.
				SharedPreferences.Editor editor = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE).edit();
				MyEngine.getInstance();
				editor.putInt("LookupLang" + MyEngine.m_iTransLang.toString() + "LastDictIndex", iProDictIndex);
				editor.commit();
				setCurLookupProDictIndex(iProDictIndex);
				SetLanguageTitle(m_iProDictIndex);
			}
			// The box text is restored without starting a search.
			m_bSetEditTextByProgram = true;
			edit_inputWord.setText(nextWordDetail.sWordOnBar);
			m_bSetEditTextByProgram = false;
			// The stored word is shown without adding history, since this handler manages the
			// stacks itself.
			ShowWordDetail(nextWordDetail.sWord, "", false, sDictIndexes, -1, "");
			arrayForwardWord.remove(0);

			// Each button is enabled only while its stack has entries.
			if (arrayBackWord.size() > 0)
				btnGoBack.setEnabled(true);
			else
				btnGoBack.setEnabled(false);
			if (arrayForwardWord.size() > 0)
				btnGoForward.setEnabled(true);
			else
				btnGoForward.setEnabled(false);
		}
	};

	/*******************************************
	 * OnClickListener 
	 * Go to the previous word in the lookup history
	 ******************************************/
	private View.OnClickListener clickGoBack = new View.OnClickListener() {
		public void onClick(View v) {
			if (arrayBackWord.size() <= 0)
				return;

			int iCurDictIndex = m_iCurLookupProDictIndex;
			if (m_bIsPhraseTypeWord)
				iCurDictIndex = -1;
			// keep the current word so that we can go forward to it
			if (!checkIfRecordExist(2, m_sCurLookupWord, m_iCurLookupTransLang, iCurDictIndex))
			{
				// The forward stack is capped at 3 entries, with the oldest at the end.
				int nCount = arrayForwardWord.size();
				if (nCount >= 3)
					arrayForwardWord.remove(nCount-1);
				webHistoryDetails curWordDetail = new webHistoryDetails();
				curWordDetail.sWord = m_sCurLookupWord;
				curWordDetail.iTransLang = m_iCurLookupTransLang;
				curWordDetail.iProDictIndex = iCurDictIndex;
				curWordDetail.sWordOnBar = m_sCurWordOnBar;
				arrayForwardWord.add(0, curWordDetail);
			}

			webHistoryDetails prevWordDetail = arrayBackWord.get(0);
			int iTransLang = prevWordDetail.iTransLang;
			int iProDictIndex = prevWordDetail.iProDictIndex;
			String sDictIndexes;
			if (iProDictIndex == -1)
			{
				sDictIndexes = "0";
				iProDictIndex = 0;
			}
			else
				sDictIndexes = "";

			MyEngine.getInstance();
			if (iTransLang != MyEngine.m_iTransLang.intValue())
				ChangeTransLang(-1, iProDictIndex);
			else
			if (iProDictIndex != m_iProDictIndex.intValue())
			{
				SharedPreferences.Editor editor = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE).edit();
				MyEngine.getInstance();
				editor.putInt("LookupLang" + MyEngine.m_iTransLang.toString() + "LastDictIndex", iProDictIndex);
				editor.commit();
				setCurLookupProDictIndex(iProDictIndex);
				SetLanguageTitle(m_iProDictIndex);
			}
			m_bSetEditTextByProgram = true;
			edit_inputWord.setText(prevWordDetail.sWordOnBar);
			m_bSetEditTextByProgram = false;
			ShowWordDetail(prevWordDetail.sWord, "", false, sDictIndexes, -1, "");
			arrayBackWord.remove(0);

			if (arrayBackWord.size() > 0)
				btnGoBack.setEnabled(true);
			else
				btnGoBack.setEnabled(false);
			if (arrayForwardWord.size() > 0)
				btnGoForward.setEnabled(true);
			else
				btnGoForward.setEnabled(false);
		}
	};

	/*******************************************
	 * OnClickListener 
	 * Open the bookmark setting view
	 ******************************************/
	private View.OnClickListener clickBookmarkSetting = new View.OnClickListener() {
		// Opens the bookmark-setting screen. The current bookmark name is kept so onActivityResult
		// can tell whether another bookmark was chosen.
		public void onClick(View v) {
			BookmarkData bookmarkData = new BookmarkData();
			TranswhizUtilities.getCurBookmarkName(thisActivity, MyEngine.m_iTransLang, bookmarkData);
			m_sSaveBookmarkName = bookmarkData.sName;
			Bundle b = new Bundle();
			Intent intent = new Intent(thisActivity, BookmarkSettingView.class);
			intent.putExtras(b);
			thisActivity.startActivityForResult(intent, kBookmarkSettingFunction);
		}
	};

	/*******************************************
	 * OnClickListener 
	 * Show the dictionary setting dialog and apply its result
	 ******************************************/
	private View.OnClickListener clickSetting = new View.OnClickListener() {
		// Shows the settings dialog and applies its result through a ResultReceiver; only result
		// code 1 changes anything. The consecutive-lookup flag is read before the dialog opens so
		// a change to it can be detected afterwards.
		public void onClick(View v) {
			final boolean bOldConsectiveLookup = TranswhizUtilities.m_bConsectiveLookup;
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			DictSettingDialogFragment settingDialog = new DictSettingDialogFragment();
			Bundle args = new Bundle();
			args.putParcelable("Receiver", new ResultReceiver(new Handler()) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					if (resultCode == 1)
					{
						TranswhizLib lib = new TranswhizLib(thisActivity);
						Resources res = Dictionary.this.getResources();
						int iDictIndex = 0;
						SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
						// The old pinyin setting is kept so that a change can force the page to be
						// redrawn.
						boolean bOldShowPinyin = m_bShowPinyin;
						if (settings.getInt("ShowPinyinForDict", 1) != 0)
							m_bShowPinyin = true;
						else
							m_bShowPinyin = false;

						// When the language or dictionary changed, the direction is adjusted if
						// the library reports a different one, the history is reloaded, the
						// dictionary to use is resolved, and the list and title are rebuilt.
						if (resultData.getBoolean("LanguageOrDictChanged", false))
						{
							MyEngine.getInstance();
							Integer nTransLang = MyEngine.m_iTransLang;
							int nAdjustedTransLang = lib.getAdjustedTransLang(nTransLang, false);
							if (nAdjustedTransLang != nTransLang.intValue())
							{
								ChangeTransLang(nAdjustedTransLang, 0);
								nTransLang = nAdjustedTransLang;
							}
							loadLookupHistory();
							m_iDesignatedLookupDictIndex = -1;
							String sDesignatedKey = "LookupLang" + nTransLang.toString() + "DesignatedDictIndex";
							// Resolving the dictionary: with no designated key the index stays 0.
							// A designated index of 0 or more is used as it is, and a negative one
							// falls back to the "LastDictIndex" key when that key is present.
							// Example: designated -1 with a last index of 4 gives 4.
							if (settings.getInt(sDesignatedKey, -2) != -2)
							{
								m_iDesignatedLookupDictIndex = settings.getInt(sDesignatedKey, -1);
								if (m_iDesignatedLookupDictIndex.intValue() < 0)
								{
									String sLastKey = "LookupLang" + nTransLang.toString() + "LastDictIndex";
									if (settings.getInt(sLastKey, -1) != -1)
										iDictIndex = settings.getInt(sLastKey, -1);
								}
								else
									iDictIndex = m_iDesignatedLookupDictIndex;
							}

							// A new direction clears the old search rows, unless the old value was
							// never set. It reruns the search for the box text when the search
							// list is shown and no preset word is waiting.
							if (nTransLang != m_TransLanguage)
							{
								if (m_TransLanguage.intValue() > 0)
									searchData.clear();
								m_TransLanguage = nTransLang;
								if (TranswhizUtilities.sPreSearchWord.length() == 0 && m_CurWordListType == kDisplaySearchTable)
								{
									String sKeyword = edit_inputWord.getText().toString();
									if (sKeyword.length() > 0)
										SearchWordList(sKeyword, m_arraySearchDataTranslation, 100);
								}
								setListContent(m_iFontSize);
							}
							setCurLookupProDictIndex(iDictIndex);
							SetLanguageTitle(-1);
							// With the page visible, a change of the pinyin option returns to the
							// list.
							if (m_bShowPinyin != bOldShowPinyin && webview.getVisibility() == View.VISIBLE)
							{
								switchToListLayout();
								showSearchDictionaryName();
							}
							// An empty history list falls back to a prefix search on the
							// language's default character from the resources.
							if (iCurDisplayMode == kWordListDisplayMode && m_CurWordListType == kDisplayHistoryTable &&
								myLookupHistory.arrayItem.size() <= 0)
							{
								String sDefaultChar = res.getString(res.getIdentifier("DefaultCharForPrefixSearch" + m_TransLanguage.toString(),
										"string", thisActivity.getPackageName()));
								updateSearchList(sDefaultChar);
							}
							setListContent(m_iFontSize);
							if (iCurDisplayMode == kWordListDisplayMode)
								showSearchDictionaryName();
							else
								SetLanguageTitle(m_iProDictIndex);
							if (iCurDisplayMode == kWebContentDisplayMode)
								updateWordInBookmarkStatus();
						}
						else
						if (iCurDisplayMode == kWebContentDisplayMode)
						{
							if (m_bShowPinyin == bOldShowPinyin &&
								TranswhizUtilities.m_bConsectiveLookup == bOldConsectiveLookup)
								updateWordInBookmarkStatus();
							else
								ShowWordDetail(m_sLookupWord, "", false, m_sLookupDictIndexes, -1, "");
						}
						loadLookupHistory();
					}
				}
			});
			settingDialog.setArguments(args);
			settingDialog.show(ft, "dialog");
		}
	};

	/*******************************************
	 * OnClickListener 
	 * Show the word details
	 ******************************************/
	private View.OnClickListener clickDetails = new View.OnClickListener() {
		// Switches the page to the word details, or does nothing if they are already shown.
		public void onClick(View v) {
			if (m_CurDetailDataType == WORD_DETAIL_DISPLAY)
				return;
			if (m_CurDetailDataType == SIMILAR_WORD_DISPLAY)
				btnSimilarWord.setSelected(false);
			showDetailContent(1);
			m_CurDetailDataType = WORD_DETAIL_DISPLAY;
			btnDetails.setSelected(true);
		}
	};

    private View.OnClickListener clickSynAnt;
    private View.OnClickListener clickSimilarWord;
    private View.OnClickListener clickDerivative;
    private Runnable delayedHideTabs;
    private Runnable delayedShowTabs;
	// member variable end

	public Dictionary()
	{
		// These listeners and runnables are built in the constructor and attached in onCreateView;
		// their bodies read fields that onCreateView sets.
		clickSynAnt = new View.OnClickListener() {
			public void onClick(View v) {
			}
		};

		// Show the words stored around the current word
		clickSimilarWord = new View.OnClickListener() {
			// Shows the words stored around the current one. The list is built only while
			// m_sSimilarWordContentBody is empty, which ShowWordDetail ensures for each new word,
			// so later clicks reuse it.
			public void onClick(View v) {
				if (m_CurDetailDataType == SIMILAR_WORD_DISPLAY)
					return;
				if (m_CurDetailDataType == WORD_DETAIL_DISPLAY)
					btnDetails.setSelected(false);

				MyEngine.getInstance();
				int transLang = MyEngine.m_iTransLang;
				MyEngine.getInstance();
				if (m_sSimilarWordContentBody.length() <= 0)
				{
					// Database numbering is 1-based: the basic dictionary is 1 and professional
					// dictionary n is n + 1.
					int iDictNo;
					if (m_iDictType.intValue() == Constants.BASIC_DICT_TYPE)
						iDictNo = 1;
					else
						iDictNo = m_iProDictIndex.intValue() + 1;
					TranswhizUtilities transUtil = new TranswhizUtilities(thisActivity);
					ArrayList<Map<String, String>> arrayWords = new ArrayList<Map<String, String>>();
					m_FoundWordIndex = -1;
					WordDatabase database = new WordDatabase(thisActivity);
					if (transLang != Constants.JAPANESE_TO_T_CHINESE_TRANS && transLang != Constants.JAPANESE_TO_S_CHINESE_TRANS && transLang != Constants.JAPANESE_TO_ENGLISH_TRANS)
					{
						// Uses the known row of the word, or asks the database for it by the
						// normalized word and caches the answer in m_iWordRowId.
						String sRowId;
						if (m_iWordRowId.intValue() >= 0)
							sRowId = String.format("%d", m_iWordRowId);
						else
						{
							sRowId = database.getRecordIndexForWord(transUtil.normalizeWordForKeywordSearch(m_TransLanguage, displayWord), iDictNo, m_TransLanguage);
							if (sRowId.length() > 0)
								m_iWordRowId = Integer.parseInt(sRowId);
						}
						if (sRowId.length() > 0)
						{
							int iRowId = Integer.parseInt(sRowId);
							// Reads 30 rows on either side, with the start clamped at 0. Example:
							// row 100 reads rows 70 to 130, and row 10 reads 0 to 40. The target
							// is the row whose rowid and word both match.
							int iStartRow = iRowId - 30;
							int iEndRow = iRowId + 30;
							database.getWordsByRecordIndex(iStartRow < 0 ? 0 : iStartRow, iEndRow, m_TransLanguage, arrayWords, iDictNo);
							for (int i = 0; i < arrayWords.size(); i++)
							{
								Map<String, String> wordMap = arrayWords.get(i);
								if (Integer.parseInt(wordMap.get("rowid")) == iRowId &&
									wordMap.get("word").compareTo(displayWord) == 0)
								{
									m_FoundWordIndex = i;
									break;
								}
							}
						}
					}
					else
					{
						// Japanese modes look the row up by reading and kanji for reading input,
						// and by kanji alone otherwise. The target must match both parts of the
						// row's ";;" word.
						String sRowId;
						if (m_iWordRowId.intValue() >= 0)
							sRowId = String.format("%d", m_iWordRowId);
						else
						{
							if (m_bHiraganaInput)
								sRowId = database.getRecordIndexForKana(HiraganaWord, KanziWord, iDictNo);
							else
								sRowId = database.getRecordIndexForKanzi(KanziWord, iDictNo);
							if (sRowId.length() > 0)
								m_iWordRowId = Integer.parseInt(sRowId);
						}
						if (sRowId.length() > 0)
						{
							int iRowId = Integer.parseInt(sRowId);
							int iStartRow = iRowId - 30;
							int iEndRow = iRowId + 30;
							database.getJCWordsByRecordIndex(iStartRow < 0 ? 0 : iStartRow, iEndRow, m_bHiraganaInput, arrayWords, iDictNo);
							if (arrayWords.size() > 0 && m_FoundWordIndex == -1)
							{
								for (int i = 0; i < arrayWords.size(); i++)
								{
									Map<String, String> wordMap = arrayWords.get(i);
									int iWordRowId = Integer.parseInt(wordMap.get("rowid"));
									String sWord = wordMap.get("word");
									if (iWordRowId == iRowId)
									{
										String[] strParts = OtekLib.OtekStringSplit(sWord, ";;");
										String sHiragana = strParts[0];
										String sKanzi = strParts[1];
										if (HiraganaWord.compareTo(sHiragana) == 0 &&
											KanziWord.compareTo(sKanzi) == 0)
										{
											m_FoundWordIndex = i;
											break;
										}
									}
								}
							}
						}
					}
					// A target index of -1 still builds the page, just without a highlighted row.
					generateSimilarWordHtml(arrayWords, m_FoundWordIndex,
							OtekTransEngine.m_iSourceLanguage, OtekTransEngine.m_iTargetLanguage);
				}
				// Loading the page then scrolls to the target, and the button states record which
				// view is shown.
				m_bScrollToTargetWord = true;
				showSimilarWord();
				m_CurDetailDataType = SIMILAR_WORD_DISPLAY;
				btnSimilarWord.setSelected(true);
			}
		};

		clickDerivative = new View.OnClickListener() {
			public void onClick(View v) {
			}
		};

		// Asks the main activity to hide or show the tabs. m_bChangeLayoutByProgram is set so the
		// relayout this causes is not taken for a keyboard change.
		delayedHideTabs = new Runnable() {
			public void run() {
				m_bChangeLayoutByProgram = true;
				((DataPassListener)TranswhizUtilities.m_MainActivity).passData("Dictionary", "", "HIDE_TABS", "", null);
			}
		};

		delayedShowTabs = new Runnable() {
			public void run() {
				m_bChangeLayoutByProgram = true;
				((DataPassListener)TranswhizUtilities.m_MainActivity).passData("Dictionary", "", "SHOW_TABS", "", null);
			}
		};
	}

	//--------Fragment related-----------------------------------------------------------------------
    @Override public void onAttach(Context context)
    {
        // Keeps the Activity for later Context calls; only an Activity context is stored.
        super.onAttach(context);

        if (context instanceof Activity)
        {
            thisActivity=(Activity) context;
        }
    }

	@Override public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Builds the screen, restores the state that onStop saved, and shows the preset word or
		// prefix from TranswhizUtilities, the last looked-up word, or a list. The root view takes
		// focus so it receives the back key.
		View v = new myMainLayout(getActivity(), null);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		v.setOnKeyListener(new View.OnKeyListener() 
        {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Back in the page view clears the fragment back stack and returns to the list
				// through doClickBarButton. In the list, or when the app was opened by another
				// app, the key is left to the activity.
				if( keyCode == KeyEvent.KEYCODE_BACK &&
                        event.getAction() == KeyEvent.ACTION_DOWN &&
                        !TranswhizUtilities.bInvokedByOtherApp)
				{
                    if(iCurDisplayMode == kWebContentDisplayMode)
                    {
                        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
						doClickBarButton();
                        return(true);
                    }
				}
				return(false);
			}
		});
		// The soft keyboard starts hidden.
		thisActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		m_iCurAPIVersion = Build.VERSION.SDK_INT;
		// Programmatic text changes during setup must not run searches. The flag is cleared one
		// second after this method by delayedClearSetEditorFlag.
		m_bSetEditTextByProgram = true;
		m_bPlayLoop = false;
		searchData = new ArrayList<String>();
		m_arraySearchDataTranslation = new ArrayList<String>();
		arrayTranslationInOtherDict = new ArrayList<String>();
		arrayOtherDictName = new ArrayList<String>();
		arrayOtherDictIndex = new ArrayList<Integer>();
		arrayOtherDictKanzi = new ArrayList<String>();
		arrayOtherDictHiragana = new ArrayList<String>();
		arrayBackWord = new ArrayList<webHistoryDetails>();
		arrayForwardWord = new ArrayList<webHistoryDetails>();
        arrayWordNumber = new ArrayList<String>();
        SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
		bAutoDetectTransLang = settings.getBoolean("AutoDetectTransLang", true);
	    // Views must be found before the title, listeners and layout code below use them.
	    findViews(v);
		((DataPassListener) TranswhizUtilities.m_MainActivity).passData("Dictionary", "", "LOAD_ENGINE", String.valueOf(2), null);
		SetLanguageTitle(-1);
		iDispLanguage = getDisplayLanguage();
	    setButtonListeners();
	    setOtherListeners();
	    
		// Restores the state onStop saved: list type, display mode, the last lookup word with its
		// dictionary indexes, and the box text.
		m_CurWordListType = settings.getInt("LastDictWordListType", kDisplayHistoryTable);
		iCurDisplayMode = settings.getInt("LastDictDisplayMode", kWordListDisplayMode);
	    m_sLookupWord =	settings.getString("LastDictLookupWord", "");
	    m_sLookupDictIndexes =	settings.getString("LastDictLookupDictIndexes", "");
	    m_sWKeyword = settings.getString("LastDictInputWord", "");
		Point pointCheck = OtekLib.getScreenSizeInDp(thisActivity);
        Display display = thisActivity.getWindowManager().getDefaultDisplay();
        m_ScreenWidth = display.getWidth();
        m_ScreenHeight = display.getHeight();
        m_iTableViewWidth = pointCheck.x;
        m_iWebViewWidth = pointCheck.x;
        // The dictionary type starts as professional when the engine's lookup dictionary index is
        // above 0; setCurLookupProDictIndex sets it again below.
        m_iDictType = Constants.BASIC_DICT_TYPE;
        if(MyEngine.m_iLookupDictIndex > 0)
        	m_iDictType = Constants.PROF_DICT_TYPE;
	    SetListListeners();

		getResources();
		// Sizes the input box, which needs edit_inputWord from findViews.
		setEditorWindowSize();

		TranswhizLib tpLib = new TranswhizLib(thisActivity);
        display = thisActivity.getWindowManager().getDefaultDisplay();
        m_ScreenWidth = display.getWidth();
        m_ScreenHeight = display.getHeight();
		((DataPassListener) TranswhizUtilities.m_MainActivity).passData("Dictionary", "", "SAVE_LAST_FUNC_INDEX", "dictionary", null);

		SharedPreferences prefs = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
		bAutoDetectTransLang = prefs.getBoolean("AutoDetectTransLang", true);

		// The library may adjust the stored direction; a change is applied and saved through
		// ChangeTransLang with dictionary 0.
		MyEngine.getInstance();
		int iTransLang = MyEngine.m_iTransLang;
		iTransLang = tpLib.getAdjustedTransLang(iTransLang, false);
		if(iTransLang != MyEngine.m_iTransLang)
		{
			ChangeTransLang(iTransLang, 0);
		}
		loadLookupHistory();
		
		m_iDesignatedLookupDictIndex = -1;

		int iShowPinyinForDict = settings.getInt("ShowPinyinForDict", 1);
		if(iShowPinyinForDict != 0)
			m_bShowPinyin = true;
		else
			m_bShowPinyin = false;

		// Resolves the dictionary index the same way as the settings dialog: a designated index of
		// 0 or more wins, a negative one falls back to the last used one, and no designated key
		// leaves 0.
		int iCurLookupIdx = 0;
		String sKey = "LookupLang" + iTransLang + "DesignatedDictIndex";
		if(settings.getInt(sKey, -2) != -2)
        {
    		m_iDesignatedLookupDictIndex = settings.getInt(sKey, -1);
    		if(m_iDesignatedLookupDictIndex >= 0)
    			iCurLookupIdx = m_iDesignatedLookupDictIndex;
			else
			{
				String sKey2 = "LookupLang" + iTransLang + "LastDictIndex";
				if(settings.getInt(sKey2, -1) != -1)
				{
					iCurLookupIdx = settings.getInt(sKey2, -1);
				}
			}
        }
       	
  		// Check font size
  		int fontSize = settings.getInt("fontSize", 0);
  		if(fontSize != m_iFontSize)
		{
  			if(m_iFontSize >= 0)
  			{
  				redisplayWebView(fontSize);
  				setListContent(fontSize);
  			}
  			m_iFontSize = fontSize;
		}

  		// Check trans lang
  		if(iTransLang != m_TransLanguage)
		{
  			if(m_TransLanguage > 0)
  			{
  				searchData.clear();
  			}
  			m_TransLanguage = iTransLang;
  			if(TranswhizUtilities.sPreSearchWord.length() == 0)
  			{
  				if(m_CurWordListType == kDisplaySearchTable)
  				{
	  				String sInputWord = edit_inputWord.getText().toString();
	  				if(sInputWord.length() > 0)
	  					SearchWordList(sInputWord, m_arraySearchDataTranslation, 100);  // get word translation list	
  				}
  			}
  			setListContent(m_iFontSize);
		}
  		// A preset word brings its own dictionary index, which overrides the one resolved above.
  		if(TranswhizUtilities.sPreSearchWord.length() > 0)
  			iCurLookupIdx = TranswhizUtilities.m_iPresetProDictIndex;
		setCurLookupProDictIndex(iCurLookupIdx);
		SetLanguageTitle(-1);
		// A preset word from another part of the app is put in the box, shown and added to
		// history, then cleared so it is used once. A preset prefix is put in the box and searched
		// instead.
		if(TranswhizUtilities.sPreSearchWord.length() > 0 || TranswhizUtilities.sPreSearchPrefix.length() > 0)
		{
			String sInput;
			if(TranswhizUtilities.sPreSearchWord.length() > 0)
			{
				sInput = TranswhizUtilities.sPreSearchWord;
			    edit_inputWord.setText(TranswhizUtilities.sPreSearchWord);
			    TranswhizUtilities.sPreSearchWord = "";
			    
				ShowWordDetail(sInput, "", true, "", -1, "");
				if(m_CurWordListType == kDisplayHistoryTable)
				{
					setListContent(m_iFontSize);
				}
			}
			else
			{
				sInput = TranswhizUtilities.sPreSearchPrefix;
			    edit_inputWord.setText(TranswhizUtilities.sPreSearchPrefix);
			    TranswhizUtilities.sPreSearchPrefix = "";
			    if(iCurDisplayMode != kWordListDisplayMode)
			    {
			    	switchToListLayout();
			    }

				// Search DB for the word list and display in screen
				updateSearchList(sInput);
			}
		}
		else
		{
			String sLookupWord;
			// With no preset, the page view with a saved word shows that word again without adding
			// history. Otherwise the list is shown: an empty history searches the default
			// character, and the search list searches the saved box text or, if it is empty, the
			// default character.
			boolean bCallDetail = (((iCurDisplayMode != kWordListDisplayMode && m_sLookupWord.length() > 0)) ? true : false);
			if(bCallDetail)
			{
				ShowWordDetail(m_sLookupWord, "", false, m_sLookupDictIndexes, -1, "");
				if(m_CurWordListType == kDisplayHistoryTable)
					setListContent(m_iFontSize);
			}
			else
			{
				switchToListLayout();
				boolean bSearchList = false;
				sLookupWord = m_sWKeyword;
				if(m_CurWordListType == kDisplayHistoryTable)
				{
					if(myLookupHistory.arrayItem.size() <= 0)
					{
						bSearchList = true;
						String sDefKey = "DefaultCharForPrefixSearch" + MyEngine.m_iTransLang.toString();
						int iMSID = getResources().getIdentifier(sDefKey, "string", thisActivity.getPackageName());
						sLookupWord = getResources().getString(iMSID);
					}
				}
				else
				{
					bSearchList = true;
					if(sLookupWord.length() <= 0)
					{
						String sDefKey = "DefaultCharForPrefixSearch" + MyEngine.m_iTransLang.toString();
						int iMSID = getResources().getIdentifier(sDefKey, "string", thisActivity.getPackageName());
						sLookupWord = getResources().getString(iMSID);
					}
				}
				if(bSearchList)
				{
		  			// Search DB for the word list and display in screen
					updateSearchList(sLookupWord);
				}
				else
					setListContent(TranswhizUtilities.m_iFontSize);
			}
		}

  		// The title shows the searched dictionary in the list and the current dictionary in the
  		// page view.
  		if(iCurDisplayMode == kWordListDisplayMode)
  			showSearchDictionaryName();
  		else
  			SetLanguageTitle(m_iProDictIndex);

		if(iCurDisplayMode == kWebContentDisplayMode)
			updateWordInBookmarkStatus();
		
		SetBarButtonType(m_CurWordListType);
		// The TextToSpeech engine is created here and used by readText; its init callback does
		// nothing.
		myTTS = new TextToSpeech(thisActivity, 
                new TextToSpeech.OnInitListener() 
				{
					@Override
					public void onInit(int status)
					{
						
					}
				});
		
        // Clears the setup flag one second later, so that typing starts searches again.
        new Handler().postDelayed(delayedClearSetEditorFlag, 1000);
		
		((DataPassListener) TranswhizUtilities.m_MainActivity).passData("Dictionary", "", "CHECK_INVOKE_FROM_OTHER_PROGRAM", "1", null);

		return v;
	}

    /**
     * Fills PrevStr and NextStr with the words stored before and after the given word. The 0-based
     * dictionary index becomes the 1-based database number, so 0 gives 1 and 2 gives 3. A
     * non-negative sWordIndex is used as the row; otherwise the row is found from the word.
     */
    void getPrevNextWordList(String sKeyword, String sKanzi, String sHiragana, String sWordIndex, int iTotalWord, int iTransLang, int iProDictIndex, Boolean bConjugate, int myWordListType, StringBuffer PrevStr, StringBuffer NextStr)
    {
    	TranswhizUtilities tpUtility = new TranswhizUtilities(thisActivity);
    	// Initialized passed output variable
        PrevStr.delete(0, PrevStr.length());
        NextStr.delete(0, NextStr.length());

        int iDictForSearch = iProDictIndex;
        if(iDictForSearch == 0)
        	iDictForSearch = 1;
        else
        	iDictForSearch++;
         
		WordDatabase myDB = new WordDatabase(thisActivity);
        // Only the two JAPANESE_TO_*_CHINESE modes take the Japanese path. The conjugate flag
        // picks a lookup by reading with kanji or by kanji alone.
        if(iTransLang == Constants.JAPANESE_TO_S_CHINESE_TRANS || iTransLang == Constants.JAPANESE_TO_T_CHINESE_TRANS)
        {
        	String sRowIdxForWord;
        	
        	// An empty index or "-1" means the row must be found from the word.
        	if(sWordIndex.length() > 0 && Integer.parseInt(sWordIndex) >= 0)
        	{
        		sRowIdxForWord = sWordIndex;
        	}
        	else
        	{
	            if(bConjugate)
	            {
	            	sRowIdxForWord = myDB.getRecordIndexForKana(sHiragana, sKanzi, iDictForSearch);
	            }
	            else
	            	sRowIdxForWord = myDB.getRecordIndexForKanzi(sKanzi, iDictForSearch);
        	}
        	
            if(sRowIdxForWord.length() > 0)
            	tpUtility.getJCPrevNextWordList(iDictForSearch, sKanzi, sHiragana, sRowIdxForWord, bConjugate, 1, PrevStr, NextStr);
        }
        else
        {
        	String sRowIdxForWord;
        	
        	if(sWordIndex.length() > 0 && Integer.parseInt(sWordIndex) >= 0)
        		sRowIdxForWord = sWordIndex;
        	else
        	{
        		// The ENGLISH_TO_* Chinese modes look the row up by the lower-case word.
        		String sTemp = sKeyword;

        		if(iTransLang == Constants.ENGLISH_TO_T_CHINESE_TRANS || iTransLang == Constants.ENGLISH_TO_S_CHINESE_TRANS)
	        		sTemp = sKeyword.toLowerCase();
            	sRowIdxForWord = myDB.getRecordIndexForWord(sTemp, iDictForSearch, iTransLang);
        	}

        	// When no row is found, the output buffers stay empty.
        	if(sRowIdxForWord.length() > 0 && Integer.parseInt(sRowIdxForWord) >= 0)
            	tpUtility.getNonJCPrevNextWordList(iDictForSearch, sKeyword, sRowIdxForWord, iTransLang, myWordListType, PrevStr, NextStr);
        }
    }

    /**
     * Shows the word before the current one, for swipe messages with arg1 2. It takes the last
     * ";;" item of the previous-word list and splits off the dictionary indexes after "^^".
     */
    void goPreviousWord()
    {
    	if(!m_bWordDataFound)
    		return;

    	StringBuffer sPrev = new StringBuffer(""), sNext = new StringBuffer("");
    	String sRowIdxForWord = String.format("%d", m_iWordRowId);
        if(m_TransLanguage == Constants.JAPANESE_TO_T_CHINESE_TRANS || m_TransLanguage == Constants.JAPANESE_TO_S_CHINESE_TRANS)
        	getPrevNextWordList(displayWord, KanziWord, HiraganaWord, sRowIdxForWord, m_displayWord_TotalWord, m_TransLanguage, m_iProDictIndex, m_bHiraganaInput, 1, sPrev, sNext);
        else
        	getPrevNextWordList(displayWord, KanziWord, HiraganaWord, sRowIdxForWord, m_displayWord_TotalWord, m_TransLanguage, m_iProDictIndex, m_bHiraganaInput, 1, sPrev, sNext);

        String[] sTempArray = OtekLib.OtekStringSplit(sPrev.toString(), ";;");
        String[] sTempArray2 = OtekLib.OtekStringSplit(sTempArray[sTempArray.length - 1], "^^");
        String sKeyword = sTempArray2[0];
        String sDictIndexs = "";
        if(sTempArray2.length > 1)
        	sDictIndexs = sTempArray2[1];
        
        if((m_TransLanguage == Constants.JAPANESE_TO_T_CHINESE_TRANS || m_TransLanguage == Constants.JAPANESE_TO_S_CHINESE_TRANS) && sKeyword.length() > 0)
        {
        	// For languages 5 and 6 the keyword is "kanzi##hiragana". A keyword without "##" makes
        	// the index [1] read fail; an empty one (no neighbour) is left for the toast below. The
        	// pair is joined with ";;" in an order that depends on the input mode.
        	String sKwdPair[] = OtekLib.OtekStringSplit(sKeyword, "##");
        	String sKanzi = sKwdPair[0];
        	String sHiragana = sKwdPair[1];
        	if(m_bHiraganaInput)
        		sKeyword = String.format("%s;;%s", sKanzi, sHiragana);
			else
				sKeyword = String.format("%s;;%s", sHiragana, sKanzi);
        }
        
        // An empty keyword means there is no neighbour, and a toast says so. An index string of
        // "0" is passed on as it is, and any other string is replaced by "". Example: "word^^0"
        // keeps "0", while "word^^3" passes "".
        if(sKeyword.length() <= 0)
        	Toast.makeText(thisActivity, R.string.AlreadyFirstWordKey, Toast.LENGTH_SHORT).show();
        else
        {
        	m_bShowByPrevNextButton = true;
        	boolean bNotZero = (sDictIndexs.compareTo("0") != 0) ? true : false;
        	String sIdxList = bNotZero ? "" : sDictIndexs;
        	ShowWordDetail(sKeyword, "", false, sIdxList, -1, "");
        }
    }

    /**
     * Shows the word after the current one, for swipe messages with arg1 1. It takes the first
     * ";;" item of the next-word list, and the rest mirrors goPreviousWord.
     */
    void goNextWord()
    {
    	if(!m_bWordDataFound)
    		return;
    	
    	StringBuffer sPrev = new StringBuffer(""), sNext = new StringBuffer("");
    	String sRowIdxForWord = String.format("%d", m_iWordRowId);
        if(m_TransLanguage == Constants.JAPANESE_TO_T_CHINESE_TRANS || m_TransLanguage == Constants.JAPANESE_TO_S_CHINESE_TRANS)
        	getPrevNextWordList(displayWord, KanziWord, HiraganaWord, sRowIdxForWord, m_displayWord_TotalWord, m_TransLanguage, m_iProDictIndex, m_bHiraganaInput, 1, sPrev, sNext);
        else
        	getPrevNextWordList(displayWord, KanziWord, HiraganaWord, sRowIdxForWord, m_displayWord_TotalWord, m_TransLanguage, m_iProDictIndex, m_bHiraganaInput, 1, sPrev, sNext);
        
        String[] sTempArray = OtekLib.OtekStringSplit(sNext.toString(), ";;");
        String[] sTempArray2 = OtekLib.OtekStringSplit(sTempArray[0], "^^");
        String sKeyword = sTempArray2[0];
        String sDictIndexs = "";
        if(sTempArray2.length > 1)
        	sDictIndexs = sTempArray2[1];
        
        if((m_TransLanguage == Constants.JAPANESE_TO_T_CHINESE_TRANS || m_TransLanguage == Constants.JAPANESE_TO_S_CHINESE_TRANS) && sKeyword.length() > 0)
        {
        	String sKwdPair[] = OtekLib.OtekStringSplit(sKeyword, "##");
        	String sKanzi = sKwdPair[0];
        	String sHiragana = sKwdPair[1];
        	if(m_bHiraganaInput)
        		sKeyword = String.format("%s;;%s", sKanzi, sHiragana);
			else
				sKeyword = String.format("%s;;%s", sHiragana, sKanzi);
        }
        
        if(sKeyword.length() <= 0)
        	Toast.makeText(thisActivity, R.string.AlreadyLastWordKey, Toast.LENGTH_SHORT).show();
        else
        {
        	m_bShowByPrevNextButton = true;
        	boolean bNotZero = (sDictIndexs.compareTo("0") != 0) ? true : false;
        	String sIdxList = bNotZero ? "" : sDictIndexs;
        	ShowWordDetail(sKeyword, "", false, sIdxList, -1, "");
        }
    }

	/**
	 * Calls JavaScript functions of the page: the previous indicator is hidden and the one with id
	 * "indicator-<prefix>" is shown. Example: "s3" shows "indicator-s3".
	 */
	private void highlightSentence(String sTableIDPrefix)
    {
		String sID = String.format("indicator-%s", sTableIDPrefix);
		// Hide old indicator at first
    	webview.loadUrl("javascript:hideindicator();");
		webview.loadUrl("javascript:showindicator('" + sID + "');");
    }

    /**
     * Calls the page's scrollToTable with the id prefix twice and the height offset.
     */
    private void scrollToTable(String sIDP, int iHeight)
    {
    	webview.loadUrl(String.format("javascript:scrollToTable(\"%s\", \"%s\", %d)", sIDP, sIDP, iHeight));
    }

    /**
     * Stops all reading. Pending reads and audio are cancelled, the Read All and audio indexes are
     * reset to -1, speech and audio are stopped, the Read All icon is restored and the
     * keep-screen-on flag is cleared. It returns early when the fragment has no activity or
     * window.
     */
    private void stopRead()
    {
        if( this.getActivity() == null )
            return;
        if( this.getActivity().getWindow() == null )
            return;

        restorePlayLoopIcon();
        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }
        if (mDelayedReadAudioHandler != null) {
            mDelayedReadAudioHandler.removeCallbacks(delayedReadAudio);
            mDelayedReadAudioHandler = null;
        }
        m_sNextReadContent = "";
        m_nNextReadIndex = -1;
        m_nAudioPlayerNextReadIndex = -1;
        if (myTTS != null) {
            if (myTTS.isSpeaking())
            {
                myTTS.stop();
            }
        }
        TranswhizUtilities.stopAudio();
        if( btnReadAll != null )
            btnReadAll.setBackground(getResources().getDrawable(R.drawable.dict_read_all));
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Schedules the reading of one item "lang##text||next^^highlightId". Example:
     * "1##apple||1##apples^^s2" scrolls to and highlights "s2", keeps "1##apples" as the next
     * content, and reads "apple" in language 1 after the delay. Any earlier pending read is
     * cancelled first.
     */
    private void readContent(String sBody, long delayMilliSeconds) {
        new TranswhizUtilities(thisActivity);
        String[] sSplitBody = OtekLib.OtekStringSplit(sBody, "^^");
        if( sSplitBody.length > 1 ){
            String sSelectedText = sSplitBody[1];
            scrollToTable( sSelectedText, 0 );
            highlightSentence( sSelectedText );
        }

        String[] sSplitStr = OtekLib.OtekStringSplit(sSplitBody[0], "||");
        if( sSplitStr.length > 1 ){
            m_sNextReadContent = sSplitStr[1];
        }
        else{
            m_sNextReadContent = "";
        }

        String[] sSplitStr2 = OtekLib.OtekStringSplit(sSplitStr[0], "##");

        // The first "##" field must be an integer language id; the text to read is the second
        // field.
        m_iDelayedReadLanguage = Integer.parseInt( sSplitStr2[0]);
        m_sDelayedReadText = sSplitStr2[1];

        if( mDelayedReadHandler != null ){
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }

        mDelayedReadHandler = new Handler();
        mDelayedReadHandler.postDelayed(delayedRead, delayMilliSeconds);
    }

    /**
     * Binds the view fields from the inflated dictionary layout; the other methods expect them to
     * be set.
     */
    private void findViews(View thisView)
    {
        btnDetails = (Button) thisView.findViewById(R.id.btnDetail);
        btnSimilarWord = (Button) thisView.findViewById(R.id.btnSimilar);
        btnGoBack = (Button) thisView.findViewById(R.id.btnBack);
        btnGoForward = (Button) thisView.findViewById(R.id.btnForward);
        btnBookmarkSetting = (Button) thisView.findViewById(R.id.btnBookmarkSetting);
        btnChangeLang = (ImageButton) thisView.findViewById(R.id.btnChangeLang);
        edit_inputWord = (EditText) thisView.findViewById(R.id.inputword);
        list_wordList = (ListView) thisView.findViewById(R.id.wordlist);
        webview = (GestureWebView) thisView.findViewById(R.id.webContent);
        barButton = (Button) thisView.findViewById(R.id.btnBarButton);
        btnClear = (Button) thisView.findViewById(R.id.btnClear);
        btnSetting = (Button) thisView.findViewById(R.id.btnSetting);
        btnReadAll = (Button) thisView.findViewById(R.id.btnReadAll);
        btnPlayLoop = (Button) thisView.findViewById(R.id.btnPlayLoop);
        labelTitle = (TextView) thisView.findViewById(R.id.labelTitle);
        buttonBarScrollView = (HorizontalScrollView) thisView.findViewById(R.id.scrollviewButton);
        layoutList = (RelativeLayout) thisView.findViewById(R.id.layoutList);
        layoutWeb = (RelativeLayout) thisView.findViewById(R.id.layoutWeb);
    }

    private void setButtonListeners(){
        btnChangeLang.setOnClickListener(clickChangeLang);
        btnDetails.setOnClickListener(clickDetails);
        btnSimilarWord.setOnClickListener(clickSimilarWord);
        btnGoBack.setOnClickListener(clickGoBack);
        btnGoForward.setOnClickListener(clickGoForward);
        btnBookmarkSetting.setOnClickListener(clickBookmarkSetting);
        barButton.setOnClickListener(clickBarButton);
        btnPlayLoop.setOnClickListener(clickPlayLoop);
        btnReadAll.setOnClickListener(clickReadAll);
        btnClear.setOnClickListener(clickClear);
        btnSetting.setOnClickListener(clickSetting);
    }

    /**
     * Wires up the input box, swipe handling and the link handler. Gaining focus returns to the
     * list; a search list with no rows then searches the box text or, for an empty box, the
     * language's default character.
     */
    private void setOtherListeners(){
        edit_inputWord.addTextChangedListener( textChangedInputWord );
        edit_inputWord.setOnClickListener(clickInputWord);
        edit_inputWord.setOnKeyListener(onSoftKeyboardDonePress);
        edit_inputWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    switchToListLayout();
                    showSearchDictionaryName();

                    if (m_CurWordListType == kDisplaySearchTable && searchData.size() <= 0) {
                        String searchSt = edit_inputWord.getText().toString().trim();
                        if (searchSt.length() <= 0) {
                            String key = "DefaultCharForPrefixSearch" + MyEngine.m_iTransLang.toString();
                            int nDefaultCharResourceId = getResources().getIdentifier(key, "string", thisActivity.getPackageName());
                            searchSt = getResources().getString(nDefaultCharResourceId);
                        }

                        if (searchSt.length() > 0) {
                            SearchWordList(searchSt, m_arraySearchDataTranslation, 100);
                        }
                    }
                }
            }
        });

        Display display = thisActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // The web view sends swipes as messages: arg1 1 shows the next word and arg1 2 the
        // previous one. setSwipeHandler also receives the screen density.
        swipeHandler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                if( msg.arg1 == 1 ){
                    //go to next word
                    goNextWord();
                }
                else if( msg.arg1 == 2 ){
                    //go to previous word
                    goPreviousWord();
                }
            }
        };

        webview.setSwipeHandler(swipeHandler, metrics.density  );
        // JavaScript must be on for the highlight, scroll and indicator calls, and page links go
        // to loadURL.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(loadURL);
    }

    /**
     * Acts only while the loop button shows the stop icon: speech and audio are stopped and the
     * loop icon is shown again.
     */
    private void restorePlayLoopIcon(){
        if (m_bShowStopIconOnPlayLoopButton == true) {
            m_bShowStopIconOnPlayLoopButton = false;
            if (myTTS != null) {
                if (myTTS.isSpeaking()) {
                    myTTS.stop();
                }
            }
            TranswhizUtilities.stopAudio();
            btnPlayLoop.setBackgroundResource(R.drawable.dict_loop_status);
        }
    }

    /**
     * Toggles the current word in the current bookmark and redraws the details. Removal keys on
     * reading with kanji for Japanese sources and on the word otherwise, with dictionary -1 for
     * phrases. The mark's class in the cached HTML is swapped so the page matches without a new
     * lookup.
     */
    private void clickBookmark(){
        BookmarkData bookmarkData = new BookmarkData();
        TranswhizUtilities.getCurBookmarkName( thisActivity, MyEngine.m_iTransLang, bookmarkData );

        TranswhizUserDataAccess MyBookmarkAccess = new TranswhizUserDataAccess(thisActivity);

        int iDictIndex = -1;
        String writeInput = "";
        String readInput;
        if( m_bWordInBookmark ){
            MyEngine.getInstance();
            if( MyEngine.engine.m_iSourceLanguage == Constants.JAPANESE_LANGUAGE ){
                readInput = HiraganaWord;
                writeInput = KanziWord;
                iDictIndex = m_iProDictIndex;
            }
            else{
                readInput = displayWord;
                writeInput = "";
                iDictIndex = m_iProDictIndex;
            }
            if( m_bIsPhraseTypeWord == true){
                iDictIndex = -1;
            }

            MyBookmarkAccess.removeItemFromBookmark( bookmarkData.sTable, readInput, writeInput, iDictIndex );
            m_sWordDetailContentBody = m_sWordDetailContentBody.replace( "class='s2'", "class='s1'");

            m_bWordInBookmark = false;
        }
        else{
            // Adding needs a word: the current dictionary's data when the word was found there, or
            // else the first other-dictionary match with its index. With an empty word nothing
            // changes.
            if( displayWord.length() <= 0)
                return;

            String readWord = "";
            String writeTrans = "";
            readInput = "";
            if( m_bWordDataFound ){
                readWord = displayWord;
                readInput = HiraganaWord;
                writeInput = KanziWord;
                writeTrans = displayTrans;

                iDictIndex = m_iProDictIndex;
            }
            else if(arrayTranslationInOtherDict.size() > 0)
            {
                readWord = displayWord;
                MyEngine.getInstance();
                if( MyEngine.m_iTransLang == Constants.JAPANESE_TO_T_CHINESE_TRANS || MyEngine.m_iTransLang == Constants.JAPANESE_TO_S_CHINESE_TRANS)
                {
                    readInput = this.arrayOtherDictHiragana.get(0);
                    writeInput = this.arrayOtherDictKanzi.get(0);
                }

                writeTrans = this.arrayTranslationInOtherDict.get(0);
                iDictIndex = this.arrayOtherDictIndex.get(0);
            }
            if( m_bIsPhraseTypeWord == true){
                iDictIndex = -1;
            }

            // readWord stays empty when nothing was found in any dictionary: nothing is added and,
            // as for an empty word, the state is left unchanged.
            if (readWord.length() > 0) {
                MyEngine.getInstance();
                // In the two JAPANESE_TO_*_CHINESE modes the reading is stored as the word; other
                // modes store the displayed word.
                if( MyEngine.m_iTransLang == Constants.JAPANESE_TO_T_CHINESE_TRANS || MyEngine.m_iTransLang == Constants.JAPANESE_TO_S_CHINESE_TRANS)
                {
                    MyBookmarkAccess.addItemToBookmark( bookmarkData.sTable, readInput, writeInput, writeTrans, iDictIndex );
                }
                else
                {
                    MyBookmarkAccess.addItemToBookmark( bookmarkData.sTable, readWord, writeInput, writeTrans, iDictIndex );
                }

            }
            else
                return;
            m_sWordDetailContentBody = m_sWordDetailContentBody.replace( "class='s1'", "class='s2'");

            m_bWordInBookmark = true;
        }
        // Marks the bookmark content as changed for the rest of the app.
        TranswhizUtilities.bBookmarkContentChanged = true;
        showDetailContent(1);
    }

    /**
     * Opens the note editor for the current word after stopping any reading. The note is keyed
     * like a bookmark: by reading with kanji for Japanese sources and by the word otherwise, with
     * dictionary -1 for phrases. Result code 1 reshows the word so the note appears.
     */
    private void doClickEditMyNode() {
        stopRead();
        String readInput;
        String writeInput = "";
        int dictID = m_iProDictIndex;
        MyEngine.getInstance();
        if (MyEngine.engine.m_iSourceLanguage == Constants.JAPANESE_LANGUAGE) {
            readInput = HiraganaWord;
            writeInput = KanziWord;
        } else {
            readInput = displayWord;
        }

        if (m_bIsPhraseTypeWord == true) {
            dictID = -1;
        }

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        EditMyNodeDialogFragment newFragment = EditMyNodeDialogFragment.newInstance();

        Bundle bundle = new Bundle();
        bundle.putString("Word", readInput);
        bundle.putString("KanziWord", writeInput);
        bundle.putInt("ProDictIndex", dictID);

        ResultReceiver myResultReceiver = new ResultReceiver(new Handler()) {
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1) {
                    ShowWordDetail(m_sLookupWord, m_sWordNumbers, false, m_sLookupDictIndexes, -1, "");
                }
            }
        };
        bundle.putParcelable("Receiver", myResultReceiver);
        newFragment.setArguments(bundle);

        newFragment.show(ft, "dialog");
    }

    /**
     * Writes the voice data for a word or voice id to a file and prepares it to play after the
     * delay. Returns the file path, or "" when the database reports -1; a result of 0 selects the
     * AAC file and any other value the MP3 one.
     */
    private String readAndSetVoiceFile(int iTableType, String word, long delayMilliSeconds)
    {
        WordDatabase worddb = new WordDatabase(this.thisActivity, false);
        String sExistedFilePath4AutoRead = "";

        int returnResult = worddb.getWordVoiceData(iTableType, word, "word_audio_file.aac", "word_audio_file.mp3");
        if( returnResult != -1 ) {
            if( returnResult == 0 ) { // aac file
                TranswhizUtilities.setVoiceFile( thisActivity, "word_audio_file.aac", true, delayMilliSeconds);
                sExistedFilePath4AutoRead = TranswhizUtilities.FILE_PATH + "word_audio_file.aac";
            } else {    //mp3 file
                TranswhizUtilities.setVoiceFile( thisActivity, "word_audio_file.mp3", true, delayMilliSeconds);
                sExistedFilePath4AutoRead = TranswhizUtilities.FILE_PATH + "word_audio_file.mp3";
            }
        }
        return sExistedFilePath4AutoRead;
    }

    /**
     * Plays recorded audio for "word;;numbers$$voiceIndex". Returns true when a voice file was
     * written for a voice ID found. Returns false when the database has no audio entry or no voice
     * ID, or the file could not be written, and the caller then falls back to speech.
     */
    private boolean readByAudioPlayer( int iTableType, String sBody )
    {
        int iRtn = 0;
        // The audio queue is emptied first so that voices of an earlier word are not played.
        arrayAudioPlayerReadIndex.clear();

        // Example: "run;;2$$1" gives the word "run", the numbers "2" and voice index 1. Without
        // "$$" the index is -1, and without ";;" the numbers are empty.
        String[] sSplitBody = OtekLib.OtekStringSplit( sBody, "$$" );
        int voiceIndex = -1;
        if( sSplitBody.length > 1 ){
            voiceIndex = Integer.parseInt( sSplitBody[1] );
        }
        String[] sSplitWord = OtekLib.OtekStringSplit( sSplitBody[0], ";;" );

        String sWord = sSplitWord[0];
        String sNumbers = "";
        if( sSplitWord.length > 1 ){
            sNumbers = sSplitWord[1];
        }
        boolean bIsHira = false;
        // For Japanese, a non-zero IsKanzi result sets the bIsHira flag passed to the audio
        // lookup.
        if( iTableType == Constants.JAPANESE_LANGUAGE ){
            MyEngine.getInstance();
            iRtn = MyEngine.engine.IsKanzi( sWord, MyEngine.m_iTransLang );
            if( iRtn != 0 ){
                bIsHira = true;
            }
        }

        WordAudioData audioData = new WordAudioData();
        WordDatabase worddb = new WordDatabase(this.thisActivity, false);
        // A non-zero result means there is no audio entry, so the caller uses speech instead.
        iRtn = worddb.getWordAudioData(iTableType, sWord, bIsHira, audioData, TranswhizUtilities.m_iAddValueVersion );
        if( iRtn != 0 )
        {
            return false;
        }

        // Picks voice ids from the "||" list of "key##ids" pairs. Japanese takes the pair whose
        // key equals the word numbers. Other languages take all ids joined with "$$" for index 0,
        // or pair voiceIndex for any other valid index. Example: voice index 1 of "a##v1||b##v2"
        // gives "v2".
        String sVoiceIDs = "";
        if( audioData.sAdditional.length() > 0 ){
            String[] sSplitStr = OtekLib.OtekStringSplit( audioData.sAdditional, "||" );

            if( iTableType == Constants.JAPANESE_LANGUAGE ){
                for( int i2 = 0; i2 < sSplitStr.length; i2++ ){
                    String[] sSplitStr2 = OtekLib.OtekStringSplit( sSplitStr[i2], "##");
                    if( sNumbers.compareTo( sSplitStr2[0] ) == 0 ){
                        sVoiceIDs = sSplitStr2[1];
                        break;
                    }
                }
            }
            else{
                if( voiceIndex == 0 ){
                    for( int i2 = 0; i2 < sSplitStr.length; i2++ ){
                        String[] sSplitStr2 = OtekLib.OtekStringSplit( sSplitStr[i2], "##");
                        if( sVoiceIDs.length() > 0 ){
                            sVoiceIDs += "$$";
                        }
                        sVoiceIDs += sSplitStr2[1];
                    }
                }
                else if( voiceIndex >= 0 && voiceIndex < sSplitStr.length ){
                    String[] sSplitStr2 = OtekLib.OtekStringSplit( sSplitStr[voiceIndex], "##");
                    sVoiceIDs = sSplitStr2[1];
                }
            }
        }
        // When no id was chosen, the default voice id is used.
        if( sVoiceIDs.length() <= 0 ){
            sVoiceIDs = audioData.sDefaultVoiceID;
        }

        if( sVoiceIDs.length() > 0 ){
            String[] sSplitVoiceList = OtekLib.OtekStringSplit( sVoiceIDs, "$$");

            // Several ids are queued in arrayAudioPlayerReadIndex and the first one is played;
            // finishPlaying plays the rest. A single id plays alone with the index left at -1.
            if(sSplitVoiceList.length > 1){
                for(int i2 = 0; i2 < sSplitVoiceList.length; i2++){
                    arrayAudioPlayerReadIndex.add( String.format("%d##%s", iTableType, sSplitVoiceList[i2]) );
                }

                m_nAudioPlayerNextReadIndex = 0;
                String[] sSplitStr = OtekLib.OtekStringSplit( arrayAudioPlayerReadIndex.get(0), "##" );
                sVoiceIDs = sSplitStr[1];
            }
            String sVoicePath;
            // The first file plays 500 ms after it is written, and any earlier pending audio is
            // cancelled.
            sVoicePath = readAndSetVoiceFile( iTableType, sVoiceIDs, 500 );

            if (sVoicePath.length() > 0) {
                if (mDelayedReadAudioHandler != null) {
                    mDelayedReadAudioHandler.removeCallbacks(delayedReadAudio);
                    mDelayedReadAudioHandler = null;
                }
                mDelayedReadAudioHandler = new Handler();
                mDelayedReadAudioHandler.postDelayed(delayedReadAudio, 500);
            }

            // When the audio file could not be prepared, TTS reads the text instead.
            return sVoicePath.length() > 0;
        }

        return false;
    }

    // 统一朗读文字内容。朗读顺序： 1. 从音频文件， 2. TTS
    private void readText(int iLanguage, String sText)
    {
        if (readByAudioPlayer(iLanguage, sText))
        {
            return;
        }

        //  TTS
        if ( myTTS == null )
            return;

        // Both Chinese languages map to the value 1002, which the switch below turns into
        // Locale.CHINESE.
        int iTTSLanguage = iLanguage;
        if ( iTTSLanguage == Constants.T_CHINESE_LANGUAGE || iTTSLanguage == Constants.S_CHINESE_LANGUAGE )
        {
            iTTSLanguage = 1002;
        }

        // Only the part before "$$" is spoken, and of "first;;second" the first part is spoken
        // unless it is empty. Example: "x;;y$$z" speaks "x".
        String[] split = OtekLib.OtekStringSplit(sText, "$$");

        sText = split[0];   // chinese「山」$$ yamao$$ shan1

        String[] splittext = OtekLib.OtekStringSplit(sText, ";;");

        if (splittext.length > 1)
        {
            // 使用中文读
            if ( splittext[0].length() > 0 )
            {
                sText = splittext[0];
            }
            else    // 没有中文，读英文
            {
                sText = splittext[1];
            }
        }
        else
        {
            sText = splittext[0];
        }

        // Speech runs only when an installed engine entry has the mapped language. The first such
        // entry is used and the loop ends.
        for (int i=0;i<TranswhizUtilities.arrayTTSEngine.size();i++)
        {
            int iEngineLanguage = TranswhizUtilities.arrayTTSEngine.get(i).iLanguage;

            if ( iEngineLanguage != iTTSLanguage )
                continue;

            SharedPreferences sharedpreferences = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
            // English uses the US voice unless the "SpeechCountry" preference is non-zero, which
            // picks the UK voice.
            boolean bBritish = false;
            if ( iTTSLanguage == Constants.ENGLISH_LANGUAGE )
            {
                int iCountry = sharedpreferences.getInt("SpeechCountry", 0);
                if ( iCountry != 0 )
                {
                    bBritish = true;
                }
            }

            SharedPreferences prefs = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
            int iSpeedValue = prefs.getInt("PlaySpeed", 9);
            // A speed setting s gives a rate of 0.35 + 0.065*s: 0 gives 0.35, 10 gives 1.0, and
            // the default 9 gives 0.935.
            float fSpeedValue = 0.35f + (iSpeedValue * 0.65f / 10);

            Locale engOption = Locale.ENGLISH;
            switch (iTTSLanguage)
            {
                case Constants.JAPANESE_LANGUAGE:
                {
                    engOption = Locale.JAPANESE;
                }
                break;

                case 1002:
                {
                    engOption = Locale.CHINESE;
                }
                break;

                default: break;
            }

            if ( iLanguage == Constants.ENGLISH_LANGUAGE )   // english
            {
                if ( !bBritish )
                {
                    myTTS.setLanguage(Locale.US);
                }
                else
                {
                    myTTS.setLanguage(Locale.UK);
                }
            }
            else
            {
                myTTS.setLanguage(engOption);
            }

            myTTS.setSpeechRate(fSpeedValue);
            myTTS.setOnUtteranceProgressListener(listener);

            // An utterance id is given so the progress listener reports onDone for this text.
            // QUEUE_ADD places the text after anything already queued.
            String utteranceId = this.hashCode() + "";  // SOMETHING UNIQUE
            String sConvertedText = TranswhizUtilities.replaceSymbolsForTTS(sText, iLanguage);

            myTTS.speak(sConvertedText, TextToSpeech.QUEUE_ADD, null, utteranceId);

            break;
        }
    }

    /**
     * True while speech is playing, while a read or audio play is scheduled, or while audio is
     * playing.
     */
    private boolean isSpeakingOrPlaying()
    {
        boolean bPlaying = false;

        if ( myTTS != null && myTTS.isSpeaking() )
        {
            bPlaying = true;
        }

        if ( bPlaying == false )
        {
            if ( mDelayedReadHandler != null )
            {
                bPlaying = true;
            }
        }

        if ( bPlaying == false )
        {
            if ( TranswhizUtilities.IsPlayingAudio() || mDelayedReadAudioHandler != null)
            {
                bPlaying = true;
            }

        }

        return bPlaying;
    }

    // 朗读完成后，自动朗读 ##
    private void didFinishReadText()
    {
        boolean bStopRead = false;

        if ( m_nNextReadIndex != -1 )
        {
            m_nNextReadIndex++;
            if ( m_nNextReadIndex < arrayReadIndex.size() )
            {
                String sContent = arrayReadIndex.get(m_nNextReadIndex);

                // Items after the first are read 1500 ms apart.
                readContent(sContent, 1500);
            }
            else
            {
                // play loop
                if ( m_bPlayLoop )
                {
                    m_nNextReadIndex = 0;

                    // On wrap-around the page scrolls back to the top before the first item is
                    // read again.
                    webview.loadUrl("javascript:window.scrollTo(0.0, 0.0);");

                    String sContent = arrayReadIndex.get(m_nNextReadIndex);

                    readContent(sContent, 1500);
                }
                else
                {
                    bStopRead = true;
                }
            }
        }
        else
        {
            if ( m_sNextReadContent.length() > 0 )
            {
                String[] split = OtekLib.OtekStringSplit(m_sNextReadContent, "##");

                int iDelayedReadLanguage = Integer.parseInt(split[0]);
                m_sDelayedReadText = split[1];

                m_sNextReadContent = "";

                if ( mDelayedReadHandler != null )
                {
                    mDelayedReadHandler.removeCallbacks(delayedRead);
                    mDelayedReadHandler = null;
                }

                m_iDelayedReadLanguage = iDelayedReadLanguage;

                mDelayedReadHandler = new Handler();
                mDelayedReadHandler.postDelayed(delayedRead, 1000);
            }
            else
            {
                if ( m_bPlayLoop )
                {
                    if ( m_sSaveReadContent.length() > 0 )
                    {
                        readContent(m_sSaveReadContent, 1500);
                    }
                    else
                    {
                        bStopRead = true;
                    }
                }
                else
                {
                    bStopRead = true;
                }
            }
        }

        if ( bStopRead )
        {
            stopRead();
        }
    }

    /**
     * Any scroll of the list hides the keyboard, and a row click shows the word.
     */
    private void SetListListeners()
    {
        list_wordList.setOnScrollListener(
                new ListView.OnScrollListener()
                {
                    public void onScrollStateChanged(AbsListView view, int scrollState)
                    {
                        if ( scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE )
                        {
                            InputMethodManager imm = (InputMethodManager)thisActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(edit_inputWord.getWindowToken(), 0);
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                    {

                    }
                }
        );

        list_wordList.setOnItemClickListener(didSelectRowAtIndexPath);
    }

    /**
     * When editing starts in the list with no rows and no text, the language's default character
     * is searched so the list is not blank.
     */
    private void searchBarTextDidBeginEditing()
    {
        switchToListLayout();

        showSearchDictionaryName();

        if ( searchData.size() <= 0 && edit_inputWord.getText().toString().trim().length() <=0 )
        {
            // 设置默认搜索字符
            String sVar = "DefaultCharForPrefixSearch" + m_TransLanguage.toString();
            int id = getResources().getIdentifier(sVar, "string", thisActivity.getPackageName());
            String defaultChar = getResources().getString(id);

            updateSearchList(defaultChar);
        }
    }

    /**
     * A search always shows the search list, so the bar button switches from history to search
     * first.
     */
    private void updateSearchList(String sSearchWord)
    {
        // 如果列表耳朵按钮是提示按钮（蓝色木箱），换成列表按钮（列表木箱）
        if (m_CurWordListType == kDisplayHistoryTable)
        {
            SetBarButtonType(kDisplaySearchTable);
            m_CurWordListType = kDisplaySearchTable;

        }

        //  更新搜索word列表
        SearchWordList(sSearchWord, m_arraySearchDataTranslation, 100);
    }

    /**
     * List 两种模式：单行词列表，与双行（词和翻译）列表（历史记录或带翻译的搜索结果）
     * iListDisplayType 选择行的大小：0 普通，1 较大，2 最大
     */
    private void setListContent(int iListDisplayType)
    {
        OtekLib otekLib = new OtekLib(thisActivity);

        MyEngine.getInstance();
        MyEngine.m_iTransLang.intValue();

        Resources r = thisActivity.getResources();

        float listDensity = r.getDisplayMetrics().density;

        int iRowHeight;

        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

        // 0. 第一个判断： 历史模式？或 有翻译的搜索结果？
        if (m_CurWordListType == kDisplayHistoryTable || m_arraySearchDataTranslation.size() > 0)
        {
            // 1. 设置list中每行的内容。和 (单)(双)选中的样式
            int iCount;

            if (m_CurWordListType == kDisplayHistoryTable)
            {
                iCount = myLookupHistory.arrayItem.size();
                for (int i = 0; i < iCount; i++)
                {
                    BookmarkItem item = myLookupHistory.arrayItem.get(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();

                    String sWord = item.sWord;
                    // A history item with kanji shows as "word, kanji".
                    if ( item.sKanzi.length() > 0 )
                    {
                        sWord += ", " + item.sKanzi;
                    }

                    map.put("WordItem", sWord);
                    map.put("TransItem", item.sTranslation);

                    data.add(map);
                }
            }
            else    // 搜索结果
            {
                iCount = searchData.size();
                int iTransTemp = m_arraySearchDataTranslation.size();
                for (int i = 0; i < iCount; i++)
                {
                    HashMap<String, Object> map = new HashMap<String, Object>();

                    // Only the first "^^" field of a search row is shown.
                    map.put("WordItem", OtekLib.OtekStringSplit(searchData.get(i), "^^")[0]);

                    String strTemp = "";

                    // Rows past the end of the translation list get an empty second line.
                    if (i < iTransTemp)
                        strTemp = m_arraySearchDataTranslation.get(i);

                    map.put("TransItem", strTemp);

                    data.add(map);
                }
            }

            /*
            *要区分是双行模式(左右两行，选中后双行变色的模式)
            *还是单行，列表中选中时只修改背景颜色
            * */
            int iListLayout = 0, itemBkground = 0, itemBkgroundSelected = 0;

            // Size types 1 and 2 pick the bigger and biggest layouts; any other value, including
            // -1, uses the normal one.
            switch (iListDisplayType)
            {
                case 0:
                default:
                {
                    iListLayout = R.layout.wordtranslist_item;
                    itemBkgroundSelected = R.drawable.bookmark_rowbkground_selected;
                    itemBkground = R.drawable.bookmark_rowbkground;

                    iRowHeight = r.getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeight);
                }
                break;

                case 1:
                {
                    iListLayout = R.layout.wordtranslist_item_bigger;
                    itemBkgroundSelected = R.drawable.bookmark_rowbkground_bigger_selected;
                    itemBkground = R.drawable.bookmark_rowbkground_bigger;

                    iRowHeight = r.getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBigger);
                }
                break;

                case 2:
                {
                    iListLayout = R.layout.wordtranslist_item_biggest;
                    itemBkgroundSelected = R.drawable.bookmark_rowbkground_biggest_selected;
                    itemBkground = R.drawable.bookmark_rowbkground_biggest;

                    iRowHeight = r.getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBiggest);
                }
                break;
            }

            // The row height is converted from pixels to dp, and the background scale is the image
            // height divided by that. Example: 96 px at density 2 is 48 dp, and an image height of
            // 96 gives a scale of 2.0.
            iRowHeight = (int)(iRowHeight / listDensity);

            float fBackgroundScale = otekLib.getImageSize(thisActivity, itemBkground).y / (float)iRowHeight;

            twoRowListItemAdapter = new SelectedAdapter(
                    thisActivity, data,
                    iListLayout,
                    new String[]{"WordItem", "TransItem"},
                    new int[]{R.id.WordItem, R.id.TransItem}, m_iTableViewWidth, iRowHeight,
                    itemBkground, itemBkgroundSelected, fBackgroundScale);

            // All rows start unselected, and the row-click handler marks one.
            twoRowListItemAdapter.initSelectedArray(iCount);    // 设置各行的状态为未选中
            twoRowListItemAdapter.m_ScreenWidth = this.m_ScreenWidth;
            twoRowListItemAdapter.m_ScreenHeight = this.m_ScreenHeight;
            twoRowListItemAdapter.m_iFontSize = this.m_iFontSize;

            list_wordList.setAdapter(twoRowListItemAdapter);

            // The other adapter is dropped so the row-click handler knows which list is active.
            oneRowListItemAdapter = null;
        }
        else
        {
            // 单行词列表
            // 1. 设置list中每行的内容。
            for (int i = 0; i < searchData.size(); i++)
            {
                HashMap<String, Object> map = new HashMap<String, Object>();

                map.put("WordItem", OtekLib.OtekStringSplit(searchData.get(i), "^^")[0]);

                data.add(map);
            }

            /*
            *要区分是双行模式(左右两行，选中后双行变色的模式)
            *还是单行，列表中选中时只修改背景颜色
            * */
            int iListLayout = 0, itemBkground = 0, itemBkgroundSelected = 0;

            switch (iListDisplayType)
            {
                case 0:
                default:
                {
                    iListLayout = R.layout.wordlist_item;
                    itemBkgroundSelected = R.drawable.dictionary_rowbkground_biggest_selected;
                    itemBkground = R.drawable.dictionary_rowbkground_biggest;

                    iRowHeight = r.getDimensionPixelSize(R.dimen.DictionaryRowBkgroundHeight);
                }
                break;

                case 1:
                {
                    iListLayout = R.layout.wordlist_item_bigger;
                    itemBkgroundSelected = R.drawable.dictionary_rowbkground_biggest_selected;
                    itemBkground = R.drawable.dictionary_rowbkground_biggest;

                    iRowHeight = r.getDimensionPixelSize(R.dimen.DictionaryRowBkgroundHeightBigger);
                }
                break;

                case 2:
                {
                    iListLayout = R.layout.wordlist_item_biggest;
                    itemBkgroundSelected = R.drawable.dictionary_rowbkground_biggest_selected;
                    itemBkground = R.drawable.dictionary_rowbkground_biggest;

                    iRowHeight = r.getDimensionPixelSize(R.dimen.DictionaryRowBkgroundHeightBiggest);
                }
                break;
            }

            iRowHeight = (int)(iRowHeight / listDensity);

            float fBackgroundScale = otekLib.getImageSize(thisActivity, itemBkground).y / (float)iRowHeight;

            oneRowListItemAdapter = new MySimpleAdapter(
                    thisActivity, data,
                    iListLayout,
                    new String[]{"WordItem"},
                    new int[]{R.id.WordItem}, m_iTableViewWidth, iRowHeight, itemBkground,
                    itemBkgroundSelected, fBackgroundScale);

            list_wordList.setAdapter(oneRowListItemAdapter);

            twoRowListItemAdapter = null;
        }

        // 首页移到首行
        list_wordList.setSelection(0);
    }

    // 从searchData中取出所有候补词，并组合带kanze的search项（把重复的分离，并处理kanze重复项）
    private void generateSearchDataFromWordItems(ArrayList<String> searchData, ArrayList<String> searchDataPurer, ArrayList<String> arrayTranslation, boolean bKanze, ArrayList<String> sortedWordItemRarArray, ArrayList<String> arrayTransTemp)
    {
        searchDataPurer.clear();
        arrayTranslation.clear();

        MyEngine.getInstance();
        int iTransLanguage = MyEngine.m_iTransLang;

        for (int i = 0; i < searchData.size(); i++)
        {
            String item = searchData.get(i);

            if ( iTransLanguage == Constants.JAPANESE_TO_T_CHINESE_TRANS || iTransLanguage == Constants.JAPANESE_TO_S_CHINESE_TRANS )
            {
                // 7. 修改中文或日文kanze（含平假名查询），为判断是否要kanze在subLabelTest中增加一个特殊内容
                if ( m_bHiraganaInput ) // 含日文查询)
                {
                    // Reading input: each ";;" entry is "word##label^^translation". Example with
                    // bKanze: "w##k^^t" gives the row "w, k" and the translation "t"; without
                    // bKanze the row is "w;;k".
                    String[] splitRecord = OtekLib.OtekStringSplit(item, ";;");

                    String[] arrayJapanese = null;
                    if ( sortedWordItemRarArray.size() > i )
                    {
                        arrayJapanese = OtekLib.OtekStringSplit(sortedWordItemRarArray.get(i), "||");
                    }

                    for (int k=0;k<splitRecord.length;k++)
                    {
                        String[] splitWordItem3 = OtekLib.OtekStringSplit(splitRecord[k], "^^");  // 渐渐=渐々^^

                        String strTrans = splitWordItem3[1];

                        String[] temp = OtekLib.OtekStringSplit(splitWordItem3[0], "##");  // 渐渐=渐々
                        String strSourceOld = temp[0];          // 渐渐
                        String strSubLabelText = "";
                        if ( temp.length > 1 )
                            strSubLabelText = temp[1];

                        // 增加translate
                        arrayTranslation.add(strTrans);

                        if ( sortedWordItemRarArray.size() > 0 )
                        {
                            if ( arrayJapanese != null )
                            {
                                if ( arrayJapanese.length > k )
                                {
                                    arrayTransTemp.add(arrayJapanese[k]);
                                }
                                else
                                {
                                    arrayTransTemp.add("");
                                }
                            }
                            else
                            {
                                arrayTransTemp.add("");
                            }
                        }

                        // 增加一条
                        if ( bKanze )
                        {
                            if ( strSubLabelText.length() > 0 )
                            {
                                strSourceOld += ", ";
                                strSourceOld += strSubLabelText;
                            }
                        }
                        else
                        {
                            strSourceOld += ";;";
                            strSourceOld += strSubLabelText;
                        }

                        searchDataPurer.add(strSourceOld);
                    }
                }
                else
                {
                    // 主要是显示searchData和arrayTranslation都显示了中文/日文/韩文，显示后的searchData用来显示，把pronton去掉的searchData用来翻译

                    String[] splitRecord = OtekLib.OtekStringSplit(item, "||");

                    String strSourceOld = splitRecord[0];

                    String[] splitRecord2 = OtekLib.OtekStringSplit(splitRecord[1], ";;");

                    String[] arrayChinese = null;
                    if ( sortedWordItemRarArray.size() > i )
                    {
                        arrayChinese = OtekLib.OtekStringSplit(sortedWordItemRarArray.get(i), "||");
                    }

                    for (int k=0;k<splitRecord2.length;k++)
                    {
                        String[] splitWordItem3 = OtekLib.OtekStringSplit(splitRecord2[k], "^^");  // 渐渐=渐々^^

                        String strTrans = splitWordItem3[1];
                        String strKanze = splitWordItem3[0];

                        // 增加translate
                        arrayTranslation.add(strTrans);

                        if ( sortedWordItemRarArray.size() > 0 )
                        {
                            if ( arrayChinese != null )
                            {
                                if ( arrayChinese.length > k )
                                {
                                    arrayTransTemp.add(arrayChinese[k]);
                                }
                                else
                                {
                                    arrayTransTemp.add("");
                                }
                            }
                            else
                            {
                                arrayTransTemp.add("");
                            }
                        }

                        // 增加一条
                        String strSource = strSourceOld;
                        if ( bKanze )
                        {
                            if ( strKanze.length() > 0 )
                            {
                                strSource += ", ";
                                strSource += strKanze;
                            }
                        }
                        else
                        {
                            strSource += ";;";
                            strSource += strKanze;
                        }

                        searchDataPurer.add(strSource);
                    }
                }
            }
            else
            {
                // Other modes: an item is "source^^translation" and gives one row.
                String[] splitWordItem3 = OtekLib.OtekStringSplit(item, "^^");

                String strTrans = splitWordItem3[1];
                String strSource = splitWordItem3[0];

                // 增加一条
                searchDataPurer.add(strSource);

                // 增加translate
                arrayTranslation.add(strTrans);
            }
        }
    }

	////////
	//dictionary prefix search functions
	//search results are saved to searchData for display at search list box
	//resultlist: gets the dictionary index of each result when search returns mode 1
	//startMode: passed on to the prefix search
	/////////
	private void SearchWordList(String inputStr, ArrayList<String> resultlist, int startMode) 
	{
		MyEngine.getInstance();
		int translang = MyEngine.m_iTransLang;
		MyEngine.getInstance();
		OtekTransEngine engine = MyEngine.engine;
		TranswhizUtilities trans = new TranswhizUtilities(thisActivity);
		String curInputChar = "";
		
		String prefix = "";

		// The result list is emptied at the start, so it reflects only this search.
		resultlist.clear();
		// The ENGLISH_TO_* Chinese modes normalize the input through the engine before searching.
		if (translang == Constants.ENGLISH_TO_T_CHINESE_TRANS || translang == Constants.ENGLISH_TO_S_CHINESE_TRANS)
		{
			curInputChar = engine.NormalizeEnglishWord(inputStr);
		}
		else
		{
			curInputChar = inputStr;
		}
		
		// For the two JAPANESE_TO_*_CHINESE modes an IsKanzi result of 0 marks the input as
		// reading; every other mode resets the flag.
		m_bHiraganaInput = false;
		if (translang == Constants.JAPANESE_TO_S_CHINESE_TRANS || translang == Constants.JAPANESE_TO_T_CHINESE_TRANS)
		{
			int iKanziTyped = engine.IsKanzi(curInputChar, translang);
			if (iKanziTyped == 0)
			{
				m_bHiraganaInput = true;
			}
			else
			{
				m_bHiraganaInput = false;
			}
		}

		int timeout = 150;
		
		ArrayList<String> wordinfo = new ArrayList<String>();
		ArrayList<String> outRecs = new ArrayList<String>();
		
		if (translang == Constants.JAPANESE_TO_T_CHINESE_TRANS || translang == Constants.JAPANESE_TO_S_CHINESE_TRANS || translang == Constants.JAPANESE_TO_ENGLISH_TRANS)
		{
			// The dictionary number stays 0 unless a dictionary is designated; then it is 1 for
			// the basic dictionary, or the current professional index plus 1.
			int dictIndex = 0;
			if (m_iDesignatedLookupDictIndex.intValue() >= 0)
			{
				if (m_iDictType.intValue() == Constants.BASIC_DICT_TYPE)
					dictIndex = 1;
				else
				{
					dictIndex = m_iProDictIndex.intValue() + 1;
				}
			}
			// Each result holds "||"-separated records "a;;b^^id^^dictIndex^^pron". Reading input
			// shows "a, b", or just "a" when b is empty; kanji input shows "b, a", or just "b"
			// when a is empty. Example: "a;;b^^7^^2^^p" with reading input becomes "a, b^^7^^p",
			// and in mode 1 "2" goes to the result list.
			int returnmode = trans.SearchJCPrefix(m_bHiraganaInput, curInputChar, timeout, wordinfo, outRecs, startMode, dictIndex);
			if (wordinfo.size() > 0)
			{
				// The old rows are replaced only when the search returned something, so an empty
				// result leaves the previous rows.
				searchData.clear();
				for (int i = 0; i < wordinfo.size(); i++)
				{
					String strWordInfo = wordinfo.get(i);
					String[] recvec = OtekLib.OtekStringSplit(strWordInfo, "||");
					for (int j = 0; j < recvec.length; j++)
					{
						prefix = recvec[j];
						String[] partVec = OtekLib.OtekStringSplit(prefix, "^^");
						String oneItem = "";
						String transStr = partVec[0];
						String postID = partVec[1];
						String pron = "";
						if (partVec.length > 3)
						{
							pron = partVec[3];
						}
						String[] recVec = OtekLib.OtekStringSplit(transStr, ";;");
						int j_offset = 0;
						String str1 = recVec[0];
						j_offset++;
						String str2 = recVec[j_offset];
						oneItem = str1;
						if (m_bHiraganaInput)
						{
							if (str2.length() > 0)
							{
								oneItem = String.format("%s, %s", oneItem, str2);
							}
						}
						else
						{
							if (oneItem.length() > 0)
							{
								oneItem = String.format("%s, %s", str2, oneItem);
							}
							else
								oneItem = str2;
						}
						String oneWord = String.format("%s^^%s^^%s", oneItem, postID, pron);
						searchData.add(oneWord);
						if (returnmode == 1)
						{
							String dictIndexName = partVec[2];
							resultlist.add(dictIndexName);
						}
					}
				}
			}
		}
		else //languages other than 5, 6, 11
		{
			ArrayList<String> prefixSearchResult = new ArrayList<String>();
			Integer cachedRecordCountToView = 0;
			int dictIndex = 0;
			if (m_iDesignatedLookupDictIndex.intValue() >= 0)
			{
				if (m_iDictType.intValue() == Constants.BASIC_DICT_TYPE)
					dictIndex = 1;
				else
				{
					dictIndex = m_iProDictIndex.intValue() + 1;
				}
			}
			
			int returnmode =  trans.SearchPrefix(m_TransLanguage, curInputChar, timeout, wordinfo,
					prefixSearchResult, outRecs, startMode, dictIndex);
			cachedRecordCountToView = 0;
			
			// Other modes: each record "first^^second^^dictIndex^^pron" becomes
			// "first^^second^^pron", and in mode 1 dictIndex is added to the result list. As
			// above, no results leave searchData unchanged.
			ArrayList<String> recArrays = prefixSearchResult;
			int recSize = recArrays.size();
			
			//current is prefix search, to limit the size
			if (recSize > 0)
			{
				recSize = recSize - cachedRecordCountToView;
				searchData.clear();
				//recitems is record result from prefix search
				for (int k = 0; k < recSize; k++)
				{
					String strPreResult = recArrays.get(k);
					String[] tempVec = OtekLib.OtekStringSplit(strPreResult, "||");
					//to avoid multiple translation case
					for (int t = 0; t < tempVec.length; t++)
					{
						String[] splitVec = OtekLib.OtekStringSplit(tempVec[t], "^^");
						//splitVec: $0 is wordid string, $1 is prefix word, $2 is dictindex, $3 is phonetics
						String pron = "";
						if (splitVec.length > 3)
						{
							pron = splitVec[3];
						}
						String oneWord = String.format("%s^^%s^^%s", splitVec[0], splitVec[1], pron);
						searchData.add(oneWord);
						if (returnmode == 1)
						{
							resultlist.add(splitVec[2]);
						}
					}
				}
			}
		}

		//refresh word list
		setListContent(m_iFontSize);
	}

	////////
	//get dictionary table name
	/////////
	private String getDatabaseTableName(String input, int chardicttype, Integer dictIndex) {
		String databaseTablePartName = "";

		if (input == null || input.length() <= 0)	return "";

		MyEngine.getInstance();
		StringBuffer partname = new StringBuffer(""); 
		if (chardicttype == 2 || chardicttype == 1)
		{
			if (dictIndex.intValue() > 0)
			{
				databaseTablePartName = "ECDictionary" + dictIndex.toString();
				return databaseTablePartName;
			}
			
			// English words are split by first letter: c-h go to part 2, i-o to part 3, p-z to
			// part 4, and anything else to part 1. Example: "dog" gives "ECALLWORD_PART2" and
			// "apple" gives "ECALLWORD_PART1".
			char firstChar = input.charAt(0);
			if ((firstChar >= 'c' && firstChar <= 'h') || (firstChar >= 'C' && firstChar <= 'H'))
			{
				partname.append('2');
			}
			else if ((firstChar >= 'i' && firstChar <= 'o') || (firstChar >= 'I' && firstChar <= 'O'))
			{
				partname.append('3');
			}
			else if ((firstChar >= 'p' && firstChar <= 'z') || (firstChar >= 'P' && firstChar <= 'Z'))
			{
				partname.append('4');
			}
			else
			{
				partname.append('1');
			}
			databaseTablePartName = "ECALLWORD_PART" + partname.toString();
		}
		else if (chardicttype == 3 || chardicttype == 4)
		{
			if (dictIndex.intValue() > 0)
			{
				databaseTablePartName = "CEDictionary" + dictIndex.toString();
				return databaseTablePartName;
			}
			
			// Chinese words compare the value of the first character with three thresholds, which
			// differ for types 3 and 4. A value at or above the highest threshold gives part 4,
			// and one below the lowest gives part 1.
			if (chardicttype == 3)
			{
				char FirstChineseChar = input.charAt(0);
				if (FirstChineseChar >= 0x81ea)
				{
					partname.append('4');
				}
				else if (FirstChineseChar >= 0x6bba)
				{
					partname.append('3');
				}
				else if (FirstChineseChar >= 0x5927)
				{
					partname.append('2');
				}
				else
				{
					partname.append('1');
				}
			}
			else //4
			{
				char FirstChineseChar = input.charAt(0);
				if (FirstChineseChar >= 0x7ede)
				{
					partname.append('4');
				}
				else if (FirstChineseChar >= 0x6700)
				{
					partname.append('3');
				}
				else if (FirstChineseChar >= 0x56f0)
				{
					partname.append('2');
				}
				else
				{
					partname.append('1');
				}
			}
			databaseTablePartName = "CEALLWORD_PART" + partname.toString();
		}
		else if (chardicttype == 7 || chardicttype == 8)
		{
			if (dictIndex.intValue() > 0)
			{
				databaseTablePartName = "CJDictionary" + dictIndex.toString();
				return databaseTablePartName;
			}

			// Types 7 and 8 have a single table; any other type returns "".
			databaseTablePartName = "CJALLWORD";
		}
		return databaseTablePartName;
	}

	///////
	//hide iuput keyboard
	//////
	private void hideSoftInputMethod()
	{
		InputMethodManager imm = (InputMethodManager)thisActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit_inputWord.getWindowToken(), 0);
	}

	///////
	//clicking Search/Bookmark button
	//////
	private void doClickBarButton()
	{
		int nDefaultCharResourceId = 0;
		
		if (iCurDisplayMode == kWebContentDisplayMode)
		{
			switchToListLayout();
			if (m_CurWordListType == kDisplaySearchTable)
			{
				if (searchData.size() <= 0)
				{
					if (edit_inputWord.getText().toString().trim().length() <= 0)
					{
						String toSearchStr = "DefaultCharForPrefixSearch" + m_TransLanguage.toString();
						nDefaultCharResourceId = getResources().getIdentifier(toSearchStr, "string", thisActivity.getPackageName());
						String defaultChar = getResources().getString(nDefaultCharResourceId);
						updateSearchList(defaultChar);
					}
					else
					{
						updateSearchList(edit_inputWord.getText().toString().trim());
					}
				}
			}
		}
		else
		{
			if (m_CurWordListType == kDisplayHistoryTable)
			{
				SetBarButtonType(kDisplaySearchTable);
				m_CurWordListType = kDisplaySearchTable;
				if (searchData.size() <= 0)
				{
					if (edit_inputWord.getText().toString().trim().length() <= 0)
					{
						String toSearchStr = "DefaultCharForPrefixSearch" + m_TransLanguage.toString();
						nDefaultCharResourceId = getResources().getIdentifier(toSearchStr, "string", thisActivity.getPackageName());
						String defaultChar = getResources().getString(nDefaultCharResourceId);
						updateSearchList(defaultChar);
					}
					else
					{
						updateSearchList(edit_inputWord.getText().toString().trim());
					}
				}
			}
			else
			{
				SetBarButtonType(kDisplayHistoryTable);
				m_CurWordListType = kDisplayHistoryTable;
			}
			setListContent(m_iFontSize);
		}
	}

	///////
	//return from other activities
	//////
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The speech-check result is passed on to the main activity.
		if (requestCode == MY_TTS_CHECK_CODE)
		{
			((DataPassListener)TranswhizUtilities.m_MainActivity).passData("Dictionary", "", "CHECK_TTS", "", null);
		}

		if (requestCode == READ_TEXT_ACTIVITY_ID)
		{
			// After the read-text activity finishes with OK, the follow-up content "lang##text" is
			// read after a one-second pause of the calling thread.
			if (resultCode == Activity.RESULT_OK && m_sNextReadContent.length() > 0)
			{
				String[] oneVec = OtekLib.OtekStringSplit(m_sNextReadContent, "##");
				int mode = Integer.parseInt(oneVec[0]);
				String readwordid = oneVec[1];
				m_sNextReadContent = "";
				try {
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				readText(mode, readwordid);
			}
		}
		
		// Only a change of bookmark name rechecks the current word's mark.
		if (requestCode == kBookmarkSettingFunction)
		{
			BookmarkData bookmark = new BookmarkData();
			TranswhizUtilities.getCurBookmarkName(thisActivity, MyEngine.m_iTransLang, bookmark);
			if (bookmark.sName.compareTo(m_sSaveBookmarkName) != 0)
			{
				TranswhizUtilities.bBookmarkContentChanged = true;
				updateWordInBookmarkStatus();
			}
		}
	}

	///////
	//check bookmarked status of current word, then update its mark in detail content
	//////
	private void updateWordInBookmarkStatus()
	{
		MyEngine.getInstance();
		String outEngWord;
		String outChnWord;
		
		if (OtekTransEngine.m_iSourceLanguage == Constants.JAPANESE_LANGUAGE)
		{
			outEngWord = HiraganaWord;
			outChnWord = KanziWord;
		}
		else
		{
			outEngWord = displayWord;
			outChnWord = "";
		}
		
		BookmarkData bookmark = new BookmarkData();
		TranswhizUtilities.getCurBookmarkName(thisActivity, MyEngine.m_iTransLang, bookmark);
		
		int inEntryId = m_iProDictIndex;
		if (m_bIsPhraseTypeWord)
			inEntryId = -1;
		
		TranswhizUserDataAccess userData = new TranswhizUserDataAccess(thisActivity);
		int ifFound = userData.ifItemInBookmark(bookmark.sTable, outEngWord, outChnWord, inEntryId);
		Boolean bInBookmark = false;
		if (ifFound > 0)
		{
			bInBookmark = true;
		}
		
		if (bInBookmark != m_bWordInBookmark)
		{
			if (bInBookmark)
			{
				m_sWordDetailContentBody = m_sWordDetailContentBody.replace("class='s1'", "class='s2'");
				m_bWordInBookmark = true;
			}
			else
			{
				m_sWordDetailContentBody = m_sWordDetailContentBody.replace("class='s2'", "class='s1'");
				m_bWordInBookmark = false;
			}

			showDetailContent(1);
		}
	}

	////////
	//show worddefinition/usage and derivatives content body
	//sType: used to define what content to be displayed based on user operation
	//			1: Details Wording, 2: Derivative Wording, 3, Synonym Wording
	//updating topbar links to the content types not shown now
	////////
	private void showDetailContent(int sType)
	{
		OtekLib okLib = new OtekLib(thisActivity);
		TranswhizUtilities trans = new TranswhizUtilities(thisActivity);
		String content = okLib.CreateHtmlHead(thisActivity, m_iWebViewWidth, -1, TranswhizUtilities.m_iFontSize,
												kWebContentLeftMargin, 8, 8, 40, "templates/header-template.htm", 
												"dictstylefontsize", "worddetail_bkground2.png", "");
		String topLinks = "";
		String outSbString = "";
		
		String result = content + outSbString;
		FileLib fileLib = new FileLib(thisActivity);
		String template = fileLib.readAllTextFromFileInAssets("dict-top-template.htm");

		String details = String.format("<a href=\"show:detail\" class=\"TOPLINK\">%s</a>", getResources().getString(R.string.details));
		String derivatives = String.format("<a href=\"show:derivatives\" class=\"TOPLINK\">%s</a>", getResources().getString(R.string.derivative));
		String synonyms = String.format("<a href=\"show:symant\" class=\"TOPLINK\">%s</a>", getResources().getString(R.string.synonym));

		// Example: sType 1 with both derivatives and synonyms gives the derivatives link, two
		// &nbsp; and the synonyms link. sType 2 and sType 3 start with the details link.
		if (sType == 1)
		{
			boolean bAdded = false;
			if (m_sDerivativeContentBody.length() > 0)
			{
				topLinks = topLinks + derivatives;
				bAdded = true;
			}
			if (m_sSynonym.length() > 0 || m_sAntonym.length() > 0)
			{
				if (bAdded)
				{
					topLinks = topLinks + "&nbsp;&nbsp;";
				}
				topLinks = topLinks + synonyms;
				bAdded = true;
			}
		}
		
		if (sType == 2)
		{
			topLinks = topLinks + details;
			boolean bAdded = true;

			if (m_sSynonym.length() > 0 || m_sAntonym.length() > 0)
			{
				if (bAdded)
				{
					topLinks = topLinks + "&nbsp;&nbsp;";
				}
				topLinks = topLinks + synonyms;
				bAdded = true;
			}
		}
		
		if (sType == 3)
		{
			boolean bAdded = false;
			
			topLinks = topLinks + details;
			bAdded = true;
			if (m_sDerivativeContentBody.length() > 0) 
			{
				if (bAdded)
				{
					topLinks = topLinks + "&nbsp;&nbsp;";
				}
				topLinks = topLinks + derivatives;
				bAdded = true;
			}
		}
		template = template.replace("%links", topLinks);
		result = result + template;
		
		if (sType == 1)
		{
			result = result + m_sWordDetailContentBody;
			m_CurDetailDataType = WORD_DETAIL_DISPLAY;
		}
		
		if (sType == 2)
		{
			result = result + m_sDerivativeContentBody;
			m_CurDetailDataType = DERIVATIVE_DISPLAY;
		}

		if (sType == 3)
		{
			//to generate synant content body
			if (m_sSynonym.length() > 0 || m_sAntonym.length() > 0)
			{
				// The synonym/antonym body is built once per word and then reused. Each entry
				// links as "otherdt:<current dict>^<word>", so a click shows that word in the
				// current dictionary. Errors while building are caught and leave what was built so
				// far.
				if (m_sSynAntContentBody.length() <= 0)
				{
					try
					{
						m_sSynAntContentBody += "<table width=\"100%\" cellpadding=\"2\" cellspacing=\"2\" border=\"0\" class='main_style'>\n";
						String lineTemplate = "<tr valign=\"middle\">\n<td><a href='otherdt:" + m_iProDictIndex.toString();
						lineTemplate += "^%search' class=\"W3\">%word</a></td>\n</tr>\n<tr valign=\"middle\">\n<td width=\"100%\"><span class=\"W4\">%trans</span></td>\n</tr>\n";
						if (m_sSynonym.length() > 0)
						{
							String synHeaderTemplate = fileLib.readAllTextFromFileInAssets("templates/synonym-section-header-template.htm");
							synHeaderTemplate = synHeaderTemplate.replace("%text", getText(R.string.synonym));
							m_sSynAntContentBody += synHeaderTemplate;
							m_sSynAntContentBody += trans.GetWordListHtml(m_sSynonym, lineTemplate, ";", m_bHiraganaInput, m_iDictType);
						}
						
						if (m_sAntonym.length() > 0)
						{
							if (m_sSynonym.length() > 0)
							{
								m_sSynAntContentBody += "<tr>\n<td height='8px'></td>\n</tr>\n";
							}
							String antHeaderTemplate = fileLib.readAllTextFromFileInAssets("templates/antonym-section-header-template.htm");
							antHeaderTemplate = antHeaderTemplate.replace("%text", getText(R.string.antonym));
							m_sSynAntContentBody += antHeaderTemplate;
							m_sSynAntContentBody += trans.GetWordListHtml(m_sAntonym, lineTemplate, ";", m_bHiraganaInput, m_iDictType);
						}
						m_sSynAntContentBody += "</table>\n";
					}
					catch (Exception e) {}
				}
			}
			result = result + m_sSynAntContentBody;
			m_CurDetailDataType = SYNONYM_ANTONYM_DISPLAY;
		}
		
		result = result + "</body></html>";
		try
		{
			webview.loadDataWithBaseURL("file:///android_asset/", result, "text/html", "utf-8", "about:blank");
		}
		catch (Exception e)
		{
			Log.e("Debug", "Exception", e);
		}

		//show the web layout
		switchToWebLayout();
	}

	/**
	 * Loads the cached similar-word body into the web view under the standard head; load errors
	 * are ignored.
	 */
	private void showSimilarWord()
	{
		OtekLib okLib = new OtekLib(thisActivity);
		String content = okLib.CreateHtmlHead(thisActivity, m_iWebViewWidth, -1, TranswhizUtilities.m_iFontSize,
											kWebContentLeftMargin, 8, 8, 40, "templates/header-template.htm", 
											"dictstylefontsize", "worddetail_bkground2.png", "");
		String result = content;
			
		result += m_sSimilarWordContentBody;
		result += "</body></html>";
		try
		{
			webview.loadDataWithBaseURL("file:///android_asset/", result, "text/html", "utf-8", "about:blank");
		}
		catch (Exception e)
		{
		}
	}

	// Return whether x is unsafe for URIs
	private static boolean isUnsafe(char x) {
		// Any char from 128 up or in the listed ASCII set is escaped. Chars are unsigned, so x < 0
		// never holds.
		return x >= 128 || x < 0 || (" %$&+,/:;=?@<>#%".indexOf(x) >= 0);
	}

	// Returns a URI-escaped version of the given string
	public static String encodeURIcomponent(String s) {
		StringBuilder out = new StringBuilder();
		for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
			char ch = (char) (b & 0xFF);
			if (isUnsafe(ch)) {
				out.append('%');
				// Each UTF-8 byte (0 to 255) is escaped as ch/16 and ch%16, two hex digits.
				// Example: ':' (58) becomes "%3A", 'é' becomes "%C3%A9".
				out.append(toHex(ch / 16));
				out.append(toHex(ch % 16));
			} else
				out.append(ch);
		}
		return out.toString();
	}

	/**
	 * Fills the placeholders of the asset header-template.htm: the margins, the width, the
	 * computed web view height, the background and the style sheet name "dictstyle<deviceType>".
	 */
	private String CreateHtmlHead(Integer width, Integer deviceType, Integer leftMargin, Integer topMargin, String backgroundcolor)
	{
		String cssByDevice = "dictstyle" + deviceType.toString();
		FileLib fileLib = new FileLib(thisActivity);
		String data = fileLib.readAllTextFromFileInAssets("header-template.htm");
		
		data = data.replace("%leftmargin", leftMargin.toString());
		data = data.replace("%topmargin", topMargin.toString());
		data = data.replace("%width", width.toString());
		data = data.replace("%height", Integer.valueOf(getWebViewHeight()).toString());
		data = data.replace("%background", backgroundcolor);
		data = data.replace("%css", cssByDevice);
		
		return data;
	}

	// Get HTML from similar words' array.
	// Word format is "<word>;;<hiragana>" for the Japanese translation languages.
	private void generateSimilarWordHtml(ArrayList<Map<String, String>> arrWordAll, int nNearWordPos, int srcType, int targetType) {
		String similarTable = "<tr valign=\"middle\">\n<td colspan=\"2\"><a href=\"similar:%search\" class=\"%sourcelangclass\">%word</a></td>\n</tr>\n<tr valign=\"middle\">\n<td width=\"10\"></td>\n<td><a href=\"similar:%search\" class=\"%targetlangclass\">%trans</a></td>\n</tr>\n";
		String word, trans;
		// English gets the one-byte style classes, and any other language the two-byte ones.
		String sourceLangClass = srcType == Constants.ENGLISH_LANGUAGE ? "ONEBYTESOURCE" : "TWOBYTESOURCE";
		String targetLangClass = targetType == Constants.ENGLISH_LANGUAGE ? "ONEBYTETRANS" : "TWOBYTETRANS";

		similarTable = similarTable.replace("%sourcelangclass", sourceLangClass);
		similarTable = similarTable.replace("%targetlangclass", targetLangClass);

		String display_word;
		
		int i = 0;
		if (nNearWordPos > 0) {
			m_sSimilarWordContentBody += "<table width=\"100%\" cellpadding=\"5\" cellspacing=\"2\" border=\"0\" class='main_style'>\n";
			for (; i < nNearWordPos; i++) {
				Map<String, String> map = arrWordAll.get(i);
				word = map.get("word");
				if (m_TransLanguage == Constants.JAPANESE_TO_T_CHINESE_TRANS
						|| m_TransLanguage == Constants.JAPANESE_TO_S_CHINESE_TRANS
						|| m_TransLanguage == Constants.JAPANESE_TO_ENGLISH_TRANS) {
					// Japanese words "a;;b" show as "a, b" (or "a" when b is empty) for reading
					// input and as "b, a" for kanji input, and the link key uses the same order.
					String[] arrword = OtekLib.OtekStringSplit(word, ";;");
					if (m_bHiraganaInput) {
						if (arrword[1].length() > 0) {
							display_word = String.format("%s, %s", arrword[0], arrword[1]);
						} else {
							display_word = arrword[0];
						}
						word = String.format("%s;;%s", arrword[0], arrword[1]);
					} else {
						display_word = String.format("%s, %s", arrword[1], arrword[0]);
						word = String.format("%s;;%s", arrword[1], arrword[0]);
					}
				} else {
					display_word = word;
				}
				trans = map.get("translation");
				String queryWord = String.format("%s^^%s^^%s", word, map.get("dict_no"), map.get("rowid"));

				String html = similarTable;
				html = html.replace("%search",  Uri.encode(queryWord));
				html = html.replace("%word",  display_word);
				html = html.replace("%trans", trans);
				
				m_sSimilarWordContentBody += html;
			}
			
			m_sSimilarWordContentBody += "</table>\n";
		}

		// A target index of 0 or more adds the target row.
		if (nNearWordPos >= 0) {
			// display target word
			Map<String, String> map = arrWordAll.get(i);
			word = map.get("word");
			if (m_TransLanguage == Constants.JAPANESE_TO_T_CHINESE_TRANS
					|| m_TransLanguage == Constants.JAPANESE_TO_S_CHINESE_TRANS
					|| m_TransLanguage == Constants.JAPANESE_TO_ENGLISH_TRANS) {
				String[] arrword = OtekLib.OtekStringSplit(word, ";;");
				if (m_bHiraganaInput) {
					if (arrword[1].length() > 0) {
						display_word = String.format("%s, %s", arrword[0], arrword[1]);
					} else {
						display_word = arrword[0];
					}
					word = String.format("%s;;%s", arrword[0], arrword[1]);
				} else {
					display_word = String.format("%s, %s", arrword[1], arrword[0]);
					word = String.format("%s;;%s", arrword[1], arrword[0]);
				}
			} else {
				display_word = word;
			}
			trans = map.get("translation");
			String queryWord = String.format("%s^^%s^^%s", word, map.get("dict_no"), map.get("rowid"));
			String html = similarTable;
			html = html.replace("%search",  Uri.encode(queryWord));
			html = html.replace("%word", String.format("<span class='TARGETWORD'>%s</span>", display_word));
			html = html.replace("%trans", trans);
			m_sSimilarWordContentBody += "<div id='targetword'>\n";
			m_sSimilarWordContentBody += "<table width=\"100%\" cellpadding=\"5\" cellspacing=\"2\" border=\"0\" class='main_style'>\n";
			m_sSimilarWordContentBody += html;
			m_sSimilarWordContentBody += "</table></div>\n";

			// i moves past the target, so the last table starts right after it.
			++i;
		}
		
		if (i < arrWordAll.size()) {
			m_sSimilarWordContentBody += "<table width=\"100%\" cellpadding=\"5\" cellspacing=\"2\" border=\"0\" class='main_style'>\n";
			for (; i < arrWordAll.size(); i++) {
				Map<String, String> map = arrWordAll.get(i);
				word = map.get("word");
				if (m_TransLanguage == Constants.JAPANESE_TO_T_CHINESE_TRANS
						|| m_TransLanguage == Constants.JAPANESE_TO_S_CHINESE_TRANS
						|| m_TransLanguage == Constants.JAPANESE_TO_ENGLISH_TRANS) {
					String[] arrword = OtekLib.OtekStringSplit(word, ";;");
					if (m_bHiraganaInput) {
						if (arrword[1].length() > 0) {
							display_word = String.format("%s, %s", arrword[0], arrword[1]);
						} else {
							display_word = arrword[0];
						}
						word = String.format("%s;;%s", arrword[0], arrword[1]);
					} else {
						display_word = String.format("%s, %s", arrword[1], arrword[0]);
						word = String.format("%s;;%s", arrword[1], arrword[0]);
					}
				} else {
					display_word = word;
				}
				trans = map.get("translation");
				String queryWord = String.format("%s^^%s^^%s", word, map.get("dict_no"), map.get("rowid"));
				String html = similarTable;
				html = html.replace("%search",  Uri.encode(queryWord));
				html = html.replace("%word",  display_word);
				html = html.replace("%trans", trans);
				
				m_sSimilarWordContentBody += html;
			}
			
			m_sSimilarWordContentBody += "</table>\n";
		}
	}

	/**
	 * The two layouts are exclusive, and iCurDisplayMode records which one is visible.
	 */
	private void switchToWebLayout() {
		layoutList.setVisibility(View.GONE);
		layoutWeb.setVisibility(View.VISIBLE);
		iCurDisplayMode = kWebContentDisplayMode;
	}

	private void switchToListLayout() {
		layoutWeb.setVisibility(View.GONE);
		layoutList.setVisibility(View.VISIBLE);
		iCurDisplayMode = kWordListDisplayMode;
	}

	/**
	 * Web view height in dp: the screen height minus the status bar, the tab bar, the navigation
	 * bar and 44 + 74 dp of fixed layout. Example: 640 - 24 - 50 - 48 - 118 = 400.
	 */
	private int getWebViewHeight() {
		float fDensity = thisActivity.getResources().getDisplayMetrics().density;
		Point outSize = OtekLib.getScreenSizeInDp(thisActivity);
		int navigationHeight = (int)(thisActivity.getResources().getDimensionPixelSize(R.dimen.navigation_bar_height) / fDensity);
		int nWebViewHeight = outSize.y - TranswhizUtilities.m_iStatusBarInDp
				- TranswhizUtilities.m_iTabHeight
				- navigationHeight
				- 44 // height of table in search area
				- 74; // height of layout (up ~ WebView)

		return nWebViewHeight;
	}

	/**
	 * Opens a table as tall as the web view; the not-found page in ShowWordDetail closes it.
	 */
	private String getWebTableHeader() {
		return "<table cellspacing=\"0\" cellpadding=\"0\" width='100%' height='"
				+ Integer.valueOf(getWebViewHeight()).toString()
				+ "' class='main_style'>\n<tr>\n<td valign='top'>";
	}

	// Returns 2 for Chinese, 1 otherwise
	public int getDisplayLanguage() {
		String lang;
		Locale locale = Locale.getDefault();
		 
		lang = locale.getDisplayLanguage();

		if (lang.compareTo(getResources().getString(R.string.chinesedispname)) == 0) {
			return 2;
		}
		return 1;
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	/**
	 * Stops reading and saves the state that onCreateView restores. edit_inputWord is null if the
	 * view was never built, and then nothing is saved.
	 */
	@Override
	public void onStop(){
		stopRead();
		
		// Save settings when app goes to stop.
		if (edit_inputWord != null) {
			SharedPreferences appState = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = appState.edit();
			editor.putInt("LastDictWordListType", m_CurWordListType);
			editor.putInt("LastDictDisplayMode", iCurDisplayMode);
			editor.putString("LastDictLookupWord", m_sLookupWord);
			editor.putString("LastDictLookupDictIndexes", m_sLookupDictIndexes);
			editor.putString("LastDictInputWord", edit_inputWord.getText().toString());
			editor.commit();
		}
		
		super.onStop();
	}

	/**
	 * Rereads the history of the current direction from its "LookupHistory<lang>" table into a new
	 * Bookmark and redraws the list.
	 */
	private void loadLookupHistory(){
		// lookup history of the current translation language
		myLookupHistory = new Bookmark();
		MyEngine.getInstance();
		String tabName = "LookupHistory" + MyEngine.m_iTransLang.toString();
		TranswhizUserDataAccess dbAccess = new TranswhizUserDataAccess(thisActivity);
		dbAccess.readBookmarkItems(tabName, myLookupHistory.arrayItem);
		
		setListContent(m_iFontSize);
	}

	/**
	 * Sets the input box width from the shorter screen side, capped at 800 px, as width_dp =
	 * (side_dp - 320)*216/480 + 204 in integer arithmetic. Example: an 800 px side at density 2 is
	 * 400 dp, giving 80*216/480 + 204 = 240 dp, or 480 px.
	 */
	private void setEditorWindowSize() {
		Display display = thisActivity.getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)edit_inputWord.getLayoutParams();
		
		int w = display.getWidth();
		int h = display.getHeight();
		
		if (w<=h)
			h=w;
		if (h>800) h= 800;
		
		int width = (int) ((((int) (h/displayMetrics.density) - 320)*216/480 + 204)*displayMetrics.density);
		
		lp.width = width;
		edit_inputWord.setLayoutParams(lp);
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	/**
	 * Only pads reread the display size and rebuild the list.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		  super.onConfigurationChanged(newConfig);
		  
		if (TranswhizUtilities.isPad){
			Display display = thisActivity.getWindowManager().getDefaultDisplay();			
		
			m_ScreenWidth = display.getWidth();
			m_ScreenHeight = display.getHeight();
			
			Point outSize = OtekLib.getScreenSizeInDp(thisActivity);
			m_iWebViewWidth = outSize.x;
			m_iTableViewWidth = outSize.x;
		
			setListContent(m_iFontSize);
		}
	}

	/**
	 * Switches the translation direction, where -1 takes the engine's reverse direction. The new
	 * direction and, unless it is -1, its last dictionary index are saved. The designated index is
	 * read again, with -2 meaning absent, the main activity reloads the engine, and the title and
	 * history are refreshed.
	 */
	private void ChangeTransLang(int iTransLang, int iDefaultDictIndex) {
		MyEngine.getInstance();
		OtekTransEngine otekTransEngine = MyEngine.engine;
		
		Integer iNewLang;
		
		if (iTransLang != -1) 
			iNewLang = iTransLang;
		else
			iNewLang = otekTransEngine.GetReverseTransLang();
		
		SharedPreferences appState = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = appState.edit();
		editor.putInt("TransLang", iNewLang);
		if (iDefaultDictIndex != -1)
			editor.putInt("LookupLang" + iNewLang.toString() + "LastDictIndex", iDefaultDictIndex);
		editor.commit();
		
    	m_iDesignatedLookupDictIndex = -1;
    	String key = "LookupLang" + iNewLang.toString() + "DesignatedDictIndex";
    	int iDesignatedLookupDictIndex = appState.getInt(key, -2);
		if (iDesignatedLookupDictIndex != -2)
			m_iDesignatedLookupDictIndex = appState.getInt(key, -1);

    	((DataPassListener) TranswhizUtilities.m_MainActivity).passData("Dictionary", "", "LOAD_ENGINE", String.valueOf(2), null);
	    m_TransLanguage = iNewLang;
	    // Only a given index replaces the current dictionary, and the dictionary type follows the
	    // engine's lookup index.
	    if (iDefaultDictIndex != -1)
	    	m_iProDictIndex = iDefaultDictIndex;
	    
        m_iDictType = Constants.BASIC_DICT_TYPE;
        
        MyEngine.getInstance();
        if (MyEngine.m_iLookupDictIndex > 0)
		m_iDictType = Constants.PROF_DICT_TYPE;
        SetLanguageTitle(-1);
        loadLookupHistory();
	}

	/**
	 * Sets the title to the dictionary language name plus the category: -1 is all dictionaries, 0
	 * the general dictionary, and other values the professional dictionary's name. A title longer
	 * than LANG_TITLE_CHAR_COUNT is cut to 35 characters plus "...".
	 */
	private void SetLanguageTitle(int iDefaultDictIndex){
		TranswhizUtilities tranutil = new TranswhizUtilities(thisActivity);
		MyEngine.getInstance();
		String sTitle;
		sTitle = MyEngine.m_sDictLangName;
		
		String sCatName;
		
		if (m_bShowCategoryTitle) {
			Resources resources = getResources();
			if (iDefaultDictIndex == -1) {
				sCatName = resources.getString(R.string.alldictionary);
			} else if (iDefaultDictIndex == 0) {
				sCatName = resources.getString(R.string.generaldict);
			} else {
		    	MyEngine.getInstance();
		    	sCatName = tranutil.getProfDictNameAndPath(MyEngine.m_iTransLang, iDefaultDictIndex, null);
			}
		} else
			sCatName = "";
		
		if (sCatName.length()>0) {
			sTitle += ", " + sCatName;
		}
		
		if (sTitle.length()>Constants.LANG_TITLE_CHAR_COUNT){
			sTitle = sTitle.substring(0, 35);
			sTitle += "...";
		}
		labelTitle.setText(sTitle);
	}

	/**
	 * Splits a lookup key for the two JAPANESE_TO_*_CHINESE modes. With an IsKanzi result of 0,
	 * "a;;b" puts b in curSearchWord and a in targetWord; otherwise a goes to curSearchWord and b
	 * to targetWord. The start index is 1 and the result true when the key contains ";;"; a key
	 * without it fills one buffer and returns false. Other modes copy the key to curSearchWord and
	 * return false.
	 */
	private boolean getWordBufToSearch(String syncwordutf, StringBuffer curSearchWord, StringBuffer targetWord, int languageType, boolean[] isKanzi, int[] iStartIndex) {
		boolean bKanzi;
		boolean bGetWord = true;
		OtekTransEngine otekTransEngine = MyEngine.engine;
		int iTempIndex = 0;

		if (languageType == Constants.JAPANESE_TO_T_CHINESE_TRANS
				|| languageType == Constants.JAPANESE_TO_S_CHINESE_TRANS) {
			int iRet = otekTransEngine.IsKanzi(syncwordutf, languageType);
			bKanzi = (iRet == 0 ? true : false);
			String[] arrword = OtekLib.OtekStringSplit(syncwordutf, ";;");
			if (bKanzi) {
				if (arrword.length>1) {
					curSearchWord.append(arrword[1]);
					targetWord.append(arrword[0]);
					iTempIndex = 1;
				} else {
					targetWord.append(arrword[0]);
					if (syncwordutf.indexOf(";;")<0)
						bGetWord = false;
					else
						iTempIndex = 1;
				}
			}
			else {
				if (arrword.length>1) {
					curSearchWord.append(arrword[0]);
					targetWord.append(arrword[1]);
					iTempIndex = 1;
				} else {
					curSearchWord.append(arrword[0]);
					if (syncwordutf.indexOf(";;")<0)
						bGetWord = false;
					else
						iTempIndex = 1;
				}
			}

		}
		else {
			bKanzi = false;
			bGetWord = false;
			curSearchWord.append(syncwordutf);
		}
		isKanzi[0] = bKanzi;
		iStartIndex[0] = iTempIndex;
		return bGetWord;
	}

	/**
	 * Wraps each digit in brackets: "ab1c2" becomes "ab[1]c[2]".
	 */
	public String accentDataToString(String accentdata){
		
		StringBuffer strBuf = new StringBuffer("");
		int iLen = accentdata.length();
		for(int index = 0; index < iLen; index++) {
			char ch = accentdata.charAt(index);
			if (ch >= '0' && ch <= '9') {
				strBuf.append('[');
				strBuf.append(ch);
				strBuf.append(']');
			} else {
				strBuf.append(ch);
			}
		}
		
		return strBuf.toString();
	}

	// Returns capital type as follows
	// 0 : not capital
	// 1 : first letter is capital, other letters are small
	// 2 : all letters are capital
	public int getWordCapitalType(String strWord) {
		int iCapitalType = 0;
		int iLen = strWord.length();
		int i = 0;
		char ch;
		
		// Scans to the first ASCII letter. A lower-case letter gives 0 at once, and an upper-case
		// one then looks for any later lower-case letter. Example: "hello" gives 0, "Hello" 1,
		// "HELLO" 2, "H" 2 and "123" 0.
		for (; i < iLen; i++) {
			ch = strWord.charAt(i);
			if (ch >= 'a' && ch <= 'z')
				break;
			if (ch >= 'A' && ch <= 'Z') {
				iCapitalType = 1;
				break;
			}
		}
		
		if (iCapitalType == 1) {
			for (i++; i < iLen; i++) {
				ch = strWord.charAt(i);
				if (ch >= 'a' && ch <= 'z')
					break;
			}
			if (i >= iLen)
				iCapitalType = 2;
		}
		
		return iCapitalType;
	}

	// Looks up the word in the given dictionary and appends the found translation to the other-dictionary lists
	private int appendTranslationInOtherDictForWordInDB(int iDictNo1based,
			String strSourceWord, String strKanzi, boolean bExactMatch,
			int iSearchListCount, boolean bShortTranslation, boolean bPrimaryDict, int languageType,
			DictWordData dictWordData, StringBuffer strBuf, int iOrderIndex) {
		// Searches one dictionary by its 1-based number, where 1 is the general dictionary. On
		// result 0 it appends the translation, name and 0-based index to the other-dictionary
		// lists, plus kanji and reading in the JAPANESE_TO_* modes. A professional dictionary's
		// path is set in a slot chosen by bPrimaryDict for the search and removed afterwards.
		// strBuf is emptied, and the engine result is returned.
		TranswhizUtilities tranutil = new TranswhizUtilities(thisActivity);
		MyEngine.getInstance();
		OtekTransEngine otekTransEngine = MyEngine.engine;
		
		int iSubDictNo = bPrimaryDict ? 0 : 2347;
		String strPath;
		StringBuffer strPathResult = new StringBuffer("");
		
		strBuf.delete(0, strBuf.length());
		
		int iDictType = Constants.BASIC_DICT_TYPE;
		if (iDictNo1based != 1)
			iDictType = Constants.PROF_DICT_TYPE;
		
		String strDictName = tranutil.getProfDictNameAndPath(languageType,
				iDictNo1based - 1, strPathResult);
		
		if (iDictType == Constants.PROF_DICT_TYPE) {
			strPath = strPathResult.toString();
			otekTransEngine.SetProfDictPath(iSubDictNo, strPath, 0);
		}

		int iRet = tranutil.SearchWordData(thisActivity, languageType, iDictNo1based, 
				strSourceWord, strKanzi,
				"", bExactMatch, false, dictWordData);
		
		if (iDictType == Constants.PROF_DICT_TYPE)
			otekTransEngine.RemoveProfDictPath(iSubDictNo, 0);
		
		if (iRet == 0) {
			// translation
	    	StringBuffer strKanziBuffer = new StringBuffer("");
	    	StringBuffer strHiraganaBuffer = new StringBuffer("");
			String sWord = tranutil.GetTranslationFromLookupData2(thisActivity, dictWordData, languageType, strKanziBuffer, strHiraganaBuffer);
			arrayTranslationInOtherDict.add(sWord);
			arrayOtherDictName.add(strDictName);
			arrayOtherDictIndex.add(iDictNo1based - 1); // index 0 is the general dictionary
			if (languageType == Constants.JAPANESE_TO_T_CHINESE_TRANS
					|| languageType == Constants.JAPANESE_TO_S_CHINESE_TRANS
					|| languageType == Constants.JAPANESE_TO_ENGLISH_TRANS) {
				arrayOtherDictKanzi.add(strKanziBuffer.toString());
				arrayOtherDictHiragana.add(strHiraganaBuffer.toString());
			}
		}

		return iRet;
	}

/**
 * Shows one word. It resets the cached page state, works out which dictionaries hold the word,
 * looks it up as a phrase or in the current dictionary, collects matches from the other
 * dictionaries, then builds and shows the detail and derivative HTML. A found word also updates
 * the lookup history, the back/forward buttons and the current-word fields the stacks use.
 */
private void ShowWordDetail(String sWord, String sWordNumbers, boolean AddToHistory,
									String sDictIndexes, int iWordNumber, String sCaller) {
		// An empty word does nothing and keeps the current page.
		if (sWord.length() <= 0)
			return;
		// Reading of the previous word is stopped before its state is replaced.
		stopRead();
		
		m_sLookupWord = sWord;
		m_sLookupDictIndexes = sDictIndexes;
		m_sWordNumbers = sWordNumbers;
		
        TranswhizLib thisComm = new TranswhizLib(thisActivity);
        TranswhizUtilities myUtil = new TranswhizUtilities(thisActivity);

        m_iReadLanguage = thisComm.getReadLanguageSetting(thisActivity);
        // addWebHistory pushes the word still held in m_sCurLookupWord, which is the one being
        // left.
        if (AddToHistory) {
            addWebHistory();
        }
		
		m_bPreparingDisplayData = true;

        // Every per-word cache and flag is reset here, so a failed lookup cannot show the previous
        // word's data.
        m_sSynonym = "";
        m_sAntonym = "";
        
        m_sSimilarWordContentBody = "";

		m_sWordDetailContentBody = "";

        m_sSynAntContentBody = "";

		m_sDerivativeContentBody = "";

        m_sSynAntContentBody = "";

		m_bWordInBookmark = false;

        m_bWordDataFound = false;

        m_bIsPhraseTypeWord = false;
        
        m_iWordRowId = iWordNumber;
        
		String	sSourceWord = sWord.trim();
        
		StringBuffer myWordHiragana = new StringBuffer(sSourceWord);
		Integer iTransLang = MyEngine.getInstance().m_iTransLang;
		
		OtekTransEngine engine = MyEngine.getInstance().engine;

        //Get the words to search and the matching mode for the input word
        StringBuffer reverseDefinitionWord = new StringBuffer("");
        StringBuffer reverseDefinitionHiragana = new StringBuffer("");

        boolean[] b_HiraganaInput_for_LookupSubRoutine = new boolean[1];
        int[] SubRoutine_iMatchingMode = new int[1];
        
        boolean bPerfectMatch = getWordBufToSearch(myWordHiragana.toString(), reverseDefinitionWord, reverseDefinitionHiragana,
                iTransLang, b_HiraganaInput_for_LookupSubRoutine, SubRoutine_iMatchingMode);

        m_bHiraganaInput = b_HiraganaInput_for_LookupSubRoutine[0];

        int iMatchingMode = SubRoutine_iMatchingMode[0];

        //initialize dictIndexList
        ArrayList<String> dictIndexList = new ArrayList<String>();

        // Which dictionaries hold the word: explicit indexes come first, then word numbers, then a
        // lookup. After a reverse link the list stays empty, because the other-dictionary lists
        // are already filled.
        if (!m_bOtherDictSearchDone) {
            if (sDictIndexes.length() > 0) {
                String[] arrayIndex = OtekLib.OtekStringSplit(sDictIndexes,
                        ",");
                for (int i = 0; i < arrayIndex.length; i++)
                    dictIndexList.add(arrayIndex[i]);
            } else if (sWordNumbers.length() > 0) {
                myUtil.getDictIndexListFromWordNumbers(sWordNumbers, dictIndexList);
            } else {
                if ((iTransLang == Constants.JAPANESE_TO_T_CHINESE_TRANS) || (iTransLang == Constants.JAPANESE_TO_S_CHINESE_TRANS) || (iTransLang == Constants.JAPANESE_TO_ENGLISH_TRANS)) {
                    myUtil.LookupJCWord(thisActivity, sSourceWord, dictIndexList, myWordHiragana, iTransLang);
                } else {
                    myUtil.LookupWord(thisActivity, sSourceWord, dictIndexList, myWordHiragana, iTransLang);
                }
            }
        }

        Boolean bPhraseTypeWord = false;

		Resources res = thisActivity.getResources(); 		
		// A first index of "0" marks a phrase-type word, which skips the dictionary search and is
		// read from the phrase table.
		if ((dictIndexList.size() > 0) && (Integer.parseInt(dictIndexList.get(0)) == 0))
			bPhraseTypeWord = true;
		
		DictionaryXMLHandler.LookupDetails details = null;
		if (!bPhraseTypeWord) {
			StringBuffer lookupDataBuf = new StringBuffer("");

			//search
			//translation in other general dictionary and professional dictionaries

            if (m_bOtherDictSearchDone && (m_reverseDictWordData != null)) {
                try {
                    DictionaryXMLHandler myXMLHandler = new DictionaryXMLHandler();
                    myXMLHandler.details = new DictionaryXMLHandler().new LookupDetails();
                    myUtil.setDictWordDataToLookupDetails(iTransLang, m_reverseDictWordData, myXMLHandler.getLookupDetails(), true);
                    details = myXMLHandler.getLookupDetails();
                } catch (Exception e) {
                }

                // The current dictionary's own entry is taken out of the other-dictionary lists so
                // it is not shown twice. Every parallel list must lose the same index i; the Kanzi
                // and Hiragana lists are only filled for translation modes 5, 6 and 11, so they are
                // only trimmed for those.
                for (int i=0; i<arrayOtherDictIndex.size(); i++) {
                    Integer iProDictIndex = -1;
                    iProDictIndex  = arrayOtherDictIndex.get(i);
                    if (iProDictIndex == m_iProDictIndex) {
                        arrayTranslationInOtherDict.remove(i);
                        arrayOtherDictIndex.remove(i);
                        arrayOtherDictName.remove(i);
                        if ((iTransLang == Constants.JAPANESE_TO_T_CHINESE_TRANS) || (iTransLang == Constants.JAPANESE_TO_S_CHINESE_TRANS) || (iTransLang == Constants.JAPANESE_TO_ENGLISH_TRANS)) {
                            arrayOtherDictKanzi.remove(i);
                            arrayOtherDictHiragana.remove(i);
                        }
                        break;
                    }
                }
            }
            else {
                // Normal path: the other-dictionary lists are rebuilt.
                arrayTranslationInOtherDict.clear();
                arrayOtherDictName.clear();
                arrayOtherDictIndex.clear();
                arrayOtherDictKanzi.clear();
                arrayOtherDictHiragana.clear();

                if (dictIndexList.size() > 0) {
                    // If the current dictionary is in the list, it is searched first and its
                    // result becomes the word's own details.
                    int iDictCtglIndex = myUtil.CheckIfInDictIndexList(m_iDictType, m_iProDictIndex, dictIndexList);

                    if (iDictCtglIndex != -1) {
                        DictWordData DictWordData = new DictWordData();

                        int lookupResult = myUtil.SearchWordData(thisActivity, iTransLang, iDictCtglIndex,
                                reverseDefinitionWord.toString(), reverseDefinitionHiragana.toString(), sCaller, m_bHiraganaInput, true, DictWordData);

                        if (lookupResult == 0) {
                            try {
                                DictionaryXMLHandler myXMLHandler = new DictionaryXMLHandler();
                                myXMLHandler.details = new DictionaryXMLHandler().new LookupDetails();
                                myUtil.setDictWordDataToLookupDetails(iTransLang, DictWordData, myXMLHandler.getLookupDetails(), true);
                                details = myXMLHandler.getLookupDetails();
                            } catch (Exception e) {
                            }
                        }
                    }

                    int iDictIndex = 0;
                    int iDictType = 0;
                    int iNum = dictIndexList.size();

                    // Every other listed dictionary adds its match. Number 1 is the basic
                    // dictionary and n is professional dictionary n - 1, and the dictionary being
                    // viewed is skipped.
                    for (int i = 0; i < iNum; i++) {
                        try {
                            iDictIndex = Integer.parseInt(dictIndexList.get(i));
                        } catch (NumberFormatException nfe) {
                            System.out.println("Could not parse " + nfe);
                        }

                        int iProDictIndex = 0;

                        if (iDictIndex == 1)
                            iDictType = Constants.BASIC_DICT_TYPE;
                        else {
                            iProDictIndex = iDictIndex - 1;
                            iDictType = Constants.PROF_DICT_TYPE;
                        }

                        boolean bSkip = false;
                        if (iDictType == Constants.BASIC_DICT_TYPE) {
                            if (iDictType == m_iDictType) {
                                bSkip = true;
                            }
                        } else {
                            if ((iDictType == m_iDictType) && (iProDictIndex == m_iProDictIndex)) {
                                bSkip = true;
                            }
                        }
                        if (bSkip) {
                            continue;
                        }

                        DictWordData DictWordData = new DictWordData();

                        appendTranslationInOtherDictForWordInDB(iDictIndex, reverseDefinitionWord.toString(), reverseDefinitionHiragana.toString(),
                                m_bHiraganaInput, iMatchingMode, bPerfectMatch, false, iTransLang, DictWordData, lookupDataBuf, 0);
                    }
                } else {
                    DictWordData DictWordData = new DictWordData();

                    int searchResult = myUtil.SearchWordData(thisActivity, iTransLang, 1,
                            reverseDefinitionWord.toString(), reverseDefinitionHiragana.toString(), sCaller, m_bHiraganaInput, true, DictWordData);

                    DictionaryXMLHandler.WordData FirstTransData = null;
                    Integer iNoMatchLen = 0;
                    if (searchResult == 0) {
                        try {
                            DictionaryXMLHandler myXMLHandler = new DictionaryXMLHandler();
                            myXMLHandler.details = new DictionaryXMLHandler().new LookupDetails();
                            myUtil.setDictWordDataToLookupDetails(iTransLang, DictWordData, myXMLHandler.getLookupDetails(), true);
                            details = myXMLHandler.getLookupDetails();
                        } catch (Exception e) {
                        }

                        // iNoMatchLen is the length of the main match's word, or of its reading
                        // for reading input; shorter other-dictionary matches are rejected below.
                        FirstTransData = details.arrayWordData.get(0);
                        if (m_bHiraganaInput) {
                            iNoMatchLen = FirstTransData.sWord2.length();
                        } else {
                            iNoMatchLen = FirstTransData.sWord1.length();
                        }
                    }

                    int[] proDictIndexArray = res.getIntArray(res.getIdentifier("lang" + iTransLang.toString() + "_prodict_indexes",
                            "array", thisActivity.getPackageName()));
                    Integer proDictNum = proDictIndexArray.length;

                    //Use all other professional dictionaries
                    StringBuffer sProDictFileName = new StringBuffer("");

                    // Lookup result kept apart from the word's own details
                    DictionaryXMLHandler.LookupDetails otherDictDetails = null;

                    int lookupResult;

                    String sMaxSuggestWord = "";
                    boolean bSuggestWordUsed = false;
                    // At most two passes. The second runs only after the key was changed to a
                    // suggestion or had a trailing "する" removed.
                    for (int j = 0; j < 2; j++) {
                        // The general dictionary counts as another dictionary only when a
                        // professional one is current.
                        if (m_iProDictIndex > 0) {
                            // Look up the general dictionary
                            if (bPerfectMatch) {
                                lookupResult = engine.LookupExactWord(Constants.DEFAULT_THREADID,
                                        reverseDefinitionWord.toString(), reverseDefinitionHiragana.toString(), 1, 0, 1, 0, 0, lookupDataBuf, iTransLang);
                            } else if (reverseDefinitionWord.length() == 0) {
                                lookupResult = engine.LookupDictionary(Constants.DEFAULT_THREADID,
                                        null, reverseDefinitionHiragana.toString(), 1, 0, iMatchingMode, 1, 0, 0, lookupDataBuf, iTransLang);
                            } else {
                                lookupResult = engine.LookupDictionary(Constants.DEFAULT_THREADID,
                                        reverseDefinitionWord.toString(), null, 1, 0, iMatchingMode, 1, 0, 0, lookupDataBuf, iTransLang);
                            }

                            if (lookupResult == 0) {
                                DictionaryXMLHandler myXMLHandler;
                                try {
                                    myXMLHandler = new DictionaryXMLHandler();
                                    Xml.parse(lookupDataBuf.toString(), myXMLHandler);
                                    otherDictDetails = myXMLHandler.getLookupDetails();
                                } catch (Exception e){
                                    lookupResult = 517;
                                }
                            }

                            if (lookupResult == 0) {
                                // A result shorter than the main match is forced to 517, which
                                // every later check reads as no match, as is one that fails to
                                // parse. The other-dictionary results are parsed into
                                // otherDictDetails so that details keeps the word's own entry.
                                FirstTransData = otherDictDetails.arrayWordData.get(0);
                                if (m_bHiraganaInput) {
                                    if (FirstTransData.sWord2.length() < iNoMatchLen) {
                                        lookupResult = 517;
                                    }
                                } else {
                                    if (FirstTransData.sWord1.length() < iNoMatchLen) {
                                        lookupResult = 517;
                                    }
                                }
                            }

                            if (lookupResult == 0) {
                                // For translation modes 1 and 2, a match counts only if it equals
                                // the search word, ignoring case. If the search word continues
                                // with a space right after the matched prefix, the match is
                                // dropped outright. Otherwise the longest non-equal match is kept
                                // in sMaxSuggestWord, but only before a suggestion has been used.
                                if ((iTransLang == Constants.ENGLISH_TO_T_CHINESE_TRANS) || (iTransLang == Constants.ENGLISH_TO_S_CHINESE_TRANS)) {

                                    int src_len = reverseDefinitionWord.length();
                                    int dest_len = FirstTransData.sWord1.length();
                                    if (src_len > dest_len) {
                                        if (reverseDefinitionWord.charAt(dest_len) == ' ') {
                                            lookupResult = 517;
                                        } else {
                                            if (reverseDefinitionWord.toString().compareToIgnoreCase(FirstTransData.sWord1) != 0) {
                                                if ((!bSuggestWordUsed) && (FirstTransData.sWord1.length() > sMaxSuggestWord.length()))
                                                    sMaxSuggestWord = FirstTransData.sWord1;
                                                lookupResult = 517;
                                            }
                                        }
                                    } else {
                                        if (reverseDefinitionWord.toString().compareToIgnoreCase(FirstTransData.sWord1) != 0) {
                                            if ((!bSuggestWordUsed) && (FirstTransData.sWord1.length() > sMaxSuggestWord.length()))
                                                sMaxSuggestWord = FirstTransData.sWord1;
                                            lookupResult = 517;
                                        }
                                    }
                                }

                                // The four Chinese-source modes need an exact, case-sensitive
                                // match.
                                if ((iTransLang == Constants.T_CHINESE_TO_ENGLISH_TRANS) || (iTransLang == Constants.S_CHINESE_TO_ENGLISH_TRANS) ||
                                        (iTransLang == Constants.T_CHINESE_TO_JAPANESE_TRANS) || (iTransLang == Constants.S_CHINESE_TO_JAPANESE_TRANS)) {
                                    if (reverseDefinitionWord.toString().compareTo(FirstTransData.sWord1) != 0) {
                                        lookupResult = 517;
                                    }
                                }
                            }

                            // A match is added as the general dictionary, with index 0.
                            if (lookupResult == 0) {
                                StringBuffer wordBuf = new StringBuffer("");
                                StringBuffer pronounceBuf = new StringBuffer("");

                                String alterTransStr;
                                alterTransStr = myUtil.GetTranslationFromLookupData(lookupDataBuf.toString(), wordBuf, pronounceBuf);

                                arrayTranslationInOtherDict.add(alterTransStr);
                                arrayOtherDictName.add(res.getString(R.string.generaldict));
                                arrayOtherDictIndex.add(0);
                                if ((iTransLang == Constants.JAPANESE_TO_T_CHINESE_TRANS) || (iTransLang == Constants.JAPANESE_TO_S_CHINESE_TRANS) || (iTransLang == Constants.JAPANESE_TO_ENGLISH_TRANS)) {
                                    arrayOtherDictKanzi.add(wordBuf.toString());
                                    arrayOtherDictHiragana.add(pronounceBuf.toString());
                                }
                            }
                        }

                        String sDictPathName;
                        int dictIndex;
                        // Every professional dictionary listed for the translation mode is searched
                        // in turn, except index 0 and the one being viewed.
                        for (int k = 0; k < proDictNum; k++) {
                            dictIndex = proDictIndexArray[k];
                            if (dictIndex == 0)
                                continue;
                            if (dictIndex == m_iProDictIndex)
                                continue;

                            sDictPathName = myUtil.getProfDictNameAndPath(iTransLang, dictIndex, sProDictFileName);

                            // The dictionary's path is set just for this lookup and removed right
                            // after it.
                            engine.SetProfDictPath(Constants.DEFAULT_THREADID, sProDictFileName.toString(), 0);

                            if (bPerfectMatch) {
                                lookupResult = engine.LookupExactWord(Constants.DEFAULT_THREADID,
                                        reverseDefinitionWord.toString(), reverseDefinitionHiragana.toString(), 2, 0, 1, 0, 0, lookupDataBuf, iTransLang);
                            } else if (reverseDefinitionWord.length() == 0) {
                                lookupResult = engine.LookupDictionary(Constants.DEFAULT_THREADID,
                                        null, reverseDefinitionHiragana.toString(), 2, 0, iMatchingMode, 1, 0, 0, lookupDataBuf, iTransLang);
                            } else {
                                lookupResult = engine.LookupDictionary(Constants.DEFAULT_THREADID,
                                        reverseDefinitionWord.toString(), null, 2, 0, iMatchingMode, 1, 0, 0, lookupDataBuf, iTransLang);
                            }

                            engine.RemoveProfDictPath(Constants.DEFAULT_THREADID, 0);

                            if (lookupResult == 0) {
                                DictionaryXMLHandler myXMLHandler;
                                try {
                                    myXMLHandler = new DictionaryXMLHandler();
                                    Xml.parse(lookupDataBuf.toString(), myXMLHandler);
                                    otherDictDetails = myXMLHandler.getLookupDetails();
                                } catch (Exception e){
                                    lookupResult = 517;
                                }
                            }

                            if (lookupResult == 0) {
                                FirstTransData = otherDictDetails.arrayWordData.get(0);
                                if (m_bHiraganaInput) {
                                    if (FirstTransData.sWord2.length() < iNoMatchLen) {
                                        lookupResult = 517;
                                    }
                                } else {
                                    if (FirstTransData.sWord1.length() < iNoMatchLen) {
                                        lookupResult = 517;
                                    }
                                }
                            }

                            if (lookupResult == 0) {
                                if ((iTransLang == Constants.ENGLISH_TO_T_CHINESE_TRANS) || (iTransLang == Constants.ENGLISH_TO_S_CHINESE_TRANS)) {

                                    int src_len = reverseDefinitionWord.length();
                                    int dest_len = FirstTransData.sWord1.length();
                                    if (src_len > dest_len) {
                                        if (reverseDefinitionWord.charAt(dest_len) == ' ') {
                                            lookupResult = 517;
                                        } else {
                                            if (reverseDefinitionWord.toString().compareToIgnoreCase(FirstTransData.sWord1) != 0) {
                                                if ((!bSuggestWordUsed) && (FirstTransData.sWord1.length() > sMaxSuggestWord.length()))
                                                    sMaxSuggestWord = FirstTransData.sWord1;
                                                lookupResult = 517;
                                            }
                                        }
                                    } else {
                                        if (reverseDefinitionWord.toString().compareToIgnoreCase(FirstTransData.sWord1) != 0) {
                                            if ((!bSuggestWordUsed) && (FirstTransData.sWord1.length() > sMaxSuggestWord.length()))
                                                sMaxSuggestWord = FirstTransData.sWord1;
                                            lookupResult = 517;
                                        }
                                    }

                                }

                                if ((iTransLang == Constants.T_CHINESE_TO_ENGLISH_TRANS) || (iTransLang == Constants.S_CHINESE_TO_ENGLISH_TRANS) ||
                                        (iTransLang == Constants.T_CHINESE_TO_JAPANESE_TRANS) || (iTransLang == Constants.S_CHINESE_TO_JAPANESE_TRANS)) {
                                    if (reverseDefinitionWord.toString().compareTo(FirstTransData.sWord1) != 0) {
                                        lookupResult = 517;
                                    }
                                }

                            }

                            if (lookupResult == 0) {
                                StringBuffer wordBuf = new StringBuffer("");
                                StringBuffer pronounceBuf = new StringBuffer("");

                                String alterTransStr;
                                alterTransStr = myUtil.GetTranslationFromLookupData(lookupDataBuf.toString(), wordBuf, pronounceBuf);

                                arrayTranslationInOtherDict.add(alterTransStr);
                                arrayOtherDictName.add(sDictPathName);
                                arrayOtherDictIndex.add(dictIndex);
                                if ((iTransLang == Constants.JAPANESE_TO_T_CHINESE_TRANS) || (iTransLang == Constants.JAPANESE_TO_S_CHINESE_TRANS) || (iTransLang == Constants.JAPANESE_TO_ENGLISH_TRANS)) {
                                    arrayOtherDictKanzi.add(wordBuf.toString());
                                    arrayOtherDictHiragana.add(pronounceBuf.toString());
                                }
                            }
                        }

                        // Any match ends the search.
                        if (arrayTranslationInOtherDict.size() > 0)
                            break;

                        // Retry once with the longest suggested word
                        if (((iTransLang == Constants.ENGLISH_TO_T_CHINESE_TRANS) || (iTransLang == Constants.ENGLISH_TO_S_CHINESE_TRANS) || (iTransLang == Constants.ENGLISH_TO_JAPANESE_TRANS))
                                && (!bSuggestWordUsed) && (sMaxSuggestWord.length() > 0)) {
                            reverseDefinitionWord.delete(0, reverseDefinitionWord.length());
                            reverseDefinitionWord.append(sMaxSuggestWord);
                            bSuggestWordUsed = true;
                            continue;
                        }

                        // Retry without a trailing "する"
                        if ((iTransLang == Constants.JAPANESE_TO_T_CHINESE_TRANS) || (iTransLang == Constants.JAPANESE_TO_S_CHINESE_TRANS) || (iTransLang == Constants.JAPANESE_TO_ENGLISH_TRANS)) {
                            // Example: a key "xyする" of length 4 becomes "xy", and the reading also
                            // loses a trailing "する". A key of two characters or less, or one not
                            // ending in "する", ends the loop.
                            int iDeLen;
                            int iDeLenZen;
                            int iLen = reverseDefinitionWord.length();
                            if (iLen > 0) {
                                if (iLen <= 2) {
                                    break;
                                }
                                iDeLen = iLen - 2;
                                if ((reverseDefinitionWord.charAt(iDeLen) != 'す') ||
                                        (reverseDefinitionWord.charAt(iLen - 1) != 'る')) {
                                    break;
                                }
                                reverseDefinitionWord.delete(iDeLen, iLen);

                                iLen = reverseDefinitionHiragana.length();
                                if (iLen > 2) {
                                    iDeLenZen = iLen - 2;
                                    if ((reverseDefinitionHiragana.charAt(iDeLenZen) == 'す') &&
                                            (reverseDefinitionHiragana.charAt(iLen - 1) == 'る')) {
                                        reverseDefinitionHiragana.delete(iDeLenZen, iLen);
                                    }
                                }
                            } else {
                                // Without a word part, the reading is shortened instead.
                                iDeLen = reverseDefinitionHiragana.length();
                                if (iDeLen <= 2) {
                                    break;
                                }
                                iDeLenZen = iDeLen - 2;
                                if ((reverseDefinitionHiragana.charAt(iDeLenZen) != 'す') ||
                                        (reverseDefinitionHiragana.charAt(iDeLen - 1) != 'る')) {
                                    break;
                                }
                                reverseDefinitionHiragana.delete(iDeLenZen, iDeLen);
                            }

                            continue;
                        }
                        break;
                    }
                }
            }
		}

        // The reverse-link result is used only once.
        m_bOtherDictSearchDone = false;

        if (bPhraseTypeWord) {
            m_bWordDataFound = true;
            m_bIsPhraseTypeWord = true;
        } else if (details != null) {
            m_bWordDataFound = true;
        }

		if (m_bWordDataFound) {
			// Phrase-type word: the key "a;;b" is split into text and pronunciation in the order
			// of the input mode and read from the phrase table.
			if (bPhraseTypeWord) {
                String sPronounce = "";
                String sSourceWordToSearch;
                if (OtekTransEngine.m_iSourceLanguage == Constants.JAPANESE_LANGUAGE) {
                    String[] searchData = OtekLib.OtekStringSplit(sSourceWord, ";;");
                    if (searchData.length > 1) {
                        if (m_bHiraganaInput) {
                            sSourceWordToSearch = searchData[0];
                            sPronounce = searchData[1];
                        } else {
                            sSourceWordToSearch = searchData[1];
                            sPronounce = searchData[0];
                        }
                    } else {
                        sSourceWordToSearch = m_sLookupWord;
                    }
                } else {
                    sSourceWordToSearch = sSourceWord;
                }

				Boolean bOutputPinyin;
				if (m_bShowPinyin)
					bOutputPinyin = false;
				else
					bOutputPinyin = true;
				
				PhraseTypeWordData wordData = new PhraseTypeWordData();
                WordDatabase phraseDB = new WordDatabase(thisActivity);
				int iSearchResult = phraseDB.getPhraseTypeWordData(sSourceWordToSearch, sPronounce, m_TransLanguage, wordData);
                int bookmarkEntryExists = -1;

				// A found phrase takes its bookmark state and note, keyed with dictionary -1. A
				// missing one passes -1 to the HTML generator.
				if (iSearchResult != -1) {
		            BookmarkData currentBookmark;
		            
		            currentBookmark = new BookmarkData();
		            TranswhizUtilities.getCurBookmarkName(thisActivity, MyEngine.m_iTransLang, currentBookmark);

                    Integer iProDictIndex = m_iProDictIndex;
                    if (m_bIsPhraseTypeWord)
                        iProDictIndex = -1;

		            TranswhizUserDataAccess thisDB = new TranswhizUserDataAccess(thisActivity);
					int iBookmarkItemRid = thisDB.ifItemInBookmark(currentBookmark.sTable, wordData.sWord, wordData.sKanziWord, iProDictIndex);
					if (iBookmarkItemRid > 0) {
                        bookmarkEntryExists = 1;
						m_bWordInBookmark = true;
                    } else {
                        bookmarkEntryExists = 0;
						m_bWordInBookmark = false;
                    }

					// Notes live in a separate "UserData" database, "MyDatas.sqlite".
					TranswhizUserDataAccess myUserData = new TranswhizUserDataAccess(thisActivity, "UserData", "MyDatas.sqlite");
	
					MyNoteData tempMyNote = new MyNoteData();

					myUserData.readMyNoteData(wordData.sWord, wordData.sKanziWord, iProDictIndex, tempMyNote);

        			wordData.sMyNote = tempMyNote.sNote;
				} else {
                    bookmarkEntryExists = -1;
                }

                StringBuffer detailedWord = new StringBuffer("");
                StringBuffer detailedTrans = new StringBuffer("");
                StringBuffer detailedKanzi = new StringBuffer("");
                StringBuffer detailedHiragana = new StringBuffer("");

				// The phrase generator builds the page, fills arrayReadIndex and returns the
				// display forms through the buffers.
				m_sWordDetailContentBody = myUtil.generateHtmlFromPhraseTypeWord(thisActivity, engine, m_TransLanguage,
						OtekTransEngine.m_iSourceLanguage, OtekTransEngine.m_iTargetLanguage, m_iProDictIndex, m_iReadLanguage, true, bookmarkEntryExists, wordData, arrayReadIndex,
						1, m_bHiraganaInput, m_bShowPinyin, detailedWord, detailedTrans, detailedKanzi, detailedHiragana);
                KanziWord = detailedKanzi.toString();
                HiraganaWord = detailedHiragana.toString();
                displayWord = detailedWord.toString();
				displayTrans = detailedTrans.toString();
			} else {
				// Dictionary word: the first word data gives the row, the total word count and the
				// forms.
				KanziWord = "";
				m_displayWord_TotalWord = details.TotalWord;
                m_iWordRowId = details.iWordNumber;
				DictionaryXMLHandler.WordData curWordData = details.arrayWordData.get(0);
                sWord = curWordData.sWord1;
                String sKaziWord = "";
                // For translation modes 5 and 6, sWord1 holds the kanji form and sWord2 the
                // reading. Bookmarks and notes are keyed by the reading together with the kanji.
                if ((iTransLang == Constants.JAPANESE_TO_T_CHINESE_TRANS) || (iTransLang == Constants.JAPANESE_TO_S_CHINESE_TRANS)) {
					if (m_bHiraganaInput)
                        displayWord = curWordData.sWord2;
                    else
                        displayWord = curWordData.sWord1;
					KanziWord = curWordData.sWord1;
                    HiraganaWord = curWordData.sWord2;

                    sWord = HiraganaWord;
                    sKaziWord = KanziWord;
				}
				else
					displayWord = curWordData.sWord1;
				
				// The JAPANESE_TO_* modes list conjugation forms when the database has conjugation
				// types for the word; other modes take the derivatives from the details.
				if ((m_TransLanguage == Constants.JAPANESE_TO_T_CHINESE_TRANS) || (m_TransLanguage == Constants.JAPANESE_TO_S_CHINESE_TRANS) || (m_TransLanguage == Constants.JAPANESE_TO_ENGLISH_TRANS)) {
					String sTransInfo = "";
                    WordDatabase wordDatabase = new WordDatabase(thisActivity);
					sTransInfo = wordDatabase.getWordConjugationTypes(KanziWord, HiraganaWord);
                    int iDictIndex = m_iProDictIndex;
                    if (sTransInfo.length() > 0) {
						m_sDerivativeContentBody = myUtil.getJapaneseFormChange(thisActivity, sTransInfo, KanziWord, HiraganaWord);
                    }
				} else {
                    m_sDerivativeContentBody = myUtil.GetHTML_Derivative(thisActivity, details);
                }

				//Check bookmark
		        BookmarkData currentBookmark;
		            
		        currentBookmark = new BookmarkData();
		        TranswhizUtilities.getCurBookmarkName(thisActivity, MyEngine.m_iTransLang, currentBookmark);

                // Bookmark and note lookups use the current dictionary.
                Integer iProDictIndex = m_iProDictIndex;

				TranswhizUserDataAccess thisDB = new TranswhizUserDataAccess(thisActivity);
				int iBookmarkItemRid = thisDB.ifItemInBookmark(currentBookmark.sTable, sWord, sKaziWord, iProDictIndex);
                int bookmarkEntryExists;
                if (iBookmarkItemRid > 0) {
                    bookmarkEntryExists = 1;
                    m_bWordInBookmark = true;
                } else {
                    bookmarkEntryExists = 0;
                    m_bWordInBookmark = false;
                }

				TranswhizUserDataAccess myUserData = new TranswhizUserDataAccess(thisActivity, "UserData", "MyDatas.sqlite");

				MyNoteData tempMyNote = new MyNoteData();
                myUserData.readMyNoteData(sWord, sKaziWord, iProDictIndex, tempMyNote);
                
                // Only the first word data gets the note, since the loop ends after one pass.
                for (int i = 0; i < details.arrayWordData.size(); i++) {
                    curWordData = details.arrayWordData.get(i);
                    curWordData.sMyNote = tempMyNote.sNote;
                    break;
                }
                    
                StringBuffer detailedWord = new StringBuffer("");
                StringBuffer detailedTrans = new StringBuffer("");
                StringBuffer detailedKanzi = new StringBuffer("");
                StringBuffer detailedHiragana = new StringBuffer("");

				// LookupDetailsToHtml builds the page with the other-dictionary lists, fills
				// arrayReadIndex and returns the display forms through the buffers.
				m_sWordDetailContentBody = myUtil.LookupDetailsToHtml(thisActivity, details, OtekTransEngine.m_iSourceLanguage,
				OtekTransEngine.m_iTargetLanguage, iProDictIndex, m_iReadLanguage,
						TranswhizUtilities.m_bConsectiveLookup, true, bookmarkEntryExists, arrayReadIndex,
						1, m_bHiraganaInput, m_bShowPinyin, detailedWord, detailedTrans, detailedKanzi, detailedHiragana,
						arrayOtherDictIndex, arrayTranslationInOtherDict, arrayOtherDictName, arrayOtherDictKanzi, arrayOtherDictHiragana);

                displayWord = detailedWord.toString();
                displayTrans = detailedTrans.toString();
                KanziWord = detailedKanzi.toString();
                HiraganaWord = detailedHiragana.toString();

                // Synonyms and antonyms come from the first word data and drive the synonym link.
                if (details.arrayWordData.size() > 0) {
                    curWordData = details.arrayWordData.get(0);
                    m_sSynonym = curWordData.sSynonym;
                    m_sAntonym = curWordData.sAntonym;
                }
            }
		} else {
			//Show content if there is translation information in other general dictionary and professional dictionaries

			m_sWordDetailContentBody += getWebTableHeader();

			if ((arrayTranslationInOtherDict.size() > 0) && (m_iDesignatedLookupDictIndex >= 0)) {
				m_sWordDetailContentBody += "<p><h1><span class=\"W1\">";
				m_sWordDetailContentBody += res.getString(R.string.wordnotfound);
				m_sWordDetailContentBody += "</span></h1></p>";
			}

			int iNoOfEntry;

			String sDictName;

			if (arrayTranslationInOtherDict.size() > 0) {
				displayWord = m_sLookupWord;
	            String strClickedWord = "";
				String wordBuf = "";
				String pronounceBuf = "";
				iNoOfEntry = 0;
				for (int i = 0; i < arrayTranslationInOtherDict.size(); i++) {
					if ((iTransLang == Constants.JAPANESE_TO_T_CHINESE_TRANS) || (iTransLang == Constants.JAPANESE_TO_S_CHINESE_TRANS) || (iTransLang == Constants.JAPANESE_TO_ENGLISH_TRANS)) {
						wordBuf = arrayOtherDictKanzi.get(i);
						pronounceBuf = arrayOtherDictHiragana.get(i);

						if (wordBuf.length() > 0)
			                strClickedWord = pronounceBuf + ";;" + wordBuf;
			            else
			                strClickedWord = pronounceBuf;
		            } else {
						strClickedWord = displayWord;
					}

					// The heading goes before the first entry, and later entries start on a new
					// line.
					if (iNoOfEntry == 0) {
						m_sWordDetailContentBody += "<p><span class=\"KK2\">";
						m_sWordDetailContentBody += getResources().getString(R.string.translationinotherdict);
						m_sWordDetailContentBody += "</span><br>";
					} else {
						m_sWordDetailContentBody += "<br>";
					}

					sDictName = arrayOtherDictName.get(i);

					m_sWordDetailContentBody += "<span class=\"W7\">[";
					m_sWordDetailContentBody += sDictName;
					m_sWordDetailContentBody += "]</span>   <span class=\"W8\">";
					m_sWordDetailContentBody += arrayTranslationInOtherDict.get(i);
					// Link argument: the 0-based dictionary index, "^", then "reading;;kanji" in
					// the Japanese modes (the ";;" is kept even without kanji) or the looked-up
					// word otherwise.
					m_sWordDetailContentBody += "</span><a href='otherdt:";

					m_sWordDetailContentBody += String.valueOf(arrayOtherDictIndex.get(i));
					m_sWordDetailContentBody += "^";

					if ((iTransLang == Constants.JAPANESE_TO_T_CHINESE_TRANS) || (iTransLang == Constants.JAPANESE_TO_S_CHINESE_TRANS) || (iTransLang == Constants.JAPANESE_TO_ENGLISH_TRANS)) {
						m_sWordDetailContentBody += pronounceBuf;
						m_sWordDetailContentBody += ";;";
						if (wordBuf.length() > 0)
							m_sWordDetailContentBody += wordBuf;
					} else {
						m_sWordDetailContentBody += strClickedWord;
					}

					m_sWordDetailContentBody += "' class=\"MORE\">";
					m_sWordDetailContentBody += "&nbsp;<img src='otherdict.png' width='40' align='absmiddle'/>";
					m_sWordDetailContentBody += "</a>";
					iNoOfEntry++;
				}
				if (iNoOfEntry > 0)
					m_sWordDetailContentBody += "</p>";
			}
			m_sWordDetailContentBody += "</td></tr></table>";
		}
		m_sWordDetailContentBody.length();
		// showDetailContent loads the page, and the web layout is then shown.
		showDetailContent(1);

        switchToWebLayout();

        // A found word, unless it was reached by prev/next, is moved to the top of the history. An
        // existing record is removed and added again; with more than 100 items the last one is
        // removed first. The in-memory list is reread after any removal, and otherwise the new
        // item is inserted at index 0.
        if (m_bWordDataFound) {
            if (!m_bShowByPrevNextButton) {
                Integer iProDictIndex = m_iProDictIndex;
                if (m_bIsPhraseTypeWord)
                    iProDictIndex = -1;

                String sDisplayWord;
                if ((iTransLang == Constants.JAPANESE_TO_T_CHINESE_TRANS) || (iTransLang == Constants.JAPANESE_TO_S_CHINESE_TRANS) || (iTransLang == Constants.JAPANESE_TO_ENGLISH_TRANS))
                    sDisplayWord = HiraganaWord;
                else
                    sDisplayWord = displayWord;

                TranswhizUserDataAccess thisDB = new TranswhizUserDataAccess(thisActivity);

                String strHistoryName = "LookupHistory" + iTransLang.toString();

                int iItemNumber_added_or_gone = 0;

                int iBookmarkItemRid = thisDB.ifItemInBookmark(strHistoryName, sDisplayWord, KanziWord, iProDictIndex);
                if (iBookmarkItemRid > 0) {
                    thisDB.removeItemFromBookmark(strHistoryName, sDisplayWord, KanziWord, iProDictIndex);
                    iItemNumber_added_or_gone = -1;

                } else {
                    if (myLookupHistory.arrayItem.size() > 100) { //Drop the oldest item once the history is over 100 items
                        BookmarkItem lastItem = myLookupHistory.arrayItem.get(myLookupHistory.arrayItem.size() - 1);
                        thisDB.removeItemFromBookmark(strHistoryName, lastItem.sWord, lastItem.sKanzi, lastItem.iProDictIndex);
                        iItemNumber_added_or_gone = -1;
                    }
                }

                thisDB.addItemToBookmark(strHistoryName, sDisplayWord, KanziWord, displayTrans, iProDictIndex);

                if (iItemNumber_added_or_gone != 0) {
                    thisDB.readBookmarkItems(strHistoryName, myLookupHistory.arrayItem);
                } else {
                    BookmarkItem NewHistoryItem = new BookmarkItem();
                    NewHistoryItem.sWord = sDisplayWord;
                    NewHistoryItem.sKanzi = KanziWord;
                    NewHistoryItem.sTranslation = displayTrans;
                    NewHistoryItem.iProDictIndex = iProDictIndex;
                    myLookupHistory.arrayItem.add(0, NewHistoryItem);
                }
            }

            m_CurDetailDataType = WORD_DETAIL_DISPLAY;

            btnDetails.setSelected(true);
            btnSimilarWord.setSelected(false);

            showControlButtons();

            // The current-word key is reading;;kanji for reading input (the reading alone without
            // kanji), kanji;;reading for kanji input, and the display word for other sources.
            if (OtekTransEngine.m_iSourceLanguage == Constants.JAPANESE_LANGUAGE) {
                if (m_bHiraganaInput) {
                    m_sCurLookupWord = HiraganaWord;
                    if (KanziWord.length() > 0) {
                        m_sCurLookupWord += ";;";
                        m_sCurLookupWord += KanziWord;
                    }
                } else {
                    m_sCurLookupWord = KanziWord;
                    m_sCurLookupWord += ";;";
                    m_sCurLookupWord += HiraganaWord;
                }
            } else {
                m_sCurLookupWord = displayWord;
            }

            m_sCurWordOnBar = edit_inputWord.getText().toString();
            m_iCurLookupTransLang = iTransLang;
            m_iCurLookupProDictIndex = m_iProDictIndex;

            SetLanguageTitle(m_iProDictIndex);

            // The button bar is scrolled back to its start for the new word.
            buttonBarScrollView.scrollTo(0, 0);

            btnSimilarWord.setEnabled(true);
        } else {
            btnSimilarWord.setEnabled(false);
        }

        // The button states follow the stacks, and the flags for this one call are reset.
        if (arrayBackWord.size() > 0)
            btnGoBack.setEnabled(true);
        else
            btnGoBack.setEnabled(false);

        if (arrayForwardWord.size() > 0)
            btnGoForward.setEnabled(true);
        else
            btnGoForward.setEnabled(false);

        m_bPreparingDisplayData = false;
        m_bJustChangeLanguage = false;
        m_bShowByPrevNextButton = false;
	}

	/**
	 * Parses "phrase^^meaning^^sentences" records split by "||", where the sentences are
	 * "sentence##translation" pairs split by "$$". Example: "p^^m^^s1##t1$$s2##t2" adds phrase p
	 * with meaning m and two sentence pairs. Null or empty input adds nothing.
	 */
	void addJCIdiomsToLookupDetails(String sJCIdioms, DictionaryXMLHandler.LookupDetails lookupDetails) {
		if (sJCIdioms != null) {
			if (sJCIdioms.length()>0) {
				int i;
				String[] phrasearray = OtekLib.OtekStringSplit(sJCIdioms, "||");
				
				for (i=0; i<phrasearray.length; i++) {
					String sPhraseDetailData = phrasearray[i];
					String[] phrasedataarray = OtekLib.OtekStringSplit(sPhraseDetailData, "^^");
					
					DictionaryXMLHandler.PhraseData newPhrase = new DictionaryXMLHandler().new PhraseData();
					newPhrase.sPhrase = phrasedataarray[0];
					newPhrase.sPhraseMean = phrasedataarray[1];
					lookupDetails.addPhraseData(newPhrase);
				    
					String sAllPhraseSentAndTrans;
					if (phrasedataarray.length > 2)
						sAllPhraseSentAndTrans = phrasedataarray[2];
					else
						sAllPhraseSentAndTrans = "";
					
					if (sAllPhraseSentAndTrans.length() > 0) {
						int j;
						String[] sentencearray = OtekLib.OtekStringSplit(sAllPhraseSentAndTrans, "$$");
						for (j=0; j<sentencearray.length; j++) {
							String sPhraseSentence = sentencearray[j];	
							String[] sentarray = OtekLib.OtekStringSplit(sPhraseSentence, "##");
							
							DictionaryXMLHandler.SentenceAndTranslation newSentTrans = new DictionaryXMLHandler().new SentenceAndTranslation();
							newSentTrans.sSentence = sentarray[0];
							newSentTrans.sTranslation = sentarray[1];
							lookupDetails.addPhraseSentAndTrans(newSentTrans);
						}
					}
				}		
			}
		}
	} 

	/**
	 * Parses "pos##epos##m1;;m2". With fewer than three "##" parts it returns without change;
	 * otherwise it adds one POS entry with each meaning and sets the totals. Example:
	 * "n##noun##a;;b" sets two meanings.
	 */
	void addPOSDataToKitaruLookupDetails(String strKitaruFormat, DictionaryXMLHandler.LookupDetails lookupDetails) {
		if (strKitaruFormat != null) {
			if (strKitaruFormat.length() > 0) {
				int i;
				String[] parseArray1 = OtekLib.OtekStringSplit(strKitaruFormat, "##");
				if (parseArray1.length < 3) return;
				
				DictionaryXMLHandler.POSData newPOSData = new DictionaryXMLHandler().new POSData();
				lookupDetails.addPOSData(newPOSData);
				lookupDetails.setPOSStr(parseArray1[0]);
				lookupDetails.setEPOSStr(parseArray1[1]);
				
				String[] parseArray2 = OtekLib.OtekStringSplit(parseArray1[2], ";;");
				
				for (i=0; i<parseArray2.length; i++) {				
					lookupDetails.setMeaning(parseArray2[i]);		
				}
				lookupDetails.setPOSValue(3);
				lookupDetails.setTotalMean(parseArray2.length);
				lookupDetails.setTotalPOS(lookupDetails.getCurrentPOSNo());
			}
		}
	}

	private void showControlButtons() {
		btnDetails.setVisibility(View.VISIBLE);
		btnSimilarWord.setVisibility(View.VISIBLE);
	}

	/**
	 * Compares only the top entry of the back stack (type 1) or the forward stack (type 2) with
	 * the given word, direction and dictionary. An empty stack gives false.
	 */
	private boolean checkIfRecordExist(int arraytype, String sWord, int iTransLang, int iProDictIndex) {
		boolean bHasRecord = false;
		if (arraytype == 1) {
			if (arrayBackWord.size() > 0) {
				bHasRecord = true;
			} 
		}
		else {
			if (arrayForwardWord.size() > 0) {
				bHasRecord = true;
			} 
		}
		
		if (!bHasRecord) return false;
		
		webHistoryDetails lastbackword, lastforwardword;
		String sCurLastWord=null;
		int iLastTransLang=0, iLastProDictIndex=0;
		
		if (arraytype == 1) {
			lastbackword = (webHistoryDetails) arrayBackWord.toArray()[0];
			sCurLastWord = lastbackword.sWord;
			iLastTransLang = lastbackword.iTransLang;
			iLastProDictIndex = lastbackword.iProDictIndex;
		}
		else {
			lastforwardword = (webHistoryDetails) arrayForwardWord.toArray()[0];
			sCurLastWord = lastforwardword.sWord;
			iLastTransLang = lastforwardword.iTransLang;
			iLastProDictIndex = lastforwardword.iProDictIndex;
		}
		
		if ((sCurLastWord.compareTo(sWord)==0)
				&& iLastTransLang==iTransLang && iLastProDictIndex == iProDictIndex)
			return true;
		else
			return false;
	}

	/**
	 * Pushes the word being left onto the back stack, unless no word was shown yet or that word is
	 * already on top. The stack keeps 3 entries, dropping the oldest, and a new lookup clears the
	 * forward stack. Example: leaving D with [C, B, A] gives [D, C, B].
	 */
	private void addWebHistory() {
		if (m_sCurLookupWord.length() == 0) return;
		
		int iProDictIndex = m_iCurLookupProDictIndex;
		
		if (m_bIsPhraseTypeWord) {
			iProDictIndex = -1;	//phrases are recorded with dictionary index -1
		}
				
		if (checkIfRecordExist(1, m_sCurLookupWord, m_iCurLookupTransLang, iProDictIndex)) return;
		
		int size = arrayBackWord.size();
		
		if (size >= kMaxBackWebCount) {
			arrayBackWord.remove(size-1);	//remove the oldest one			
		}		
				
		webHistoryDetails addnewword = new webHistoryDetails();
		addnewword.sWord = m_sCurLookupWord;
		addnewword.iTransLang = m_iCurLookupTransLang;
		addnewword.iProDictIndex = iProDictIndex;
		addnewword.sWordOnBar = m_sCurWordOnBar;
		arrayBackWord.add(0, addnewword);
		
		arrayForwardWord.clear();
	}

	private void SetBarButtonType(int buttontype) {
		if (buttontype == kDisplayHistoryTable) {
			barButton.setText(R.string.HistoryKey);
		}
		
		else {
			barButton.setText(R.string.SearchListKey);
		}
	}

	/**
	 * Redraws the page of the current view type; the HTML head takes its font size from
	 * TranswhizUtilities.m_iFontSize.
	 */
	private void redisplayWebView(int iFontSize) {
		if (m_CurDetailDataType == WORD_DETAIL_DISPLAY)
			showDetailContent(1);
		if (m_CurDetailDataType == DERIVATIVE_DISPLAY)
			showDetailContent(2);
		if (m_CurDetailDataType == SYNONYM_ANTONYM_DISPLAY)
			showDetailContent(3);
	}

	 /**
	  * Hex digit for 0 to 15: 3 gives '3', 10 gives 'A' and 15 gives 'F'.
	  */
	 private static char toHex(int nibble) {
	     return (char) (nibble < 10 ? nibble + '0' : nibble + 'A' - 10);
	 }

	/**
	 * Replaces each character found in unsupport_phonets with an img tag for the image at the same
	 * index, and copies other characters. Example: "ʌp" becomes an img tag for pi1.gif followed by
	 * "p".
	 */
	private String replaceUnsupportPhonetWithImage(String sIPA) {
		StringBuffer sb = new StringBuffer("");
		
		int i, j;
		char thechar;
		
		int size = sIPA.length();
		int phonetlength = unsupport_phonets.length;
		
		for (i = 0; i<size; i++) {
			thechar = sIPA.charAt(i);
			for (j=0; j<phonetlength; j++) {
				if (thechar == unsupport_phonets[j]) {
					String newtag = "<img src=\"%image.gif\" height='12'>";
					newtag = newtag.replace("%image", phonet_images[j]);
					sb.append(newtag);
					break;
				}
			}
			if (j>=phonetlength)
				sb.append(thechar);
		}
		
		return sb.toString();
	}

	/**
	 * The list title names the designated dictionary, or all dictionaries when none is designated
	 * (-1).
	 */
	private void showSearchDictionaryName() {
		SetLanguageTitle(m_iDesignatedLookupDictIndex);
	}

	/**
	 * Makes a dictionary current. The library sets its path, and an index above 0 is professional
	 * while 0 is basic.
	 */
	private void setCurLookupProDictIndex(int ProDictIndex) {
		TranswhizLib tlib = new TranswhizLib(thisActivity);
		MyEngine.getInstance();
		tlib.setProfDictPath(thisActivity, MyEngine.m_iTransLang, ProDictIndex, 2);
		m_iProDictIndex = ProDictIndex;
		if (m_iProDictIndex > 0)
			m_iDictType = Constants.PROF_DICT_TYPE;
		else
			m_iDictType = Constants.BASIC_DICT_TYPE;
	}

	 /**
	  * Runs ShowWordDetail later with stored arguments. sKeyword goes in as the caller argument,
	  * and the history list is redrawn if asked for and on screen.
	  */
	 class ShowWordDetailRunnable implements Runnable {
	    	
	    	private String sWord;
	    	private String sWordNumbers;
	    	private boolean bAddWebHistory;
	    	private String sDictIndexes;
	    	private int iWordRowId;
	    	private boolean bReloadHistoryList;
	    	private String sKeyword;
	    	
	    	public ShowWordDetailRunnable(String sWord, String sWordNumbers, boolean bAddWebHistory, 
	    			String sDictIndexes, int iWordRowId, boolean bReloadHistoryList, String sKeyword) {
	    		this.sWord = sWord;
	    		this.sWordNumbers = sWordNumbers;
	    		this.bAddWebHistory = bAddWebHistory;
	    		this.sDictIndexes = sDictIndexes;
	    		this.iWordRowId = iWordRowId;
	    		this.bReloadHistoryList = bReloadHistoryList;
	    		this.sKeyword = sKeyword;
	    	}
	    	
			@Override
			public void run() {
				ShowWordDetail(sWord, sWordNumbers, bAddWebHistory, sDictIndexes, iWordRowId, sKeyword);
				
				if (bReloadHistoryList) {
					if (m_CurWordListType == kDisplayHistoryTable) {
						setListContent(m_iFontSize);
					}
				}
			}
	    }

	/**
	 * Root view that inflates the dictionary layout and, on each measure, watches for the soft
	 * keyboard so it can hide or show the tab bar.
	 */
	public class myMainLayout extends LinearLayout {

		public myMainLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			
			String infService = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li;
			li = (LayoutInflater)getContext().getSystemService(infService);
			li.inflate(R.layout.dictionary, this);
			
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		    // The keyboard counts as open when the offered height is below the current height and
		    // the window height minus the status and tab bars exceeds it by at least 128 px in
		    // portrait, or 110 px otherwise. Growing back under that gap shows the tabs. Example:
		    // 1800 - 80 - 150 = 1570, and with 900 offered the gap is 670, so the tabs are hidden.
		    Activity activity = (Activity) getContext();
		    Rect rect = new Rect();
		    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		    int statusBarHeight = rect.top;
		    
		    int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		    int screenwidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		    boolean isPhone;
		    
		    if (screenHeight > screenwidth)
		    	isPhone = true;
		    else
		    	isPhone = false;
		    
		    int limitHeight;
		    
		    if (isPhone)
		    	limitHeight = 128;
		    else
		    	limitHeight = 110;
		    
		    Integer usableHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		    Integer layoutHeight = this.getHeight();
	    	
	    	// After a tab change made by this class, the check is skipped once.
	    	if (!m_bChangeLayoutByProgram) {
	    	
	    		if (!m_bHideTabMenu) {
	    			int actualTabbarHeight = OtekLib.convDpToPx(thisActivity, TranswhizUtilities.m_iTabHeight);
			    	
			    	int realHeight = screenHeight - statusBarHeight;
			    	realHeight = realHeight -  actualTabbarHeight;
			    
			    	Handler handler = new Handler();
			    	
			    	if (usableHeight < layoutHeight && realHeight - usableHeight >= limitHeight) { //hide tab bar
			    		((DataPassListener)TranswhizUtilities.m_MainActivity).passData("Dictionary", "", "CHECK_TAB_BAR_VISIBLE", "1", null);
			    		if (TranswhizUtilities.m_bTabBarVisibleCheckResult)
		    				handler.postDelayed(delayedHideTabs, 50);
			    	}
			    	
			    	if (usableHeight > layoutHeight && realHeight - usableHeight < limitHeight) { //show tab bar
			    		handler.postDelayed(delayedShowTabs, 50);
			    	}
	    		}
	    	}
	    	else
	    		m_bChangeLayoutByProgram = false;
		    
		    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void passData(String passFrom, String passTo, String action,
			String data, Bundle bundle) {
		// LOOKUP_WORD: the box gets only the first part of "a;;b", or the text after a leading
		// ";;", while the full key is shown and added to history. Example: "a;;b" puts "a" in the
		// box and ";;b" puts "b".
		if (action.equals("LOOKUP_WORD") && data.length() > 0 && edit_inputWord!=null) {
			m_bSetEditTextByProgram = true;
			String sPreLookupWord = data;
			
			int punc = sPreLookupWord.indexOf(";;");
			if (punc == 0) {
				sPreLookupWord = sPreLookupWord.substring(2);
			}
			else if (punc > 0)
				sPreLookupWord = sPreLookupWord.substring(0, punc);
				
			edit_inputWord.setText(sPreLookupWord);
			
			String sWordNumbers, sDictIndexes, formatWord;
			sWordNumbers = ""; sDictIndexes=""; formatWord="";
			
			ShowWordDetail(data, sWordNumbers, true, sDictIndexes, -1, formatWord);
			
			if (m_CurWordListType == kDisplayHistoryTable) {
				setListContent(m_iFontSize);
			}
			
			new Handler().postDelayed(delayedClearSetEditorFlag, 1000);
		}
		
		// LOOKUP_PREFIX: adopts the engine's direction if it changed, puts the text in the box and
		// runs a prefix search in the list.
		if (action.equals("LOOKUP_PREFIX") && data.length() > 0 && edit_inputWord!=null) {
			
			MyEngine.getInstance();
			int ActiveLang = MyEngine.m_iTransLang;
		
			if (ActiveLang != m_TransLanguage) {
				MyEngine.getInstance();
				ChangeTransLang(MyEngine.m_iTransLang, 0);
			}
			
			m_bSetEditTextByProgram = true;
			edit_inputWord.setText(data);
			
			if (iCurDisplayMode != kWordListDisplayMode) {
				switchToListLayout();
			}
			
			updateSearchList(data);
			
			new Handler().postDelayed(delayedClearSetEditorFlag, 1000);
		}
		
		// getSelectText: reads the page's selection, which evaluateJavascript returns as a quoted
		// JSON string, so the surrounding quotes are stripped. Data "1" keeps the app's base
		// direction and anything else asks for the reverse one, with 0 for directions outside the
		// four listed. The text and language go to the main activity as LOOKUP_WORD.
		if (action.equals("getSelectText")) {
			webview.getSettings().setJavaScriptEnabled(true);
			webview.evaluateJavascript("(function(){return window.getSelection().toString()})()", new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String value) {
					if (value!=null) {
						if (value.length() > 0) {
							String newText = value.trim();

				    		if (newText.charAt(0) == '\"') {
				    			newText = newText.substring(1);
				    		}
				    		
				    		if (newText.charAt(newText.length()-1) == '\"') {
				    			newText = newText.substring(0, newText.length()-1);
				    		}
				    		
							int TARGET_LANGUAGE;
							
							if (data.equals("1")) {
								int iAppBaseLanguage = TranswhizUtilities.m_iAppTransLanguage;
								switch (iAppBaseLanguage) {
								case Constants.ENGLISH_TO_T_CHINESE_TRANS:
									TARGET_LANGUAGE = Constants.ENGLISH_TO_T_CHINESE_TRANS;
									break;
								case Constants.ENGLISH_TO_S_CHINESE_TRANS:
									TARGET_LANGUAGE = Constants.ENGLISH_TO_S_CHINESE_TRANS;
									break;
								case Constants.JAPANESE_TO_T_CHINESE_TRANS:
									TARGET_LANGUAGE = Constants.JAPANESE_TO_T_CHINESE_TRANS;
									break;
								case Constants.JAPANESE_TO_S_CHINESE_TRANS:
									TARGET_LANGUAGE = Constants.JAPANESE_TO_S_CHINESE_TRANS;
									break;
								default:
									TARGET_LANGUAGE = 0;
								}
							}
							else {
								int iAppBaseLanguage = TranswhizUtilities.m_iAppTransLanguage;
								switch (iAppBaseLanguage) {
								case Constants.ENGLISH_TO_T_CHINESE_TRANS:
									TARGET_LANGUAGE = Constants.T_CHINESE_TO_ENGLISH_TRANS;
									break;
								case Constants.ENGLISH_TO_S_CHINESE_TRANS:
									TARGET_LANGUAGE = Constants.S_CHINESE_TO_ENGLISH_TRANS;
									break;
								case Constants.JAPANESE_TO_T_CHINESE_TRANS:
									TARGET_LANGUAGE = Constants.T_CHINESE_TO_JAPANESE_TRANS;
									break;
								case Constants.JAPANESE_TO_S_CHINESE_TRANS:
									TARGET_LANGUAGE = Constants.S_CHINESE_TO_JAPANESE_TRANS;
									break;
								default:
									TARGET_LANGUAGE = 0;
								}
							}
							
							Bundle bundle = new Bundle();
							bundle.putInt("TransLanguage", TARGET_LANGUAGE);
							bundle.putString("Text", newText);
				    		((DataPassListener)TranswhizUtilities.m_MainActivity).passData("Dictionary", "", "LOOKUP_WORD", "", bundle);
						}
					}
				}	
			});
		}
		
		// REFRESH_VIEW shows the current word again with the same arguments while the page is
		// visible, without adding history.
		if (action.equals("REFRESH_VIEW") && webview.getVisibility() == View.VISIBLE) {
			ShowWordDetail(m_sLookupWord, m_sWordNumbers, false, m_sLookupDictIndexes, -1, "");
		}
	}
}
