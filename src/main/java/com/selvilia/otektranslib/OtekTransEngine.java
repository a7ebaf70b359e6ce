/*
 * Routes every translation and dictionary call to one of two language-pair engines, chosen by a
 * direction code from 1 to 8. Codes 1-4 go to the English-Chinese engine and 5-8 to the
 * Japanese-Chinese engine, and each direction has its own set of engine calls. StartSession
 * creates the needed engine on first use and records the direction and basic dictionary path in
 * static fields. OpenEngine and the other session methods then read those fields, so StartSession
 * must come first, and EndSession resets the direction to 0, after which the dispatching methods
 * match no case. Because the engines and session fields are static, all instances share one
 * session, while a separate helper rewrites a keyword character by character through two parallel
 * tables.
 */
package com.selvilia.otektranslib;

import com.selvilia.otekeclibrary.EngChiTransEngine;
import com.selvilia.otekjclibrary.JpnChiTransEngine;

public class OtekTransEngine {
	/**
	 * Created on first use by StartSession and kept after EndSession, so later sessions reuse the
	 * same object; serves directions 1-4.
	 */
	private static EngChiTransEngine engchiengine;
	/**
	 * Created on first use by StartSession for directions 5-8 and likewise kept across sessions.
	 */
	private static JpnChiTransEngine jpnchiengine;
	/**
	 * Set only by StartSession from the direction, using the language codes listed above
	 * StartSession; for example, direction 4 gives source 3 and target 1.
	 */
	public static int m_iSourceLanguage;
	public static int m_iTargetLanguage;
	/**
	 * Current direction that every session-based method switches on; it is 0 before any session
	 * and after EndSession, and 0 matches no case.
	 */
	public static int m_iTransLanguage;
	public static int m_iCounterPartTransLanguage;
	public static int m_iCurDictIndex;
	/**
	 * Stored by StartSession and applied by OpenEngine once the engine opens, so it holds the path
	 * from the most recent StartSession.
	 */
	private static String m_sBasicDictPath = "";
	public static String m_sEnginePath = "";
	public static String m_sCounterPartEnginePath = "";
	/**
	 * Characters that normalizeToJapaneseKeyword replaces: entry i maps to entry i of
	 * normalized_char_table. The trailing '0' is a sentinel that ends the search, so both tables
	 * must stay the same length and keep it last. Unlike the other fields, these are per instance.
	 */
	char[] char_table = { 
			'\u3041', '\u3043', '\u3045', '\u3047', '\u3049', 
			'\u304c', '\u304e', '\u3050', '\u3052', '\u3054',
			'\u3056', '\u3058', '\u305a', '\u305c', '\u305e',
			'\u3060', '\u3062', '\u3063', '\u3065', '\u3067',
			'\u3069', '\u3070', '\u3071', '\u3073', '\u3074',
			'\u3076', '\u3077', '\u3079', '\u307a', '\u307c',
			'\u307d', '\u3083', '\u3085', '\u3087', '\u308e',
			'\uff0e', '\u2027', '0'
	};
	/**
	 * Replacement characters, parallel to char_table. Entries 17 and 18 hold the same character,
	 * as do several other neighbouring pairs such as 21 and 22, so the mapping is many-to-one and
	 * cannot be inverted.
	 */
	char[] normalized_char_table = { 
			'\u3042', '\u3044', '\u3046', '\u3048', '\u304a',
			'\u304b', '\u304d', '\u304f', '\u3051', '\u3053',
			'\u3055', '\u3057', '\u3059', '\u305b', '\u305d',
			'\u305f', '\u3061', '\u3064', '\u3064', '\u3066',
			'\u3068', '\u306f', '\u306f', '\u3072', '\u3072',
			'\u3075', '\u3075', '\u3078', '\u3078', '\u307b',
			'\u307b', '\u3084', '\u3086', '\u3088', '\u308f',
			'\u30fb', '\u30fb', '0'
	};

