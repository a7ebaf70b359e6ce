package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.Fragment;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.transwhizlibrary.data.DictWordData;
import java.util.ArrayList;
import java.util.List;

public class Dictionary extends Fragment implements DataPassListener  {

    //one entry of the back/forward lookup history
    class webHistoryDetails{
        public String sWord = "";
        public String sWordOnBar = "";
        /**
         * Each entry stores the translation language and dictionary index, so going back or
         * forward can restore the lookup settings along with the word.
         */
        public int iTransLang = 0;
        public int iProDictIndex = 0;
    }
    /**
     * The four *_DISPLAY codes are distinct values for the detail view being shown; a new detail
     * view needs its own unused value.
     */
    final static int DERIVATIVE_DISPLAY = 3;
    /**
     * The Japanese kanji prefix list and the general prefix list each have their own limit, so one
     * can change without the other.
     */
    final static int MAX_JPN_KANZI_PREFIX_WORD_COUNT = 30;
    final static int MAX_PREFIX_WORD_COUNT = 30;
    final static int SIMILAR_WORD_DISPLAY = 4;
    final static int SYNONYM_ANTONYM_DISPLAY = 2;    //Synonym and Antonym
    final static int WORD_DETAIL_DISPLAY = 1;
    /**
     * kDisplayHistoryTable and kDisplaySearchTable only need to differ from each other; 1 and 2
     * overlap the *_DISPLAY codes, so the two sets must not be compared with each other.
     */
    final static int kDisplayHistoryTable = 1;
    final static int kDisplaySearchTable = 2;
    /**
     * Upper bound used for the back-navigation web history; the value is 3.
     */
    final static int kMaxBackWebCount = 3;
    /**
     * Closing markup for a generated HTML page; a body built in parts must end with this string
     * exactly once.
     */
    static final String sHtmlEndTag = "</body></html>";
    private int aaa;
    /**
     * Back and forward histories are two separate lists of webHistoryDetails.
     */
    private ArrayList<webHistoryDetails> arrayBackWord;
    private ArrayList<webHistoryDetails> arrayForwardWord;
    /**
     * These arrayOtherDict lists are parallel, so every add or remove must keep them the same
     * length and order.
     */
    private ArrayList<String> arrayOtherDictHiragana;
    private ArrayList<Integer> arrayOtherDictIndex;
    private ArrayList<String> arrayOtherDictKanzi;
    private ArrayList<String> arrayOtherDictName;
    private ArrayList<String> arrayTranslationInOtherDict;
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
    private int m_CurDetailDataType;
    private int m_FoundWordIndex;
    /**
     * These are boxed Integer fields, so an unset value is null, and unboxing it throws
     * NullPointerException.
     */
    private Integer m_ScreenHeight;
    private Integer m_ScreenWidth;
    private ArrayList<String> m_arraySearchDataTranslation;
    private boolean m_bIsPhraseTypeWord;
    private boolean m_bPlayLoop;
    private boolean m_bWordInBookmark;
    private int m_iCurAPIVersion;
    private int m_iDelayedReadLanguage;
    /**
     * These boxed Integer fields have no initializer, so they are null until assigned.
     */
    private Integer m_iDictType;
    private Integer m_iProDictIndex;
    private Integer m_iTableViewWidth;
    private Integer m_iWebViewWidth;
    private Integer m_iWordRowId;
    private DictWordData m_reverseDictWordData;
    MySimpleAdapter oneRowListItemAdapter;
    private ArrayList<String> searchData;
    Handler swipeHandler;
    private Activity thisActivity;
    SelectedAdapter twoRowListItemAdapter;
    private GestureWebView webview;
    /**
     * These final ints are not set where they are declared, so every constructor must assign each
     * one exactly once.
     */
    final int READ_TEXT_ACTIVITY_ID;
    final int kWebContentLeftMargin;
    final int kBookmarkSettingFunction;
    final int kWordListDisplayMode;
    final int kWebContentDisplayMode;
    /**
     * These final fields are not set where they are declared, so every constructor must assign
     * each one exactly once.
     */
    final char[] unsupport_phonets;
    final String[] phonet_images;
    final String PHONET_HTM_TEMPLATE;
    private int iCurDisplayMode;
    private int m_CurWordListType;
    private int m_displayWord_TotalWord;
    private int m_iReadLanguage;
    private String displayWord;
    private String displayTrans;
    private String m_sSynonym;
    private String m_sAntonym;
    private String KanziWord;
    private String HiraganaWord;
    private String m_sCurLookupWord;
    private String m_sCurWordOnBar;
    private String m_sWordDetailContentBody;
    private String m_sDerivativeContentBody;
    private String m_sSynAntContentBody;
    private String m_sSimilarWordContentBody;
    private String m_sLookupWord;
    private String m_sLookupDictIndexes;
    private String m_sWKeyword;
    private String m_sWordNumbers;
    private String m_sNextReadContent;
    private String m_sSaveBookmarkName;
    private String m_sSaveReadContent;
    private boolean m_bHiraganaInput;
    private boolean bAutoDetectTransLang;
    private boolean m_bJustChangeLanguage;
    /**
     * Set this to true before changing the edit text from code, so the watcher can tell these
     * changes apart from user typing.
     */
    private boolean m_bSetEditTextByProgram;
    private Integer m_TransLanguage;
    private Integer m_iDesignatedLookupDictIndex;
    private int m_iCurLookupTransLang;
    private int m_iCurLookupProDictIndex;
    private int m_iFontSize;
    private int m_nNextReadIndex;
    private int m_nAudioPlayerNextReadIndex;
    private String m_sDelayedReadText;
    private boolean m_bDatabaseOpenOK;
    private boolean m_bPreparingDisplayData;
    private boolean m_bShowCategoryTitle;
    private boolean m_bOtherDictSearchDone;
    private boolean m_bScrollToTargetWord;
    private boolean m_bShowStopIconOnPlayLoopButton;
    private List<String> arrayReadIndex;
    private List<String> arrayAudioPlayerReadIndex;
    private Bookmark myLookupHistory;
    final int MY_TTS_CHECK_CODE;
    private boolean m_bChangeLayoutByProgram;
    private boolean m_bHideTabMenu;
    private boolean m_bShowPinyin;
    private boolean m_bShowByPrevNextButton;
    private boolean m_bWordDataFound;
    private TextToSpeech myTTS;
    private Handler mDelayedReadHandler;
    private Handler mDelayedReadAudioHandler;
    /**
     * Being final, this handler must be created in every constructor.
     */
    final Handler mDidFinishTTSHandler;
    private Runnable delayedRead;
    private MediaPlayer.OnCompletionListener finishPlaying;
    private Runnable delayedReadAudio;
    private Runnable delayedClearSetEditorFlag;
    private View.OnClickListener clickReadAll;
    private View.OnClickListener clickPlayLoop;
    private WebViewClient loadURL;
    /**
     * Being final, this runnable must be created in every constructor.
     */
    final Runnable mUpdateResults;
    UtteranceProgressListener listener;
    private View.OnClickListener clickInputWord;
    private View.OnKeyListener onSoftKeyboardDonePress;
    private TextWatcher textChangedInputWord;
    private AdapterView.OnItemClickListener didSelectRowAtIndexPath;
    private View.OnClickListener clickChangeLang;
    private View.OnClickListener clickBarButton;
    private View.OnClickListener clickClear;
    private View.OnClickListener clickGoForward;
    private View.OnClickListener clickGoBack;
    private View.OnClickListener clickBookmarkSetting;
    private View.OnClickListener clickSetting;
    private View.OnClickListener clickDetails;
    private View.OnClickListener clickSynAnt;
    private View.OnClickListener clickSimilarWord;
    private View.OnClickListener clickDerivative;
    private Runnable delayedHideTabs;
    private Runnable delayedShowTabs;
}
