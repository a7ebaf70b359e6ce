package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.transwhizlibrary.data.WordAudioData;
import java.util.ArrayList;
import java.util.List;

public class Dictionary extends Fragment implements DataPassListener
{
    private Activity thisActivity;

    private ArrayList<String> searchData;
    private int m_CurWordListType;
    private EditText edit_inputWord;

    private GestureWebView webview;
    private Button btnDetails, btnSimilarWord;

    private Button btnGoBack, btnGoForward, btnBookmarkSetting;

    private ImageButton btnChangeLang;

    private TextToSpeech myTTS;
    private Button btnReadAll, btnPlayLoop;
    private Button btnSetting, btnClear;
    private Button barButton;
    private boolean m_bWordInBookmark;
    private boolean m_bWordDataFound;
    private ArrayList<String> m_arraySearchDataTranslation;
    private boolean m_bIsPhraseTypeWord;

    private Integer m_iProDictIndex;

    private String displayWord, displayTrans;
    private String KanziWord, HiraganaWord;

    private String m_sWordDetailContentBody;
    private int m_iDelayedReadLanguage;
    private String m_sDelayedReadText;
    private String m_sNextReadContent;
    private int m_nNextReadIndex;
    private String m_sLookupWord;
    private String m_sLookupDictIndexes;
    private String m_sWordNumbers;

    private int m_nAudioPlayerNextReadIndex;

    private Handler mDelayedReadHandler;
    private Handler mDelayedReadAudioHandler;
    private Runnable delayedRead;
    private Runnable delayedReadAudio;
    private boolean m_bShowStopIconOnPlayLoopButton;
    private List<String> arrayAudioPlayerReadIndex;
    private ListView list_wordList;
    private ArrayList<String> arrayOtherDictKanzi;
    private ArrayList<String> arrayOtherDictHiragana;
    private ArrayList<String> arrayTranslationInOtherDict;
    private ArrayList<Integer> arrayOtherDictIndex;

    private View.OnClickListener clickReadAll;
    private View.OnClickListener clickPlayLoop;
    private WebViewClient loadURL;
    private View.OnClickListener clickInputWord;
    private View.OnKeyListener onSoftKeyboardDonePress;
    private TextWatcher textChangedInputWord;
    private View.OnClickListener clickChangeLang;
    private View.OnClickListener clickBarButton;
    private View.OnClickListener clickClear;
    private View.OnClickListener clickGoForward;
    private View.OnClickListener clickGoBack;
    private View.OnClickListener clickBookmarkSetting;
    private View.OnClickListener clickSetting;
    private View.OnClickListener clickDetails;
    private View.OnClickListener clickSimilarWord;

    TextView labelTitle;

    HorizontalScrollView buttonBarScrollView;

    RelativeLayout layoutList;
    RelativeLayout layoutWeb;

    Handler swipeHandler;