	// Translation directions: 1-2 English to Chinese, 3-4 Chinese to English,
	// 5-6 Japanese to Chinese, 7-8 Chinese to Japanese.
	// Languages: 1 English, 2 and 3 Chinese variants, 4 Japanese.
	public int StartSession(String sBasicDictPath, String sUserDictPath,
			String sTransTransDictDir, String sProfDictPath, int iAdvancef,
			int iTransLanguage) {
		int error_no = 0;

		// A code outside 1-8 matches no case: no engine is created, source and target keep their
		// old values, and 0 is returned. The code is still stored below, so later dispatching
		// calls do nothing.
		switch (iTransLanguage) {
		case 1:
		case 2:
			m_iSourceLanguage = 1;
			if (iTransLanguage == 1)
				m_iTargetLanguage = 2;
			else
				m_iTargetLanguage = 3;

			if (engchiengine == null)
				engchiengine = new EngChiTransEngine();
			// In every branch the third argument is an empty string, so sTransTransDictDir is not
			// forwarded to any engine.
			error_no = engchiengine.EngChiStartSession2(sBasicDictPath,
					sUserDictPath, "", sProfDictPath, iAdvancef,
					iTransLanguage);
			break;
		case 3:
		case 4:
			if (iTransLanguage == 3)
				m_iSourceLanguage = 2;
			else
				m_iSourceLanguage = 3;

			m_iTargetLanguage = 1;

			if (engchiengine == null)
				engchiengine = new EngChiTransEngine();

			error_no = engchiengine.ChiEngStartSession2(sBasicDictPath,
					sUserDictPath, "", sProfDictPath, iAdvancef,
					iTransLanguage);
			break;
		case 5:
		case 6:
			m_iSourceLanguage = 4;
			if (iTransLanguage == 5)
				m_iTargetLanguage = 2;
			else
				m_iTargetLanguage = 3;

			if (jpnchiengine == null)
				jpnchiengine = new JpnChiTransEngine();

			error_no = jpnchiengine.JpnChiStartSession2(sBasicDictPath,
					sUserDictPath, "", sProfDictPath, iAdvancef,
					iTransLanguage);
			break;
		case 7:
		case 8:
			if (iTransLanguage == 7)
				m_iSourceLanguage = 2;
			else
				m_iSourceLanguage = 3;
			m_iTargetLanguage = 4;

			if (jpnchiengine == null)
				jpnchiengine = new JpnChiTransEngine();

			error_no = jpnchiengine.ChiJpnStartSession2(sBasicDictPath,
					sUserDictPath, "", sProfDictPath, iAdvancef,
					iTransLanguage);
			break;
		}

		// Recorded whatever error the engine returned, so a failed start still leaves this
		// direction set for later calls.
		m_iTransLanguage = iTransLanguage;
		m_sBasicDictPath = sBasicDictPath;

		return error_no;
	}

	/**
	 * Ends the engine session of the current direction and sets the direction to 0, keeping the
	 * engine object for reuse; with no direction set it only resets the field.
	 */
	public void EndSession() {
		switch (m_iTransLanguage) {
		case 1:
		case 2:
			engchiengine.EngChiEndSession();
			break;
		case 3:
		case 4:
			engchiengine.ChiEngEndSession();
			break;
		case 5:
		case 6:
			jpnchiengine.JpnChiEndSession();
			break;
		case 7:
		case 8:
			jpnchiengine.ChiJpnEndSession();
			break;
		}

		m_iTransLanguage = 0;
	}

