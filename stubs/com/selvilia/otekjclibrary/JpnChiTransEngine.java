package com.selvilia.otekjclibrary;

import com.selvilia.otekeclibrary.StandInEngine;

/**
 * Stand-in for the maker's native Japanese<->Chinese engine (not available): the methods
 * OtekTransEngine calls, working word by word on the sample dictionaries (see StandInEngine).
 * JpnChi* serve directions 5-6, ChiJpn* 7-8; one session at a time. iIsVerb is not used.
 */
public class JpnChiTransEngine extends StandInEngine {

	public int JpnChiStartSession2(String sBasicDictPath, String sUserDictPath, String sTransTransDictDir,
			String sProfDictPath, int iAdvancef, int iTransLanguage) {
		return startSession(sBasicDictPath, sProfDictPath, iTransLanguage);
	}

	public int ChiJpnStartSession2(String sBasicDictPath, String sUserDictPath, String sTransTransDictDir,
			String sProfDictPath, int iAdvancef, int iTransLanguage) {
		return startSession(sBasicDictPath, sProfDictPath, iTransLanguage);
	}

	public void JpnChiEndSession() {
		closeSession();
	}

	public void ChiJpnEndSession() {
		closeSession();
	}

	public int JpnChiOpenEngine(int iIsVerb) {
		return 0;
	}

	public int ChiJpnOpenEngine(int iIsVerb) {
		return 0;
	}

	public int JpnChiSetBasicDictPathW(int iIsVerb, String sBasicDictPath) {
		return setBasicDict(sBasicDictPath);
	}

	public int ChiJpnSetBasicDictPathW(int iIsVerb, String sBasicDictPath) {
		return setBasicDict(sBasicDictPath);
	}

	public int JpnChiSetProfDictPathW(int iIsVerb, String sProfDictFullFilename, int iDictIndex) {
		return addProfDict(sProfDictFullFilename, iDictIndex);
	}

	public int ChiJpnSetProfDictPathW(int iIsVerb, String sProfDictFullFilename, int iDictIndex) {
		return addProfDict(sProfDictFullFilename, iDictIndex);
	}

	public int JpnChiRemoveProfDictPathM(int iIsVerb, int iDictPathIndex) {
		return removeProfDict(iDictPathIndex);
	}

	public int ChiJpnRemoveProfDictPathM(int iIsVerb, int iDictPathIndex) {
		return removeProfDict(iDictPathIndex);
	}

	public void JpnChiCloseEngine(int iIsVerb) {
	}

	public void ChiJpnCloseEngine(int iIsVerb) {
	}

	public int JpnChiTranslateParagraphs(int iIsVerb, String sSrcParagraphs, StringBuffer sSbTransParagraphs,
			int iIsSelectedText, int iJustify) {
		return translate(sSrcParagraphs, sSbTransParagraphs);
	}

	public int ChiJpnTranslateParagraphs(int iIsVerb, String sSrcParagraphs, StringBuffer sSbTransParagraphs,
			int iIsSelectedText, int iJustify) {
		return translate(sSrcParagraphs, sSbTransParagraphs);
	}

	// sSbTagSource gets the source with the readings tagged (see StandInEngine.tagSource).
	public int JpnChiTranslateParagraphsAndTagSource(int iIsVerb, String sSrcParagraphs,
			StringBuffer sSbTransParagraphs, int iIsSelectedText, int iZero, StringBuffer sSbTagSource, int iMaxLen,
			int iJustify) {
		tagSource(sSrcParagraphs, sSbTagSource);
		return translate(sSrcParagraphs, sSbTransParagraphs);
	}

	public int ChiJpnTranslateParagraphsAndTagSource(int iIsVerb, String sSrcParagraphs,
			StringBuffer sSbTransParagraphs, int iIsSelectedText, int iZero, StringBuffer sSbTagSource, int iMaxLen,
			int iJustify) {
		tagSource(sSrcParagraphs, sSbTagSource);
		return translate(sSrcParagraphs, sSbTransParagraphs);
	}

	public int JpnChiTranslateSentence(int iIsVerb, String sSrcSentence, StringBuffer sSbTransSentence, int iMaxLen) {
		return translate(sSrcSentence, sSbTransSentence);
	}

	public int ChiJpnTranslateSentence(int iIsVerb, String sSrcSentence, StringBuffer sSbTransSentence, int iMaxLen) {
		return translate(sSrcSentence, sSbTransSentence);
	}

	// The options change nothing here.
	public int JpnChiSetTranslationOptions(int iIsVerb, int iSplitType, int iUseUserDict, int iUseTemplateDict,
			int iPOSTaggingMethod, int iUseProperNounCheck, int iUseStd200DiffTransMode) {
		return 0;
	}

	public int ChiJpnSetTranslationOptions(int iIsVerb, int iSplitType, int iUseUserDict, int iUseTemplateDict,
			int iPOSTaggingMethod, int iUseProperNounCheck, int iUseStd200DiffTransMode) {
		return 0;
	}

