/*
 * Shows one entry of a word list as a dictionary page in a dialog, lets the user step through the
 * list, and reads entries aloud. The arguments supply the list, the start position, the language
 * pair and the reading language. showWordDetail parses a list entry, and ShowWordDetail looks it
 * up through the translation engine and the word databases. It also gathers translations from
 * other dictionaries into parallel lists and turns the result into HTML that showDetailContent
 * loads into the WebView, whose links come back through the WebViewClient to switch views, open
 * the note editor or start reading. Reading is a chain of delayed handler posts: readContent or
 * the read-all button schedules delayedRead, readText plays a recorded clip or speaks through
 * TextToSpeech, and completion callbacks call didFinishReadText to schedule the next item, while
 * stopRead resets all of that state and onStop sends the current index back through the
 * ResultReceiver.
 */
package com.selvilia.transwhizlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.otektranslib.OtekTransEngine;
import com.selvilia.transwhizlibrary.data.DictWordData;
import com.selvilia.transwhizlibrary.data.MyNoteData;
import com.selvilia.transwhizlibrary.data.WordAudioData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.selvilia.oteklibrary2.OtekLib.OtekStringSplit;

/**
 * Dialog that shows dictionary details for the entry at the current index of a list supplied by
 * the caller. It reads translang, index, readlang, datalist and Receiver from its arguments. On
 * phones it fills the screen with a black theme. On pads it keeps the dialog style, and
 * setDialogSize gives it a fixed, centred size.
 */
public class WordDetailDialog extends DialogFragment implements View.OnClickListener {

    /**
     * The three view modes of the page. showDetailContent takes one of them to pick the body and
     * the cross-links, and the page's show: links map to them as detail, symant and derivatives.
     */
    static final int WORD_DETAIL_DISPLAY = 1;
    static final int SYNONYM_ANTONYM_DISPLAY = 2;
    static final int DERIVATIVE_DISPLAY = 3;

    final int kWebContentLeftMargin = 5;
    final int kWebContentTopMargin = 5;
    final int kWebContentBottomMargin = 30;
    final int MY_TTS_CHECK_CODE = 1;
    final int READ_TEXT_ACTIVITY_ID = 111;

    /**
     * Entries of the list being browsed, each split on "^^". Field 0 is the word, and for Japanese
     * source pairs field 1 is joined to it with ";;". Field 2 is a dictionary index, where -1
     * marks a phrase-type word.
     */
    private ArrayList<String> itemList;
    /**
     * Language-pair code taken from the arguments; it stays -1 until onCreateView reads them. The
     * lookup branches compare it against the Constants pair codes.
     */
    private Integer m_TransLanguage = -1;
    /**
     * Current professional dictionary index and its type, kept in step: an index above 0 means
     * PROF_DICT_TYPE, and 0 or less means BASIC_DICT_TYPE. Both onCreateView and
     * setCurLookupProDictIndex apply that rule.
     */
    private Integer m_iProDictIndex;
    private Integer m_iDictType;
    private int m_iReadLanguage;
    /**
     * Position in itemList of the shown entry. The previous and next buttons and swipes keep it
     * within 0..size-1, and onStop reports it to the caller.
     */
    private int m_iCurIndex;
    private boolean m_bShowPinyin;
    private int m_iFontSize = 0;
    /**
     * Mode last loaded into the WebView, which is one of the three display constants.
     */
    private int m_CurDetailDataType;

    // read control info
    private int m_displayWord_TotalWord = 0;
    private Button btnBack, btnPrev, btnNext;
    private Button btnReadAll, btnPlayLoop;
    private TextView labelWordNumber;
    /**
     * Set by the loop button. When true, read-all restarts from the first item after the last one,
     * and a single item read through a readtext link is read again once it finishes.
     */
    private boolean m_bPlayLoop;
    /**
     * Index into arrayReadIndex of the item being read by read-all, or -1 when no list reading is
     * running. clickReadAll and the readtext link treat any other value as busy.
     */
    private int m_nNextReadIndex = -1;
    /**
     * Content of the last readtext link, kept so that a single-item loop can read it again.
     */
    private String m_sSaveReadContent = "";
    /**
     * Read items refilled by the HTML generators each time a page is built. Each item has the form
     * language##text, optionally followed by ||language##text for a second part and by ^^ and a
     * target name used to scroll to and highlight the item.
     */
    private List<String> arrayReadIndex = new ArrayList<String>();
    /**
     * Queue of recorded clips for one word, each stored as "language##voiceID", together with the
     * index of the clip now playing, or -1 when no queue is active.
     */
    private int m_nAudioPlayerNextReadIndex = -1;
    private List<String> arrayAudioPlayerReadIndex = new ArrayList<String>();
    /**
     * Second part of a read item, meaning the text after "||". It is read once the first part
     * finishes and is empty when there is none.
     */
    private String m_sNextReadContent = "";
    /**
     * Text and language that the delayedRead runnable passes to readText when it fires.
     */
    private String m_sDelayedReadText = "";
    private int m_iDelayedReadLanguage;
    /**
     * True while the loop button shows the stop icon because a single readtext item is looping.
     * restorePlayLoopIcon uses it to know that there is something to stop.
     */
    private boolean m_bShowStopIconOnPlayLoopButton = false;
    /**
     * True when the shown word came from the phrase-type path; the note editor is then opened with
     * dictionary index -1.
     */
    private boolean m_bIsPhraseTypeWord;

    /**
     * Speech engine. It is created in onCreateView, shut down and set to null in onStop, and
     * created again in onResume. readText speaks nothing while it is null.
     */
    private TextToSpeech myTTS = null;
    /**
     * Pending delayed steps. Each handler is non-null only while its runnable is scheduled, and
     * the runnables set it back to null when they start. This lets clickReadAll and
     * isSpeakingOrPlaying use the handlers as "a read is pending" flags.
     */
    private Handler mDelayedReadHandler = null;
    private Handler mDelayedReadAudioHandler = null;
    /**
     * Word and translation as rendered on the page, taken from the output buffers of the HTML
     * generators.
     */
    private String displayWord = "";
    private String displayTrans = "";
    /**
     * Kanzi and hiragana forms of the shown word. When the source language is Japanese,
     * doClickEditMyNode uses them as the note key.
     */
    private String KanziWord = "";
    private String HiraganaWord = "";
    private String m_sVerbForm = "";
    /**
     * Synonym and antonym lists from the first word data of the last lookup, held as ';'-separated
     * strings. A non-empty value enables the synonym link.
     */
    private String m_sSynonym = "";
    private String m_sAntonym = "";
    /**
     * Page bodies for the three modes. ShowWordDetail empties all three for each word. The synonym
     * body is built only the first time its view is shown for that word and is then reused.
     */
    private String m_sWordDetailContentBody = "";
    private String m_sDerivativeContentBody = "";
    private String m_sSynAntContentBody = "";

    /**
     * Arguments of the last ShowWordDetail call. They are kept so that the note editor's result
     * can repeat the same lookup and show the edited note.
     */
    private String m_sLookupWord = "";
    private String m_sLookupDictIndexes = "";
    private String m_sWordNumbers= "";
    /**
     * True when getWordBufToSearch judged the input to be hiragana. It chooses which Japanese form
     * is shown and which form the checks against other dictionaries compare.
     */
    private boolean m_bHiraganaInput = false;
    /**
     * Set when a phrase-type word or lookup details were found. While it is false, the detail body
     * stays empty.
     */
    private boolean m_bWordDataFound = false;

    private WebView webView;

    /**
     * Parallel lists for translations found in dictionaries other than the current one: the i-th
     * translation belongs to the i-th name and index. The kanzi and hiragana lists are filled only
     * for Japanese source pairs.
     */
    private ArrayList<String> arrayTranslationInOtherDict;
    private ArrayList<String> arrayOtherDictName;
    private ArrayList<Integer> arrayOtherDictIndex;
    private ArrayList<String> arrayOtherDictKanzi;
    private ArrayList<String> arrayOtherDictHiragana;

    /**
     * Caller's receiver. onStop sends it code 1 with the current index under "wordindex".
     */
    ResultReceiver resultReceiver;

    /**
     * Host Activity saved in onAttach. Most methods use it as their Context, so they depend on the
     * fragment being attached to an Activity.
     */
    Activity saveActivity = null;

    /**
     * Returns a bare instance. The argument Bundle must supply the list and start index, because
     * onCreateView reads both from it and sizes the list.
     */
    public static WordDetailDialog newInstance() {
        return new WordDetailDialog();
    }

