package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;
import java.util.ArrayList;

/**
 * Dictionary screen fragment; onCreateView builds its state from "TranswhizPrefsFile" and from
 * preset search words left in TranswhizUtilities, then lists words or shows one word in detail.
 */
public class Dictionary extends Fragment implements DataPassListener
{
	private Activity thisActivity;

	// member variable begin
	private ArrayList<String> searchData;
	private GestureWebView webview;
	private int m_CurWordListType;
	private int iDispLanguage;
    private int iCurDisplayMode;    // 0 : search dictionary, 1 : word detail
    private ArrayList<webHistoryDetails> arrayBackWord, arrayForwardWord;
    private int m_displayWord_TotalWord;
    private String displayWord, KanziWord, HiraganaWord;
    private Integer m_iWordRowId, m_iProDictIndex;
    private Integer m_TransLanguage;
    private Integer m_iTableViewWidth, m_iWebViewWidth;
    private Integer m_ScreenWidth, m_ScreenHeight;
    private String m_sLookupWord;
    private String m_sWKeyword;
    private String m_sLookupDictIndexes;
    private boolean m_bShowByPrevNextButton;
    private boolean m_bSetEditTextByProgram;
    private boolean m_bHiraganaInput;
    private Integer m_iDictType;
    private boolean m_bPlayLoop;
    private ArrayList<String> arrayWordNumber;
    private ArrayList<String> m_arraySearchDataTranslation;
    private ArrayList<String> arrayTranslationInOtherDict;
    private ArrayList<String> arrayOtherDictName;
    private ArrayList<Integer> arrayOtherDictIndex;
    private ArrayList<String> arrayOtherDictKanzi;
    private ArrayList<String> arrayOtherDictHiragana;
    private boolean m_bWordDataFound;

	private EditText edit_inputWord;
	private boolean bAutoDetectTransLang;
	private int m_iCurAPIVersion;
	
	private Integer m_iDesignatedLookupDictIndex;	// -1: No designated  >= 0: designated dict index
	private boolean m_bShowPinyin; // whether to show pinyin
	private int m_iFontSize;
	private Bookmark myLookupHistory;

	private TextToSpeech myTTS;
    private Runnable delayedClearSetEditorFlag;
	// member variable end

	//--------Fragment related-----------------------------------------------------------------------
    @Override public void onAttach(Context context)
    {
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
		View v = new myMainLayout(getActivity(), null);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		v.setOnKeyListener(new View.OnKeyListener() 
        {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Back is handled only on key down, and only when the app was not started by
				// another app. In detail mode (1) it pops the whole back stack and returns to the
				// list.
				if( keyCode == KeyEvent.KEYCODE_BACK &&
                        event.getAction() == KeyEvent.ACTION_DOWN &&
                        !TranswhizUtilities.bInvokedByOtherApp)
				{
                    if(iCurDisplayMode == 1)
                    {
                        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
						doClickBarButton();
                        return(true);
                    }
				}
				return(false);
			}
		});
		thisActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		m_iCurAPIVersion = Build.VERSION.SDK_INT;
		// This flag marks edit-text changes as coming from the program. The delayed runnable
		// posted below is expected to clear it one second after setup.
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
        // Settings are read from the same preferences file that is read again below for the
        // designated dictionary and font size.
        SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", 0);
		bAutoDetectTransLang = settings.getBoolean("AutoDetectTransLang", true);
	    findViews(v);
		((DataPassListener) TranswhizUtilities.m_MainActivity).passData("Dictionary", "", "LOAD_ENGINE", String.valueOf(2), null);
		SetLanguageTitle(-1);
		iDispLanguage = getDisplayLanguage();
	    setButtonListeners();
	    setOtherListeners();
	    
		// These restore the last word list type, display mode, lookup word and input word, so the
		// screen reopens where the user left it.
		m_CurWordListType = settings.getInt("LastDictWordListType", 1);
		iCurDisplayMode = settings.getInt("LastDictDisplayMode", 0);
	    m_sLookupWord =	settings.getString("LastDictLookupWord", "");
	    m_sLookupDictIndexes =	settings.getString("LastDictLookupDictIndexes", "");
	    m_sWKeyword = settings.getString("LastDictInputWord", "");
		Point pointCheck = OtekLib.getScreenSizeInDp(thisActivity);
        Display display = ((WindowManager) thisActivity.getWindowManager()).getDefaultDisplay();
        m_ScreenWidth = display.getWidth();
        m_ScreenHeight = display.getHeight();
        m_iTableViewWidth = pointCheck.x;
        m_iWebViewWidth = pointCheck.x;
        m_iDictType = 1;
        // A lookup dictionary index above 0 switches the dictionary type from 1 to 2.
        if(MyEngine.m_iLookupDictIndex > 0)
        	m_iDictType = 2;
	    SetListListeners();

