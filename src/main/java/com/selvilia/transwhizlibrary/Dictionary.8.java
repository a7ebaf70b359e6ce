package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.util.Xml;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;

import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.otektranslib.OtekTransEngine;
import com.selvilia.transwhizlibrary.data.DictWordData;
import com.selvilia.transwhizlibrary.data.MyNoteData;
import java.util.ArrayList;
import java.util.List;

public class Dictionary extends Fragment
        implements DataPassListener {

    private ArrayList<String> arrayTranslationInOtherDict;
    private ArrayList<String> arrayOtherDictName;
    private ArrayList<Integer> arrayOtherDictIndex;
    private ArrayList<String> arrayOtherDictKanzi;
    private ArrayList<String> arrayOtherDictHiragana;

    private String displayTrans;

    private Activity thisActivity;

    private Button btnDetails, btnSimilarWord, btnGoBack, btnGoForward;
    HorizontalScrollView buttonBarScrollView;
    private ArrayList<webHistoryDetails> arrayBackWord;
    private ArrayList<webHistoryDetails> arrayForwardWord;

    private String displayWord;

    private String KanziWord;
    private String HiraganaWord;
    private String m_sCurLookupWord, m_sCurWordOnBar;
    private boolean m_bHiraganaInput;
    private List<String> arrayReadIndex;
    private String m_sSynonym, m_sAntonym;

    private int m_displayWord_TotalWord = 0;

    private int m_CurDetailDataType;
    private String m_sWordDetailContentBody;
    private String m_sDerivativeContentBody;

    private String m_sSynAntContentBody;
    private String m_sSimilarWordContentBody;
    private String m_sLookupWord;
    private String m_sLookupDictIndexes, m_sWordNumbers;
    private Integer m_TransLanguage;
    private Integer m_iDesignatedLookupDictIndex;
    private boolean m_bJustChangeLanguage;


    private int m_iCurLookupTransLang;
    private int m_iCurLookupProDictIndex;
    private boolean m_bPreparingDisplayData;
    private EditText edit_inputWord;
    private Bookmark myLookupHistory;

    private boolean m_bShowPinyin;
    private boolean m_bOtherDictSearchDone;
    private DictWordData m_reverseDictWordData;
    private Integer m_iDictType, m_iProDictIndex;
    private boolean m_bShowByPrevNextButton;

    private int m_iReadLanguage;

    private boolean m_bWordInBookmark;

    private boolean m_bWordDataFound, m_bIsPhraseTypeWord;

    private Integer m_iWordRowId;
    
private void ShowWordDetail(String sWord, String sWordNumbers, boolean AddToHistory,
									String sDictIndexes, int iWordNumber, String sCaller) {
		if (sWord.length() <= 0)
			return;
		stopRead();
		
		m_sLookupWord = sWord;
		m_sLookupDictIndexes = sDictIndexes;
		m_sWordNumbers = sWordNumbers;
		
        TranswhizLib thisComm = new TranswhizLib(thisActivity);
        TranswhizUtilities myUtil = new TranswhizUtilities(thisActivity);

        m_iReadLanguage = thisComm.getReadLanguageSetting(thisActivity);
        if (AddToHistory) {
            addWebHistory();
        }
		
		m_bPreparingDisplayData = true;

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
		Integer iSourceLang = MyEngine.getInstance().m_iTransLang;
		
		OtekTransEngine engine = MyEngine.getInstance().engine;

        //Get the words to search and the matching mode for the input word
        StringBuffer reverseDefinitionWord = new StringBuffer("");
        StringBuffer reverseDefinitionHiragana = new StringBuffer("");

        boolean[] b_HiraganaInput_for_LookupSubRoutine = new boolean[1];
        int[] SubRoutine_iMatchingMode = new int[1];
        
        boolean bPerfectMatch = getWordBufToSearch(myWordHiragana.toString(), reverseDefinitionWord, reverseDefinitionHiragana,
                iSourceLang, b_HiraganaInput_for_LookupSubRoutine, SubRoutine_iMatchingMode);

        m_bHiraganaInput = b_HiraganaInput_for_LookupSubRoutine[0];

        int iMatchingMode = SubRoutine_iMatchingMode[0];

        //initialize dictIndexList
        ArrayList<String> dictIndexList = new ArrayList<String>();

        // When m_bOtherDictSearchDone is set, the list stays empty and the method reuses
        // m_reverseDictWordData and the other-dictionary arrays already filled in, instead of
        // looking the word up again.
        if (!m_bOtherDictSearchDone) {
            if (sDictIndexes.length() > 0) {
                String[] arrayIndex = OtekLib.OtekStringSplit(sDictIndexes,
                        ",");
                for (int i = 0; i < arrayIndex.length; i++)
                    dictIndexList.add(arrayIndex[i]);
            } else if (sWordNumbers.length() > 0) {
                myUtil.getDictIndexListFromWordNumbers(sWordNumbers, dictIndexList);
            } else {
                if ((iSourceLang == 5) || (iSourceLang == 6) || (iSourceLang == 11)) {
                    myUtil.LookupJCWord(thisActivity, sSourceWord, dictIndexList, myWordHiragana, iSourceLang);
                } else {
                    myUtil.LookupWord(thisActivity, sSourceWord, dictIndexList, myWordHiragana, iSourceLang);
                }
            }
        }

        Boolean bPhraseTypeWord = false;

		Resources res = thisActivity.getResources(); 		
		// A first dictionary index of 0 marks the word as phrase type; its detail then comes from
		// the phrase database rather than from DictionaryXMLHandler details.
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
                    myUtil.setDictWordDataToLookupDetails(iSourceLang, m_reverseDictWordData, myXMLHandler.getLookupDetails(), true);
                    details = myXMLHandler.getLookupDetails();
                } catch (Exception e) {
                }

                // The current dictionary's own entry is taken out of the other-dictionary lists so
                // it is not shown twice. Every parallel list must lose the same index i; the Kanzi
                // and Hiragana lists are only filled for source languages 5, 6 and 11, so they are
                // only trimmed for those.
                for (int i=0; i<arrayOtherDictIndex.size(); i++) {
                    Integer iProDictIndex = -1;
                    iProDictIndex  = arrayOtherDictIndex.get(i);
                    if (iProDictIndex == m_iProDictIndex) {
                        arrayTranslationInOtherDict.remove(i);
                        arrayOtherDictIndex.remove(i);
                        arrayOtherDictName.remove(i);
                        if ((iSourceLang == 5) || (iSourceLang == 6) || (iSourceLang == 11)) {
                            arrayOtherDictKanzi.remove(i);
                            arrayOtherDictHiragana.remove(i);
                        }
                        break;
                    }
                }
            }
            else {
                // All five parallel lists are cleared together; the display code reads them by a
                // shared index, so they must always stay the same length, apart from the Kanzi and
                // Hiragana lists being empty for other languages.
                arrayTranslationInOtherDict.clear();
                arrayOtherDictName.clear();
                arrayOtherDictIndex.clear();
                arrayOtherDictKanzi.clear();
                arrayOtherDictHiragana.clear();

                if (dictIndexList.size() > 0) {
                    int iDictCtglIndex = myUtil.CheckIfInDictIndexList(m_iDictType, m_iProDictIndex, dictIndexList);

                    if (iDictCtglIndex != -1) {
                        DictWordData DictWordData = new DictWordData();

                        int lookupResult = myUtil.SearchWordData(thisActivity, iSourceLang, iDictCtglIndex,
                                reverseDefinitionWord.toString(), reverseDefinitionHiragana.toString(), sCaller, m_bHiraganaInput, true, DictWordData);

                        if (lookupResult == 0) {
                            try {
                                DictionaryXMLHandler myXMLHandler = new DictionaryXMLHandler();
                                myXMLHandler.details = new DictionaryXMLHandler().new LookupDetails();
                                myUtil.setDictWordDataToLookupDetails(iSourceLang, DictWordData, myXMLHandler.getLookupDetails(), true);
                                details = myXMLHandler.getLookupDetails();
                            } catch (Exception e) {
                            }
                        }
                    }

                    int iDictIndex = 0;
                    int iDictType = 0;
                    int iNum = dictIndexList.size();

                    // Index 1 means the general dictionary (type 1); any other index n means
                    // professional dictionary n - 1 (type 2). For example, index 4 gives
                    // professional dictionary 3.
                    for (int i = 0; i < iNum; i++) {
                        try {
                            // If parsing fails, iDictIndex keeps the value from the previous pass,
                            // or 0 on the first pass, so that entry is read as the previous
                            // dictionary again.
                            iDictIndex = Integer.parseInt(dictIndexList.get(i));
                        } catch (NumberFormatException nfe) {
                            System.out.println("Could not parse " + nfe);
                        }

                        int iProDictIndex = 0;

                        if (iDictIndex == 1)
                            iDictType = 1;
                        else {
                            iProDictIndex = iDictIndex - 1;
                            iDictType = 2;
                        }

                        // The dictionary the user is already viewing is skipped. For the general
                        // dictionary only the type has to match; a professional dictionary must
                        // match both type and index.
                        boolean bSkip = false;
                        if (iDictType == 1) {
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
                                m_bHiraganaInput, iMatchingMode, bPerfectMatch, false, iSourceLang, DictWordData, lookupDataBuf, 0);
                    }
                } else {
                    DictWordData DictWordData = new DictWordData();

                    int searchResult = myUtil.SearchWordData(thisActivity, iSourceLang, 1,
                            reverseDefinitionWord.toString(), reverseDefinitionHiragana.toString(), sCaller, m_bHiraganaInput, true, DictWordData);

                    DictionaryXMLHandler.WordData FirstTransData = null;
                    Integer iNoMatchLen = 0;
                    if (searchResult == 0) {
                        try {
                            DictionaryXMLHandler myXMLHandler = new DictionaryXMLHandler();
                            myXMLHandler.details = new DictionaryXMLHandler().new LookupDetails();
                            myUtil.setDictWordDataToLookupDetails(iSourceLang, DictWordData, myXMLHandler.getLookupDetails(), true);
                            details = myXMLHandler.getLookupDetails();
                        } catch (Exception e) {
                        }

                        // iNoMatchLen is the length of the first match in the main dictionary.
                        // Other dictionaries must return a match at least this long, or they are
                        // ignored below; it stays 0 when the main search found nothing.
                        FirstTransData = details.arrayWordData.get(0);
                        if (m_bHiraganaInput) {
                            iNoMatchLen = FirstTransData.sWord2.length();
                        } else {
                            iNoMatchLen = FirstTransData.sWord1.length();
                        }
                    }

                    int[] proDictIndexArray = res.getIntArray(res.getIdentifier("lang" + iSourceLang.toString() + "_prodict_indexes",
                            "array", thisActivity.getPackageName()));
                    Integer proDictNum = proDictIndexArray.length;

                    //Use all other professional dictionaries
                    StringBuffer sProDictFileName = new StringBuffer("");

                    // Lookup result kept apart from the word's own details
                    DictionaryXMLHandler.LookupDetails otherDictDetails = null;

                    int lookupResult;

                    String sMaxSuggestWord = "";
                    boolean bSuggestWordUsed = false;
                    // At most two passes. The second pass runs only after the search word was
                    // replaced by a suggested word, or after a trailing "する" was cut off, and only
                    // when the first pass added nothing.
                    for (int j = 0; j < 2; j++) {
                        // The general dictionary is checked as an "other" dictionary only while a
                        // professional dictionary is the current one.
                        if (m_iProDictIndex > 0) {
                            // Look up the general dictionary
                            if (bPerfectMatch) {
                                lookupResult = engine.LookupExactWord(2347,
                                        reverseDefinitionWord.toString(), reverseDefinitionHiragana.toString(), 1, 0, 1, 0, 0, lookupDataBuf, iSourceLang);
                            } else if (reverseDefinitionWord.length() == 0) {
                                lookupResult = engine.LookupDictionary(2347,
                                        null, reverseDefinitionHiragana.toString(), 1, 0, iMatchingMode, 1, 0, 0, lookupDataBuf, iSourceLang);
                            } else {
                                lookupResult = engine.LookupDictionary(2347,
                                        reverseDefinitionWord.toString(), null, 1, 0, iMatchingMode, 1, 0, 0, lookupDataBuf, iSourceLang);
                            }

                            if (lookupResult == 0) {
                                DictionaryXMLHandler myXMLHandler;
                                try {
                                    myXMLHandler = new DictionaryXMLHandler();
                                    Xml.parse(lookupDataBuf.toString(), myXMLHandler);
                                    otherDictDetails = myXMLHandler.getLookupDetails();
                                } catch (Exception e){
                                }

                                // A result shorter than the main match is forced to 517, which
                                // every later check reads as no match. The other-dictionary
                                // results are parsed into otherDictDetails so that details keeps
                                // the word's own entry.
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
                                // For source languages 1 and 2, a match counts only if it equals
                                // the search word, ignoring case. If the search word continues
                                // with a space right after the matched prefix, the match is
                                // dropped outright. Otherwise the longest non-equal match is kept
                                // in sMaxSuggestWord, but only before a suggestion has been used.
                                if ((iSourceLang == 1) || (iSourceLang == 2)) {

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

                                // Source languages 3, 4, 7 and 8 need an exact, case-sensitive
                                // match.
                                if ((iSourceLang == 3) || (iSourceLang == 4) ||
                                        (iSourceLang == 7) || (iSourceLang == 8)) {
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

                                // Entries are added to all lists at the same time to keep them
                                // index-aligned; 0 in arrayOtherDictIndex stands for the general
                                // dictionary.
                                arrayTranslationInOtherDict.add(alterTransStr);
                                arrayOtherDictName.add(res.getString(R.string.generaldict));
                                arrayOtherDictIndex.add(0);
                                if ((iSourceLang == 5) || (iSourceLang == 6) || (iSourceLang == 11)) {
                                    arrayOtherDictKanzi.add(wordBuf.toString());
                                    arrayOtherDictHiragana.add(pronounceBuf.toString());
                                }
                            }
                        }

                        String sDictPathName;
                        int dictIndex;
                        // Every professional dictionary listed for the source language is searched
                        // in turn, except index 0 and the one being viewed.
                        for (int k = 0; k < proDictNum; k++) {
                            dictIndex = proDictIndexArray[k];
                            if (dictIndex == 0)
                                continue;
                            if (dictIndex == m_iProDictIndex)
                                continue;

                            sDictPathName = myUtil.getProfDictNameAndPath(iSourceLang, dictIndex, sProDictFileName);

                            // The dictionary path is set just for this one lookup and removed
                            // right after it, so the next pass, or a later general lookup, does
                            // not search the previous professional dictionary.
                            engine.SetProfDictPath(2347, sProDictFileName.toString(), 0);

                            if (bPerfectMatch) {
                                lookupResult = engine.LookupExactWord(2347,
                                        reverseDefinitionWord.toString(), reverseDefinitionHiragana.toString(), 2, 0, 1, 0, 0, lookupDataBuf, iSourceLang);
                            } else if (reverseDefinitionWord.length() == 0) {
                                lookupResult = engine.LookupDictionary(2347,
                                        null, reverseDefinitionHiragana.toString(), 2, 0, iMatchingMode, 1, 0, 0, lookupDataBuf, iSourceLang);
                            } else {
                                lookupResult = engine.LookupDictionary(2347,
                                        reverseDefinitionWord.toString(), null, 2, 0, iMatchingMode, 1, 0, 0, lookupDataBuf, iSourceLang);
                            }

                            engine.RemoveProfDictPath(2347, 0);

                            if (lookupResult == 0) {
                                DictionaryXMLHandler myXMLHandler;
                                try {
                                    myXMLHandler = new DictionaryXMLHandler();
                                    Xml.parse(lookupDataBuf.toString(), myXMLHandler);
                                    otherDictDetails = myXMLHandler.getLookupDetails();
                                } catch (Exception e){
                                }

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
                                if ((iSourceLang == 1) || (iSourceLang == 2)) {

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

                                if ((iSourceLang == 3) || (iSourceLang == 4) ||
                                        (iSourceLang == 7) || (iSourceLang == 8)) {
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
                                if ((iSourceLang == 5) || (iSourceLang == 6) || (iSourceLang == 11)) {
                                    arrayOtherDictKanzi.add(wordBuf.toString());
                                    arrayOtherDictHiragana.add(pronounceBuf.toString());
                                }
                            }
                        }

                        // Once any other dictionary has a translation, no retry is made.
                        if (arrayTranslationInOtherDict.size() > 0)
                            break;

                        // Retry once with the longest suggested word
                        if (((iSourceLang == 1) || (iSourceLang == 2) || (iSourceLang == 12))
                                && (!bSuggestWordUsed) && (sMaxSuggestWord.length() > 0)) {
                            // The search word is replaced with the longest near match and searched
                            // once more; bSuggestWordUsed makes sure this only happens once.
                            reverseDefinitionWord.delete(0, reverseDefinitionWord.length());
                            reverseDefinitionWord.append(sMaxSuggestWord);
                            bSuggestWordUsed = true;
                            continue;
                        }

                        // Retry without a trailing "する"
                        if ((iSourceLang == 5) || (iSourceLang == 6) || (iSourceLang == 11)) {
                            int iDeLen;
                            int iDeLenZen;
                            int iLen = reverseDefinitionWord.length();
                            // With kanji or kana text present, "する" is removed from the end of the
                            // word, and also from the reading if the reading ends with it. A word
                            // of two characters or fewer ends the search, so a bare "する" is never
                            // cut down to nothing. With only a reading, the reading is trimmed in
                            // the same way.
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
                        // No retry rule applies, so the search ends after one pass.
                        break;
                    }
                }
            }
		}

        // The reuse flag only holds for one call; the next lookup searches again unless the caller
        // sets it again.
        m_bOtherDictSearchDone = false;

        if (bPhraseTypeWord) {
            m_bWordDataFound = true;
            m_bIsPhraseTypeWord = true;
        } else if (details != null) {
            m_bWordDataFound = true;
        }

		if (m_bWordDataFound) {
			if (bPhraseTypeWord) {
                String sPronounce = "";
                String sSourceWordToSearch;
                // For source language 4, a phrase word may arrive as "a;;b". Which half is the
                // word and which is the reading depends on m_bHiraganaInput. Without ";;" the
                // whole lookup word is searched with no reading.
                if (OtekTransEngine.m_iSourceLanguage == 4) {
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
				// Pinyin output is the inverse of m_bShowPinyin.
				if (m_bShowPinyin)
					bOutputPinyin = false;
				else
					bOutputPinyin = true;
				
				PhraseTypeWordData wordData = new PhraseTypeWordData();
                WordDatabase phraseDB = new WordDatabase(thisActivity);
				int iSearchResult = phraseDB.getPhraseTypeWordData(sSourceWordToSearch, sPronounce, m_TransLanguage, wordData);
                int bookmarkEntryExists = -1;

				// -1 from the phrase search means not found; then bookmarkEntryExists stays -1 and
				// no bookmark or note state is read.
				if (iSearchResult != -1) {
		            BookmarkData currentBookmark;
		            
		            currentBookmark = new BookmarkData();
		            TranswhizUtilities.getCurBookmarkName(thisActivity, MyEngine.m_iTransLang, currentBookmark);

                    Integer iProDictIndex = m_iProDictIndex;
                    // Phrase-type words are stored under dictionary index -1 in bookmarks, notes
                    // and history, not under the current professional dictionary.
                    if (m_bIsPhraseTypeWord)
                        iProDictIndex = -1;

		            TranswhizUserDataAccess thisDB = new TranswhizUserDataAccess(thisActivity);
					int iBookmarkItemRid = thisDB.ifItemInBookmark(currentBookmark.sTable, wordData.sWord, wordData.sKanziWord, iProDictIndex);
					// A row id above 0 means the word is already bookmarked; 1 and 0 are passed on
					// to the HTML generator as in and not in the bookmark.
					if (iBookmarkItemRid > 0) {
                        bookmarkEntryExists = 1;
						m_bWordInBookmark = true;
                    } else {
                        bookmarkEntryExists = 0;
						m_bWordInBookmark = false;
                    }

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

				m_sWordDetailContentBody = myUtil.generateHtmlFromPhraseTypeWord(thisActivity, engine, m_TransLanguage,
						OtekTransEngine.m_iSourceLanguage, OtekTransEngine.m_iTargetLanguage, m_iProDictIndex, m_iReadLanguage, true, bookmarkEntryExists, wordData, arrayReadIndex,
						1, m_bHiraganaInput, m_bShowPinyin, detailedWord, detailedTrans, detailedKanzi, detailedHiragana);
                KanziWord = detailedKanzi.toString();
                HiraganaWord = detailedHiragana.toString();
                displayWord = detailedWord.toString();
				displayTrans = detailedTrans.toString();
			} else {
				KanziWord = "";
				// This branch relies on details holding at least one WordData entry.
				m_displayWord_TotalWord = details.TotalWord;
                m_iWordRowId = details.iWordNumber;
				DictionaryXMLHandler.WordData curWordData = details.arrayWordData.get(0);
                sWord = curWordData.sWord1;
                String sKaziWord = "";
                // For source languages 5 and 6, sWord1 holds the kanji form and sWord2 the
                // reading. Bookmarks and notes are keyed by the reading together with the kanji.
                if ((iSourceLang == 5) || (iSourceLang == 6)) {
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
				
				// Languages 5, 6 and 11 show conjugation forms, and only when the word database
				// lists conjugation types for the word; all other languages build derivative HTML
				// from details.
				if ((m_TransLanguage == 5) || (m_TransLanguage == 6) || (m_TransLanguage == 11)) {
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
                
                // Only the first entry gets the note; the loop always ends after one pass.
                for (int i = 0; i < details.arrayWordData.size(); i++) {
                    curWordData = details.arrayWordData.get(i);
                    curWordData.sMyNote = tempMyNote.sNote;
                    break;
                }
                    
                StringBuffer detailedWord = new StringBuffer("");
                StringBuffer detailedTrans = new StringBuffer("");
                StringBuffer detailedKanzi = new StringBuffer("");
                StringBuffer detailedHiragana = new StringBuffer("");

				// The HTML builder fills the four buffers; the display, kanji and reading fields
				// are taken from them afterwards, replacing the values set above.
				m_sWordDetailContentBody = myUtil.LookupDetailsToHtml(thisActivity, details, OtekTransEngine.m_iSourceLanguage,
				OtekTransEngine.m_iTargetLanguage, iProDictIndex, m_iReadLanguage,
						TranswhizUtilities.m_bConsectiveLookup, true, bookmarkEntryExists, arrayReadIndex,
						1, m_bHiraganaInput, m_bShowPinyin, detailedWord, detailedTrans, detailedKanzi, detailedHiragana,
						arrayOtherDictIndex, arrayTranslationInOtherDict, arrayOtherDictName, arrayOtherDictKanzi, arrayOtherDictHiragana);

                displayWord = detailedWord.toString();
                displayTrans = detailedTrans.toString();
                KanziWord = detailedKanzi.toString();
                HiraganaWord = detailedHiragana.toString();

                if (details.arrayWordData.size() > 0) {
                    curWordData = details.arrayWordData.get(0);
                    m_sSynonym = curWordData.sSynonym;
                    m_sAntonym = curWordData.sAntonym;
                }
            }
		} else {
			//Show content if there is translation information in other general dictionary and professional dictionaries

			m_sWordDetailContentBody += getWebTableHeader();

			// The "word not found" heading is shown only if other dictionaries had results and a
			// designated dictionary index of 0 or more is set.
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
					if ((iSourceLang == 5) || (iSourceLang == 6) || (iSourceLang == 11)) {
						wordBuf = arrayOtherDictKanzi.get(i);
						pronounceBuf = arrayOtherDictHiragana.get(i);

						// The link target takes the form "reading;;kanji", or just the reading
						// when there is no kanji.
						if (wordBuf.length() > 0)
			                strClickedWord = pronounceBuf + ";;" + wordBuf;
			            else
			                strClickedWord = pronounceBuf;
		            } else {
						strClickedWord = displayWord;
					}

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
					// Each link has the form "otherdt:<dictIndex>^<word>". For languages 5, 6 and
					// 11 the word is "reading;;kanji", and the ";;" is kept even when there is no
					// kanji.
					m_sWordDetailContentBody += "</span><a href='otherdt:";

					m_sWordDetailContentBody += String.valueOf(arrayOtherDictIndex.get(i));
					m_sWordDetailContentBody += "^";

					if ((iSourceLang == 5) || (iSourceLang == 6) || (iSourceLang == 11)) {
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
		showDetailContent(1);

        switchToWebLayout();

        // History is written only for a found word that was not reached through the back or
        // forward buttons.
        if (m_bWordDataFound) {
            if (!m_bShowByPrevNextButton) {
                Integer iProDictIndex = m_iProDictIndex;
                if (m_bIsPhraseTypeWord)
                    iProDictIndex = -1;

                String sDisplayWord;
                if ((iSourceLang == 5) || (iSourceLang == 6) || (iSourceLang == 11))
                    sDisplayWord = HiraganaWord;
                else
                    sDisplayWord = displayWord;

                TranswhizUserDataAccess thisDB = new TranswhizUserDataAccess(thisActivity);

                String strHistoryName = "LookupHistory" + iSourceLang.toString();

                int iItemNumber_added_or_gone = 0;

                // If the word is already in the history, its old row is removed so that re-adding
                // it moves it to the front. Otherwise, once the list has more than 100 items, its
                // last item is removed.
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

                // After a delete, the history list is read back from the database. When nothing
                // was deleted, the new item is just put at the front of the in-memory list.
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

            m_CurDetailDataType = 1;

            btnDetails.setSelected(true);
            btnSimilarWord.setSelected(false);

            showControlButtons();

            // For source language 4, m_sCurLookupWord uses the same "a;;b" form that the phrase
            // search splits. The typed form comes first; with reading input, ";;kanji" is added
            // only when there is a kanji form.
            if (OtekTransEngine.m_iSourceLanguage == 4) {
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
            m_iCurLookupTransLang = iSourceLang;
            m_iCurLookupProDictIndex = m_iProDictIndex;

            SetLanguageTitle(m_iProDictIndex);

            buttonBarScrollView.scrollTo(0, 0);

            btnSimilarWord.setEnabled(true);
        } else {
            btnSimilarWord.setEnabled(false);
        }

        // The back and forward buttons are refreshed on every call, including when the word was
        // not found.
        if (arrayBackWord.size() > 0)
            btnGoBack.setEnabled(true);
        else
            btnGoBack.setEnabled(false);

        if (arrayForwardWord.size() > 0)
            btnGoForward.setEnabled(true);
        else
            btnGoForward.setEnabled(false);

        // These flags are reset at the end so that they only affect this one display.
        m_bPreparingDisplayData = false;
        m_bJustChangeLanguage = false;
        m_bShowByPrevNextButton = false;
	}
}
