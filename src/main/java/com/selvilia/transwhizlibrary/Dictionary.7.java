package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.otektranslib.OtekTransEngine;
import com.selvilia.transwhizlibrary.data.DictWordData;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class Dictionary extends Fragment implements DataPassListener {

	// Return whether x is unsafe for URIs
	private static boolean isUnsafe(char x) {
		// Any char above 128 or in the listed ASCII set is escaped. Chars are unsigned, so x < 0
		// never holds.
		return x > 128 || x < 0 || (" %$&+,/:;=?@<>#%".indexOf(x) >= 0);
	}

	// Returns a URI-escaped version of the given string
	public static String encodeURIcomponent(String s) {
		StringBuilder out = new StringBuilder();
		for (char ch : s.toCharArray()) {
			if (isUnsafe(ch)) {
				out.append('%');
				// Escapes are built from ch/16 and ch%16, which gives two hex digits only for
				// values up to 255. Example: ':' (58) becomes "%3A".
				out.append(toHex(ch / 16));
				out.append(toHex(ch % 16));
			} else
				out.append(ch);
		}
		return out.toString();
	}

	RelativeLayout layoutWeb;
	RelativeLayout layoutList;
	
	private EditText edit_inputWord;
	
	TextView labelTitle;
	
	// 0: list layout, 1: web layout
	private int iCurDisplayMode;

	private Integer m_TransLanguage;

	// m_iDictType is Dictionary Type(1:general, 2:professional)
	private Integer m_iDictType;
	
	// Dictionary Index
	private Integer m_iProDictIndex;
	
	private Integer m_iDesignatedLookupDictIndex;
	
	private int m_iFontSize;
	
	private boolean m_bHiraganaInput;
	
	private String	m_sSimilarWordContentBody;
	private String	m_sLookupWord;
	private String	m_sLookupDictIndexes;
		
	private int	m_CurWordListType;

	private Bookmark myLookupHistory;
	
	private ArrayList<String> arrayTranslationInOtherDict;
	private ArrayList<String> arrayOtherDictName;
	private ArrayList<Integer> arrayOtherDictIndex;
	private ArrayList<String> arrayOtherDictKanzi;
	private ArrayList<String> arrayOtherDictHiragana;
	
	private Integer m_ScreenWidth;
	private Integer m_ScreenHeight;
	
	private Integer m_iWebViewWidth;
	private Integer m_iTableViewWidth;
	
	private boolean	m_bShowCategoryTitle;
	
	private Activity thisActivity;
	
	private String CreateHtmlHead(Integer width, Integer deviceType, Integer leftMargin, Integer topMargin, String backgroundcolor)
	{
		String cssByDevice = "dictstyle" + deviceType.toString();
		FileLib fileLib = new FileLib(thisActivity);
		String data = fileLib.readAllTextFromFileInAssets("header-template.htm");
		
		// The template placeholders are replaced in this order. Because "%width" and "%height" do
		// not share a prefix, the order does not change the result.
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
		String sourceLangClass = srcType == 1 ? "ONEBYTESOURCE" : "TWOBYTESOURCE";
		String targetLangClass = targetType == 1 ? "ONEBYTETRANS" : "TWOBYTETRANS";

		similarTable = similarTable.replace("%sourcelangclass", sourceLangClass);
		similarTable = similarTable.replace("%targetlangclass", targetLangClass);

		String display_word;
		
		int i = 0;
		if (nNearWordPos > 0) {
			// Rows before nNearWordPos, the target row and the rows after it are written as three
			// separate tables. Only the target sits in a div with id 'targetword'.
			m_sSimilarWordContentBody += "<table width=\"100%\" cellpadding=\"5\" cellspacing=\"2\" border=\"0\" class='main_style'>\n";
			for (; i < nNearWordPos; i++) {
				Map<String, String> map = arrWordAll.get(i);
				word = map.get("word");
				if (m_TransLanguage == 5
						|| m_TransLanguage == 6
						|| m_TransLanguage == 11) {
					String[] arrword = OtekLib.OtekStringSplit(word, ";;");
					if (m_bHiraganaInput) {
						// For languages 5, 6 and 11 each word must hold ";;" so that arrword has
						// two parts; a word without it fails when index 1 is read.
						if (arrword[1].length() > 0) {
							display_word = String.format("%s, %s", arrword[0], arrword[1]);
						} else {
							display_word = arrword[0];
						}
						// The query keeps the "<first>;;<second>" order that is shown; without
						// hiragana input the two parts are swapped before being encoded.
						word = String.format("%s;;%s", arrword[0], arrword[1]);
					} else {
						display_word = String.format("%s, %s", arrword[1], arrword[0]);
						word = String.format("%s;;%s", arrword[1], arrword[0]);
					}
				} else {
					display_word = word;
				}
				trans = map.get("translation");
				// Link target format is "word^^dict_no^^rowid", encoded as a whole so that the
				// separators and ';' survive inside the href.
				String queryWord = String.format("%s^^%s^^%s", word, map.get("dict_no"), map.get("rowid"));

				String html = similarTable;
				html = html.replace("%search",  Uri.encode(queryWord));
				html = html.replace("%word",  display_word);
				html = html.replace("%trans", trans);
				
				m_sSimilarWordContentBody += html;
			}
			
			m_sSimilarWordContentBody += "</table>\n";
		}

		// A negative nNearWordPos skips the highlighted target row, so every entry then goes to
		// the trailing table starting at index 0. When it is >= 0, the entry at nNearWordPos must
		// exist or get() throws.
		if (nNearWordPos >= 0) {
			// display target word
			Map<String, String> map = arrWordAll.get(i);
			word = map.get("word");
			if (m_TransLanguage == 5
					|| m_TransLanguage == 6
					|| m_TransLanguage == 11) {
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

			++i;
		}
		
		if (i < arrWordAll.size()) {
			m_sSimilarWordContentBody += "<table width=\"100%\" cellpadding=\"5\" cellspacing=\"2\" border=\"0\" class='main_style'>\n";
			for (; i < arrWordAll.size(); i++) {
				Map<String, String> map = arrWordAll.get(i);
				word = map.get("word");
				if (m_TransLanguage == 5
						|| m_TransLanguage == 6
						|| m_TransLanguage == 11) {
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
	
	private void switchToWebLayout() {
		layoutList.setVisibility(View.GONE);
		layoutWeb.setVisibility(View.VISIBLE);
		iCurDisplayMode = 1;
	}
	
	private void switchToListLayout() {
		layoutWeb.setVisibility(View.GONE);
		layoutList.setVisibility(View.VISIBLE);
		iCurDisplayMode = 0;
	}
	
	private int getWebViewHeight() {
		float fDensity = thisActivity.getResources().getDisplayMetrics().density;
		Point outSize = OtekLib.getScreenSizeInDp(thisActivity);
		// The navigation bar dimension is given in pixels, so it is divided by the density to
		// bring it to dp.
		int navigationHeight = (int)(thisActivity.getResources().getDimensionPixelSize(R.dimen.navigation_bar_height) / fDensity);
		// The height is in dp. It is the screen height minus the status bar, tab bar, navigation
		// bar and two fixed heights from the layout.
		int nWebViewHeight = outSize.y - TranswhizUtilities.m_iStatusBarInDp
				- TranswhizUtilities.m_iTabHeight
				- navigationHeight
				- 44 // height of table in search area
				- 74; // height of layout (up ~ WebView)

		return nWebViewHeight;
	}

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

		// Compares the localized display name of the default locale with a string resource, not
		// with a language code.
		if (lang.compareTo(getResources().getString(R.string.chinesedispname)) == 0) {
			return 2;
		}
		return 1;
	}

	
	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onStop(){
		stopRead();
		
		// Save settings when app goes to stop.
		if (edit_inputWord != null) {
			SharedPreferences appState = thisActivity.getSharedPreferences("TranswhizPrefsFile", 0);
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
	
	private void loadLookupHistory(){
		// lookup history of the current translation language
		myLookupHistory = new Bookmark();
		MyEngine.getInstance();
		String tabName = "LookupHistory" + MyEngine.m_iTransLang.toString();
		TranswhizUserDataAccess dbAccess = new TranswhizUserDataAccess(thisActivity);
		dbAccess.readBookmarkItems(tabName, myLookupHistory.arrayItem);
		
		setListContent(m_iFontSize);
	}
	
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
		
		// Scales the editor width linearly with the shorter screen side in dp, capped at 800 px.
		// Example at density 2 with a 720 px short side: 360 dp gives (360-320)*216/480+204 = 222
		// dp, so 444 px. A 320 dp side gives 204 dp; below 320 dp the width shrinks further.
		int width = (int) ((((int) (h/displayMetrics.density) - 320)*216/480 + 204)*displayMetrics.density);
		
		lp.width = width;
		edit_inputWord.setLayoutParams(lp);
	}

	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		  super.onConfigurationChanged(newConfig);
		  
		// Only tablets recompute sizes on rotation. Widths use dp from getScreenSizeInDp, while
		// m_ScreenWidth and m_ScreenHeight are in pixels.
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
	
	private void ChangeTransLang(int iTransLang, int iDefaultDictIndex) {
		MyEngine.getInstance();
		OtekTransEngine otekTransEngine = MyEngine.engine;
		
		Integer iNewLang;
		
		// -1 means switch to the reverse direction of the current engine language rather than to a
		// given language.
		if (iTransLang != -1) 
			iNewLang = iTransLang;
		else
			iNewLang = otekTransEngine.GetReverseTransLang();
		
		SharedPreferences appState = thisActivity.getSharedPreferences("TranswhizPrefsFile", 0);
		SharedPreferences.Editor editor = appState.edit();
		editor.putInt("TransLang", iNewLang);
		// -1 leaves the stored last dictionary index and m_iProDictIndex unchanged.
		if (iDefaultDictIndex != -1)
			editor.putInt("LookupLang" + iNewLang.toString() + "LastDictIndex", iDefaultDictIndex);
		editor.commit();
		
    	m_iDesignatedLookupDictIndex = -1;
    	String key = "LookupLang" + iNewLang.toString() + "DesignatedDictIndex";
    	// A sentinel of -2 tells an absent key apart from a stored value, so -1 applies only when
    	// nothing is stored. Reading the key a second time returns the same stored value.
    	int iDesignatedLookupDictIndex = appState.getInt(key, -2);
		if (iDesignatedLookupDictIndex != -2)
			m_iDesignatedLookupDictIndex = appState.getInt(key, -1);

    	((DataPassListener) TranswhizUtilities.m_MainActivity).passData("Dictionary", "", "LOAD_ENGINE", String.valueOf(2), null);
	    m_TransLanguage = iNewLang;
	    if (iDefaultDictIndex != -1)
	    	m_iProDictIndex = iDefaultDictIndex;
	    
        m_iDictType = 1;
        
        MyEngine.getInstance();
        if (MyEngine.m_iLookupDictIndex > 0)
		m_iDictType = 2;
        SetLanguageTitle(-1);
        loadLookupHistory();
	}
	
	private void SetLanguageTitle(int iDefaultDictIndex){
		TranswhizUtilities tranutil = new TranswhizUtilities(thisActivity);
		MyEngine.getInstance();
		String sTitle;
		sTitle = MyEngine.m_sDictLangName;
		
		String sCatName;
		
		if (m_bShowCategoryTitle) {
			Resources resources = getResources();
			// -1 means all dictionaries, 0 the general dictionary, and any other value a
			// professional dictionary index.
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
		
		// Titles over 38 chars are cut to 35 and "..." is added, so they end up 38 chars long.
		if (sTitle.length()>38){
			sTitle = sTitle.substring(0, 35);
			sTitle += "...";
		}
		labelTitle.setText(sTitle);
	}
	
	/**
	 * Splits a "kanzi;;hiragana" pair for languages 5 and 6, putting the part to search in
	 * curSearchWord and the other part in targetWord. Returns false when the word has no ";;", and
	 * always false for other languages. The results come back through the single-element arrays.
	 */
	private boolean getWordBufToSearch(String syncwordutf, StringBuffer curSearchWord, StringBuffer targetWord, int languageType, boolean[] isKanzi, int[] iStartIndex) {
		boolean bKanzi;
		boolean bGetWord = true;
		OtekTransEngine otekTransEngine = MyEngine.engine;
		int iTempIndex = 0;

		if (languageType == 5
				|| languageType == 6) {
			int iRet = otekTransEngine.IsKanzi(syncwordutf, languageType);
			// IsKanzi returns 0 when the word is kanzi.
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
	
	public String accentDataToString(String accentdata){
		
		StringBuffer strBuf = new StringBuffer("");
		int iLen = accentdata.length();
		for(int index = 0; index < iLen; index++) {
			char ch = accentdata.charAt(index);
			// Each ASCII digit is wrapped in brackets, for example "ha2shi" becomes "ha[2]shi".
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
		
		// Only the first ASCII letter decides: lowercase gives 0. Non-letters are skipped, so
		// "123" gives 0.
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
			// After an initial capital, type 2 applies only if no lowercase letter follows. A
			// single "A" counts as all capitals.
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
		TranswhizUtilities tranutil = new TranswhizUtilities(thisActivity);
		MyEngine.getInstance();
		OtekTransEngine otekTransEngine = MyEngine.engine;
		
		// Professional dictionaries are mounted under a fixed sub-dictionary slot while being
		// searched and removed straight after, so each call must keep this set/search/remove
		// order.
		int iSubDictNo = bPrimaryDict ? 0 : 2347;
		String strPath;
		StringBuffer strPathResult = new StringBuffer("");
		
		// strBuf is cleared on entry, so whatever the caller put in it is discarded.
		strBuf.delete(0, strBuf.length());
		
		int iDictType = 1;
		// Dictionary 1 (index 0) is the general dictionary and needs no path setup; any other
		// number is professional.
		if (iDictNo1based != 1)
			iDictType = 2;
		
		String strDictName = tranutil.getProfDictNameAndPath(languageType,
				iDictNo1based - 1, strPathResult);
		
		if (iDictType == 2) {
			strPath = strPathResult.toString();
			otekTransEngine.SetProfDictPath(iSubDictNo, strPath, 0);
		}

		int iRet = tranutil.SearchWordData(thisActivity, languageType, iDictNo1based, 
				strSourceWord, strKanzi,
				"", bExactMatch, false, dictWordData);
		
		if (iDictType == 2)
			otekTransEngine.RemoveProfDictPath(iSubDictNo, 0);
		
		if (iRet == 0) {
			// translation
	    	StringBuffer strKanziBuffer = new StringBuffer("");
	    	StringBuffer strHiraganaBuffer = new StringBuffer("");
			String sWord = tranutil.GetTranslationFromLookupData2(thisActivity, dictWordData, languageType, strKanziBuffer, strHiraganaBuffer);
			arrayTranslationInOtherDict.add(sWord);
			arrayOtherDictName.add(strDictName);
			arrayOtherDictIndex.add(iDictNo1based - 1); // index 0 is the general dictionary
			// Kanzi/hiragana lists only grow for languages 5, 6 and 11, so they stay aligned with
			// the other lists only while languageType does not vary between calls.
			if (languageType == 5
					|| languageType == 6
					|| languageType == 11) {
				arrayOtherDictKanzi.add(strKanziBuffer.toString());
				arrayOtherDictHiragana.add(strHiraganaBuffer.toString());
			}
		}

		// 0 means found; only then are the other-dictionary lists appended.
		return iRet;
	}
	
}
