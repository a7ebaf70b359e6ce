/*
 * Pairs EngChi and ChiEng entry points that ignore iIsVerb and the tuning arguments and pass the
 * work to the shared StandInEngine helpers. A session start loads the basic dictionary, plus a
 * professional one when its path is not empty. The translate calls append a word-by-word
 * conversion to the caller's StringBuffer, and lookups write an XML report. Opening or closing the
 * engine and setting options do nothing and return 0, while the prefix and neighbour-word searches
 * return ERR_NOT_FOUND without searching. For pinyin, a session started with language 3 or 4 reads
 * Chinese from the source column, and any other value from the target column.
 */
package com.selvilia.otekeclibrary;

/**
 * Stand-in for the maker's native English<->Chinese engine (not available): the methods
 * OtekTransEngine calls, working word by word on the sample dictionaries (see StandInEngine).
 * EngChi* serve directions 1-2, ChiEng* 3-4; one session at a time. iIsVerb is not used.
 */
public class EngChiTransEngine extends StandInEngine {

	public int EngChiStartSession2(String sBasicDictPath, String sUserDictPath, String sTransTransDictDir,
			String sProfDictPath, int iAdvancef, int iTransLanguage) {
		return startSession(sBasicDictPath, sProfDictPath, iTransLanguage);
	}

	public int ChiEngStartSession2(String sBasicDictPath, String sUserDictPath, String sTransTransDictDir,
			String sProfDictPath, int iAdvancef, int iTransLanguage) {
		return startSession(sBasicDictPath, sProfDictPath, iTransLanguage);
	}

	public void EngChiEndSession() {
		closeSession();
	}

	public void ChiEngEndSession() {
		closeSession();
	}

	public int EngChiOpenEngine(int iIsVerb) {
		return 0;
	}

	public int ChiEngOpenEngine(int iIsVerb) {
		return 0;
	}

	public int EngChiSetBasicDictPathW(int iIsVerb, String sBasicDictPath) {
		return setBasicDict(sBasicDictPath);
	}

	public int ChiEngSetBasicDictPathW(int iIsVerb, String sBasicDictPath) {
		return setBasicDict(sBasicDictPath);
	}

	public int EngChiSetProfDictPathW(int iIsVerb, String sProfDictFullFilename, int iDictIndex) {
		return addProfDict(sProfDictFullFilename, iDictIndex);
	}

	public int ChiEngSetProfDictPathW(int iIsVerb, String sProfDictFullFilename, int iDictIndex) {
		return addProfDict(sProfDictFullFilename, iDictIndex);
	}

	public int EngChiRemoveProfDictPathM(int iIsVerb, int iDictPathIndex) {
		return removeProfDict(iDictPathIndex);
	}

	public int ChiEngRemoveProfDictPathM(int iIsVerb, int iDictPathIndex) {
		return removeProfDict(iDictPathIndex);
	}

	public void EngChiCloseEngine(int iIsVerb) {
	}

	public void ChiEngCloseEngine(int iIsVerb) {
	}

	public int EngChiTranslateParagraphs(int iIsVerb, String sSrcParagraphs, StringBuffer sSbTransParagraphs,
			int iIsSelectedText, int iJustify) {
		return translate(sSrcParagraphs, sSbTransParagraphs);
	}

	public int ChiEngTranslateParagraphs(int iIsVerb, String sSrcParagraphs, StringBuffer sSbTransParagraphs,
			int iIsSelectedText, int iJustify) {
		return translate(sSrcParagraphs, sSbTransParagraphs);
	}

	public int EngChiTranslateSentence(int iIsVerb, String sSrcSentence, StringBuffer sSbTransSentence, int iMaxLen) {
		return translate(sSrcSentence, sSbTransSentence);
	}

	public int ChiEngTranslateSentence(int iIsVerb, String sSrcSentence, StringBuffer sSbTransSentence, int iMaxLen) {
		return translate(sSrcSentence, sSbTransSentence);
	}

	// The options change nothing here.
	public int EngChiSetTranslationOptions(int iIsVerb, int iSplitType, int iUseUserDict, int iUseTemplateDict,
			int iPOSTaggingMethod, int iUseProperNounCheck, int iUseStd200DiffTransMode) {
		return 0;
	}