	public int OpenEngine(int iIsVerb) {
		int error_no = 0;

		// Relies on StartSession having run, since that sets both the direction and
		// m_sBasicDictPath; with direction 0 nothing happens and 0 is returned.
		switch (m_iTransLanguage) {
		case 1:
		case 2:
			// The basic dictionary path is set only when opening returned 0; otherwise the open
			// error is returned, and on success the path-setting result is returned instead.
			if ((error_no = engchiengine.EngChiOpenEngine(iIsVerb)) == 0)
				error_no = engchiengine.EngChiSetBasicDictPathW(iIsVerb,
						m_sBasicDictPath);
			break;
		case 3:
		case 4:
			if ((error_no = engchiengine.ChiEngOpenEngine(iIsVerb)) == 0)
				error_no = engchiengine.ChiEngSetBasicDictPathW(iIsVerb,
						m_sBasicDictPath);
			break;
		case 5:
		case 6:
			if ((error_no = jpnchiengine.JpnChiOpenEngine(iIsVerb)) == 0)
				error_no = jpnchiengine.JpnChiSetBasicDictPathW(iIsVerb,
						m_sBasicDictPath);
			break;
		case 7:
		case 8:
			if ((error_no = jpnchiengine.ChiJpnOpenEngine(iIsVerb)) == 0)
				error_no = jpnchiengine.ChiJpnSetBasicDictPathW(iIsVerb,
						m_sBasicDictPath);
			break;
		}

		return error_no;
	}

	public void CloseEngine(int iIsVerb) {
		// Remove professional dictionaries at index 0 until removal fails, then close.
		switch (m_iTransLanguage) {
		case 1:
		case 2:
			// The loop has no bound of its own and ends only when the remove call returns
			// non-zero; the close call runs after it either way.
			while (engchiengine.EngChiRemoveProfDictPathM(iIsVerb, 0) == 0)
				;
			engchiengine.EngChiCloseEngine(iIsVerb);
			break;
		case 3:
		case 4:
			while (engchiengine.ChiEngRemoveProfDictPathM(iIsVerb, 0) == 0)
				;
			engchiengine.ChiEngCloseEngine(iIsVerb);
			break;
		case 5:
		case 6:
			while (jpnchiengine.JpnChiRemoveProfDictPathM(iIsVerb, 0) == 0)
				;
			jpnchiengine.JpnChiCloseEngine(iIsVerb);
			break;
		case 7:
		case 8:
			while (jpnchiengine.ChiJpnRemoveProfDictPathM(iIsVerb, 0) == 0)
				;
			jpnchiengine.ChiJpnCloseEngine(iIsVerb);
			break;
		}
	}

	public int TranslateParagraphs(int iIsVerb, final String sSrcParagraphs,
			StringBuffer sSbTransParagraphs, int iIsSelectedText, int iJustify) {
		int error_no = 0;

		// Arguments pass through unchanged to the current direction's engine, which writes into
		// the caller's buffer; its return code comes back as is.
		switch (m_iTransLanguage) {
		case 1:
		case 2:
			error_no = engchiengine.EngChiTranslateParagraphs(iIsVerb,
					sSrcParagraphs, sSbTransParagraphs, iIsSelectedText,
					iJustify);
			break;
		case 3:
		case 4:
			error_no = engchiengine.ChiEngTranslateParagraphs(iIsVerb,
					sSrcParagraphs, sSbTransParagraphs, iIsSelectedText,
					iJustify);
			break;
		case 5:
		case 6:
			error_no = jpnchiengine.JpnChiTranslateParagraphs(iIsVerb,
					sSrcParagraphs, sSbTransParagraphs, iIsSelectedText,
					iJustify);
			break;
		case 7:
		case 8:
			error_no = jpnchiengine.ChiJpnTranslateParagraphs(iIsVerb,
					sSrcParagraphs, sSbTransParagraphs, iIsSelectedText,
					iJustify);
			break;
		}

		return error_no;
	}

