package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.otektranslib.OtekTransEngine;
import java.util.ArrayList;

/**
 * Dictionary screen fragment: prefix-searches words into searchData, shows word details,
 * derivatives and synonyms/antonyms in a web view, and keeps the word's bookmark mark in step with
 * the current bookmark.
 */
public class Dictionary extends Fragment implements DataPassListener
{
	//1: word detail (web) shown, otherwise word list shown
	private int iCurDisplayMode;

	//word list change between Search list and Bookmark list
	private int m_CurWordListType;
	//detail type (Definition/Synonym) now show
	private int m_CurDetailDataType;
	//word list font size
	private int m_iFontSize;
	
	private String displayWord;
	private String m_sAntonym;
	private String m_sSynonym;
	private String KanziWord;
	private String HiraganaWord;
	private boolean m_bWordInBookmark;

	//generated html content by word detail list
	private String m_sWordDetailContentBody;
	private String m_sDerivativeContentBody;
	private String m_sSynAntContentBody;
	private String m_sSimilarWordContentBody;
	private String m_sNextReadContent;
	private String m_sSaveBookmarkName;
	
	private boolean m_bHiraganaInput;
	private boolean m_bIsPhraseTypeWord;

	////////
	//UI Control
	////////
	private EditText edit_inputWord;
	
	//translation language, used for prefix search and default search char
	private Integer m_TransLanguage;
	
	////////
	//dictionary pro master
	////////
	private Integer m_iWebViewWidth;
	private Integer m_iDictType;							//1: normal dictionary, otherwise pro dictionary
	private Integer m_iDesignatedLookupDictIndex;			//negative: no designated dictionary to look up
	private Integer m_iProDictIndex; 
	private ArrayList<String> searchData;
	private GestureWebView webview;
	private Activity thisActivity;
	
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

		// resultlist is always emptied, even when the search returns nothing.
		resultlist.clear();
		if (translang == 1 || translang == 2)
		{
			curInputChar = engine.NormalizeEnglishWord(inputStr);
		}
		else
		{
			curInputChar = inputStr;
		}
		
		m_bHiraganaInput = false;
		// Only for languages 5 and 6 does the Kanzi test set m_bHiraganaInput. For every other
		// language it stays false.
		if (translang == 6 || translang == 5)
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
		
