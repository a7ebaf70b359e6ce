package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;
import java.util.ArrayList;

public class Dictionary extends Fragment implements DataPassListener {
	private EditText edit_inputWord;
	private GestureWebView webview;
	
	private String m_sLookupWord;
	private String m_sWordNumbers;
	private String m_sLookupDictIndexes;
	
	private Integer m_iProDictIndex;
	private Integer m_TransLanguage;
	private Integer m_iDesignatedLookupDictIndex;
	private Integer m_iDictType;
	
	private int m_CurDetailDataType;
	
	private Activity thisActivity;
	
	private Button btnDetails, btnSimilarWord;
	
	final char[] unsupport_phonets;
	final String[] phonet_images;
	
	private Runnable delayedClearSetEditorFlag;
	private Runnable delayedHideTabs;
	private Runnable delayedShowTabs;
	
	/**
	 * Input format: idioms separated by "||". Each holds phrase "^^" meaning, with an optional
	 * third field of sentences separated by "$$". Each sentence is text "##" translation. Null or
	 * empty input adds nothing. Sentences are added to lookupDetails directly, after their phrase.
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
	 * Input is POS "##" EPOS "##" meanings separated by ";;". Input with fewer than three fields
	 * is ignored before any POS data is added. The meaning count is set to the number of ";;"
	 * parts.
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
	
	private ArrayList<webHistoryDetails> arrayBackWord, arrayForwardWord;
	private String m_sCurLookupWord, m_sCurWordOnBar;
	private int m_iCurLookupTransLang, m_iCurLookupProDictIndex;
	private boolean m_bIsPhraseTypeWord;
	
	private void showControlButtons() {
		btnDetails.setVisibility(View.VISIBLE);
		btnSimilarWord.setVisibility(View.VISIBLE);
	}

	private boolean checkIfRecordExist(int arraytype, String sWord, int iTransLang, int iProDictIndex) {
		boolean berror = false;
		if (arraytype == 1) {
			if (arrayBackWord.size() > 0) {
				berror = true;
			} 
		}
		else {
			if (arrayForwardWord.size() > 0) {
				berror = true;
			} 
		}
		
		if (!berror) return false;
		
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
	
	private void addWebHistory() {
		if (m_sCurLookupWord.length() == 0) return;
		
		int iProDictIndex = m_iCurLookupProDictIndex;
		
		if (m_bIsPhraseTypeWord) {
			// The -1 keeps a phrase record distinct from the same text looked up in a dictionary.
			iProDictIndex = -1;	//phrases are recorded with dictionary index -1
		}
				
		// Looking up the same word, language and dictionary index again does not add a duplicate
		// back record.
		if (checkIfRecordExist(1, m_sCurLookupWord, m_iCurLookupTransLang, iProDictIndex)) return;
		
		// The back list holds at most 3 entries. When full, the last element is the oldest and is
		// dropped before the new one goes in at the front.
		int size = arrayBackWord.size();
		
		if (size >= 3) {
			arrayBackWord.remove(size-1);	//remove the oldest one			
		}		
				
		webHistoryDetails addnewword = new webHistoryDetails();
		addnewword.sWord = m_sCurLookupWord;
		addnewword.iTransLang = m_iCurLookupTransLang;
		addnewword.iProDictIndex = iProDictIndex;
		addnewword.sWordOnBar = m_sCurWordOnBar;
		arrayBackWord.add(0, addnewword);
		
		// A fresh lookup starts a new branch, so the forward history is discarded, as in browser
		// navigation.
		arrayForwardWord.clear();
	}
	
	private Button barButton;
	
	private void SetBarButtonType(int buttontype) {
		if (buttontype == 1) {
			barButton.setText(R.string.HistoryKey);
		}
		
		else {
			barButton.setText(R.string.SearchListKey);
		}
	}
	
	/**
	 * Detail data types 2 and 3 map to the opposite showDetailContent arguments; type 1 maps to 1.
	 */
	private void redisplayWebView(int iTransType) {
		if (m_CurDetailDataType == 1)
			showDetailContent(1);
		if (m_CurDetailDataType == 3)
			showDetailContent(2);
		if (m_CurDetailDataType == 2)
			showDetailContent(3);
	}
	