	public int TranslateParagraphsAndTagSource(int iIsVerb,
			final String sSrcParagraphs, StringBuffer sSbTransParagraphs,
			int iIsSelectedText, StringBuffer sSbTagSource, int iMaxLen,
			int iJustify) {
		int error_no = 0;

		switch (m_iTransLanguage) {
		case 1:
		case 2:
			// English-Chinese directions have no tagging call, so the plain paragraph translation
			// runs with justification forced to 0. In these directions sSbTagSource is left
			// untouched unless the call fails.
			error_no = engchiengine.EngChiTranslateParagraphs(iIsVerb,
					sSrcParagraphs, sSbTransParagraphs, iIsSelectedText, 0);
			break;
		case 3:
		case 4:
			error_no = engchiengine.ChiEngTranslateParagraphs(iIsVerb,
					sSrcParagraphs, sSbTransParagraphs, iIsSelectedText, 0);
			break;
		case 5:
		case 6:
			// Here the literal 0 fills the slot after iIsSelectedText, and iJustify is passed
			// last, after the tag buffer and iMaxLen.
			error_no = jpnchiengine.JpnChiTranslateParagraphsAndTagSource(
					iIsVerb, sSrcParagraphs, sSbTransParagraphs,
					iIsSelectedText, 0, sSbTagSource, iMaxLen, iJustify);
			break;
		case 7:
		case 8:
			error_no = jpnchiengine.ChiJpnTranslateParagraphsAndTagSource(
					iIsVerb, sSrcParagraphs, sSbTransParagraphs,
					iIsSelectedText, 0, sSbTagSource, iMaxLen, iJustify);
			break;
		}

		// On a non-zero result the tag source falls back to the plain source text.
		if (error_no != 0) {
			// Clearing first makes the buffer hold exactly the source text; for example, a failed
			// call on "abc" leaves "abc" even if the buffer held earlier content.
			if (sSbTagSource.length() > 0)
				sSbTagSource.delete(0, sSbTagSource.length());
			sSbTagSource.append(sSrcParagraphs);
		}
		return error_no;
	}

	public int TranslateSentence(int iIsVerb, final String sSrcSentence,
			StringBuffer sSbTransSentence, int iJustify) {
		int error_no = 0;

		// Same pass-through dispatch as TranslateParagraphs, applied to a single sentence.
		switch (m_iTransLanguage) {
		case 1:
		case 2:
			error_no = engchiengine.EngChiTranslateSentence(iIsVerb,
					sSrcSentence, sSbTransSentence, iJustify);
			break;
		case 3:
		case 4:
			error_no = engchiengine.ChiEngTranslateSentence(iIsVerb,
					sSrcSentence, sSbTransSentence, iJustify);
			break;
		case 5:
		case 6:
			error_no = jpnchiengine.JpnChiTranslateSentence(iIsVerb,
					sSrcSentence, sSbTransSentence, iJustify);
			break;
		case 7:
		case 8:
			error_no = jpnchiengine.ChiJpnTranslateSentence(iIsVerb,
					sSrcSentence, sSbTransSentence, iJustify);
			break;
		}

		return error_no;
	}

	public int SetTranslationOptions(int iIsVerb, int iSplitType,
			int iUseUserDict, int iUseTemplateDict, int iPOSTaggingMethod,
			int iUseProperNounCheck, int iUseStd200DiffTransMode) {
		int error_no = 0;

		// All six option values are forwarded unchanged; with no active direction, nothing is set
		// and 0 is returned.
		switch (m_iTransLanguage) {
		case 1:
		case 2:
			error_no = engchiengine.EngChiSetTranslationOptions(iIsVerb,
					iSplitType, iUseUserDict, iUseTemplateDict,
					iPOSTaggingMethod, iUseProperNounCheck,
					iUseStd200DiffTransMode);
			break;
		case 3:
		case 4:
			error_no = engchiengine.ChiEngSetTranslationOptions(iIsVerb,
					iSplitType, iUseUserDict, iUseTemplateDict,
					iPOSTaggingMethod, iUseProperNounCheck,
					iUseStd200DiffTransMode);
			break;
		case 5:
		case 6:
			error_no = jpnchiengine.JpnChiSetTranslationOptions(iIsVerb,
					iSplitType, iUseUserDict, iUseTemplateDict,
					iPOSTaggingMethod, iUseProperNounCheck,
					iUseStd200DiffTransMode);
			break;
		case 7:
		case 8:
			error_no = jpnchiengine.ChiJpnSetTranslationOptions(iIsVerb,
					iSplitType, iUseUserDict, iUseTemplateDict,
					iPOSTaggingMethod, iUseProperNounCheck,
					iUseStd200DiffTransMode);
			break;
		}

		return error_no;
	}