		if (translang == 5 || translang == 6 || translang == 11)
		{
			int dictIndex = 0;
			// dictIndex 0 means no designated dictionary. The normal dictionary maps to 1, and pro
			// dictionaries are shifted by one so index 0 becomes 1.
			if (m_iDesignatedLookupDictIndex.intValue() >= 0)
			{
				if (m_iDictType.intValue() == 1)
					dictIndex = 1;
				else
				{
					dictIndex = m_iProDictIndex.intValue() + 1;
				}
			}
			int returnmode = trans.SearchJCPrefix(m_bHiraganaInput, curInputChar, timeout, wordinfo, outRecs, startMode, dictIndex);
			if (wordinfo.size() > 0)
			{
				searchData.clear();
				for (int i = 0; i < wordinfo.size(); i++)
				{
					String strWordInfo = wordinfo.get(i);
					// Each wordinfo entry may hold several records joined by "||", and each record
					// holds fields joined by "^^". Index 1 is always read, so every record must
					// have at least two fields; index 2 is also read when returnmode is 1.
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
						// The translation field must split into at least two parts on ";;",
						// because recVec[1] is read without a check.
						String[] recVec = OtekLib.OtekStringSplit(transStr, ";;");
						int j_offset = 0;
						String str1 = recVec[0];
						j_offset++;
						String str2 = recVec[j_offset];
						oneItem = str1;
						// For hiragana input the list shows "first, second"; otherwise the second
						// part comes first. Example: parts "A" and "B" give "A, B" for hiragana
						// input and "B, A" otherwise. An empty second part is dropped only for
						// hiragana input.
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
						// Every list item has the form item^^postID^^pron, and pron is empty when
						// the record has no fourth field.
						String oneWord = String.format("%s^^%s^^%s", oneItem, postID, pron);
						searchData.add(oneWord);
						// resultlist grows only when returnmode is 1, so its entries line up
						// one-to-one with the searchData entries added in the same pass.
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
				if (m_iDictType.intValue() == 1)
					dictIndex = 1;
				else
				{
					dictIndex = m_iProDictIndex.intValue() + 1;
				}
			}
			
			int returnmode =  trans.SearchPrefix(m_TransLanguage, curInputChar, timeout, wordinfo,
					prefixSearchResult, outRecs, startMode, dictIndex);
			// With this set to 0, all prefix results are shown. A larger value would drop that
			// many records from the end.
			cachedRecordCountToView = 0;
			
			ArrayList<String> recArrays = prefixSearchResult;
			int recSize = recArrays.size();
			
			//current is prefix search, to limit the size
			if (recSize > 0)
			{
				recSize = recSize - cachedRecordCountToView;
				// searchData is cleared only when results came back. An empty search leaves the
				// previous list in place.
				searchData.clear();
				//recitems is record result from prefix search
				for (int k = 0; k < recSize; k++)
				{
					String strPreResult = recArrays.get(k);
					String[] tempVec = OtekLib.OtekStringSplit(strPreResult, "||");
					//to avoid multiple translation case
					for (int t = 0; t < tempVec.length; t++)
					{
						// Fields 0 to 2 are read here, so every record needs at least three "^^"
						// fields.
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

		// Empty or null input gives an empty table name before any other check.
		if (input == null || input.length() <= 0)	return "";

		MyEngine.getInstance();
		OtekTransEngine engine = MyEngine.engine;
		StringBuffer partname = new StringBuffer(""); 
		if (chardicttype == 2 || chardicttype == 1)
		{
			// A positive dictIndex picks a per-dictionary table and skips the table split by first
			// character.
			if (dictIndex.intValue() > 0)
			{
				databaseTablePartName = "ECDictionary" + dictIndex.toString();
				return databaseTablePartName;
			}
			
			char firstChar = input.charAt(0);
			// English tables are split by first letter: c-h goes to part 2, i-o to part 3, p-z to
			// part 4, and anything else, including a, b, digits and symbols, to part 1. Example:
			// "house" gives ECALLWORD_PART2.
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
			
			if (chardicttype == 3)
			{
				char FirstChineseChar = input.charAt(0);
				// Chinese tables are split by the first char's code point against fixed bounds,
				// checked from highest to lowest. Types 3 and 4 use different bounds.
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

			databaseTablePartName = "CJALLWORD";
		}
		// A chardicttype outside 1-4, 7 and 8 gives an empty name.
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
		int barButtonId = 0;
		
		// In detail mode this only switches back to the list and fills an empty search list. In
		// list mode it toggles between the search list and the bookmark list.
		if (iCurDisplayMode == 1)
		{
			switchToListLayout();
			if (m_CurWordListType == 2)
			{
				if (searchData.size() <= 0)
				{
					if (edit_inputWord.getText().toString().trim().length() <= 0)
					{
						// The default search char comes from a string resource named by the
						// language number. getString throws if that resource does not exist.
						String toSearchStr = "DefaultCharForPrefixSearch" + m_TransLanguage.toString();
						barButtonId = getResources().getIdentifier(toSearchStr, "string", thisActivity.getPackageName());
						String defaultChar = getResources().getString(barButtonId);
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
			if (m_CurWordListType == 1)
			{
				SetBarButtonType(2);
				m_CurWordListType = 2;
				if (searchData.size() <= 0)
				{
					if (edit_inputWord.getText().toString().trim().length() <= 0)
					{
						String toSearchStr = "DefaultCharForPrefixSearch" + m_TransLanguage.toString();
						barButtonId = getResources().getIdentifier(toSearchStr, "string", thisActivity.getPackageName());
						String defaultChar = getResources().getString(barButtonId);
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
				SetBarButtonType(1);
				m_CurWordListType = 1;
			}
			setListContent(m_iFontSize);
		}
	}
	
	///////
	//return from other activities
	//////
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1)
		{
			DataPassListener dataPassListenerMain = (DataPassListener)TranswhizUtilities.m_MainActivity;
			dataPassListenerMain.passData("Dictionary", "", "CHECK_TTS", "", null);
		}

		if (requestCode == 111)
		{
			if (resultCode == Activity.RESULT_OK && m_sNextReadContent.length() > 0)
			{
				// m_sNextReadContent has the form "mode##wordid". It is cleared before reading so
				// the same request is not read twice.
				String[] oneVec = OtekLib.OtekStringSplit(m_sNextReadContent, "##");
				int mode = Integer.parseInt(oneVec[0]);
				String readwordid = oneVec[1];
				m_sNextReadContent = "";
				try {
					// This blocks the calling thread for one second before reading.
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				readText(mode, readwordid);
			}
		}
		
		if (requestCode == 1)
		{
			BookmarkData bookmark = new BookmarkData();
			TranswhizUtilities.getCurBookmarkName(thisActivity, MyEngine.m_iTransLang, bookmark);
			// A different current bookmark name means the bookmark was switched, so the word's
			// marked state is checked again.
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
		OtekTransEngine engine = MyEngine.engine;
		String outEngWord;
		String outChnWord;
		
		if (OtekTransEngine.m_iSourceLanguage == 4)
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
		
		// Phrase-type words are looked up with entry id -1 instead of the pro dictionary index.
		int inEntryId = m_iProDictIndex;
		if (m_bIsPhraseTypeWord)
			inEntryId = -1;
		
		TranswhizUserDataAccess userData = new TranswhizUserDataAccess(thisActivity);
		int ifFound = userData.ifItemInBookmark(bookmark.sTable, outEngWord, outChnWord, inEntryId);
		Boolean cursorRecordToRead = false;
		if (ifFound > 0)
		{
			cursorRecordToRead = true;
		}
		
		// Rebuilding and reloading happen only when the stored state differs, which avoids
		// needless web view reloads.
		if (cursorRecordToRead != m_bWordInBookmark)
		{
			if (cursorRecordToRead)
			{
				// The bookmark mark is toggled by swapping CSS class s1 and s2 in the cached
				// detail HTML. Class s2 marks a bookmarked word.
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
												8, 8, 8, 40, "templates/header-template.htm", 
												"dictstylefontsize", "worddetail_bkground2.png", "");
		String topLinks = "";
		String outSbString = "";
		
		String result = content + outSbString;
		FileLib fileLib = new FileLib(thisActivity);
		String template = fileLib.readAllTextFromFileInAssets("dict-top-template.htm");

		String details = String.format("<a href=\"show:detail\" class=\"TOPLINK\">%s</a>", getResources().getString(R.string.details));
		String derivatives = String.format("<a href=\"show:derivatives\" class=\"TOPLINK\">%s</a>", getResources().getString(R.string.derivative));
		String synonyms = String.format("<a href=\"show:symant\" class=\"TOPLINK\">%s</a>", getResources().getString(R.string.synonym));

		// Top links list only the other content types that have data. Details is always offered
		// from the derivative and synonym views.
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
			// m_CurDetailDataType numbering differs from sType: derivatives are 3 and synonyms are
			// 2.
			m_CurDetailDataType = 1;
		}
		
		if (sType == 2)
		{
			result = result + m_sDerivativeContentBody;
			m_CurDetailDataType = 3;
		}

		if (sType == 3)
		{
			//to generate synant content body
			if (m_sSynonym.length() > 0 || m_sAntonym.length() > 0)
			{
				// The synonym/antonym HTML is built once and cached. An exception partway through
				// leaves a partial body that will not be rebuilt.
				if (m_sSynAntContentBody.length() <= 0)
				{
					try
					{
						m_sSynAntContentBody += "<table width=\"100%\" cellpadding=\"2\" cellspacing=\"2\" border=\"0\" class='main_style'>\n";
						// Each link uses the form otherdt:<proDictIndex>^<word>. GetWordListHtml
						// fills in %search, %word and %trans for each ";"-separated entry.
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
			m_CurDetailDataType = 2;
		}
		
		result = result + "</body></html>";
		try
		{
			// The asset base URL lets relative template, style and image references resolve from
			// the app's assets.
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
	 * Shows the similar-word HTML alone, with no top links. Unlike showDetailContent, it does not
	 * switch to the web layout.
	 */
	private void showSimilarWord()
	{
		OtekLib okLib = new OtekLib(thisActivity);
		String content = okLib.CreateHtmlHead(thisActivity, m_iWebViewWidth, -1, TranswhizUtilities.m_iFontSize,
											8, 8, 8, 40, "templates/header-template.htm", 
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
}