		getResources();
		setEditorWindowSize();

		TranswhizLib tpLib = new TranswhizLib(thisActivity);
        display = ((WindowManager)thisActivity.getWindowManager()).getDefaultDisplay();
        m_ScreenWidth = display.getWidth();
        m_ScreenHeight = display.getHeight();
		((DataPassListener) TranswhizUtilities.m_MainActivity).passData("Dictionary", "", "SAVE_LAST_FUNC_INDEX", "dictionary", null);

		SharedPreferences prefs = thisActivity.getSharedPreferences("TranswhizPrefsFile", 0);
		bAutoDetectTransLang = prefs.getBoolean("AutoDetectTransLang", true);

		MyEngine.getInstance();
		int iTransLang = MyEngine.m_iTransLang;
		iTransLang = tpLib.getAdjustedTransLang(iTransLang, false);
		// The engine is told to change language only when the adjusted language differs from the
		// current one.
		if(iTransLang != MyEngine.m_iTransLang)
		{
			ChangeTransLang(iTransLang, 0);
		}
		loadLookupHistory();
		
		m_iDesignatedLookupDictIndex = -1;

		boolean bOldVal = m_bShowPinyin;
		int iShowPinyinForDict = settings.getInt("ShowPinyinForDict", 1);
		if(iShowPinyinForDict != 0)
			m_bShowPinyin = true;
		else
			m_bShowPinyin = false;