	public int ChiEngSetTranslationOptions(int iIsVerb, int iSplitType, int iUseUserDict, int iUseTemplateDict,
			int iPOSTaggingMethod, int iUseProperNounCheck, int iUseStd200DiffTransMode) {
		return 0;
	}

	// 1 when the text is in the other side's script: Chinese for EngChi, English for ChiEng.
	public int EngChiCheckIfReverseTransLang(String sSrcParagraphs) {
		return hasHan(sSrcParagraphs) ? 1 : 0;
	}

	public int ChiEngCheckIfReverseTransLang(String sSrcParagraphs) {
		return (!hasHan(sSrcParagraphs) && hasLatin(sSrcParagraphs)) ? 1 : 0;
	}

	// iSentenceStartIdx[0] gets the length of the first sentence, as the callers read it.
	public int EngChiExtractSentenceWM(int iIsVerb, String sSrcText, int iTextLen, int[] iSentenceStartIdx,
			int[] iSentenceEndIdx, int iSplitDelimiter) {
		iSentenceStartIdx[0] = sentenceEnd(sSrcText);
		return 0;
	}

	public int ChiEngExtractSentenceWM(int iIsVerb, String sSrcText, int iTextLen, int[] iSentenceStartIdx,
			int[] iSentenceEndIdx, int iSplitDelimiter) {
		iSentenceStartIdx[0] = sentenceEnd(sSrcText);
		return 0;
	}

	public String ChineseStrToPinyin(int iIsVerb, String sChineseText, int iPinyinOutputMethod, int iOutputToneInfo) {
		return pinyin(sChineseText, m_iTransLanguage == 3 || m_iTransLanguage == 4);
	}

	// No caller in the app: nothing is found.
	public int EngChiLookupPrefix(int iIsVerb, String sPrefix, int iDictIdx, int iSkipPrefixDice, int iSkipList,
			int iSourceOrTargetWord, StringBuffer sESDicViewBuffer) {
		return ERR_NOT_FOUND;
	}

	public int ChiEngLookupPrefix(int iIsVerb, String sPrefix, int iDictIdx, int iSkipPrefixDice, int iSkipList,
			int iSourceOrTargetWord, StringBuffer sESDicViewBuffer) {
		return ERR_NOT_FOUND;
	}

	public int EngChiLookupDictionary(int iIsVerb, String sWord, String sPos, int iDictIndex, int iDiceCode,
			int iSkipPrefixDice, int iSourceWordReport, int iReportDescription, int iIsGetReverseReport,
			StringBuffer sSbReport) {
		return lookup(sWord, sPos, iDictIndex, false, sSbReport);
	}

	public int ChiEngLookupDictionary(int iIsVerb, String sWord, String sPos, int iDictIndex, int iDiceCode,
			int iSkipPrefixDice, int iSourceWordReport, int iReportDescription, int iIsGetReverseReport,
			StringBuffer sSbReport) {
		return lookup(sWord, sPos, iDictIndex, false, sSbReport);
	}

	// No caller in the app: nothing is found.
	public int EngChiSearchWordWithNeighborWords(int iIsVerb, String sPrevNeighborWord, String sNeighborWord,
			int iReportDescription, int iIsGetReverseReport, int iIsSourceTermMatchListOut, StringBuffer sSbReport,
			StringBuffer sSbSource1stItem, int iNeighborCharMatchingPercent, int iOutputJustSourceItem,
			int iIsOutputPos) {
		return ERR_NOT_FOUND;
	}

	public int ChiEngSearchWordWithNeighborWords(int iIsVerb, String sPrevNeighborWord, String sNeighborWord,
			int iReportDescription, int iIsGetReverseReport, int iIsSourceTermMatchListOut, StringBuffer sSbReport,
			StringBuffer sSbSource1stItem, int iNeighborCharMatchingPercent, int iOutputJustSourceItem,
			int iIsOutputPos) {
		return ERR_NOT_FOUND;
	}

	// Trimmed, lower case, white space runs made one space.
	public String EngChiNormalizeEnglishWord(String sEngWord) {
		return sEngWord.trim().toLowerCase().replaceAll("\\s+", " ");
	}

	// No caller in the app.
	public int ChiEngGetDictLeadCharIndex(String sLeadChar) {
		return 0;
	}
}