	 /**
	  * Maps 0..15 to one uppercase hex digit, for example 11 gives 'B' and 3 gives '3'.
	  */
	 private static char toHex(int nibble) {
	     return (char) (nibble < 10 ? nibble + '0' : nibble + 'A' - 10);
	 }
	 
	/**
	 * unsupport_phonets and phonet_images are parallel arrays. A matching character is replaced by
	 * an img tag naming the image at the same index plus ".gif", 12 pixels high. Other characters
	 * are copied unchanged.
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
			// j reaching phonetlength means the inner loop found no match.
			if (j>=phonetlength)
				sb.append(thechar);
		}
		
		return sb.toString();
	}
	
	private void showSearchDictionaryName() {
		SetLanguageTitle(m_iDesignatedLookupDictIndex);
	}
	
	class webHistoryDetails {
		public String sWord;
		public String sWordOnBar;
		public int iTransLang;
		public int iProDictIndex;
		
		public webHistoryDetails() {
			sWord = "";
			sWordOnBar = "";
			iTransLang = 0;
			iProDictIndex = 0;
		}
	}
	
	private int iCurDisplayMode;
	private int m_iFontSize;
	private int m_CurWordListType;
	private boolean m_bChangeLayoutByProgram;
	private boolean m_bHideTabMenu;
	private boolean m_bSetEditTextByProgram;
	
	/**
	 * The engine's profession dictionary path is set before the index is stored. An index above 0
	 * selects dictionary type 2, while 0 or a negative index selects type 1.
	 */
	private void setCurLookupProDictIndex(int ProDictIndex) {
		TranswhizLib tlib = new TranswhizLib(thisActivity);
		MyEngine.getInstance();
		tlib.setProfDictPath(thisActivity, MyEngine.m_iTransLang, ProDictIndex, 2);
		m_iProDictIndex = ProDictIndex;
		if (m_iProDictIndex > 0)
			m_iDictType = 2;
		else
			m_iDictType = 1;
	}
	