	public boolean CheckIfReverseTransLang(final String sSrcParagraphs) {
		int error_no = 0;

		// With no active direction, error_no stays 0 and the method returns false.
		switch (m_iTransLanguage) {
		case 1:
		case 2:
			error_no = engchiengine.EngChiCheckIfReverseTransLang(sSrcParagraphs);
			break;
		case 3:
		case 4:
			error_no = engchiengine.ChiEngCheckIfReverseTransLang(sSrcParagraphs);
			break;
		case 5:
		case 6:
			error_no = jpnchiengine.JpnChiCheckIfReverseTransLang(sSrcParagraphs);
			break;
		case 7:
		case 8:
			error_no = jpnchiengine.ChiJpnCheckIfReverseTransLang(sSrcParagraphs);
			break;
		}

		// Any non-zero engine result counts as true.
		return (error_no != 0);
	}

	public int GetReverseTransLang() {
		// Maps each direction to the one that swaps its source and target, pairing 1 with 3, 2
		// with 4, 5 with 7 and 6 with 8. For example, 1 (source 1, target 2) becomes 3 (source 2,
		// target 1), and any other value gives 0.
		switch (m_iTransLanguage) {
		case 3:
			return 1;
		case 1:
			return 3;
		case 4:
			return 2;
		case 2:
			return 4;
		case 7:
			return 5;
		case 5:
			return 7;
		case 8:
			return 6;
		case 6:
			return 8;
		}

		return 0;
	}

	public int ExtractSentenceWM(int iIsVerb, final String sSrcText,
			int iStartIdx, int[] iSentenceStartIdx, int[] iSentenceEndIdx,
			int iSplitDelimiter) {
		int error_no = 0;

		// The start and end index arrays are handed to the engine unchanged, together with
		// iStartIdx and iSplitDelimiter.
		switch (m_iTransLanguage) {
		case 1:
		case 2:
			error_no = engchiengine.EngChiExtractSentenceWM(iIsVerb,
					sSrcText, iStartIdx, iSentenceStartIdx, iSentenceEndIdx,
					iSplitDelimiter);
			break;
		case 3:
		case 4:
			error_no = engchiengine.ChiEngExtractSentenceWM(iIsVerb,
					sSrcText, iStartIdx, iSentenceStartIdx, iSentenceEndIdx,
					iSplitDelimiter);
			break;
		case 5:
		case 6:
			error_no = jpnchiengine.JpnChiExtractSentenceWM(iIsVerb,
					sSrcText, iStartIdx, iSentenceStartIdx, iSentenceEndIdx,
					iSplitDelimiter);
			break;
		case 7:
		case 8:
			error_no = jpnchiengine.ChiJpnExtractSentenceWM(iIsVerb,
					sSrcText, iStartIdx, iSentenceStartIdx, iSentenceEndIdx,
					iSplitDelimiter);
			break;
		}

		return error_no;
	}