	// 1 when the text is in the other side's script: Chinese (kanji, no kana) for JpnChi, kana for ChiJpn.
	public int JpnChiCheckIfReverseTransLang(String sSrcParagraphs) {
		return (hasHan(sSrcParagraphs) && !hasKana(sSrcParagraphs)) ? 1 : 0;
	}

	public int ChiJpnCheckIfReverseTransLang(String sSrcParagraphs) {
		return hasKana(sSrcParagraphs) ? 1 : 0;
	}

	// iSentenceStartIdx[0] gets the length of the first sentence, as the callers read it.
	public int JpnChiExtractSentenceWM(int iIsVerb, String sSrcText, int iTextLen, int[] iSentenceStartIdx,
			int[] iSentenceEndIdx, int iSplitDelimiter) {
		iSentenceStartIdx[0] = sentenceEnd(sSrcText);
		return 0;
	}

	public int ChiJpnExtractSentenceWM(int iIsVerb, String sSrcText, int iTextLen, int[] iSentenceStartIdx,
			int[] iSentenceEndIdx, int iSplitDelimiter) {
		iSentenceStartIdx[0] = sentenceEnd(sSrcText);
		return 0;
	}

	// Only the Chinese->Japanese dictionaries carry pinyin (of their source words).
	public String ChineseStrToPinyin(int iIsVerb, String sChineseText, int iPinyinOutputMethod, int iOutputToneInfo) {
		return (m_iTransLanguage == 7 || m_iTransLanguage == 8) ? pinyin(sChineseText, true) : sChineseText;
	}

	// No caller in the app: nothing is found.
	public int JpnChiLookupPrefix(int iIsVerb, String sPrefix, int iDictIdx, int iSkipPrefixDice, int iSkipList,
			int iSourceOrTargetWord, StringBuffer sESDicViewBuffer) {
		return ERR_NOT_FOUND;
	}

	public int ChiJpnLookupPrefix(int iIsVerb, String sPrefix, int iDictIdx, int iSkipPrefixDice, int iSkipList,
			int iSourceOrTargetWord, StringBuffer sESDicViewBuffer) {
		return ERR_NOT_FOUND;
	}

	// With sWord null the kana in sPos is looked up.
	public int JpnChiLookupDictionary(int iIsVerb, String sWord, String sPos, int iDictIndex, int iDiceCode,
			int iSkipPrefixDice, int iSourceWordReport, int iReportDescription, int iIsGetReverseReport,
			StringBuffer sSbReport) {
		return lookup(sWord, sPos, iDictIndex, false, sSbReport);
	}

	public int ChiJpnLookupDictionary(int iIsVerb, String sWord, String sPos, int iDictIndex, int iDiceCode,
			int iSkipPrefixDice, int iSourceWordReport, int iReportDescription, int iIsGetReverseReport,
			StringBuffer sSbReport) {
		return lookup(sWord, sPos, iDictIndex, false, sSbReport);
	}

	// The callers pass the dictionary (1 basic, 2 professional) in the fourth argument.
	public int JpnChiLookupExactWord(int iIsVerb, String sWord, String sPos, int iDictIndex, int iSkipPrefixDice,
			int iDiceCode, int iSourceWordReport, int iReportDescription, StringBuffer sSbReport) {
		return lookup(sWord, sPos, iDictIndex, true, sSbReport);
	}

	// No caller in the app: nothing is found.
	public int JpnChiSearchWordWithNeighborWords(int iIsVerb, String sPrevNeighborWord, String sNeighborWord,
			int iReportDescription, int iIsGetReverseReport, int iIsSourceTermMatchListOut, StringBuffer sSbReport,
			StringBuffer sSbSource1stItem, int iNeighborCharMatchingPercent, int iOutputJustSourceItem,
			int iIsOutputPos) {
		return ERR_NOT_FOUND;
	}

	public int ChiJpnSearchWordWithNeighborWords(int iIsVerb, String sPrevNeighborWord, String sNeighborWord,
			int iReportDescription, int iIsGetReverseReport, int iIsSourceTermMatchListOut, StringBuffer sSbReport,
			StringBuffer sSbSource1stItem, int iNeighborCharMatchingPercent, int iOutputJustSourceItem,
			int iIsOutputPos) {
		return ERR_NOT_FOUND;
	}

	// 0 when the text (its part before ";;") has no kanji, i.e. is kana; 1 otherwise.
	public int JpnChiIsKanzi(String sWord) {
		int iSep = sWord.indexOf(";;");
		return hasHan(iSep < 0 ? sWord : sWord.substring(0, iSep)) ? 1 : 0;
	}

	// No caller in the app.
	public int JpnChiGetDictLeadCharIndex(String sLeadChar) {
		return 0;
	}

	public int ChiJpnGetDictLeadCharIndex(String sLeadChar) {
		return 0;
	}
}