		int iCurLookupIdx = 0;
		String sKey = "LookupLang" + iTransLang + "DesignatedDictIndex";
		// -2 is the "key absent" sentinel. A stored value of 0 or more names a designated
		// dictionary. Any other stored value falls back to the last used dictionary for this
		// language, and to 0 when that is absent too.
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
  		// The web view and the list are redrawn only when the stored size differs and the current
  		// size is not negative. The stored size is then always adopted.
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
  			// The old search results are cleared only when a previous language was set above 0.
  			if(m_TransLanguage > 0)
  			{
  				searchData.clear();
  			}
  			m_TransLanguage = iTransLang;
  			// When a preset search word is pending, rebuilding the translation list is skipped
  			// because the preset search below replaces it.
  			if(TranswhizUtilities.sPreSearchWord.length() == 0)
  			{
  				if(m_CurWordListType == 2)
  				{
	  				String sInputWord = edit_inputWord.getText().toString();
	  				if(sInputWord.length() > 0)
	  					SearchWordList(sInputWord, m_arraySearchDataTranslation, 100);  // get word translation list	
  				}
  			}
  			setListContent(m_iFontSize);
		}
  		// A pending preset word brings its own dictionary index, which overrides the restored one.
  		if(TranswhizUtilities.sPreSearchWord.length() > 0)
  			iCurLookupIdx = TranswhizUtilities.m_iPresetProDictIndex;
		setCurLookupProDictIndex(iCurLookupIdx);
		SetLanguageTitle(-1);
		if(TranswhizUtilities.sPreSearchWord.length() > 0 || TranswhizUtilities.sPreSearchPrefix.length() > 0)
		{
			String sInput;
			if(TranswhizUtilities.sPreSearchWord.length() > 0)
			{
				sInput = TranswhizUtilities.sPreSearchWord;
			    edit_inputWord.setText(TranswhizUtilities.sPreSearchWord);
			    // The preset word and preset prefix are cleared right after use, so they act only
			    // once.
			    TranswhizUtilities.sPreSearchWord = "";
			    
				ShowWordDetail(sInput, "", true, "", -1, "");
				if(m_CurWordListType == 1)
				{
					setListContent(m_iFontSize);
				}
			}
			else
			{
				sInput = TranswhizUtilities.sPreSearchPrefix;
			    edit_inputWord.setText(TranswhizUtilities.sPreSearchPrefix);
			    TranswhizUtilities.sPreSearchPrefix = "";
			    if(iCurDisplayMode != 0)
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
			// The last word is shown in detail only if the restored mode is not 0 and a word is
			// saved. Otherwise the list layout is shown.
			boolean bCallDetail = (((iCurDisplayMode != 0 && m_sLookupWord.length() > 0)) ? true : false);
			if(bCallDetail)
			{
				ShowWordDetail(m_sLookupWord, "", false, m_sLookupDictIndexes, -1, "");
				if(m_CurWordListType == 1)
					setListContent(m_iFontSize);
			}
			else
			{
				switchToListLayout();
				boolean bSearchList = false;
				sLookupWord = m_sWKeyword;
				if(m_CurWordListType == 1)
				{
					// With list type 1 and an empty lookup history, a search is run on the default
					// prefix character for the language. It is read from a string resource named
					// "DefaultCharForPrefixSearch" plus the language number, and getString fails
					// if no such resource exists.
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
					// For other list types the list is always searched, using the saved input word
					// or, when that is empty, the default prefix.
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

  		if(iCurDisplayMode == 0)
  			showSearchDictionaryName();
  		else
  			SetLanguageTitle(m_iProDictIndex);

		if(iCurDisplayMode == 1)
			updateWordInBookmarkStatus();
		
		SetBarButtonType(m_CurWordListType);
		// The TTS init callback ignores the status, so speech may be used before the engine is
		// ready.
		myTTS = new TextToSpeech(thisActivity, 
                new TextToSpeech.OnInitListener() 
				{
					@Override
					public void onInit(int status)
					{
						
					}
				});
		
        Handler handler = new Handler();
        handler.postDelayed(delayedClearSetEditorFlag, 1000);
		
		((DataPassListener) TranswhizUtilities.m_MainActivity).passData("Dictionary", "", "CHECK_INVOKE_FROM_OTHER_PROGRAM", "1", null);

		return v;
	}

    void getPrevNextWordList(String sKeyword, String sKanzi, String sHiragana, String sWordIndex, int iTotalWord, int iTransLang, int iProDictIndex, Boolean bConjugate, int myWordListType, StringBuffer PrevStr, StringBuffer NextStr)
    {
    	TranswhizUtilities tpUtility = new TranswhizUtilities(thisActivity);
    	// Initialized passed output variable
        PrevStr.delete(0, PrevStr.length());
        NextStr.delete(0, NextStr.length());

        // The dictionary index used for the lookup is one above the given index, except that index
        // 0 also maps to 1, so 0 and 1 both give 1 and 3 gives 4.
        int iDictForSearch = iProDictIndex;
        if(iDictForSearch == 0)
        	iDictForSearch = 1;
        else
        	iDictForSearch++;
         
		WordDatabase myDB = new WordDatabase(thisActivity);
        // Languages 5 and 6 look words up by kanzi and hiragana pair; every other language looks
        // them up by the keyword alone.
        if(iTransLang == 6 || iTransLang == 5)
        {
        	String sRowIdxForWord;
        	
        	// Integer.parseInt throws NumberFormatException if a non-empty sWordIndex is not a
        	// number; a negative index falls through to a database lookup instead.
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
        		String sTemp = sKeyword;

        		// For languages 1 and 2 the keyword is lowercased before the lookup; other
        		// languages use it unchanged.
        		if(iTransLang == 1 || iTransLang == 2)
	        		sTemp = sKeyword.toLowerCase();
            	sRowIdxForWord = myDB.getRecordIndexForWord(sTemp, iDictForSearch, iTransLang);
        	}

        	// parseInt here also throws on a non-numeric row index returned by the database.
        	if(sRowIdxForWord.length() > 0 && Integer.parseInt(sRowIdxForWord) >= 0)
            	tpUtility.getNonJCPrevNextWordList(iDictForSearch, sKeyword, sRowIdxForWord, iTransLang, myWordListType, PrevStr, NextStr);
        }
    }

    void goPreviousWord()
    {
    	if(!m_bWordDataFound)
    		return;

    	StringBuffer sPrev = new StringBuffer(""), sNext = new StringBuffer("");
    	String sRowIdxForWord = String.format("%d", m_iWordRowId);
        if(m_TransLanguage == 5 || m_TransLanguage == 6)
        	getPrevNextWordList(displayWord, KanziWord, HiraganaWord, sRowIdxForWord, m_displayWord_TotalWord, m_TransLanguage, m_iProDictIndex, m_bHiraganaInput, 1, sPrev, sNext);
        else
        	getPrevNextWordList(displayWord, KanziWord, HiraganaWord, sRowIdxForWord, m_displayWord_TotalWord, m_TransLanguage, m_iProDictIndex, m_bHiraganaInput, 1, sPrev, sNext);

        // The previous list is split on ";;" and its last entry is taken, which is the entry
        // nearest the current word. Each entry is "keyword^^dictIndexes".
        String[] sTempArray = OtekLib.OtekStringSplit(sPrev.toString(), ";;");
        String[] sTempArray2 = OtekLib.OtekStringSplit(sTempArray[sTempArray.length - 1], "^^");
        String sKeyword = sTempArray2[0];
        String sDictIndexs = "";
        if(sTempArray2.length > 1)
        	sDictIndexs = sTempArray2[1];
        
        if(m_TransLanguage == 5 || m_TransLanguage == 6)
        {
        	// For languages 5 and 6 the keyword is "kanzi##hiragana". A keyword without "##" makes
        	// the index [1] read fail. The pair is joined with ";;" in an order that depends on
        	// the input mode.
        	String sKwdPair[] = OtekLib.OtekStringSplit(sKeyword, "##");
        	String sKanzi = sKwdPair[0];
        	String sHiragana = sKwdPair[1];
        	if(m_bHiraganaInput)
        		sKeyword = String.format("%s;;%s", sKanzi, sHiragana);
			else
				sKeyword = String.format("%s;;%s", sHiragana, sKanzi);
        }
        
        // An empty keyword means there is no neighbour, so a toast is shown and the detail view
        // stays as it is.
        if(sKeyword.length() <= 0)
        	Toast.makeText(thisActivity, R.string.AlreadyFirstWordKey, Toast.LENGTH_SHORT).show();
        else
        {
        	m_bShowByPrevNextButton = true;
        	// The dictionary index list is passed on only when it is exactly "0"; any other value
        	// is replaced by an empty string.
        	boolean bNotZero = (sDictIndexs.compareTo("0") != 0) ? true : false;
        	String sIdxList = bNotZero ? "" : sDictIndexs;
        	ShowWordDetail(sKeyword, "", false, sIdxList, -1, "");
        }
    }
    
    void goNextWord()
    {
    	if(!m_bWordDataFound)
    		return;
    	
    	StringBuffer sPrev = new StringBuffer(""), sNext = new StringBuffer("");
    	String sRowIdxForWord = String.format("%d", m_iWordRowId);
        if(m_TransLanguage == 5 || m_TransLanguage == 6)
        	getPrevNextWordList(displayWord, KanziWord, HiraganaWord, sRowIdxForWord, m_displayWord_TotalWord, m_TransLanguage, m_iProDictIndex, m_bHiraganaInput, 1, sPrev, sNext);
        else
        	getPrevNextWordList(displayWord, KanziWord, HiraganaWord, sRowIdxForWord, m_displayWord_TotalWord, m_TransLanguage, m_iProDictIndex, m_bHiraganaInput, 1, sPrev, sNext);
        
        String[] sTempArray = OtekLib.OtekStringSplit(sNext.toString(), ";;");
        // The next list is split the same way, but its first entry is the one nearest the current
        // word.
        String[] sTempArray2 = OtekLib.OtekStringSplit(sTempArray[0], "^^");
        String sKeyword = sTempArray2[0];
        String sDictIndexs = "";
        if(sTempArray2.length > 1)
        	sDictIndexs = sTempArray2[1];
        
        if(m_TransLanguage == 5 || m_TransLanguage == 6)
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
    
	private void highlightSentence(String sTableIDPrefix)
    {
		String sID = String.format("indicator-%s", sTableIDPrefix);
		// Hide old indicator at first
    	webview.loadUrl("javascript:hideindicator();");
    	String s = "javascript:showindicator('" + sID + "');";
		webview.loadUrl(s);
    }
    
    private void scrollToTable(String sIDP, int iHeight)
    {
		// The same ID is passed as the first two arguments of the page's scrollToTable function.
		// iHeight is passed as a number.
		String s = String.format("javascript:scrollToTable(\"%s\", \"%s\", %d)", sIDP, sIDP, iHeight);
    	webview.loadUrl(s);
    }
}
