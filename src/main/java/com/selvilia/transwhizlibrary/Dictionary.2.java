package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.otektranslib.OtekTransEngine;
import com.selvilia.transwhizlibrary.data.DictWordData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Dictionary extends Fragment implements DataPassListener
{
	MySimpleAdapter oneRowListItemAdapter;
    SelectedAdapter twoRowListItemAdapter;

	private Activity thisActivity;

	final int READ_TEXT_ACTIVITY_ID = 111;

	final int kWebContentLeftMargin = 8;
	final int kBookmarkSettingFunction = 1;
	final int kWordListDisplayMode = 0;
	final int kWebContentDisplayMode = 1;

	// For inverse normalize unsupport phonets
    final char[] unsupport_phonets = {'ʌ', 'ɚ', 'ɝ', '\u0375'};  
    final String[] phonet_images = {"pi1", "pi2", "pi3", "pi4"};  
    final String PHONET_HTM_TEMPLATE = "<img src=\"%image.gif\" height='12'>";
	
	private int iCurDisplayMode = kWordListDisplayMode;
	private boolean m_bJustChangeLanguage;
	
	private int m_CurWordListType = 1;	// 1: for history list and 2: for filtering data list

	// for generating and processing web content
	private int m_displayWord_TotalWord = 0;
	private Integer m_iDictType;
	private Integer m_iWordRowId;
	private String displayWord = "";
	private String displayTrans = "";
	private String m_sSynonym = "";
	private String m_sAntonym = "";
	private int m_CurDetailDataType = 0;
	private String KanziWord = "";
	private String HiraganaWord = "";
	
	// member variables for word list html content
	private String m_sCurLookupWord = "";
	private String m_sCurWordOnBar = "";
	private String m_sWordDetailContentBody = "";
	private String m_sDerivativeContentBody = "";
	private String m_sSynAntContentBody = "";
	private String m_sSimilarWordContentBody = "";
	
	// member variables
	private String m_sLookupWord = "";
	private String m_sLookupDictIndexes = "";
	private String m_sWKeyword = "";
	private String m_sWordNumbers = "";
	private String m_sNextReadContent = "";
	private String m_sSaveBookmarkName = "";
	private String m_sSaveReadContent = "";
	private Integer m_TransLanguage = -1;
	private boolean m_bHiraganaInput = false;
	
	private boolean bAutoDetectTransLang=true;
	private boolean m_bSetEditTextByProgram = false;
	private boolean m_bPlayLoop = false;
	private Integer m_iDesignatedLookupDictIndex = -1;
	// Dictionary index for current word list
	private Integer m_iProDictIndex;
	// the language of the delayed read
	private int m_iDelayedReadLanguage;
	private int m_iCurLookupTransLang = 0;
	private int m_iCurLookupProDictIndex = 0;
	private int m_iFontSize = -1;
	private int m_nNextReadIndex = -1;
	private int m_nAudioPlayerNextReadIndex = -1;
	// the content of the delayed read
	private String m_sDelayedReadText = "";

	private boolean m_bDatabaseOpenOK = true;
	private boolean m_bPreparingDisplayData = false;
	private boolean m_bShowCategoryTitle = true;
	private boolean m_bOtherDictSearchDone = false;
	private boolean m_bScrollToTargetWord = false;
	private boolean m_bShowStopIconOnPlayLoopButton = false;
	private Integer m_ScreenHeight;
	private List<String> arrayReadIndex = new ArrayList<String>();
	private List<String> arrayAudioPlayerReadIndex = new ArrayList<String>();
	
	// for other dicts tab widget
	private ArrayList<String> arrayWordNumber,
							arrayTranslationInOtherDict,
							arrayOtherDictName,
							arrayOtherDictKanzi,
							arrayOtherDictHiragana,
							m_arraySearchDataTranslation;
	private ArrayList<Integer>	arrayOtherDictIndex;
	
	private DictWordData m_reverseDictWordData;

    private Bookmark myLookupHistory = new Bookmark();

	final int MY_TTS_CHECK_CODE = 1;
	
	private EditText edit_inputWord;
	private Button btnDetails;
	private Button btnSimilarWord;
	private Button btnGoBack;
	private Button btnGoForward;
	private Button btnPlayLoop;
	private Button btnReadAll;

	private ArrayList<webHistoryDetails> arrayBackWord;
	private ArrayList<webHistoryDetails> arrayForwardWord;

	private boolean m_bChangeLayoutByProgram = false;
	private int     m_FoundWordIndex;
	private boolean m_bHideTabMenu = false;
	private boolean m_bShowPinyin = true;
	private boolean m_bIsPhraseTypeWord;
	private boolean m_bShowByPrevNextButton = false;
	private boolean m_bWordDataFound = false;

	private ArrayList<String> searchData;

	private TextToSpeech myTTS = null;

	private Handler mDelayedReadHandler = null;
	private Handler mDelayedReadAudioHandler = null;
	private int m_iReadLanguage = -1;
	private GestureWebView webview;

	/**
	 * Runs once per post: unregisters itself and nulls the handler first, so a non-null
	 * mDelayedReadHandler means a read is still pending, which the Read All and stop checks rely
	 * on.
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
	 * Chains the queued audio items: each completion advances m_nAudioPlayerNextReadIndex and
	 * schedules the next clip 1500 ms later; when the index is -1, past the end, or the clip
	 * cannot be set, reading is finished.
	 */
	private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaplayer) {
			// play next audio if there is a next word.
			boolean bDone = true;
			
			if (m_nAudioPlayerNextReadIndex != -1)
			{
				m_nAudioPlayerNextReadIndex++;
				if (m_nAudioPlayerNextReadIndex < arrayAudioPlayerReadIndex.size())
				{
					// Each queued entry is "languageId##audioId"; a non-numeric language part
					// makes parseInt throw here.
					String[] strParts = OtekLib.OtekStringSplit(arrayAudioPlayerReadIndex.get(m_nAudioPlayerNextReadIndex), "##");
					int languageId = Integer.parseInt(strParts[0]);
					String audioId = strParts[1];
					audioId = readAndSetVoiceFile(languageId, audioId, 1500);
					// An empty result from readAndSetVoiceFile means there is no audio to play, so
					// the chain ends and didFinishReadText runs.
					if (audioId.length() > 0)
					{
						// Any pending audio post is cancelled before a new one is scheduled, so at
						// most one delayed audio play is queued.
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
	 * Reinstalls the completion listener before each play so the chain in finishPlaying continues
	 * for the next clip.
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
	 * Toggles reading: if a read is in progress or any delayed read or audio post is pending, this
	 * stops it; otherwise it starts from the first entry in arrayReadIndex.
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
				webview.loadUrl("javascript:window.scrollTo(0.0, 0.0)");
								
				int nRowCount = arrayReadIndex.size();
				if (nRowCount > 0)
				{
					m_nNextReadIndex = 0;
					// An entry is "languageId##text" optionally followed by "^^highlight"; the
					// highlight part is used only when present and non-empty.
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
					// The first read starts 500 ms after the tap; the screen is kept on until the
					// read stops.
					mDelayedReadHandler.postDelayed(delayedRead, 500);
					
					btnReadAll.setBackgroundResource(R.drawable.dict_stop_read);
					
					getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		}
	};
	
	/**
	 * Only flips the loop flag and its icon; leaving loop mode also restores the icon that
	 * "readtext" may have swapped to the stop image.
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
	
	private WebViewClient loadURL = new WebViewClient() {
		// Page links are commands of the form "command:argument" after UTF-8 URL decoding; a URL
		// without a ':' falls through to the WebView. If decoding fails, nurl stays empty and the
		// link is left to the WebView.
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
			String sCommand = cmd[1];
			String temp;
					
			MyEngine.getInstance();
			OtekTransEngine engine = MyEngine.engine;
			Resources res = view.getResources();
			TranswhizUtilities transUtil = new TranswhizUtilities(thisActivity);

			MyEngine.getInstance();
			int transLang = MyEngine.m_iTransLang;
			
			// "reverse" and "R" look the tapped word up in the reverse translation language and,
			// when found, switch to it and show the word.
			if (sCmd.compareToIgnoreCase("reverse") == 0 ||
				sCmd.compareToIgnoreCase("R") == 0)
			{
				Integer nReverseTransLang = engine.GetReverseTransLang();
				String sKeyword = sCommand.trim();
				sKeyword = sKeyword.replace("@@", ";;");
				StringBuffer sNormalizeWord = new StringBuffer(sKeyword);
				
				arrayTranslationInOtherDict.clear();
				arrayOtherDictName.clear();
				arrayOtherDictIndex.clear();
				arrayOtherDictKanzi.clear();
				arrayOtherDictHiragana.clear();
				ArrayList<String> arraySearchDict = new ArrayList<String>();
				temp = "";
				// Retries with a shorter keyword until something matches or one character remains.
				// The keyword is first cut to 16 characters for reverse languages 1 and 2 and 13
				// for others, then one character is dropped per pass; for example, a 20-character
				// word is tried at 20, then 15 (cut to 16, minus 1), 14, and so on.
				do
				{
					if (	(nReverseTransLang == 5) ||
							(nReverseTransLang == 6) ||
							(nReverseTransLang == 11)
					)
						temp = transUtil.LookupJCWord(thisActivity, sKeyword, arraySearchDict, sNormalizeWord, nReverseTransLang);
					else
						transUtil.LookupWord(thisActivity, sKeyword, arraySearchDict, sNormalizeWord, nReverseTransLang);
					
					if (arraySearchDict.size() > 0 || sKeyword.length() <= 1)
					{
						break;
					}
					
					int maxWordLen;
					if (nReverseTransLang == 1 ||
						nReverseTransLang == 2)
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
					// The array length counts the dictionaries configured for the reverse language
					// in resources "lang<N>_prodict_indexes".
					int nActualDictTotal = res.getIntArray(res.getIdentifier("lang" + nReverseTransLang.toString() + 
							  "_prodict_indexes",
							  "array",
							  thisActivity.getPackageName())).length;

					int nWordIndex = 0;
					StringBuffer sBufHiragana = new StringBuffer("");
					StringBuffer sBufKanzi = new StringBuffer("");
					boolean[] bHiragana = new boolean[1];
					int[] iLetterCount = new int[1];

					boolean bHiraganaInput = getWordBufToSearch(sNormalizeWord.toString(), sBufHiragana, sBufKanzi, nReverseTransLang, bHiragana, iLetterCount);
					boolean bHiraganaWord = bHiragana[0];
					
					if (bHiraganaWord)
						transUtil.IsKataKana(sNormalizeWord.toString());
							
					StringBuffer arrayTranslationInOtherDictMaxTemp = new StringBuffer("");
					StringBuffer arrayTranslationInOtherDictTemp = new StringBuffer("");
					int nFirstMeanOtherDictIndex = -1;
					DictWordData dataWord = null;
					// The first record fills m_reverseDictWordData; later records use throwaway
					// objects. If an index fails to parse, the previous nWordIndex is reused.
					for (int i=0; i<arraySearchDict.size(); i++)
					{
						//get data from table for these records
						try{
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
							
						int iDictIndex = appendTranslationInOtherDictForWordInDB(nWordIndex, sBufHiragana.toString(), sBufKanzi.toString(), bHiraganaWord, iLetterCount[0], bHiraganaInput, true, nReverseTransLang, dataWord, arrayTranslationInOtherDictMaxTemp, 1);
						// A return value of 0 marks a dictionary hit; the first such record's
						// index, converted to zero-based, chooses the dictionary to switch to.
						if (iDictIndex == 0)
						{
							if (nFirstMeanOtherDictIndex == -1)
							{
								nFirstMeanOtherDictIndex = nWordIndex-1;
							}
						}
					}
					
					if (nFirstMeanOtherDictIndex != -1)
					{
						// The flag stops the text watcher from rebuilding the search list while
						// the search bar is filled in by code.
						m_bSetEditTextByProgram = true;
						m_bHiraganaInput = bHiraganaWord;
						ChangeTransLang(-1, nFirstMeanOtherDictIndex); //set Reverse translanguage setting
						
						// Only the part before ";;" goes in the search bar; the full ";;"-joined
						// form goes to ShowWordDetail.
						String[] strParts = OtekLib.OtekStringSplit(sNormalizeWord.toString(), ";;");
						edit_inputWord.setText(strParts[0]);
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
				String[] strParts = OtekLib.OtekStringSplit(sCommand, "^");
				try{
					nWordIndex = Integer.parseInt(strParts[0]);
				} catch(NumberFormatException nfe) {
					System.out.println("Could not parse " + nfe);
				}	
				String sWordBuf = strParts[1];
				if (transLang == 5 ||
					transLang == 6 ||
					transLang == 11)
				{
					// For languages 5, 6 and 11 the word is "a;;b"; unless the input was hiragana
					// the two halves are swapped before display.
					if (m_bHiraganaInput == false)
					{
						strParts = OtekLib.OtekStringSplit(sWordBuf, ";;");
						if (strParts.length == 2)
						{
							sWordBuf = strParts[1] + ";;" + strParts[0];
						}
					}
				}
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
				String sKeyword = sCommand.trim();
				sKeyword = sKeyword.replace("@@", ";;");
				StringBuffer sNormalizeWord = new StringBuffer(sKeyword);
				
				ArrayList<String> arraySearchDict = new ArrayList<String>();
				if (transLang == 5 || 
					transLang == 6 || 
					transLang == 11)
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
			        if (sCommand.trim().length() > 0)
					{
						m_sSaveReadContent = sCommand;
						readContent(sCommand, 500);
						// A -1 index after readContent means no multi-part sequence was queued, so
						// the loop button shows the stop icon for this single read.
						if (m_bPlayLoop && m_nNextReadIndex == -1)
						{
							int resId;
							resId = R.drawable.dict_stop_read;
							btnPlayLoop.setBackgroundResource(resId);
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
				if (sCommand.compareToIgnoreCase("derivatives") == 0)
				{
			        showDetailContent(2);
				}

				if (sCommand.compareToIgnoreCase("detail") == 0)
				{
			        showDetailContent(1);
				}

				if (sCommand.compareToIgnoreCase("symant") == 0)
				{
			        showDetailContent(3);
				}
				
				return true;
	         }
			else
			if (sCmd.compareToIgnoreCase("similar") == 0)
	        {
				String sWord = "", sDictIndexes = "";
				String[] strParts = OtekLib.OtekStringSplit(sCommand, "^^");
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
				
				// With source language 4 the word must contain ";;" or strParts[1] throws; the
				// halves are ordered by input type.
				if (OtekTransEngine.m_iSourceLanguage == 4)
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

		public void onPageFinished(WebView view, String url)  
		{
			if	(m_bScrollToTargetWord)
			{
				// Scrolls the target word into view offset by 90/480 of the screen height; for
				// example, a height of 800 gives an offset of 150.
				view.loadUrl("javascript:scrollToElement('targetword', -"+(Integer.valueOf(m_ScreenHeight*90/480).toString())+")");
				m_bScrollToTargetWord = false;
			}

			super.onPageFinished(view, url);
		}
	};

	// Called on the UI thread when the spoken text has finished
	final Runnable mUpdateResults = new Runnable() {
	    public void run() {
	    	didFinishReadText();
	    }
	};
	
	final Handler mDidFinishTTSHandler = new Handler();
	
	/**
	 * onDone runs on a TTS thread, so completion is posted to the UI-thread handler.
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

			// The designated dictionary, when set, is restored as the lookup dictionary when the
			// search bar is tapped.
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
		    // KEYCODE_9 is handled the same as Enter.
		    if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_9) ) {
				InputMethodManager imm = (InputMethodManager)thisActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit_inputWord.getWindowToken(), 0);
				String curVal = edit_inputWord.getText().toString();
			    if (curVal.length() > 0)
			    {
			    	boolean bChangeCommaToDelimited = false;
			    	MyEngine.getInstance();
			    	// For languages 5, 6 and 11 the lookup key is "a;;b": ", " becomes ";;", and
			    	// otherwise ";;" is appended so the second half is empty.
			    	if (MyEngine.m_iTransLang == 5 ||
				    		MyEngine.m_iTransLang == 6 ||
				    		MyEngine.m_iTransLang == 11)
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
			    	if (m_CurWordListType == 1)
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
			if (m_sWKeyword.length() <= 0)
			{
				return;
			}
			
			// Auto-switching to the reverse language happens only when the language was not just
			// changed by hand.
			if (bAutoDetectTransLang && m_bJustChangeLanguage == false)
			{
				MyEngine.getInstance();
				if (MyEngine.engine.CheckIfReverseTransLang(m_sWKeyword))
				{
					ChangeTransLang(-1, -1);
				}
			}
			updateSearchList(m_sWKeyword);
		}
	};

	/*******************************************
	 * OnItemClickListener 
	 * listview item click, show the detail word in list view
	 ******************************************/
	private AdapterView.OnItemClickListener didSelectRowAtIndexPath = new AdapterView.OnItemClickListener() {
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
			OtekTransEngine engine = MyEngine.engine;

			// An empty search list also falls back to the history list, so indexes then refer to
			// myLookupHistory.
			boolean bIsInSimpleNoteMode = (m_CurWordListType == 1);
			if (m_CurWordListType != 1)	// when no input, the search data is empty.
				if (searchData.size() <= 0)
					bIsInSimpleNoteMode = true;
			
			String sWordNumbers = "";
			String sNextReadContent = "";
			if (bIsInSimpleNoteMode)
			{
				String temp;

				if (myLookupHistory.arrayItem.size() == 0)
					loadLookupHistory();
				if (currentIndex < myLookupHistory.arrayItem.size())
				{
					BookmarkItem dicItem = myLookupHistory.arrayItem.get(currentIndex);
					if (	(nCurrentTransLang == 5) ||
						(nCurrentTransLang == 6) ||
						(nCurrentTransLang == 11)
					)
					{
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
					iCurrentDictIndex = dicItem.iProDictIndex;
					// A history entry with dictionary index -1 is looked up with dict_indexes "0"
					// in dictionary 0, the same -1 convention the back and forward history uses.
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
					// Search rows are "word^^dictIndexes^^nextReadContent"; the first
					// comma-separated dictionary index is one-based and is clamped to 0 after
					// conversion.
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
					if ((nCurrentTransLang == 5) ||
						(nCurrentTransLang == 6) ||
						(nCurrentTransLang == 11))
					{
						// For languages 5, 6 and 11 a "dict:..." entry in arrayWordNumber
						// overrides the dictionary index taken from the row.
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

			if (word.length() > 0)
			{
				boolean bChangeCommaToDelimited = false;
				if (nCurrentTransLang == 5 ||
					nCurrentTransLang == 6 ||
					nCurrentTransLang == 11)
				{
					if (word.indexOf(", ") >= 0)
					{
						word = word.replace(", ", ";;");
						bChangeCommaToDelimited = true;
					}
					if (bChangeCommaToDelimited == false)
						word = word+";;";
				}
				if (iCurrentDictIndex != m_iProDictIndex)
				{
					setCurLookupProDictIndex(iCurrentDictIndex);
					if (m_bShowCategoryTitle)
						SetLanguageTitle(-1);
				}
				// The detail is shown 100 ms later rather than inside the click callback.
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
		public void onClick(View v) {
			if (arrayForwardWord.size() <= 0)
				return;

			// Phrase words are stored with dictionary index -1. The current word is pushed to the
			// back history only if not already there, and that history is capped at 3 entries by
			// dropping the oldest.
			int iCurDictIndex = m_iCurLookupProDictIndex;
			if (m_bIsPhraseTypeWord)
				iCurDictIndex = -1;
			// keep the current word so that we can go back to it
			if (!checkIfRecordExist(1, m_sCurLookupWord, m_iCurLookupTransLang, iCurDictIndex))
			{
				int nCount = arrayBackWord.size();
				if (nCount >= 3)
					arrayBackWord.remove(nCount-1);
				webHistoryDetails curWordDetail = new webHistoryDetails();
				curWordDetail.sWord = m_sCurLookupWord;
				curWordDetail.iTransLang = m_iCurLookupTransLang;
				curWordDetail.iProDictIndex = iCurDictIndex;
				curWordDetail.sWordOnBar = m_sCurWordOnBar;
				arrayBackWord.add(0, curWordDetail);
			}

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

			MyEngine.getInstance();
			if (iTransLang != MyEngine.m_iTransLang.intValue())
				ChangeTransLang(-1, iProDictIndex);
			else
			if (iProDictIndex != m_iProDictIndex.intValue())
			{
				// The chosen dictionary is saved as this language's last dictionary so it is
				// restored next time.
				SharedPreferences.Editor editor = thisActivity.getSharedPreferences("TranswhizPrefsFile", 0).edit();
				MyEngine.getInstance();
				editor.putInt("LookupLang" + MyEngine.m_iTransLang.toString() + "LastDictIndex", iProDictIndex);
				editor.commit();
				setCurLookupProDictIndex(iProDictIndex);
				SetLanguageTitle(m_iProDictIndex);
			}
			m_bSetEditTextByProgram = true;
			edit_inputWord.setText(nextWordDetail.sWordOnBar);
			m_bSetEditTextByProgram = false;
			ShowWordDetail(nextWordDetail.sWord, "", false, sDictIndexes, -1, "");
			arrayForwardWord.remove(0);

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

			// Mirrors clickGoForward: the current word goes to the forward history, capped at 3
			// entries, and the head of the back history is shown.
			int iCurDictIndex = m_iCurLookupProDictIndex;
			if (m_bIsPhraseTypeWord)
				iCurDictIndex = -1;
			// keep the current word so that we can go forward to it
			if (!checkIfRecordExist(2, m_sCurLookupWord, m_iCurLookupTransLang, iCurDictIndex))
			{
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
				SharedPreferences.Editor editor = thisActivity.getSharedPreferences("TranswhizPrefsFile", 0).edit();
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
		public void onClick(View v) {
			// Captured before the dialog opens so the result handler can tell whether the
			// consecutive-lookup setting changed.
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
						SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", 0);
						boolean bOldShowPinyin = m_bShowPinyin;
						if (settings.getInt("ShowPinyinForDict", 1) != 0)
							m_bShowPinyin = true;
						else
							m_bShowPinyin = false;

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
							// -2 means no designated key is stored; a stored negative value falls
							// back to this language's last dictionary index, and with neither the
							// index stays 0.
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

							if (nTransLang != m_TransLanguage)
							{
								// Only a previous valid language, meaning one above 0, clears the
								// old search results.
								if (m_TransLanguage.intValue() > 0)
									searchData.clear();
								m_TransLanguage = nTransLang;
								if (TranswhizUtilities.sPreSearchWord.length() == 0 && m_CurWordListType == 2)
								{
									String sKeyword = edit_inputWord.getText().toString();
									if (sKeyword.length() > 0)
										SearchWordList(sKeyword, m_arraySearchDataTranslation, 100);
								}
								setListContent(m_iFontSize);
							}
							setCurLookupProDictIndex(iDictIndex);
							SetLanguageTitle(-1);
							if (m_bShowPinyin != bOldShowPinyin && webview.getVisibility() == View.VISIBLE)
							{
								switchToListLayout();
								showSearchDictionaryName();
							}
							if (iCurDisplayMode == kWordListDisplayMode && m_CurWordListType == 1 &&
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
							// In web view the page is rebuilt only if pinyin display or
							// consecutive lookup changed; otherwise just the bookmark status is
							// refreshed.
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
		public void onClick(View v) {
			// Type 1 is details and 4 is similar words; tapping the active tab does nothing.
			if (m_CurDetailDataType == 1)
				return;
			if (m_CurDetailDataType == 4)
				btnSimilarWord.setSelected(false);
			showDetailContent(1);
			m_CurDetailDataType = 1;
			btnDetails.setSelected(true);
		}
	};

	public Dictionary()
	{
		clickSynAnt = new View.OnClickListener() {
			public void onClick(View v) {
			}
		};

		// Show the words stored around the current word
		clickSimilarWord = new View.OnClickListener() {
			public void onClick(View v) {
				if (m_CurDetailDataType == 4)
					return;
				if (m_CurDetailDataType == 1)
					btnDetails.setSelected(false);

				MyEngine.getInstance();
				int transLang = MyEngine.m_iTransLang;
				MyEngine.getInstance();
				OtekTransEngine engine = MyEngine.engine;
				// The similar-word page is built once per word, from up to 30 rows on each side of
				// the word's row; the start is clamped at 0, so, for example, row 10 gives rows 0
				// to 40.
				if (m_sSimilarWordContentBody.length() <= 0)
				{
					int iDictNo;
					if (m_iDictType.intValue() == 1)
						iDictNo = 1;
					else
						iDictNo = m_iProDictIndex.intValue() + 1;
					TranswhizUtilities transUtil = new TranswhizUtilities(thisActivity);
					ArrayList<Map<String, String>> arrayWords = new ArrayList<Map<String, String>>();
					m_FoundWordIndex = -1;
					WordDatabase database = new WordDatabase(thisActivity);
					if (transLang != 5 && transLang != 6 && transLang != 11)
					{
						String sRowId;
						// A row id of -1 or less means it has not been found yet; a successful
						// lookup is cached in m_iWordRowId.
						if (m_iWordRowId.intValue() >= 0)
							sRowId = String.format("%d", m_iWordRowId);
						else
						{
							transUtil.normalizeWordForKeywordSearch(m_TransLanguage, displayWord);
							sRowId = database.getRecordIndexForWord(null, iDictNo, m_TransLanguage);
							if (sRowId.length() > 0)
								m_iWordRowId = Integer.parseInt(sRowId);
						}
						if (sRowId.length() > 0)
						{
							int iRowId = Integer.parseInt(sRowId);
							int iStartRow = iRowId - 30;
							int iEndRow = iRowId + 30;
							database.getWordsByRecordIndex(iStartRow < 0 ? 0 : iStartRow, iEndRow, m_TransLanguage, arrayWords, iDictNo);
							for (int i = 0; i < arrayWords.size(); i++)
							{
								Map<String, String> wordMap = arrayWords.get(i);
								// Both the row id and the word text must match before it counts as
								// the target.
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
									String sDictNo = wordMap.get("dict_no");
									if (iWordRowId == iRowId)
									{
										// Japanese/Chinese entries are "hiragana;;kanji"; both
										// halves must match the displayed word.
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
					generateSimilarWordHtml(arrayWords, m_FoundWordIndex,
							OtekTransEngine.m_iSourceLanguage, OtekTransEngine.m_iTargetLanguage);
				}
				m_bScrollToTargetWord = true;
				showSimilarWord();
				m_CurDetailDataType = 4;
				btnSimilarWord.setSelected(true);
			}
		};

		clickDerivative = new View.OnClickListener() {
			public void onClick(View v) {
			}
		};

		delayedHideTabs = new Runnable() {
			public void run() {
				// Marks the layout change as made by code before asking the main activity to hide
				// or show the tabs.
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
}