	public String ChineseStrToPinyin(int iIsVerb, final String sChineseText,
			int iPinyinOutputMethod, int iOutputToneInfo) {
		switch (m_iTransLanguage) {
		case 1:
		case 2:
			// For directions whose target is Chinese (1, 2, 5, 6), 0 replaces iIsVerb; for
			// directions whose source is Chinese (3, 4, 7, 8), iIsVerb is passed.
			return engchiengine.ChineseStrToPinyin(0, sChineseText,
					iPinyinOutputMethod, iOutputToneInfo);
		case 3:
		case 4:
			return engchiengine.ChineseStrToPinyin(iIsVerb, sChineseText,
					iPinyinOutputMethod, iOutputToneInfo);
		case 5:
		case 6:
			return jpnchiengine.ChineseStrToPinyin(0, sChineseText,
					iPinyinOutputMethod, iOutputToneInfo);
		case 7:
		case 8:
			return jpnchiengine.ChineseStrToPinyin(iIsVerb, sChineseText,
					iPinyinOutputMethod, iOutputToneInfo);
		}

		// With no active direction, the input text is returned unchanged.
		return sChineseText;
	}

	public int SetProfDictPath(int iIsVerb, String sProfDictFullFilename,
			int iDictIndex) {
		int error_no = 0;

		// Adds a dictionary at the given index on the current engine; RemoveProfDictPath and
		// CloseEngine take dictionaries off again.
		switch (m_iTransLanguage) {
		case 1:
		case 2:
			error_no = engchiengine.EngChiSetProfDictPathW(iIsVerb,
					sProfDictFullFilename, iDictIndex);
			break;
		case 3:
		case 4:
			error_no = engchiengine.ChiEngSetProfDictPathW(iIsVerb,
					sProfDictFullFilename, iDictIndex);
			break;
		case 5:
		case 6:
			error_no = jpnchiengine.JpnChiSetProfDictPathW(iIsVerb,
					sProfDictFullFilename, iDictIndex);
			break;
		case 7:
		case 8:
			error_no = jpnchiengine.ChiJpnSetProfDictPathW(iIsVerb,
					sProfDictFullFilename, iDictIndex);
			break;
		}

		return error_no;
	}

	public int RemoveProfDictPath(int iIsVerb, int iDictPathIndex) {
		int error_no = 0;

		// Removes one dictionary by index and returns the engine's code; CloseEngine repeats this
		// engine call at index 0 until it returns non-zero.
		switch (m_iTransLanguage) {
		case 1:
		case 2:
			error_no = engchiengine.EngChiRemoveProfDictPathM(iIsVerb,
					iDictPathIndex);
			break;
		case 3:
		case 4:
			error_no = engchiengine.ChiEngRemoveProfDictPathM(iIsVerb,
					iDictPathIndex);
			break;
		case 5:
		case 6:
			error_no = jpnchiengine.JpnChiRemoveProfDictPathM(iIsVerb,
					iDictPathIndex);
			break;
		case 7:
		case 8:
			error_no = jpnchiengine.ChiJpnRemoveProfDictPathM(iIsVerb,
					iDictPathIndex);
			break;
		}

		return error_no;
	}

	public int LookupPrefix(int iIsVerb, final String sPrefix, int iDictIdx,
			int iSkipPrefixDice, int iSkipList, int iSourceOrTargetWord,
			StringBuffer sESDicViewBuffer) {
		int error_no = 0;

		// The engine writes results into sESDicViewBuffer, and unlike LookupDictionary this method
		// does not clear the buffer first.
		switch (m_iTransLanguage) {
		case 1:
		case 2:
			error_no = engchiengine.EngChiLookupPrefix(iIsVerb, sPrefix,
					iDictIdx, iSkipPrefixDice, iSkipList,
					iSourceOrTargetWord, sESDicViewBuffer);
			break;
		case 3:
		case 4:
			error_no = engchiengine.ChiEngLookupPrefix(iIsVerb, sPrefix,
					iDictIdx, iSkipPrefixDice, iSkipList,
					iSourceOrTargetWord, sESDicViewBuffer);
			break;
		case 5:
		case 6:
			error_no = jpnchiengine.JpnChiLookupPrefix(iIsVerb, sPrefix,
					iDictIdx, iSkipPrefixDice, iSkipList,
					iSourceOrTargetWord, sESDicViewBuffer);
			break;
		case 7:
		case 8:
			error_no = jpnchiengine.ChiJpnLookupPrefix(iIsVerb, sPrefix,
					iDictIdx, iSkipPrefixDice, iSkipList,
					iSourceOrTargetWord, sESDicViewBuffer);
			break;
		}

		return error_no;
	}