    /**
     * Stops every pending and active playback path: TTS, the delayed handlers and the audio
     * player. It also resets the read cursors to -1 and lets the screen sleep again. It returns
     * early when the fragment is detached, because getResources() and getWindow() would fail then.
     */
    private void stopRead()
    {
        if( this.getActivity() == null )
            return;
        if( this.getActivity().getWindow() == null )
            return;

        restorePlayLoopIcon();
        // Handlers are nulled after removing callbacks; readContent and readByAudioPlayer test for
        // null before reusing them.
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
     * Parses one read request of the form "lang##text||rest^^selected", where lang is an integer
     * language code; the "||" tail is kept for the next turn and "^^" names the sentence to scroll
     * to and highlight. A missing "##" part or a non-numeric lang throws here.
     */
    private void readContent(String sBody, long delayMilliSeconds) {
        // The constructed instance is discarded; only the constructor's side effects are wanted
        // before the split.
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

        m_iDelayedReadLanguage = Integer.parseInt( sSplitStr2[0]);
        m_sDelayedReadText = sSplitStr2[1];

        // Cancels any pending read so that only the newest request fires; two handlers left alive
        // would both post delayedRead.
        if( mDelayedReadHandler != null ){
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }

        mDelayedReadHandler = new Handler();
        mDelayedReadHandler.postDelayed(delayedRead, delayMilliSeconds);
    }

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

    private void setOtherListeners(){
        edit_inputWord.addTextChangedListener( textChangedInputWord );
        edit_inputWord.setOnClickListener(clickInputWord);
        edit_inputWord.setOnKeyListener(onSoftKeyboardDonePress);
        edit_inputWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    switchToListLayout();
                    showSearchDictionaryName();

                    // For word-list type 2 with no results, focusing the input runs a prefix
                    // search so the list is not empty. When the input is blank, a per-language
                    // default character resource "DefaultCharForPrefixSearch<lang>" is used; a
                    // missing resource throws.
                    if (m_CurWordListType == 2 && searchData.size() <= 0) {
                        String searchSt = edit_inputWord.getText().toString().trim();
                        if (searchSt.length() <= 0) {
                            String key = "DefaultCharForPrefixSearch" + MyEngine.m_iTransLang.toString();
                            int nDefaultCharResourceId = getResources().getIdentifier(key, "string", thisActivity.getPackageName());
                            searchSt = getResources().getString(nDefaultCharResourceId);
                        }

                        if (searchSt.length() > 0) {
                            // The search result count is capped at 100 items.
                            SearchWordList(searchSt, m_arraySearchDataTranslation, 100);
                        }
                    }
                }
            }
        });

        Display display = thisActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        swipeHandler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                // GestureWebView sends arg1 1 for a swipe to the next word and 2 for the previous
                // word; other values are ignored.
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

        // The density lets the gesture detection scale its swipe distance to the screen.
        webview.setSwipeHandler(swipeHandler, metrics.density  );
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(loadURL);
    }

    /**
     * Acts only while the loop is showing its stop icon, so calling it repeatedly is harmless.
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
     * Toggles the bookmark for the displayed word. It removes using the same read/write/index key
     * used to add, and swaps the s1/s2 CSS class in the cached body so the icon updates without a
     * new lookup.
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
            // Source language 4 stores entries by reading (Hiragana) plus written form (Kanzi);
            // other languages use the displayed word alone.
            if( MyEngine.engine.m_iSourceLanguage == 4 ){
                readInput = HiraganaWord;
                writeInput = KanziWord;
                iDictIndex = m_iProDictIndex;
            }
            else{
                readInput = displayWord;
                writeInput = "";
                iDictIndex = m_iProDictIndex;
            }
            // Phrase entries are stored with dictionary index -1, so add and remove must apply the
            // same rule or removal will not match.
            if( m_bIsPhraseTypeWord == true){
                iDictIndex = -1;
            }

            MyBookmarkAccess.removeItemFromBookmark( bookmarkData.sTable, readInput, writeInput, iDictIndex );
            m_sWordDetailContentBody = m_sWordDetailContentBody.replace( "class='s2'", "class='s1'");

            m_bWordInBookmark = false;
        }
        else{
            // An empty word cannot be bookmarked; returning here skips the content refresh and
            // leaves the state unchanged.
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
                if( MyEngine.m_iTransLang == 5 || MyEngine.m_iTransLang == 6)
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

            // readWord stays empty when nothing was found in any dictionary, so nothing is added,
            // yet the state below still flips to bookmarked.
            if (readWord.length() > 0) {
                MyEngine.getInstance();
                if( MyEngine.m_iTransLang == 5 || MyEngine.m_iTransLang == 6)
                {
                    MyBookmarkAccess.addItemToBookmark( bookmarkData.sTable, readInput, writeInput, writeTrans, iDictIndex );
                }
                else
                {
                    MyBookmarkAccess.addItemToBookmark( bookmarkData.sTable, readWord, writeInput, writeTrans, iDictIndex );
                }

            }
            m_sWordDetailContentBody = m_sWordDetailContentBody.replace( "class='s1'", "class='s2'");

            m_bWordInBookmark = true;
        }
        // Marks the bookmark list as changed, so views showing it can refresh.
        TranswhizUtilities.bBookmarkContentChanged = true;
        showDetailContent(1);
    }

    /**
     * Opens the note editor with the same word key as the bookmark logic. Result code 1 reloads
     * the detail view using the last lookup parameters, so the edited note shows up.
     */
    private void doClickEditMyNode() {
        stopRead();
        String readInput;
        String writeInput = "";
        int dictID = m_iProDictIndex;
        MyEngine.getInstance();
        if (MyEngine.engine.m_iSourceLanguage == 4) {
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

        // The Handler binds to the creating thread's looper, so onReceiveResult runs on the UI
        // thread.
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
     * Writes the word's audio to a fixed temp name in FILE_PATH and returns that path, or "" when
     * getWordVoiceData returns -1. A return of 0 means AAC; any other value means MP3. Because the
     * name is fixed, each call overwrites the previous clip.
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
     * Plays recorded audio for "word;;numbers$$voiceIndex". Returns true when a voice ID was
     * found, even if no file could be written, so the caller should not fall back to speech in
     * that case. Returns false when the database has no audio entry or no voice ID.
     */
    private boolean readByAudioPlayer( int iTableType, String sBody )
    {
        int iRtn = 0;
        // Clearing first means a later queue never mixes with IDs left over from an earlier word.
        arrayAudioPlayerReadIndex.clear();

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
        // For table type 4, a nonzero IsKanzi result switches the lookup to the alternative
        // reading column.
        if( iTableType == 4 ){
            MyEngine.getInstance();
            iRtn = MyEngine.engine.IsKanzi( sWord, MyEngine.m_iTransLang );
            if( iRtn != 0 ){
                bIsHira = true;
            }
        }

        WordAudioData audioData = new WordAudioData();
        WordDatabase worddb = new WordDatabase(this.thisActivity, false);
        iRtn = worddb.getWordAudioData(iTableType, sWord, bIsHira, audioData, TranswhizUtilities.m_iAddValueVersion );
        if( iRtn != 0 )
        {
            return false;
        }

        String sVoiceIDs = "";
        // sAdditional holds entries "key##voiceIDs" joined by "||". For type 4 the key is matched
        // against the word numbers; otherwise voiceIndex 0 joins every entry with "$$", and a
        // positive index picks a single entry.
        if( audioData.sAdditional.length() > 0 ){
            String[] sSplitStr = OtekLib.OtekStringSplit( audioData.sAdditional, "||" );

            if( iTableType == 4 ){
                for( int i2 = 0; i2 < sSplitStr.length; i2++ ){
                    String[] sSplitStr2 = OtekLib.OtekStringSplit( sSplitStr[i2], "##");
                    if( sNumbers.compareTo( sSplitStr2[0] ) == 0 ){
                        sVoiceIDs = sSplitStr2[1];
                        break;
                    }
                }
            }
            else{
                // With voiceIndex 0 and entries "a##1||b##2", sVoiceIDs becomes "1$$2", and both
                // are queued below.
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
        if( sVoiceIDs.length() <= 0 ){
            sVoiceIDs = audioData.sDefaultVoiceID;
        }

        if( sVoiceIDs.length() > 0 ){
            String[] sSplitVoiceList = OtekLib.OtekStringSplit( sVoiceIDs, "$$");

            // Several IDs are queued as "tableType##id" and playback starts at index 0;
            // delayedReadAudio is expected to advance m_nAudioPlayerNextReadIndex through the
            // rest. A single ID is played directly and never enters the queue.
            if(sSplitVoiceList.length > 1){
                for(int i2 = 0; i2 < sSplitVoiceList.length; i2++){
                    arrayAudioPlayerReadIndex.add( String.format("%d##%s", iTableType, sSplitVoiceList[i2]) );
                }

                m_nAudioPlayerNextReadIndex = 0;
                String[] sSplitStr = OtekLib.OtekStringSplit( arrayAudioPlayerReadIndex.get(0), "##" );
                sVoiceIDs = sSplitStr[1];
            }
            String sVoicePath;
            // The 500 ms delay given here matches the postDelayed below, so the file is in place
            // before delayedReadAudio runs.
            sVoicePath = readAndSetVoiceFile( iTableType, sVoiceIDs, 500 );

            if (sVoicePath.length() > 0) {
                if (mDelayedReadAudioHandler != null) {
                    mDelayedReadAudioHandler.removeCallbacks(delayedReadAudio);
                    mDelayedReadAudioHandler = null;
                }
                mDelayedReadAudioHandler = new Handler();
                mDelayedReadAudioHandler.postDelayed(delayedReadAudio, 500);
            }

            return true;
        }

        return false;
    }

}