    /**
     * Builds the dialog view in a fixed order: window features first, then view lookup and
     * listeners, then the arguments and dictionary state, and then the first page. The dictionary
     * index comes from MyEngine.m_iCurDictIndex, and preferences supply the pinyin setting and the
     * font size. The speech engine is created last, and reading only starts later through a user
     * action.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.worddetail, container, false);
        Bundle args = getArguments();

        // The title feature has to be requested before the dialog's content is set, so this comes
        // before anything else uses the window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Phones on API 21 and above get the status bar painted in the top bar colour; pads show a
        // floating dialog and skip this.
        if (!TranswhizUtilities.isPad && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
        }

        findViews(v);
        setViewListeners();

        if (args != null) {
            m_TransLanguage = args.getInt("translang");
            m_iCurIndex = args.getInt("index");
            m_iReadLanguage = args.getInt("readlang");
            itemList = args.getStringArrayList("datalist");
            resultReceiver = args.getParcelable("Receiver");
        }

        arrayTranslationInOtherDict = new ArrayList<String>();
        arrayOtherDictName = new ArrayList<String>();
        arrayOtherDictIndex = new ArrayList<Integer>();
        arrayOtherDictKanzi = new ArrayList<String>();
        arrayOtherDictHiragana = new ArrayList<String>();

        m_iProDictIndex = MyEngine.m_iCurDictIndex;

        if (m_iProDictIndex > 0) {
            m_iDictType = Constants.PROF_DICT_TYPE;
        }
        else {
            m_iDictType = Constants.BASIC_DICT_TYPE;
        }

        SharedPreferences pref = saveActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
        // Stored as an int that defaults to 1, so pinyin is shown unless the preference holds 0.
        int bShowPinyin = pref.getInt("ShowPinyinForDict", 1);

        if (bShowPinyin != 0)
            m_bShowPinyin = true;
        else
            m_bShowPinyin = false;

        m_iFontSize = pref.getInt("fontSize", 0);

        // An out-of-range index leaves the page empty and the label unset until the user
        // navigates.
        if (m_iCurIndex >= 0 && m_iCurIndex < itemList.size()) {
            showWordDetail(m_iCurIndex);
        }

        // The init status is ignored; readText simply calls into the engine when it has something
        // to speak.
        myTTS = new TextToSpeech(saveActivity, new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
            }
        });
        return v;
    }

    /**
     * Phones get a full-screen black theme. Pads keep the default dialog style and are sized in
     * setDialogSize.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (! TranswhizUtilities.isPad) {
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
        }
    }

    /**
     * Saves the host only when the context is an Activity. Everything else here reads
     * saveActivity, and onAttach runs before onCreateView in the fragment lifecycle, so the host
     * is in place by then.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity){
            saveActivity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Pads only: sizes the dialog to 390 dp wide and to the screen height in dp minus 40, capped
     * at 640. For example, a screen 1000 dp tall gives 960, which is cut to 640, while a screen
     * 600 dp tall gives 560.
     */
    private void setDialogSize() {
        if (! TranswhizUtilities.isPad) {
            return;
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();

        WindowManager wm = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        display.getMetrics(displaymetrics);

        Point size = new Point();
        display.getSize(size);

        Window window = getDialog().getWindow();

        if (window != null) {
            int h = OtekLib.getScreenSizeInDp(saveActivity).y - 40;

            if (h > 640)
                h = 640;

            int dlgWidth = OtekLib.convDpToPx(saveActivity, 390);
            int dlgHeight = OtekLib.convDpToPx(saveActivity, h);

            window.setLayout(dlgWidth, dlgHeight);
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Resizes the dialog each time it comes to the front, and recreates the speech engine if
     * onStop released it.
     */
    @Override
    public void onResume() {
        super.onResume();
        setDialogSize();
        // onStop shuts the engine down, so it is made again when the dialog comes back.
        if (myTTS == null)
            myTTS = new TextToSpeech(saveActivity, null);
    }

    /**
     * A rotation changes the screen height in dp, so the height of the pad dialog is recomputed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogSize();
    }

    /**
     * Reading is stopped first, which removes pending handler steps and clears the keep-screen-on
     * flag. Then the speech engine is released, and the caller learns which entry was shown last.
     */
    @Override
    public void onStop() {
        stopRead();

        if (myTTS != null) {
            myTTS.stop();
            myTTS.shutdown();
            myTTS = null;
        }

        if (resultReceiver != null) {
            Bundle b = new Bundle();
            b.putInt("wordindex", m_iCurIndex);
            resultReceiver.send(1, b);
        }

        super.onStop();
    }

    /**
     * The web view must be a GestureWebView in the layout, because both the cast here and the one
     * in setViewListeners depend on it.
     */
    private void findViews(View v) {
        btnBack = (Button) v.findViewById(R.id.btnBack);
        btnPrev = (Button) v.findViewById(R.id.btnPrev);
        btnNext = (Button) v.findViewById(R.id.btnNext);
        btnReadAll = (Button) v.findViewById(R.id.btnReadAll);
        btnPlayLoop = (Button) v.findViewById(R.id.btnPlayLoop);

        labelWordNumber = (TextView) v.findViewById(R.id.labelWordNumber);
        webView = (GestureWebView) v.findViewById(R.id.webView);
    }

    /**
     * JavaScript is enabled because highlighting and scrolling work by loading javascript: URLs
     * into the page. The WebViewClient catches the page's own links. The swipe handler gets the
     * screen density from the Activity's display metrics.
     */
    private void setViewListeners() {
        btnBack.setOnClickListener(clickBack);
        btnPrev.setOnClickListener(clickPrev);
        btnNext.setOnClickListener(clickNext);
        btnPlayLoop.setOnClickListener(clickPlayLoop);
        btnReadAll.setOnClickListener(clickReadAll);

        Display display = saveActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        ((GestureWebView) webView).setSwipeHandler(swipeHandler, metrics.density);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(loadURL);
    }

    /**
     * Receives swipe messages from the GestureWebView. An arg1 of 1 moves to the next word and 2
     * moves to the previous one; any other value is ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler swipeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1)
                goNextWord();
            else if (msg.arg1 == 2)
                goPreviousWord();
        }
    };

    /**
     * Dismissing the dialog runs onStop, which reports the current index back.
     */
    private View.OnClickListener clickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getDialog().dismiss();
        }
    };

    /**
     * Does nothing on the first entry; otherwise it steps back one entry and shows it.
     */
    private View.OnClickListener clickPrev = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (m_iCurIndex > 0) {
                m_iCurIndex--;
                showWordDetail(m_iCurIndex);
            }
        }
    };

    /**
     * Does nothing on the last entry, where ShowWordDetail also disables the button.
     */
    private View.OnClickListener clickNext = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (m_iCurIndex < itemList.size() - 1) {
                m_iCurIndex++;
                showWordDetail(m_iCurIndex);
            }
        }
    };

    /**
     * Swipe versions of the previous and next buttons, with the same bounds checks.
     */
    void goPreviousWord() {
        if (m_iCurIndex > 0) {
            m_iCurIndex--;
            showWordDetail(m_iCurIndex);
        }
    }

    void goNextWord() {
        if (m_iCurIndex < itemList.size() - 1) {
            m_iCurIndex++;
            showWordDetail(m_iCurIndex);
        }
    }

    /**
     * Opens the note editor for the shown word. A Japanese source uses the hiragana form as the
     * word and the kanzi form as the second key; other sources use the displayed word and an empty
     * second key. Phrase-type words pass dictionary index -1, the same index ShowWordDetail uses
     * when it reads their note. Reading is stopped first.
     */
    private void doClickEditMyNode() {
        String Word, KanziWord;
        int ProDictIndex;

        stopRead();

        MyEngine.getInstance();

        if (OtekTransEngine.m_iSourceLanguage == Constants.JAPANESE_LANGUAGE) {
            Word = HiraganaWord;
            KanziWord = this.KanziWord;
        }
        else {
            Word = displayWord;
            KanziWord = "";
        }

        if (this.m_bIsPhraseTypeWord)
            ProDictIndex = -1;
        else
            ProDictIndex = m_iProDictIndex;

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        EditMyNodeDialogFragment editMyNodeDialog = EditMyNodeDialogFragment.newInstance();

        Bundle bundle = new Bundle();
        bundle.putString("Word", Word);
        bundle.putString("KanziWord", KanziWord);
        bundle.putInt("ProDictIndex", ProDictIndex);

        // When the editor reports code 1, the last lookup runs again with its saved arguments so
        // the page shows the updated note; other codes are ignored.
        ResultReceiver r = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int code, Bundle bundle) {
                switch (code) {
                    case 1:
                        ShowWordDetail(m_sLookupWord, m_sWordNumbers, false, m_sLookupDictIndexes);
                        break;
                }
            }
        };

        bundle.putParcelable("Receiver", r);

        editMyNodeDialog.setArguments(bundle);

        editMyNodeDialog.show(ft, "dialog");
    }

    /**
     * Acts only when a single-item loop has put the stop icon on the loop button. It then halts
     * speech and audio and puts the loop icon back; in any other state it does nothing.
     */
    private void restorePlayLoopIcon() {
        if (m_bShowStopIconOnPlayLoopButton) {
            m_bShowStopIconOnPlayLoopButton = false;

            if (myTTS != null && myTTS.isSpeaking())
                myTTS.stop();

            TranswhizUtilities.stopAudio();

            btnPlayLoop.setBackgroundResource(R.drawable.dict_loop_status);
        }
    }

    /**
     * Toggles looping. Turning it off first stops a single-item loop that is in progress. Turning
     * it on only changes the flag and the icon, and the next read picks the change up.
     */
    private View.OnClickListener clickPlayLoop = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int resID;

            if (m_bPlayLoop) {
                restorePlayLoopIcon();

                resID = R.drawable.dict_unloop_status;
                m_bPlayLoop = false;
            }
            else {
                resID = R.drawable.dict_loop_status;
                m_bPlayLoop = true;
            }

            btnPlayLoop.setBackgroundResource(resID);
        }
    };

    /**
     * Works as a start/stop toggle. If list reading is running, or a read or clip is scheduled, it
     * stops. Otherwise it scrolls the page to the top and starts from the first item of
     * arrayReadIndex. With an empty arrayReadIndex it does nothing.
     */
    private View.OnClickListener clickReadAll = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            restorePlayLoopIcon();

            if (m_nNextReadIndex != -1 || mDelayedReadHandler != null || mDelayedReadAudioHandler != null) {
                stopRead();
            }
            else {
                TranswhizUtilities tu = new TranswhizUtilities(saveActivity);

                webView.loadUrl("javascript:window.scrollTo(0.0, 0.0)");

                if (arrayReadIndex.size() > 0) {
                    m_nNextReadIndex = 0;

                    String s = arrayReadIndex.get(m_nNextReadIndex);

                    // section[1] => target name
                    String[] section = OtekStringSplit(s, "^^");
                    String targetName = "";

                    if (section.length > 1)
                        targetName = section[1];

                    if (targetName.length() > 0) {
                        highlightSentence(targetName);
                    }

                    // data before "^^" => language##text
                    String[] array = OtekStringSplit(section[0], "##");
                    // For an item "2##word^^t4", section[0] is "2##word", so language 2 and the
                    // text "word" are scheduled and "indicator-t4" is highlighted.
                    m_iDelayedReadLanguage = Integer.parseInt(array[0]);

                    m_sDelayedReadText = array[1];

                    // Any earlier pending step is removed before a new one is scheduled, so at
                    // most one delayedRead is queued at a time.
                    if (mDelayedReadHandler != null) {
                        mDelayedReadHandler.removeCallbacks(delayedRead);
                        mDelayedReadHandler = null;
                    }

                    mDelayedReadHandler = new Handler();

                    // The first item waits 500 ms, while the following items wait 1500 ms in
                    // didFinishReadText.
                    mDelayedReadHandler.postDelayed(delayedRead, 500);

                    btnReadAll.setBackgroundResource(R.drawable.dict_stop_read);

                    // keep screen on while reading
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
    };

    /**
     * Clears its own handler before reading, so a null mDelayedReadHandler means nothing is
     * pending and the busy checks stay correct.
     */
    private Runnable delayedRead = new Runnable() {
        @Override
        public void run() {
            if (mDelayedReadHandler != null) {
                mDelayedReadHandler.removeCallbacks(delayedRead);
                mDelayedReadHandler = null;
            }

            readText(m_iDelayedReadLanguage, m_sDelayedReadText);
        }
    };

    /**
     * Runs when a recorded clip ends. If a clip queue is active, it moves to the next clip,
     * prepares that file with a 1500 ms delay and schedules it. If the queue is done or the next
     * file can't be prepared, the word counts as finished and didFinishReadText moves the reading
     * on. A single clip without a queue goes straight to didFinishReadText.
     */
    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            Boolean bFinishRead = true;

            if (m_nAudioPlayerNextReadIndex != -1) {
                m_nAudioPlayerNextReadIndex++;

                if (m_nAudioPlayerNextReadIndex < arrayAudioPlayerReadIndex.size()) {
                    String[] array = OtekStringSplit(arrayAudioPlayerReadIndex.get(m_nAudioPlayerNextReadIndex), "##");

                    int iReadType = Integer.parseInt(array[0]);

                    String audioFileID = array[1];
                    String audioFile = readAndSetVoiceFile(iReadType, audioFileID, 1500);

                    if (audioFile.length() > 0) {
                        if (mDelayedReadAudioHandler != null) {
                            mDelayedReadAudioHandler.removeCallbacks(delayedReadAudio);
                            mDelayedReadAudioHandler = null;
                        }

                        mDelayedReadAudioHandler = new Handler();

                        mDelayedReadAudioHandler.postDelayed(delayedReadAudio, 1500);

                        bFinishRead = false;
                    }
                }
            }

            if (bFinishRead)
                didFinishReadText();
        }
    };

    /**
     * Registers finishPlaying before each play, so the end of every clip comes back to the same
     * listener.
     */
    private Runnable delayedReadAudio = new Runnable() {
        @Override
        public void run() {
            if (mDelayedReadAudioHandler != null) {
                mDelayedReadAudioHandler.removeCallbacks(delayedReadAudio);
                mDelayedReadAudioHandler = null;
            }

            TranswhizUtilities.setAudioCompletionListener(finishPlaying);
            TranswhizUtilities.playAudio();
        }
    };

    /**
     * Hides the previous indicator and shows the one named "indicator-" plus the target, through
     * functions the page defines. For target "t4" the call is showindicator('indicator-t4').
     */
    private void highlightSentence(String targetName) {
        String indicator = String.format("indicator-%s", targetName);

        webView.loadUrl("javascript:hideindicator();");

        String s = "javascript:showindicator('" + indicator + "');";

        webView.loadUrl(s);
    }

    /**
     * Calls the page's scrollToTable function with the name passed twice, as both string
     * arguments, and the padding as a number.
     */
    private void scrollToTable(String name, int padding) {
        String s = String.format("javascript:scrollToTable(\"%s\", \"%s\", %d)", name, name, padding);

        webView.loadUrl(s);
    }

    /**
     * Resets every part of the reading state: the loop stop icon, pending read and clip steps, the
     * list and clip indexes, the second-part text, speech and audio, the read-all icon and the
     * keep-screen-on flag. It returns at once when the fragment has no Activity or window, since
     * the flag change needs the window. ShowWordDetail calls it on every lookup, so moving to
     * another word ends any reading.
     */
    private void stopRead() {
        if (getActivity() == null)
            return;

        if (getActivity().getWindow() == null)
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

        if (myTTS != null && myTTS.isSpeaking())
            myTTS.stop();

        TranswhizUtilities.stopAudio();

        if (btnReadAll != null)
            btnReadAll.setBackground(this.getResources().getDrawable(R.drawable.dict_read_all));

        // allow the screen to turn off again
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Schedules one read item. The part after "^^" names the target to scroll to and highlight.
     * The part before it may hold two pieces joined by "||": the first is read now and the second
     * is saved in m_sNextReadContent. For example, "2##abc||1##xyz^^t3" scrolls to and highlights
     * t3, reads "abc" in language 2 after the delay, and leaves "1##xyz" for didFinishReadText.
     */
    private void readContent(String content, long delayInMilliSecond) {
        TranswhizUtilities tu = new TranswhizUtilities(saveActivity);

        String[] section = OtekStringSplit(content, "^^");
        String targetName = "";

        if (section.length > 1) {
            targetName = section[1];
            scrollToTable(targetName, 0);

            highlightSentence(targetName);
        }

        String[] s = OtekStringSplit(section[0], "||");

        if (s.length > 1) {
            m_sNextReadContent = s[1];
        }
        else {
            m_sNextReadContent = "";
        }

        String[] array = OtekStringSplit(s[0], "##");
        m_iDelayedReadLanguage = Integer.parseInt(array[0]);

        m_sDelayedReadText = array[1];

        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }

        mDelayedReadHandler = new Handler();

        mDelayedReadHandler.postDelayed(delayedRead, delayInMilliSecond);
    }

    /**
     * Points the engine's professional dictionary path at the given index for the current language
     * pair. It then updates the index and the dictionary type using the same rule as onCreateView,
     * where an index above 0 means a professional dictionary.
     */
    private void setCurLookupProDictIndex(int index) {
        TranswhizUtilities tu = new TranswhizUtilities(saveActivity);
        MyEngine me = MyEngine.getInstance();

        tu.setProfDictPath(me.m_iTransLang, index, Constants.PROF_DICT_TYPE);
        m_iProDictIndex = index;

        if (m_iProDictIndex > 0)
            m_iDictType = Constants.PROF_DICT_TYPE;
        else
            m_iDictType = Constants.BASIC_DICT_TYPE;
    }

    /**
     * Splits a lookup string into the two buffers the engine and databases search with, and
     * reports the hiragana flag and split mode through one-element arrays. Only the
     * Japanese-to-Chinese pairs split on ";;". Every other pair, Japanese-to-English included,
     * puts the whole string into sWordBuf1. The return is true for a Japanese-to-Chinese string
     * that holds ";;". For example, "A;;B" judged non-hiragana gives sWordBuf1 "A", sWordBuf2 "B",
     * split mode 1 and true, while a hiragana "A;;B" puts B in the first buffer and A in the
     * second.
     */
    private boolean getWordBufToSearch(String sBuf, StringBuffer sWordBuf1, StringBuffer sWordBuf2, int transLang, boolean[] bHiragana, int[] iSplitModeOut) {
        boolean bJapKanzi = false;
        boolean bHiraganaChar = false;
        OtekTransEngine engine = MyEngine.engine;
        int iSplitMode = 0;

        if (transLang == Constants.JAPANESE_TO_T_CHINESE_TRANS ||
                transLang == Constants.JAPANESE_TO_S_CHINESE_TRANS) {
            int iKanziOrHiraganaForm = engine.IsKanzi(sBuf, transLang);

            bJapKanzi = true;

            // An IsKanzi result of 0 marks hiragana input; any other value is handled as kanzi.
            if (iKanziOrHiraganaForm == 0) {
                bHiraganaChar = true;
            }

            String[] sword = OtekStringSplit(sBuf, ";;");

            if (bHiraganaChar) {
                if (sword.length > 1) {
                    sWordBuf1.append(sword[1]);
                    sWordBuf2.append(sword[0]);

                    iSplitMode = 1;
                }
                else {
                    sWordBuf2.append(sword[0]);

                    // When splitting gives one field but the string still holds ";;", the split
                    // mode becomes 1 and the pair flag stays set; with no separator at all, the
                    // flag is cleared.
                    if (sBuf.indexOf(";;") >= 0)
                        iSplitMode = 1;
                    else
                        bJapKanzi = false;
                }
            }
            else {
                if (sword.length > 1) {
                    sWordBuf1.append(sword[0]);
                    sWordBuf2.append(sword[1]);

                    iSplitMode = 1;
                }
                else {
                    sWordBuf1.append(sword[0]);

                    if (sBuf.indexOf(";;") >= 0)
                        iSplitMode = 1;
                    else
                        bJapKanzi = false;
                }
            }
        }
        else {
            sWordBuf1.append(sBuf);
        }

        bHiragana[0] = bHiraganaChar;
        iSplitModeOut[0] = iSplitMode;

        return bJapKanzi;
    }

    /**
     * Parses a phrase list of the form "phrase^^meaning[^^examples]||..." into the details. Each
     * phrase is added first, followed by its examples: these are split on "$$", and each example
     * is split on "##" into sentence and translation. For example, "p1^^m1^^s1##t1$$s2##t2" adds
     * one phrase and two sentence pairs. Every entry needs at least the phrase and meaning fields,
     * and every example needs both of its parts.
     */
    void addJCIdiomsToLookupDetails(String sIdiomPhraseList, DictionaryXMLHandler.LookupDetails details) {
        if (sIdiomPhraseList == null || sIdiomPhraseList.length() == 0)
            return;

        String[] sIdiomArray = OtekStringSplit(sIdiomPhraseList, "||");

        for (int i=0; i<sIdiomArray.length; i++) {
            String sS = sIdiomArray[i];
            String[] array = OtekStringSplit(sS, "^^");

            String sPhrase = array[0];
            String sMean = array[1];

            DictionaryXMLHandler.PhraseData phraseData = new DictionaryXMLHandler().new PhraseData();

            phraseData.sPhrase = sPhrase;
            phraseData.sPhraseMean = sMean;

            details.addPhraseData(phraseData);

            String sEgXl = "";

            if (array.length > 2)
                sEgXl = array[2];

            if (sEgXl.length() > 0) {
                String[] sEgArray = OtekStringSplit(sEgXl, "$$");

                for (int j=0; j<sEgArray.length; j++) {
                    String sEg = sEgArray[j];

                    String[] array2 = OtekStringSplit(sEg, "##");

                    String sEgSen = array2[0];
                    String sEgMean = array2[1];

                    DictionaryXMLHandler.SentenceAndTranslation phraseSentAndMean = new DictionaryXMLHandler().new SentenceAndTranslation();

                    phraseSentAndMean.sSentence = sEgSen;
                    phraseSentAndMean.sTranslation = sEgMean;

                    details.addPhraseSentAndTrans(phraseSentAndMean);
                }
            }
        }
    }

    /**
     * Adds one part-of-speech block from "part##pos##m1;;m2;;...", and adds nothing when there are
     * fewer than three fields. Each meaning is set in turn and the POS value is fixed at 3. The
     * meaning total is the count after the split, and the POS total is read back from the details.
     * For example, "n##noun##a;;b" sets two meanings and a meaning total of 2.
     */
    void addPOSDataToKitaruLookupDetails(String sList, DictionaryXMLHandler.LookupDetails details) {
        if (sList == null || sList.length() == 0)
            return;

        String[] list = OtekStringSplit(sList, "##");

        if (list.length < 3)
            return;

        details.addPOSData(new DictionaryXMLHandler().new POSData());

        String sPart = list[0];

        details.setPOSStr(sPart);

        String sPos = list[1];
        details.setEPOSStr(sPos);

        String sMean = list[2];

        String[] sMeanList = OtekStringSplit(sMean, ";;");

        for (int i=0; i<sMeanList.length; i++)
            details.setMeaning(sMeanList[i]);

        details.setPOSValue(3);
        details.setTotalMean(sMeanList.length);
        int iCntPOS = details.getCurrentPOSNo();
        details.setTotalPOS(iCntPOS);
    }

    /**
     * Classifies ASCII capitalisation by the first ASCII letter, skipping all other characters.
     * The result is 0 when that letter is lowercase or there is none, 1 when it is uppercase and a
     * lowercase letter follows somewhere, and 2 when no lowercase letter follows it. Examples:
     * "apple" gives 0, "Apple" 1, "NASA" 2, "3D" 2 and "" 0.
     */
    public int getWordCapitalType(String sString) {
        int iCapitalType = 0;
        int iStrLen = sString.length();
        int i;

        for (i=0; i<iStrLen; i++) {
            char ch = sString.charAt(i);

            if (ch >= 'a' && ch <= 'z')
                break;

            if (ch >= 'A' && ch <= 'Z') {
                int j;

                iCapitalType = 1;

                for (j=i+1; j<iStrLen; j++) {
                    ch = sString.charAt(j);

                    if (ch >= 'a' && ch <= 'z')
                        break;
                }

                if (j >= iStrLen)
                    iCapitalType = 2;

                break;
            }
        }

        return iCapitalType;
    }

    /**
     * Turns a list entry into a lookup; the entry must have at least three "^^" fields. Japanese
     * source pairs join the first two fields as "first;;second". A dictionary index of -1 marks a
     * phrase-type word, which is looked up with dictionary 0 and the index list "0"; that list
     * sends ShowWordDetail down its phrase path. For other entries the engine is switched to the
     * entry's dictionary when it differs from the current one. An empty word shows nothing.
     */
    private void showWordDetail(int index) {
        String[] array = OtekStringSplit(itemList.get(index), "^^");

        String strWord;

        if (m_TransLanguage == Constants.JAPANESE_TO_T_CHINESE_TRANS || m_TransLanguage == Constants.JAPANESE_TO_S_CHINESE_TRANS ||
                m_TransLanguage == Constants.JAPANESE_TO_ENGLISH_TRANS)
            strWord = array[0] + ";;" + array[1];
        else
            strWord = array[0];

        int iLookupDictIndex = Integer.parseInt(array[2]);

        String sLookupDictIndexes = "";
        int iProDictIndexToLookup;

        if (iLookupDictIndex == -1) {       // phrase type
            iProDictIndexToLookup = 0;
            sLookupDictIndexes = "0";
        }
        else {
            iProDictIndexToLookup = iLookupDictIndex;
        }

        if (strWord.length() > 0) {
            if (iProDictIndexToLookup != m_iProDictIndex)
                setCurLookupProDictIndex(iProDictIndexToLookup);

            ShowWordDetail(strWord, "", true, sLookupDictIndexes);
        }
    }

    /**
     * Looks up a word and loads its detail page. It first finds the dictionaries that hold the
     * word: from sLookupDictIndexes if given, else from sWordNumbers, else by asking the engine.
     * If the first listed number is 0, the word is a phrase type and is read from the word
     * database. Otherwise the main details come from a word search, and translations from other
     * dictionaries are collected into the parallel lists. A null or blank word, or a missing
     * engine, returns before anything changes.
     */
    private void ShowWordDetail(String sLookupWord, String sWordNumbers, boolean bLookupWithCurrentDictIndex, String sLookupDictIndexes) {
        if (sLookupWord == null)
            return;

        if (sLookupWord.trim().length() <= 0)
            return;

        if (MyEngine.engine == null)
            return;

        // Any reading of the previous word stops before its state is replaced.
        stopRead();

        m_sLookupWord = sLookupWord;
        m_sWordNumbers = sWordNumbers;
        m_sLookupDictIndexes = sLookupDictIndexes;

        String Word1 = null;
        TranswhizUtilities tu = new TranswhizUtilities(saveActivity);
        int iProLookupDictIndex = m_iProDictIndex;

        // Per-word state is reset so that values from the previous word don't carry over; the
        // synonym body in particular must be emptied so it is rebuilt for this word.
        m_bWordDataFound = false;
        m_bIsPhraseTypeWord = false;
        m_sSynonym = "";
        m_sAntonym = "";

        m_sWordDetailContentBody = "";
        m_sSynAntContentBody = "";
        m_sDerivativeContentBody = "";

        Word1 = sLookupWord.trim();

        StringBuffer sbLookupWord = new StringBuffer(Word1);

        MyEngine.getInstance();
        OtekTransEngine engine = MyEngine.engine;

        boolean bJapKanzi = false;
        StringBuffer sbWord1 = new StringBuffer("");
        StringBuffer sbWord2 = new StringBuffer("");
        boolean[] bHiragana = new boolean[1];
        int[] iSplitModeOutput = new int[1];

        // Splits the trimmed word into the search buffers; the hiragana flag and the split mode
        // come back through the arrays.
        bJapKanzi = getWordBufToSearch(sbLookupWord.toString(), sbWord1, sbWord2, m_TransLanguage, bHiragana, iSplitModeOutput);

        m_bHiraganaInput = bHiragana[0];
        int iSplitMode = iSplitModeOutput[0];

        ArrayList<String> DictIndexList = new ArrayList<String>();

        // Sources are tried in order: an explicit comma-separated list, then the word numbers,
        // then a fresh lookup. For example, the "0" passed by showWordDetail gives the list [0].
        if (sLookupDictIndexes.length() > 0) {
            String[] s = OtekStringSplit(sLookupDictIndexes, ",");

            for (int i=0; i< s.length; i++) {
                DictIndexList.add(s[i]);
            }
        }
        else if (sWordNumbers.length() > 0) {
            tu.getDictIndexListFromWordNumbers(sWordNumbers, DictIndexList);
        }
        else {
            if (m_TransLanguage == Constants.JAPANESE_TO_T_CHINESE_TRANS || m_TransLanguage == Constants.JAPANESE_TO_S_CHINESE_TRANS ||
                    m_TransLanguage == Constants.JAPANESE_TO_ENGLISH_TRANS) {
                tu.LookupJCWord(saveActivity, Word1, DictIndexList, sbLookupWord, m_TransLanguage);
            }
            else {
                tu.LookupWord(saveActivity, Word1, DictIndexList, sbLookupWord, m_TransLanguage);
            }
        }

        Boolean bPhraseType = false;

        Resources res = getResources();

        // A first entry of 0 marks a phrase-type word, and the dictionary searches below are
        // skipped.
        if (DictIndexList.size() > 0 && Integer.parseInt(DictIndexList.get(0)) == 0)
            bPhraseType = true;

        int dictToken = 0;

        DictionaryXMLHandler.LookupDetails details = null;

        if (! bPhraseType) {
            int iRC = 0;
            StringBuffer sbLookupResult = new StringBuffer("");

            arrayTranslationInOtherDict.clear();

            arrayOtherDictName.clear();
            arrayOtherDictIndex.clear();
            arrayOtherDictKanzi.clear();
            arrayOtherDictHiragana.clear();

            // With no list, the word is searched in dictionary 1 first. The length of the headword
            // found there becomes the shortest match accepted from other dictionaries, so a
            // shorter headword found elsewhere is rejected.
            if (DictIndexList.size() <= 0) {        // search without indexlist
                DictWordData dictWordData = new DictWordData();

                int iWordLen = 0;
                DictionaryXMLHandler.WordData wordData = null;
                DictionaryXMLHandler.LookupDetails primaryDetails = null;

                int iPrimarySearchRC = tu.SearchWordData(saveActivity, m_TransLanguage, 1, sbWord1.toString(), sbWord2.toString(), "", bHiragana[0], true, dictWordData);

                if (iPrimarySearchRC == 0) {
                    try {
                        DictionaryXMLHandler handler = new DictionaryXMLHandler();

                        handler.details = new DictionaryXMLHandler().new LookupDetails();

                        tu.setDictWordDataToLookupDetails(m_TransLanguage, dictWordData, handler.getLookupDetails(), true);

                        primaryDetails =  handler.getLookupDetails();
                    }
                    catch (Exception e) {
                    }

                    wordData = primaryDetails.arrayWordData.get(0);

                    if (bHiragana[0])
                        iWordLen = wordData.sWord2.length();
                    else
                        iWordLen = wordData.sWord1.length();
                }

                // Candidate dictionaries come from an int-array resource named after the pair, for
                // example "lang3_prodict_indexes" when m_TransLanguage is 3.
                int prodictArray[] = res.getIntArray(res.getIdentifier("lang" + m_TransLanguage.toString() + "_prodict_indexes", "array", saveActivity.getPackageName()));

                int iNumOfDict = prodictArray.length;
                int iTokenToUse = 0;
                Integer iProDictIndex = 0;
                int i;
                String sPartialWord = "";           // store the best partial word match
                int iMaxPartialWordLen = 0;
                boolean bSearchPartialWord = false;
                StringBuffer sbXBuf = new StringBuffer("");

                // Runs at most two passes. The first searches the word as given. A second pass
                // runs only when no other dictionary matched and the word can be shortened, either
                // to the longest partial English match or by dropping a trailing する from Japanese.
                for (i = 0; i<2; i++) {
                    boolean bProDictToken = false;

                    // When a professional dictionary is current, the engine lookup also runs with
                    // these arguments, and an accepted entry is credited to the general dictionary
                    // name with index 0.
                    if (m_iProDictIndex > 0) {
                        if (bJapKanzi) {
                            iRC = engine.LookupExactWord(Constants.DEFAULT_THREADID, sbWord1.toString(), sbWord2.toString(), 1, 0, 1, 0, 0, sbLookupResult, m_TransLanguage);
                        }
                        else {
                            if (sbWord1.length() == 0)
                                iRC = engine.LookupDictionary(Constants.DEFAULT_THREADID, null, sbWord2.toString(), 1, 0, iSplitMode, 1, 0, 0, sbLookupResult, m_TransLanguage);
                            else
                                iRC = engine.LookupDictionary(Constants.DEFAULT_THREADID, sbWord1.toString(), null, 1, 0, iSplitMode, 1, 0, 0, sbLookupResult, m_TransLanguage);
                        }

                        // The parsed headword is rejected with a nonzero code when it is shorter
                        // than the primary word's length in iWordLen, comparing the hiragana form
                        // for hiragana input.
                        if (iRC == 0) {     // check if it is result we want
                            try {
                                DictionaryXMLHandler handler = new DictionaryXMLHandler();
                                Xml.parse(sbLookupResult.toString(), handler);

                                details = handler.getLookupDetails();
                            }
                            catch (Exception e) {
                            }

                            wordData = details.arrayWordData.get(0);

                            if (bHiragana[0]) {
                                if (wordData.sWord2.length() < iWordLen)
                                    iRC = 517;
                            }
                            else {
                                if (wordData.sWord1.length() < iWordLen)
                                    iRC = 517;
                            }
                        }

                        if (iRC == 0) {
                            // English-to-Chinese needs the whole query to match. It rejects a
                            // headword that stops where the query has a space, such as "look" for
                            // "look up", and any case-insensitive mismatch. On the first pass the
                            // longest mismatching headword is kept as the partial word for the
                            // retry; for example, "lookup" found for "lookups" is kept.
                            if (m_TransLanguage == Constants.ENGLISH_TO_T_CHINESE_TRANS || m_TransLanguage == Constants.ENGLISH_TO_S_CHINESE_TRANS) {
                                int iBufLen = sbWord1.length();
                                int iWordLen1 = wordData.sWord1.length();

                                if (iBufLen > iWordLen1 && sbWord1.charAt(iWordLen1) == ' ')
                                    iRC = 517;
                                else if (sbWord1.toString().compareToIgnoreCase(wordData.sWord1) != 0) {
                                    if ((! bSearchPartialWord) && (wordData.sWord1.length() > iMaxPartialWordLen)) {
                                        iMaxPartialWordLen = wordData.sWord1.length();

                                        sPartialWord = wordData.sWord1;
                                    }

                                    iRC = 517;
                                }
                            }

                            // Chinese source pairs need an exact, case-sensitive headword.
                            if (m_TransLanguage == Constants.T_CHINESE_TO_ENGLISH_TRANS || m_TransLanguage == Constants.S_CHINESE_TO_ENGLISH_TRANS ||
                                    m_TransLanguage == Constants.T_CHINESE_TO_JAPANESE_TRANS || m_TransLanguage == Constants.S_CHINESE_TO_JAPANESE_TRANS) {
                                if (sbWord1.toString().compareTo(wordData.sWord1) != 0)
                                    iRC = 517;
                            }
                        }

                        // An accepted match adds its translation, and for Japanese source pairs
                        // also the kanzi and hiragana forms the lookup returned, so the lists stay
                        // aligned by position.
                        if (iRC == 0) {
                            StringBuffer sb1 = new StringBuffer("");
                            StringBuffer sb2 = new StringBuffer("");

                            String sTranslation = tu.GetTranslationFromLookupData(sbLookupResult.toString(), sb1, sb2);
                            arrayTranslationInOtherDict.add(sTranslation);

                            String sDictName = res.getString(R.string.generaldict);
                            arrayOtherDictName.add(sDictName);
                            arrayOtherDictIndex.add(0);

                            if (m_TransLanguage == Constants.JAPANESE_TO_T_CHINESE_TRANS || m_TransLanguage == Constants.JAPANESE_TO_S_CHINESE_TRANS || m_TransLanguage == Constants.JAPANESE_TO_ENGLISH_TRANS) {
                                arrayOtherDictKanzi.add(sb1.toString());
                                arrayOtherDictHiragana.add(sb2.toString());
                            }
                        }
                    }

                    // Each other professional dictionary in the resource list is attached to the
                    // engine, searched, and detached again right after the lookup, whatever the
                    // result. Index 0 and the current dictionary are skipped, and the same
                    // acceptance checks then apply.
                    for (int i2 = 0; i2 < iNumOfDict; i2++) {
                        iTokenToUse = 0;
                        bProDictToken = false;
                        iProDictIndex = prodictArray[i2];
                        if (iProDictIndex == 0)
                            continue;

                        if (iProDictIndex == m_iProDictIndex)
                            continue;

                        String sDictName = tu.getProfDictNameAndPath(m_TransLanguage, iProDictIndex, sbXBuf);

                        engine.SetProfDictPath(Constants.DEFAULT_THREADID, sbXBuf.toString(), dictToken);
                        bProDictToken = true;
                        iTokenToUse = dictToken;

                        if (bJapKanzi) {
                            iRC = engine.LookupExactWord(Constants.DEFAULT_THREADID, sbWord1.toString(), sbWord2.toString(), 2, 0, 1, 0, 0, sbLookupResult, m_TransLanguage);
                        }
                        else if (sbWord1.length() == 0) {
                            iRC = engine.LookupDictionary(Constants.DEFAULT_THREADID, null, sbWord2.toString(), 2, 0, iSplitMode, 1, 0, 0, sbLookupResult, m_TransLanguage);
                        }
                        else {
                            iRC = engine.LookupDictionary(Constants.DEFAULT_THREADID, sbWord1.toString(), null, 2, 0, iSplitMode, 1, 0, 0, sbLookupResult, m_TransLanguage);
                        }

                        if (bProDictToken)
                            engine.RemoveProfDictPath(Constants.DEFAULT_THREADID, iTokenToUse);

                        if (iRC == 0) { // check if it is result we want
                            try {
                                DictionaryXMLHandler handler = new DictionaryXMLHandler();
                                Xml.parse(sbLookupResult.toString(), handler);

                                details = handler.getLookupDetails();
                            }
                            catch (Exception e) {
                            }

                            wordData = details.arrayWordData.get(0);

                            if (bHiragana[0]) {
                                if (wordData.sWord2.length() < iWordLen)
                                    iRC = 517;
                            }
                            else {
                                if (wordData.sWord1.length() < iWordLen)
                                    iRC = 517;
                            }
                        }

                        if (iRC == 0) {
                            if (m_TransLanguage == Constants.ENGLISH_TO_T_CHINESE_TRANS || m_TransLanguage == Constants.ENGLISH_TO_S_CHINESE_TRANS) {
                                int iBufLen = sbWord1.length();
                                int iWordLen1 = wordData.sWord1.length();

                                if (iBufLen > iWordLen1 && sbWord1.charAt(iWordLen1) == ' ')
                                    iRC = 517;
                                else if (sbWord1.toString().compareToIgnoreCase(wordData.sWord1) != 0) {
                                    if ((! bSearchPartialWord) && (wordData.sWord1.length() > iMaxPartialWordLen)) {
                                        iMaxPartialWordLen = wordData.sWord1.length();
                                        sPartialWord = wordData.sWord1;
                                    }

                                    iRC = 517;
                                }
                            }

                            if (m_TransLanguage == Constants.T_CHINESE_TO_ENGLISH_TRANS || m_TransLanguage == Constants.S_CHINESE_TO_ENGLISH_TRANS ||
                                    m_TransLanguage == Constants.T_CHINESE_TO_JAPANESE_TRANS || m_TransLanguage == Constants.S_CHINESE_TO_JAPANESE_TRANS) {
                                if (sbWord1.toString().compareTo(wordData.sWord1) != 0)
                                    iRC = 517;
                            }
                        }

                        if (iRC == 0) {
                            StringBuffer sb1 = new StringBuffer("");
                            StringBuffer sb2 = new StringBuffer("");

                            String sTranslation = tu.GetTranslationFromLookupData(sbLookupResult.toString(), sb1, sb2);
                            arrayTranslationInOtherDict.add(sTranslation);
                            arrayOtherDictName.add(sDictName);
                            arrayOtherDictIndex.add(iProDictIndex);

                            if (m_TransLanguage == Constants.JAPANESE_TO_T_CHINESE_TRANS || m_TransLanguage == Constants.JAPANESE_TO_S_CHINESE_TRANS || m_TransLanguage == Constants.JAPANESE_TO_ENGLISH_TRANS) {
                                arrayOtherDictKanzi.add(sb1.toString());
                                arrayOtherDictHiragana.add(sb2.toString());
                            }
                        }
                    }

                    // Any translation found ends the passes; the partial or shortened retry
                    // happens only when nothing matched.
                    if (arrayTranslationInOtherDict.size() > 0)
                        break;

                    // The partial-word retry happens once, because bSearchPartialWord blocks a
                    // further attempt and stops more partial words from being recorded.
                    if ((m_TransLanguage == Constants.ENGLISH_TO_T_CHINESE_TRANS || m_TransLanguage == Constants.ENGLISH_TO_S_CHINESE_TRANS || m_TransLanguage == Constants.ENGLISH_TO_JAPANESE_TRANS) && ! bSearchPartialWord && sPartialWord.length() > 0) {
                        sbWord1.delete(0, sbWord1.length());
                        sbWord1.append(sPartialWord);

                        bSearchPartialWord = true;
                    }
                    else if (m_TransLanguage == Constants.JAPANESE_TO_S_CHINESE_TRANS || m_TransLanguage == Constants.JAPANESE_TO_T_CHINESE_TRANS || m_TransLanguage == Constants.JAPANESE_TO_ENGLISH_TRANS) {
                        // retry without a trailing する
                        if (sbWord1.length() > 0) {
                            // Stops when the first buffer has two characters or fewer or doesn't
                            // end in する. For example, "XYする" becomes "XY", and the second buffer
                            // also loses a trailing する if it has one.
                            int iBufLen = sbWord1.length();

                            if (iBufLen <= 2)
                                break;

                            int iPos = iBufLen - 2;

                            if (sbWord1.charAt(iPos) != 'す' || sbWord1.charAt(iPos + 1) != 'る')
                                break;

                            sbWord1.delete(iPos, iPos + 2);

                            if (sbWord2.length() > 0) {
                                iBufLen = sbWord2.length();

                                if (iBufLen > 2) {
                                    iPos = iBufLen - 2;

                                    if (sbWord2.charAt(iPos) == 'す' && sbWord2.charAt(iPos + 1) == 'る')
                                        sbWord2.delete(iPos, iPos + 2);
                                }
                            }
                        }
                        else {      // search sbWord2 only
                            // Hiragana-only input follows the same rule on the second buffer.
                            int iBufLen = sbWord2.length();

                            if (iBufLen <= 2)
                                break;

                            int iPos = iBufLen - 2;

                            if (sbWord2.charAt(iPos) != 'す' || sbWord2.charAt(iPos + 1) != 'る')
                                break;

                            sbWord2.delete(iPos, iPos + 2);
                        }
                    }
                    else
                        break;
                }

                // the word detail is always the result of the primary search
                details = primaryDetails;
            }
            else {                      // search with given indexlist
                // With a given list, the main details come from the current dictionary only when
                // the list contains it. Otherwise details stays null, and the page gets no main
                // entry.
                int iDictTypeForComparison, iProDictIndexForComparison;

                int iFoundDictIndexList = tu.CheckIfInDictIndexList(m_iDictType, m_iProDictIndex, DictIndexList);

                if (iFoundDictIndexList != -1) {
                    DictWordData dictWordData = new DictWordData();

                    if (tu.SearchWordData(saveActivity, m_TransLanguage, iFoundDictIndexList, sbWord1.toString(), sbWord2.toString(), "", bHiragana[0], true, dictWordData) == 0) {
                        try {
                            DictionaryXMLHandler handler = new DictionaryXMLHandler();

                            handler.details = new DictionaryXMLHandler().new LookupDetails();

                            tu.setDictWordDataToLookupDetails(m_TransLanguage, dictWordData, handler.getLookupDetails(), true);

                            details =  handler.getLookupDetails();
                        }
                        catch (Exception e) {
                        }
                    }
                }

                // Each list number n maps to the basic dictionary when n is 1 and to professional
                // index n-1 otherwise. The entry matching the current dictionary is skipped, since
                // that dictionary already gave the main entry. For example, take the list "1,4"
                // with professional index 3 current: 1 is the basic dictionary and is searched,
                // while 4 is index 3 and is skipped.
                int iDictIndexListCnt = DictIndexList.size();
                int iDictIndices = 0;

                for (int i = 0; i < iDictIndexListCnt; i++) {
                    String s = DictIndexList.get(i);

                    try {
                        iDictIndices = Integer.parseInt(s);
                    } catch (NumberFormatException e) {
                        System.out.println("Could not parse " + e);
                    }

                    if (iDictIndices == 1) {
                        iDictTypeForComparison = Constants.BASIC_DICT_TYPE;
                        iProDictIndexForComparison = 0;
                    }
                    else {
                        iDictTypeForComparison = Constants.PROF_DICT_TYPE;
                        iProDictIndexForComparison = iDictIndices-1;
                    }

                    boolean bContinueProcessing = true;

                    if (iDictTypeForComparison == Constants.BASIC_DICT_TYPE) {
                        if (iDictTypeForComparison == m_iDictType)
                            bContinueProcessing = false;
                    }
                    else {
                        if ((iDictTypeForComparison == m_iDictType) && (iProDictIndexForComparison == m_iProDictIndex))
                            bContinueProcessing = false;
                    }

                    if (! bContinueProcessing)
                        continue;

                    appendTranslationInOtherDictForWordInDB(iDictIndices, sbWord1.toString(), sbWord2.toString(), bHiragana[0], iSplitMode, bJapKanzi, false, m_TransLanguage, sbLookupResult, 0);
                }
            }
        }

        // Phrase-type words count as found without any search; other words need main details.
        if (bPhraseType) {
            m_bWordDataFound = true;
            m_bIsPhraseTypeWord = true;
        }
        else if (details != null) {
            m_bWordDataFound = true;
        }

        if (m_bWordDataFound) {
            if (bPhraseType) {
                String Word2 = "";

                // For "X;;Y", hiragana input gives Word1 X and Word2 Y, and other input swaps the
                // two. A word without ";;" is used whole with an empty second key.
                if (engine.m_iSourceLanguage == Constants.JAPANESE_LANGUAGE) {
                    String[] s = OtekStringSplit(Word1, ";;");

                    if (s.length > 1) {
                        if (bHiragana[0]) {
                            Word1 = s[0];
                            Word2 = s[1];
                        }
                        else {
                            Word1 = s[1];
                            Word2 = s[0];
                        }
                    }
                    else {
                        Word1 = sLookupWord;
                        Word2 = "";
                    }
                }
                else {
                    Word2 = "";
                }

                // Phrase data comes from the word database. The note is read with dictionary index
                // -1, the same index the note editor gets for phrase words.
                PhraseTypeWordData phraseTypeWordData = new PhraseTypeWordData();

                WordDatabase db = new WordDatabase(saveActivity);

                db.getPhraseTypeWordData(Word1, Word2, m_TransLanguage, phraseTypeWordData);

                // read the user's note for this word
                TranswhizUserDataAccess userDataAccess = new TranswhizUserDataAccess(saveActivity, "UserData", "MyDatas.sqlite");

                MyNoteData myNoteData = new MyNoteData();

                userDataAccess.readMyNoteData(phraseTypeWordData.sWord, phraseTypeWordData.sKanziWord, -1, myNoteData);

                phraseTypeWordData.sMyNote = myNoteData.sNote;

                StringBuffer sbWord = new StringBuffer("");
                StringBuffer sbTranslation = new StringBuffer("");
                StringBuffer sbKanzi = new StringBuffer("");
                StringBuffer sbHiragana = new StringBuffer("");

                // The generator returns the page body, refills arrayReadIndex with this page's
                // read items, and fills the buffers that become the displayed word, translation
                // and Japanese forms.
                m_sWordDetailContentBody = tu.generateHtmlFromPhraseTypeWord(saveActivity, engine, m_TransLanguage,
                                engine.m_iSourceLanguage, engine.m_iTargetLanguage, m_iProDictIndex, m_iReadLanguage, true,
                                -1, phraseTypeWordData, arrayReadIndex, WORD_DETAIL_DISPLAY, m_bHiraganaInput, m_bShowPinyin, sbWord, sbTranslation, sbKanzi, sbHiragana);

                KanziWord = sbKanzi.toString();
                HiraganaWord = sbHiragana.toString();

                displayWord = sbWord.toString();
                displayTrans = sbTranslation.toString();
            }
            else {
                // For Japanese-to-Chinese pairs, the shown form follows the input form and the
                // note key is hiragana then kanzi; other pairs use the first headword. The buffers
                // from LookupDetailsToHtml below replace these display values again.
                KanziWord = "";

                m_displayWord_TotalWord = details.TotalWord;

                String Word2 = "";

                DictionaryXMLHandler.WordData wordData = details.arrayWordData.get(0);

                Word1 = wordData.sWord1;

                if (m_TransLanguage == Constants.JAPANESE_TO_T_CHINESE_TRANS || m_TransLanguage == Constants.JAPANESE_TO_S_CHINESE_TRANS) {
                    if (m_bHiraganaInput)
                        displayWord = wordData.sWord2;
                    else
                        displayWord = wordData.sWord1;

                    KanziWord = wordData.sWord1;
                    HiraganaWord = wordData.sWord2;

                    Word1 = HiraganaWord;
                    Word2 = KanziWord;
                }
                else {
                    displayWord = wordData.sWord1;
                }

                // Japanese source pairs get conjugation tables only when the database lists
                // conjugation types for the word. An empty result leaves the derivative body
                // empty, which hides its link.
                if (m_TransLanguage == Constants.JAPANESE_TO_T_CHINESE_TRANS || m_TransLanguage == Constants.JAPANESE_TO_S_CHINESE_TRANS || m_TransLanguage == Constants.JAPANESE_TO_ENGLISH_TRANS) {
                    // get conjugation types
                    WordDatabase db = new WordDatabase(saveActivity);

                    String sJPTableType = db.getWordConjugationTypes(KanziWord, HiraganaWord);

                    if (sJPTableType.length() > 0) {
                        this.m_sDerivativeContentBody = tu.getJapaneseFormChange(saveActivity, sJPTableType, KanziWord, HiraganaWord);
                    }
                }
                else
                    m_sDerivativeContentBody = tu.GetHTML_Derivative(saveActivity, details);

                // read the user's note for this word
                TranswhizUserDataAccess userDataAccess = new TranswhizUserDataAccess(saveActivity, "UserData", "MyDatas.sqlite");

                MyNoteData myNoteData = new MyNoteData();

                // The note key uses the dictionary index that was current when the lookup began.
                userDataAccess.readMyNoteData(Word1, Word2, iProLookupDictIndex, myNoteData);

                details.arrayWordData.get(0).sMyNote = myNoteData.sNote;

                StringBuffer sbWord = new StringBuffer("");
                StringBuffer sbTranslation = new StringBuffer("");
                StringBuffer sbKanzi = new StringBuffer("");
                StringBuffer sbHiragana = new StringBuffer("");

                // The HTML includes the translations from other dictionaries gathered above, and
                // like the phrase path it refills arrayReadIndex.
                m_sWordDetailContentBody = tu.LookupDetailsToHtml(saveActivity, details, engine.m_iSourceLanguage,
                        engine.m_iTargetLanguage, m_iProDictIndex, m_iReadLanguage,
                        false, false, -1, arrayReadIndex, WORD_DETAIL_DISPLAY, m_bHiraganaInput, m_bShowPinyin, sbWord, sbTranslation, sbKanzi, sbHiragana,
                        arrayOtherDictIndex, arrayTranslationInOtherDict, arrayOtherDictName, arrayOtherDictKanzi, arrayOtherDictHiragana);

                displayWord = sbWord.toString();
                displayTrans = sbTranslation.toString();
                KanziWord = sbKanzi.toString();
                HiraganaWord = sbHiragana.toString();

                if (details.arrayWordData.size() > 0) {
                    DictionaryXMLHandler.WordData headerData = details.arrayWordData.get(0);

                    m_sSynonym = headerData.sSynonym;
                    m_sAntonym = headerData.sAntonym;
                }
            }
        }

        // The detail view is shown even when nothing was found, in which case its body is empty.
        showDetailContent(WORD_DETAIL_DISPLAY);
        this.m_CurDetailDataType = WORD_DETAIL_DISPLAY;

        // The buttons follow the bounds of itemList, and the label is one-based: index 2 of 10
        // items shows "3 / 10".
        if (m_iCurIndex > 0)
            btnPrev.setEnabled(true);
        else
            btnPrev.setEnabled(false);

        if (m_iCurIndex < itemList.size() - 1)
            btnNext.setEnabled(true);
        else
            btnNext.setEnabled(false);

        String strPage = String.format("%d / %d", m_iCurIndex + 1, itemList.size());

        labelWordNumber.setText(strPage);
    }

    /**
     * Searches one dictionary by list number and, on success, appends its translation, name and
     * index to the parallel lists. Number 1 is the basic dictionary, and any other number n is
     * professional with index n-1. Only professional dictionaries are attached to the engine
     * around the search and detached afterwards. The stored index is n-1, so the basic dictionary
     * is recorded as 0. Returns the search code, where 0 means found.
     */
    private int appendTranslationInOtherDictForWordInDB(int iDictNo, String word1, String word2, boolean bHiragana, int iSplitMode, boolean bJapKanzi, boolean bIsGeneralDict, int transLang, StringBuffer sbLookupResult, int iFlags) {
        TranswhizUtilities tu = new TranswhizUtilities(saveActivity);
        MyEngine.getInstance();
        OtekTransEngine engine = MyEngine.engine;

        int dictToken;

        if (bIsGeneralDict)
            dictToken = 0;
        else
            dictToken = 2347;

        StringBuffer sbTemp = new StringBuffer("");
        int iProDictType, iProDictIndex;
        sbLookupResult.delete(0, sbLookupResult.length());
        String sDictName;

        if (iDictNo == 1) {
            iProDictType = Constants.BASIC_DICT_TYPE;
        }
        else {
            iProDictType = Constants.PROF_DICT_TYPE;
        }

        iProDictIndex = iDictNo - 1;

        sDictName = tu.getProfDictNameAndPath(transLang, iProDictIndex, sbTemp);

        if (iProDictType == Constants.PROF_DICT_TYPE)
            engine.SetProfDictPath(dictToken, sbTemp.toString(), 0);

        int iRC = 0;
        DictWordData dictWordData = new DictWordData();

        iRC = tu.SearchWordData(saveActivity, transLang, iDictNo, word1, word2, "", bHiragana, false, dictWordData);

        if (iProDictType == Constants.PROF_DICT_TYPE)
            engine.RemoveProfDictPath(dictToken, 0);

        if (iRC == 0) {
            StringBuffer sbWord1 = new StringBuffer("");
            StringBuffer sbWord2 = new StringBuffer("");

            String sTranslation = tu.GetTranslationFromLookupData2(saveActivity, dictWordData, transLang, sbWord1, sbWord2);

            arrayTranslationInOtherDict.add(sTranslation);

            arrayOtherDictName.add(sDictName);
            arrayOtherDictIndex.add(iProDictIndex);

            if (transLang == Constants.JAPANESE_TO_T_CHINESE_TRANS || transLang == Constants.JAPANESE_TO_S_CHINESE_TRANS || transLang == Constants.JAPANESE_TO_ENGLISH_TRANS) {
                arrayOtherDictKanzi.add(sbWord1.toString());
                arrayOtherDictHiragana.add(sbWord2.toString());
            }
        }

        return iRC;
    }

    /**
     * Builds and loads the whole page for one mode. The page is the HTML head with the global font
     * size, then the top template with "%links" replaced by links to the other available modes,
     * then that mode's body. Derivatives are linked only when their body exists, and synonyms only
     * when a synonym or antonym list exists. For example, detail mode with both available shows
     * the derivative link, two spaces, and the synonym link.
     */
    private void showDetailContent(int iDetailLevel) {
        OtekLib otekLib = new OtekLib(saveActivity);
        TranswhizUtilities tu = new TranswhizUtilities(saveActivity);

        Point pCntScreenSizeInDp = OtekLib.getScreenSizeInDp(saveActivity);
        int w = pCntScreenSizeInDp.x;

        String strHTML = "";

        strHTML += otekLib.CreateHtmlHead(saveActivity, w, -1, TranswhizUtilities.m_iFontSize, 8, 8, 8, 40, "templates/header-template.htm", "dictstylefontsize", "worddetail_bkground2.png", "");

        FileLib fileLib = new FileLib(saveActivity);
        String sPageData = "dict-top-template.htm";
        String strTopPart = fileLib.readAllTextFromFileInAssets(sPageData);

        String sAllLink = "";
        String sDetail = String.format("<a href=\"show:detail\" class=\"TOPLINK\">%s</a>", getResources().getString(R.string.details));
        String sDerivative = String.format("<a href=\"show:derivatives\" class=\"TOPLINK\">%s</a>", getResources().getString(R.string.derivative));
        String sSymant = String.format("<a href=\"show:symant\" class=\"TOPLINK\">%s</a>",  getResources().getString(R.string.synonym));

        if (iDetailLevel == WORD_DETAIL_DISPLAY) {
            if (this.m_sDerivativeContentBody.length() > 0)
                sAllLink += sDerivative;

            if (m_sSynonym.length() > 0 || m_sAntonym.length() > 0) {
                if (sAllLink.length() > 0)
                    sAllLink += "&nbsp;&nbsp;";

                sAllLink += sSymant;
            }
        }

        if (iDetailLevel == DERIVATIVE_DISPLAY) {
            sAllLink += sDetail;

            if (m_sSynonym.length() > 0 || m_sAntonym.length() > 0) {
                if (sAllLink.length() > 0)
                    sAllLink += "&nbsp;&nbsp;";

                sAllLink += sSymant;
            }
        }

        if (iDetailLevel == SYNONYM_ANTONYM_DISPLAY) {
            sAllLink += sDetail;

            if (m_sDerivativeContentBody.length() > 0) {
                sAllLink += "&nbsp;&nbsp;";
                sAllLink += sDerivative;
            }
        }

        strTopPart = strTopPart.replace("%links", sAllLink);

        strHTML += strTopPart;

        if (iDetailLevel == WORD_DETAIL_DISPLAY) {
            strHTML += m_sWordDetailContentBody;
            m_CurDetailDataType = WORD_DETAIL_DISPLAY;
        }

        if (iDetailLevel == DERIVATIVE_DISPLAY) {
            strHTML += this.m_sDerivativeContentBody;
            m_CurDetailDataType = DERIVATIVE_DISPLAY;
        }

        if (iDetailLevel == SYNONYM_ANTONYM_DISPLAY) {
            String strLine;

            // The synonym body is built once per word and reused until ShowWordDetail clears it.
            // Each list is passed to GetWordListHtml with the ';' separator and the row template.
            // In that template, %search, %word and %trans mark the places for each word, which
            // links back as otherdt:<dictionary index>^<word>.
            if ((m_sSynonym.length() > 0 || m_sAntonym.length() > 0) && m_sSynAntContentBody.length() <= 0) {
                try {
                    m_sSynAntContentBody += "<table width=\"100%\" cellpadding=\"2\" cellspacing=\"2\" border=\"0\" class='main_style'>\n";
                    sPageData = "<tr valign=\"middle\">\n<td><a href='otherdt:" + m_iProDictIndex.toString() + "^%search' class=\"W3\">%word</a></td>\n</tr>\n<tr valign=\"middle\">\n<td width=\"100%\"><span class=\"W4\">%trans</span></td>\n</tr>\n";

                    if (m_sSynonym.length() > 0) {
                        strLine = fileLib.readAllTextFromFileInAssets("templates/synonym-section-header-template.htm");

                        strLine = strLine.replace("%text", getText(R.string.synonym));
                        m_sSynAntContentBody += strLine;
                        m_sSynAntContentBody += tu.GetWordListHtml(m_sSynonym, sPageData, ";", m_bHiraganaInput, m_iDictType);
                    }

                    if (m_sAntonym.length() > 0) {
                        // A spacer row separates the two sections only when both exist.
                        if (m_sSynonym.length() > 0)
                            m_sSynAntContentBody += "<tr>\n<td height='8px'></td>\n</tr>\n";

                        strLine = fileLib.readAllTextFromFileInAssets("templates/antonym-section-header-template.htm");
                        strLine = strLine.replace("%text", getText(R.string.antonym));

                        m_sSynAntContentBody += strLine;
                        m_sSynAntContentBody += tu.GetWordListHtml(m_sAntonym, sPageData, ";", m_bHiraganaInput, m_iDictType);
                    }

                    m_sSynAntContentBody += "</table>\n";
                }
                catch (Exception e) {
                }
            }

            strHTML += m_sSynAntContentBody;

            m_CurDetailDataType = SYNONYM_ANTONYM_DISPLAY;
        }

        strHTML += "</body></html>";

        try {
            // The assets base URL lets relative file names in the page, such as the background
            // image, load from the app's assets.
            webView.loadDataWithBaseURL("file:///android_asset/", strHTML, "text/html", "utf-8", "about:blank");
        }
        catch (Exception e) {
            Log.e("Debug", "Exception", e);
        }
    }

    /**
     * Asks the word database to write the clip for a voice ID. A status of 0 selects the AAC file
     * and any other status except -1 selects the MP3 file. The chosen file is handed to
     * TranswhizUtilities with the given delay. Returns the file's full path, or an empty string
     * when the status is -1.
     */
    private String readAndSetVoiceFile(int iWordLang, String strVoiceID, long delayInMilliSecond) {
        String strAudioFile = "";
        WordDatabase db = new WordDatabase(saveActivity, false);

        int iVoiceStatus = db.getWordVoiceData(iWordLang, strVoiceID, "word_audio_file.aac", "word_audio_file.mp3");

        if (iVoiceStatus != -1) {
            if (iVoiceStatus == 0) {
                strAudioFile = "word_audio_file.aac";

                TranswhizUtilities.setVoiceFile(saveActivity, strAudioFile, true, delayInMilliSecond);

                strAudioFile = TranswhizUtilities.FILE_PATH + strAudioFile;
            }
            else {
                strAudioFile = "word_audio_file.mp3";

                TranswhizUtilities.setVoiceFile(saveActivity, strAudioFile, true, delayInMilliSecond);

                strAudioFile = TranswhizUtilities.FILE_PATH + strAudioFile;
            }
        }

        return strAudioFile;
    }

    /**
     * Tries a recorded voice before falling back to TTS. Content has the form
     * "kana;;kanzi$$voiceIndex". Returns false when no voice ID can be found or its file could not
     * be prepared, and the caller then speaks the text instead.
     */
    private boolean readByAudioPlayer(int iWordLang, String strContent) {
        arrayAudioPlayerReadIndex.clear();

        boolean bPlaySound = true;

        String[] s1 = OtekStringSplit(strContent, "$$");
        int iVoiceFileIndex = -1;

        // Without a "$$" part the voice index stays -1. For non-Japanese words that index matches
        // no entry, so the default voice is used.
        if (s1.length > 1)
            iVoiceFileIndex = Integer.parseInt(s1[1]);

        String[] sS = OtekStringSplit(s1[0], ";;");
        String sHiragana = sS[0];

        String sKanzi = "";

        if (sS.length > 1)
            sKanzi = sS[1];

        boolean bJapKanzi = false;

        // For Japanese, the IsKanzi result on the first part decides how the audio data is looked
        // up.
        if (iWordLang == Constants.JAPANESE_LANGUAGE) {
            if (MyEngine.engine.IsKanzi(sHiragana, MyEngine.m_iTransLang) != 0)
                bJapKanzi = true;
        }

        String strVoiceID = "";

        WordAudioData wordAudioData = new WordAudioData();

        WordDatabase db = new WordDatabase(saveActivity, false);

        int iRC = db.getWordAudioData(iWordLang, sHiragana, bJapKanzi, wordAudioData, TranswhizUtilities.m_iAddValueVersion);

        if (iRC == 0) {
            // sAdditional lists "pronunciation##voiceID" entries joined by "||". Japanese picks
            // the entry whose pronunciation equals the kanzi part. Other languages join every ID
            // with "$$" when the index is 0, or take one entry by index. For example,
            // "a##11||b##12" gives "11$$12" for index 0 and "12" for index 1, while an index out
            // of range leaves the ID empty.
            if (wordAudioData.sAdditional.length() > 0) {
                String[] sSoundArray = OtekStringSplit(wordAudioData.sAdditional, "||");

                if (iWordLang == Constants.JAPANESE_LANGUAGE) {
                    String sVoiceID;

                    for (int i=0; i<sSoundArray.length; i++) {
                        sVoiceID = sSoundArray[i];

                        String[] sVoice = OtekStringSplit(sVoiceID, "##");

                        String sPronoun = sVoice[0];

                        if (sKanzi.compareTo(sPronoun) == 0) {
                            strVoiceID = sVoice[1];
                            break;
                        }
                    }
                }
                else {
                    if (iVoiceFileIndex == 0) {
                        String sVoiceID;

                        for (int i=0; i<sSoundArray.length; i++) {
                            sVoiceID = sSoundArray[i];

                            String[] sVoice = OtekStringSplit(sVoiceID, "##");

                            if (strVoiceID.length() > 0)
                                strVoiceID += "$$";

                            strVoiceID += sVoice[1];
                        }
                    }
                    else if (iVoiceFileIndex >= 0 && iVoiceFileIndex < sSoundArray.length) {
                        String sVoiceID = sSoundArray[iVoiceFileIndex];

                        String[] sVoice = OtekStringSplit(sVoiceID, "##");

                        strVoiceID = sVoice[1];
                    }
                }
            }

            // When no entry matches, the word's default voice ID is used; if that is empty too,
            // TTS reads the text.
            if (strVoiceID.length() <= 0)
                strVoiceID = wordAudioData.sDefaultVoiceID;

            if (strVoiceID.length() > 0) {
                // if there are multiple voice id, add them to arrayAudioPlayerReadIndex and play first item in arrayAudioPlayerReadIndex
                String[] sVoiceArray = OtekStringSplit(strVoiceID, "$$");

                // With several voices, the first plays now and finishPlaying steps through the
                // rest, using 1500 ms gaps between clips.
                if (sVoiceArray.length > 1) {
                    for (int i=0; i<sVoiceArray.length; i++) {
                        String sItem = String.format("%d##%s", iWordLang, sVoiceArray[i]);

                        arrayAudioPlayerReadIndex.add(sItem);
                    }

                    m_nAudioPlayerNextReadIndex = 0;

                    s1 = OtekStringSplit(arrayAudioPlayerReadIndex.get(0), "##");

                    strVoiceID = s1[1];
                }

                // The first clip is prepared and played after 500 ms.
                String strAudioFile = readAndSetVoiceFile(iWordLang, strVoiceID, 500);

                if (strAudioFile.length() > 0) {
                    if (mDelayedReadAudioHandler != null) {
                        mDelayedReadAudioHandler.removeCallbacks(delayedReadAudio);
                        mDelayedReadAudioHandler = null;
                    }

                    mDelayedReadAudioHandler = new Handler();

                    mDelayedReadAudioHandler.postDelayed(delayedReadAudio, 500);
                }

                // When the audio file could not be prepared, TTS reads the text instead.
                bPlaySound = strAudioFile.length() > 0;
            }
            else
                bPlaySound = false;
        }
        else
            bPlaySound = false;

        return bPlaySound;
    }

    /**
     * Reads one item, using a recorded clip when readByAudioPlayer can play one and TTS otherwise.
     * Both Chinese languages map to one engine code, which also selects Locale.CHINESE. For
     * "X;;Y$$n" the first form X is spoken, or Y when X is empty. Only a language with an entry in
     * arrayTTSEngine is spoken; for any other language nothing is queued.
     */
    private void readText(int iReadLanguage, String strContent) {
        if (readByAudioPlayer(iReadLanguage, strContent))
            return;

        if (myTTS == null)
            return;

        int ttsLang;

        if (iReadLanguage == Constants.T_CHINESE_LANGUAGE || iReadLanguage == Constants.S_CHINESE_LANGUAGE)
            ttsLang = 1002;
        else
            ttsLang = iReadLanguage;

        String[] s1 = OtekStringSplit(strContent, "$$");
        String[] s = OtekStringSplit(s1[0], ";;");
        String content;
        boolean bTryUK = false;

        if (s.length > 1) {
            if (s[0].length() > 0)
                content = s[0];
            else
                content = s[1];
        }
        else
            content = s[0];

        for (int i=0; i<TranswhizUtilities.arrayTTSEngine.size(); i++) {
            if (TranswhizUtilities.arrayTTSEngine.get(i).iLanguage != ttsLang)
                continue;

            SharedPreferences pref = saveActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);

            // English uses the US voice unless SpeechCountry is non-zero, which selects the UK
            // voice.
            if (ttsLang == Constants.ENGLISH_LANGUAGE && pref.getInt("SpeechCountry", 0) != 0)
                bTryUK = true;

            int iSpeedRate = pref.getInt("PlaySpeed", 9);

            // The speed setting maps 0..10 linearly onto 0.35..1.0; the default of 9 gives
            // 9*0.65/10+0.35 = 0.935.
            float realSpeedRatio = ((float) (iSpeedRate) * 0.65f) / 10 + 0.35f;

            Locale speechLocal = Locale.ENGLISH;

            if (ttsLang == Constants.JAPANESE_LANGUAGE)
                speechLocal = Locale.JAPANESE;
            else if (ttsLang == 1002) {
                speechLocal = Locale.CHINESE;
            }

            if (ttsLang == Constants.ENGLISH_LANGUAGE) {
                if (! bTryUK)
                    myTTS.setLanguage(Locale.US);
                else
                    myTTS.setLanguage(Locale.UK);
            }
            else
                myTTS.setLanguage(speechLocal);

            myTTS.setSpeechRate(realSpeedRatio);

            myTTS.setOnUtteranceProgressListener(listener);

            // The utterance ID is this fragment's hash code. The listener doesn't check it, so any
            // finished utterance advances the reading.
            StringBuffer sbID = new StringBuffer();

            sbID.append("");
            sbID.append(hashCode());

            String s2 = TranswhizUtilities.replaceSymbolsForTTS(content, iReadLanguage);

            // QUEUE_ADD places the text behind anything still speaking instead of cutting it off.
            myTTS.speak(s2, TextToSpeech.QUEUE_ADD, null, sbID.toString());

            break;
        }
    }

    /**
     * Reports busy while TTS is speaking, a delayedRead is pending, audio is playing or a clip is
     * pending. The readtext link uses the result to decide between stopping and starting.
     */
    private boolean isSpeakingOrPlaying() {
        boolean isStillSpeakingSpeech = false;
        boolean isSpeakingAudio = false;

        if (myTTS != null && myTTS.isSpeaking())
            isStillSpeakingSpeech = true;

        // check if next iteration of speech is in delay
        if (! isStillSpeakingSpeech && mDelayedReadHandler != null)
            isStillSpeakingSpeech = true;

        // check if audio is playing
        if (! isStillSpeakingSpeech && (TranswhizUtilities.IsPlayingAudio() || mDelayedReadAudioHandler != null))
            isSpeakingAudio = true;

        if (isStillSpeakingSpeech || isSpeakingAudio)
            return true;
        else
            return false;
    }

    /**
     * TextToSpeech progress callbacks are not guaranteed to arrive on the main thread, so onDone
     * only posts mUpdateResults to a handler. Start and error callbacks are ignored.
     */
    UtteranceProgressListener listener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onDone(String utteranceId) {
            mDidFinishTTSHandler.post(mUpdateResults);
        }

        @Override
        public void onError(String utteranceId) {
        }
    };

    /**
     * Bound to the looper of the thread that constructs the fragment; onDone posts its completion
     * work here.
     */
    final Handler mDidFinishTTSHandler = new Handler();

    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            didFinishReadText();
        }
    };

    /**
     * Decides what follows a finished item. During read-all it reads the next item after 1500 ms;
     * at the end it either loops to the first item, scrolling the page to the top, or stops.
     * Outside read-all, a saved second part is read after 1000 ms, a single-item loop repeats the
     * saved readtext content after 1500 ms, and otherwise reading stops. For example, with three
     * items and looping on, the index wraps from 2 to 0.
     */
    private void didFinishReadText() {
        boolean bStop = false;

        if (m_nNextReadIndex != -1) {
            m_nNextReadIndex++;

            if (m_nNextReadIndex < arrayReadIndex.size())
                readContent(arrayReadIndex.get(m_nNextReadIndex), 1500);
            else {
                if (m_bPlayLoop) {
                    m_nNextReadIndex = 0;

                    webView.loadUrl("javascript:window.scrollTo(0.0, 0.0);");

                    readContent(arrayReadIndex.get(0), 1500);
                }
                else
                    bStop = true;
            }
        }
        else if (m_sNextReadContent.length() > 0) {
            String[] array = OtekStringSplit(m_sNextReadContent, "##");
            m_iDelayedReadLanguage = Integer.parseInt(array[0]);

            m_sDelayedReadText = array[1];

            m_sNextReadContent = "";

            if (mDelayedReadHandler != null) {
                mDelayedReadHandler.removeCallbacks(delayedRead);
                mDelayedReadHandler = null;
            }

            mDelayedReadHandler = new Handler();
            mDelayedReadHandler.postDelayed(delayedRead, 1000);
        }
        else if (m_bPlayLoop) {
            if (m_sSaveReadContent.length() > 0)
                readContent(m_sSaveReadContent, 1500);
            else
                bStop = true;
        }
        else
            bStop = true;

        if (bStop)
            stopRead();
    }

    /**
     * Handles the page's own links, which take the form action:data after URL decoding. Handled
     * actions return true so the WebView stays on the page, while unknown actions and links
     * without a second field return false. The reverse, R, otherdt and S actions are consumed
     * without any action here.
     */
    private WebViewClient loadURL = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            String decodedURL = "";

            try {
                decodedURL = URLDecoder.decode(url, "utf-8");
            }
            catch (UnsupportedEncodingException e) {
            }

            String[] array = OtekStringSplit(decodedURL.toString(), ":");

            if (array.length < 2)
                return false;

            String strAction = array[0];
            String sData = array[1];
            String strSearchWord;

            if (strAction.compareToIgnoreCase("reverse") == 0 || strAction.compareToIgnoreCase("R") == 0) {
            }
            else if (strAction.compareToIgnoreCase("otherdt") == 0) {
            }
            else if (strAction.compareToIgnoreCase("S") == 0) {
            }
            else if (strAction.compareToIgnoreCase("readtext") == 0) {
                // Toggles reading: while anything is reading or pending, it stops; otherwise it
                // saves the item for looping and reads it after 500 ms.
                if (m_nNextReadIndex != -1 || isSpeakingOrPlaying()) {
                    stopRead();
                }
                else {
                    strSearchWord = sData;

                    if (strSearchWord.trim().length() > 0) {
                        m_sSaveReadContent = strSearchWord;

                        readContent(strSearchWord, 500);

                        // With looping on and no read-all running, the loop button shows the stop
                        // icon, which lets restorePlayLoopIcon end this single-item loop.
                        if (m_bPlayLoop && m_nNextReadIndex == -1) {
                            btnPlayLoop.setBackgroundResource(R.drawable.dict_stop_read);

                            m_bShowStopIconOnPlayLoopButton = true;
                        }
                    }
                }
            }
            else if (strAction.compareToIgnoreCase("show") == 0) {
                // A show link switches the mode; its name is compared without regard to case.
                strSearchWord = sData;

                if (strSearchWord.compareToIgnoreCase("derivatives") == 0)
                    showDetailContent(DERIVATIVE_DISPLAY);
                if (strSearchWord.compareToIgnoreCase("detail") == 0)
                    showDetailContent(WORD_DETAIL_DISPLAY);
                if (strSearchWord.compareToIgnoreCase("symant") == 0)
                    showDetailContent(SYNONYM_ANTONYM_DISPLAY);
            }
            else if (strAction.equals("mynote")) {
                // The mynote action is matched with case, unlike the other actions.
                doClickEditMyNode();
            }
            else
                return false;

            return true;
        }

        @Override
        public void onPageFinished(WebView view, final String url)
        {
            super.onPageFinished(view, url);
        }
    };
}