	 /**
	  * Captures the lookup arguments so that ShowWordDetail can run later on a handler. The word
	  * list is refreshed only when requested and while list type 1 is shown.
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
					if (m_CurWordListType == 1) {
						setListContent(m_iFontSize);
					}
				}
			}
	    }
	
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
		    Activity activity = (Activity) getContext();
		    Rect rect = new Rect();
		    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		    int statusBarHeight = rect.top;
		    
		    int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		    int screenwidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		    boolean isPhone;
		    
		    // A portrait window is treated as a phone, which uses a larger threshold.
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
	    	
	    	// A layout change made by the program skips this check once, and the flag is reset so
	    	// the next measure pass is evaluated normally.
	    	if (!m_bChangeLayoutByProgram) {
	    	
	    		if (!m_bHideTabMenu) {
	    			int actualTabbarHeight = OtekLib.convDpToPx(thisActivity, TranswhizUtilities.m_iTabHeight);
			    	
			    	int realHeight = screenHeight - statusBarHeight;
			    	realHeight = realHeight -  actualTabbarHeight;
			    
			    	Handler handler = new Handler();
			    	
			    	// The height offered by the parent is smaller than the current one, and the
			    	// gap to the space left below the status bar and tab bar is at least
			    	// limitHeight. This is treated as an on-screen keyboard appearing. The tabs
			    	// are hidden only if the main activity reports them visible.
			    	if (usableHeight < layoutHeight && realHeight - usableHeight >= limitHeight) { //hide tab bar
			    		((DataPassListener)TranswhizUtilities.m_MainActivity).passData("Dictionary", "", "CHECK_TAB_BAR_VISIBLE", "1", null);
			    		if (TranswhizUtilities.m_bTabBarVisibleCheckResult)
		    				handler.postDelayed(delayedHideTabs, 50);
			    	}
			    	
			    	// The height grew back and the gap is under the limit, so the keyboard is
			    	// taken as gone and the tabs are shown again.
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
		if (action.equals("LOOKUP_WORD") && data.length() > 0 && edit_inputWord!=null) {
			m_bSetEditTextByProgram = true;
			String sPreLookupWord = data;
			
			// Only the edit box text is trimmed at ";;". A leading ";;" is removed, otherwise
			// everything from it on is cut. The full untrimmed data still goes to ShowWordDetail.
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
			
			if (m_CurWordListType == 1) {
				setListContent(m_iFontSize);
			}
			
			// m_bSetEditTextByProgram marks the setText above as programmatic. It is cleared after
			// one second.
			new Handler().postDelayed(delayedClearSetEditorFlag, 1000);
		}
		
		if (action.equals("LOOKUP_PREFIX") && data.length() > 0 && edit_inputWord!=null) {
			
			MyEngine.getInstance();
			int ActiveLang = MyEngine.m_iTransLang;
		
			// The fragment's language is brought in line with the engine before the prefix search
			// runs.
			if (ActiveLang != m_TransLanguage) {
				MyEngine.getInstance();
				ChangeTransLang(MyEngine.m_iTransLang, 0);
			}
			
			m_bSetEditTextByProgram = true;
			edit_inputWord.setText(data);
			
			// Display mode 0 is the list layout, so other modes are switched to it first.
			if (iCurDisplayMode != 0) {
				switchToListLayout();
			}
			
			updateSearchList(data);
			
			new Handler().postDelayed(delayedClearSetEditorFlag, 1000);
		}
		
		if (action.equals("getSelectText")) {
			webview.getSettings().setJavaScriptEnabled(true);
			webview.evaluateJavascript("(function(){return window.getSelection().toString()})()", new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String value) {
					if (value!=null) {
						if (value.length() > 0) {
							String newText = value.trim();

				    		// evaluateJavascript returns the result JSON-encoded, so a string
				    		// arrives wrapped in double quotes, which are stripped here.
				    		if (newText.charAt(0) == '\"') {
				    			newText = newText.substring(1);
				    		}
				    		
				    		if (newText.charAt(newText.length()-1) == '\"') {
				    			newText = newText.substring(0, newText.length()-1);
				    		}
				    		
							int TARGET_LANGUAGE;
							
							// Data "1" keeps the app base language code (1, 2, 5 or 6). Any other
							// data maps it to the paired code (3, 4, 7 or 8). An unknown base
							// language yields 0.
							if (data.equals("1")) {
								int iAppBaseLanguage = TranswhizUtilities.m_iAppTransLanguage;
								switch (iAppBaseLanguage) {
								case 1:
									TARGET_LANGUAGE = 1;
									break;
								case 2:
									TARGET_LANGUAGE = 2;
									break;
								case 5:
									TARGET_LANGUAGE = 5;
									break;
								case 6:
									TARGET_LANGUAGE = 6;
									break;
								default:
									TARGET_LANGUAGE = 0;
								}
							}
							else {
								int iAppBaseLanguage = TranswhizUtilities.m_iAppTransLanguage;
								switch (iAppBaseLanguage) {
								case 1:
									TARGET_LANGUAGE = 3;
									break;
								case 2:
									TARGET_LANGUAGE = 4;
									break;
								case 5:
									TARGET_LANGUAGE = 7;
									break;
								case 6:
									TARGET_LANGUAGE = 8;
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
		
		// Redraws the current word only while the web view is shown, without adding a history
		// record.
		if (action.equals("REFRESH_VIEW") && webview.getVisibility() == View.VISIBLE) {
			ShowWordDetail(m_sLookupWord, m_sWordNumbers, false, m_sLookupDictIndexes, -1, "");
		}
	}
}