	public int LookupDictionary(int iIsVerb, final String sWord, String sPos,
			int iDictIndex, int iDiceCode, int iSkipPrefixDice,
			int iSourceWordReport, int iReportDescription,
			int iIsGetReverseReport, StringBuffer sSbReport, int iTransLang) {
		int error_no = 0;

		// Clearing first means an iTransLang outside 1-8 returns 0 with an empty report.
		if (sSbReport.length() > 0)
			sSbReport.delete(0, sSbReport.length());

		// Switches on the passed iTransLang rather than the session's direction, so the matching
		// engine must have been created by an earlier StartSession.
		switch (iTransLang) {
		case 1:
		case 2:
			error_no = engchiengine.EngChiLookupDictionary(iIsVerb, sWord,
					sPos, iDictIndex, iDiceCode, iSkipPrefixDice,
					iSourceWordReport, iReportDescription, iIsGetReverseReport,
					sSbReport);
			break;
		case 3:
		case 4:
			error_no = engchiengine.ChiEngLookupDictionary(iIsVerb, sWord,
					sPos, iDictIndex, iDiceCode, iSkipPrefixDice,
					iSourceWordReport, iReportDescription, iIsGetReverseReport,
					sSbReport);
			break;
		case 5:
		case 6:
			error_no = jpnchiengine.JpnChiLookupDictionary(iIsVerb, sWord,
					sPos, iDictIndex, iDiceCode, iSkipPrefixDice,
					iSourceWordReport, iReportDescription, iIsGetReverseReport,
					sSbReport);
			break;
		case 7:
		case 8:
			error_no = jpnchiengine.ChiJpnLookupDictionary(iIsVerb, sWord,
					sPos, iDictIndex, iDiceCode, iSkipPrefixDice,
					iSourceWordReport, iReportDescription, iIsGetReverseReport,
					sSbReport);
			break;
		}

		return error_no;
	}

	public int LookupExactWord(int iIsVerb, final String sWord, String sPos,
			int iDiceCode, int iSkipPrefixDice, int iDictIndex,
			int iSourceWordReport, int iReportDescription,
			StringBuffer sSbReport, int iTransLang) {
		// Error code for directions without an exact-word lookup
		int error_no = 517;

		// Only directions 5 and 6 reach an engine here; for any other code, sSbReport is left as
		// given and 517 is returned.
		if (iTransLang == 5
				|| iTransLang == 6) {
			error_no = jpnchiengine.JpnChiLookupExactWord(iIsVerb, sWord,
					sPos, iDiceCode, iSkipPrefixDice, iDictIndex,
					iSourceWordReport, iReportDescription, sSbReport);
		}

		return error_no;
	}

	public int SearchWordWithNeighborWords(int iIsVerb,
			final String sPrevNeighborWord, final String sNeighborWord,
			int iReportDescription, int iIsGetReverseReport,
			int iIsSourceTermMatchListOut, StringBuffer sSbReport,
			StringBuffer sSbSource1stItem, int iNeighborCharMatchingPercent,
			int iOutputJustSourceItem, int iIsOutputPos) {
		int error_no = 0;

		// Both output buffers are forwarded without being cleared; with no active direction, 0 is
		// returned and both stay untouched.
		switch (m_iTransLanguage) {
		case 1:
		case 2:
			error_no = engchiengine.EngChiSearchWordWithNeighborWords(iIsVerb,
					sPrevNeighborWord, sNeighborWord, iReportDescription,
					iIsGetReverseReport, iIsSourceTermMatchListOut, sSbReport,
					sSbSource1stItem, iNeighborCharMatchingPercent,
					iOutputJustSourceItem, iIsOutputPos);
			break;
		case 3:
		case 4:
			error_no = engchiengine.ChiEngSearchWordWithNeighborWords(iIsVerb,
					sPrevNeighborWord, sNeighborWord, iReportDescription,
					iIsGetReverseReport, iIsSourceTermMatchListOut, sSbReport,
					sSbSource1stItem, iNeighborCharMatchingPercent,
					iOutputJustSourceItem, iIsOutputPos);
			break;
		case 5:
		case 6:
			error_no = jpnchiengine.JpnChiSearchWordWithNeighborWords(iIsVerb,
					sPrevNeighborWord, sNeighborWord, iReportDescription,
					iIsGetReverseReport, iIsSourceTermMatchListOut, sSbReport,
					sSbSource1stItem, iNeighborCharMatchingPercent,
					iOutputJustSourceItem, iIsOutputPos);
			break;
		case 7:
		case 8:
			error_no = jpnchiengine.ChiJpnSearchWordWithNeighborWords(iIsVerb,
					sPrevNeighborWord, sNeighborWord, iReportDescription,
					iIsGetReverseReport, iIsSourceTermMatchListOut, sSbReport,
					sSbSource1stItem, iNeighborCharMatchingPercent,
					iOutputJustSourceItem, iIsOutputPos);
			break;
		}

		return error_no;
	}

	public String NormalizeEnglishWord(final String sEngWord) {
		// Only directions 1 and 2 normalize; 3 and 4 also use the English-Chinese engine but
		// return the word unchanged.
		if (m_iTransLanguage == 1
				|| m_iTransLanguage == 2)
			return engchiengine.EngChiNormalizeEnglishWord(sEngWord);
		else
			return sEngWord;
	}

	public int IsKanzi(String sWord, int iLang) {
		// Like LookupDictionary, it reads the passed code rather than the session's; only 5 and 6
		// reach the Japanese engine, and all other codes give 0.
		if (iLang == 5
				|| iLang == 6)
			return jpnchiengine.JpnChiIsKanzi(sWord);
		else
			return 0;
	}

	public int GetDictLeadCharIndex(String sLeadChar, int iLang) {
		// Directions 1 and 2 have no case here and, like codes outside 1-8, return 0.
		switch (iLang) {
		case 3:
		case 4:
			return engchiengine.ChiEngGetDictLeadCharIndex(sLeadChar);
		case 5:
		case 6:
			return jpnchiengine.JpnChiGetDictLeadCharIndex(sLeadChar);
		case 7:
		case 8:
			return jpnchiengine.ChiJpnGetDictLeadCharIndex(sLeadChar);
		}

		return 0;
	}
	
    /**
     * Returns a copy of keyword in which each character listed in char_table is replaced by its
     * partner in normalized_char_table, and every other character is kept as is.
     */
    public String normalizeToJapaneseKeyword(String keyword) {
        int keywordLen = keyword.length();
        char ch;
        int idx;

        StringBuffer outStr = new StringBuffer("");

        // Each character is searched linearly in char_table, so the cost is the keyword length
        // times up to 37 comparisons; an empty keyword gives an empty string.
        for (int i = 0; i < keywordLen; i++) {
            ch = keyword.charAt(i);
            idx = 0;
            // The sentinel test runs before the match test, so a '0' in the keyword stops at the
            // sentinel and is copied unchanged rather than mapped.
            for (; char_table[idx] != '0'; idx++) {
                if (ch == char_table[idx]) {
                    break;
                }
            }

            // For example, a character equal to char_table[17] stops the scan at idx 17 and is
            // replaced by normalized_char_table[17]; a character found nowhere leaves idx at the
            // sentinel and is copied as is.
            if (char_table[idx] != '0') { // to normalized char
                outStr.append(normalized_char_table[idx]);
            } else { // the same char.

                outStr.append(ch);
            }
        }

        return outStr.toString();
    }
}
