package com.selvilia.otekeclibrary;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's native translation engines (not available): the logic EngChiTransEngine
 * and JpnChiTransEngine share. A dictionary is a plain UTF-8 text file, one entry a line,
 * "source<TAB>target[<TAB>reading]"; the reading is the pinyin or kana of the source word, or for an
 * English source the pinyin of the Chinese target. Text is translated word by word, longest match
 * first, the professional dictionaries (in slot order) before the basic one; unknown words are kept.
 */
public class StandInEngine {
	protected static final int ERR_NOT_FOUND = 517;
	protected static final int ERR_NO_DICT_FILE = -1;

	protected int m_iTransLanguage;
	private Map<String, String[]> m_basicDict = new HashMap<String, String[]>();
	private ArrayList<Map<String, String[]>> m_profDicts = new ArrayList<Map<String, String[]>>();
	private int m_iMaxKeyLen = 0;

	protected int startSession(String sBasicDictPath, String sProfDictPath, int iTransLanguage) {
		m_iTransLanguage = iTransLanguage;
		m_profDicts.clear();
		int iRet = setBasicDict(sBasicDictPath);
		if (iRet == 0 && sProfDictPath.length() > 0)
			iRet = addProfDict(sProfDictPath, 0);
		return iRet;
	}

	protected int setBasicDict(String sPath) {
		Map<String, String[]> dict = load(sPath);
		m_basicDict = (dict == null) ? new HashMap<String, String[]>() : dict;
		return (dict == null) ? ERR_NO_DICT_FILE : 0;
	}

	protected int addProfDict(String sPath, int iSlot) {
		Map<String, String[]> dict = load(sPath);
		if (dict == null)
			return ERR_NO_DICT_FILE;
		m_profDicts.add(iSlot, dict);
		return 0;
	}

	/** The dictionaries after the slot move down one; non-zero once the slot is empty. */
	protected int removeProfDict(int iSlot) {
		if (iSlot >= m_profDicts.size())
			return ERR_NOT_FOUND;
		m_profDicts.remove(iSlot);
		return 0;
	}

	protected void closeSession() {
		m_profDicts.clear();
		m_basicDict = new HashMap<String, String[]>();
	}

	private Map<String, String[]> load(String sPath) {
		Map<String, String[]> dict = new HashMap<String, String[]>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(sPath), "UTF-8"));
			String sLine;
			while ((sLine = reader.readLine()) != null) {
				String[] s = sLine.split("\t");
				if (s.length < 2)
					continue;
				dict.put(s[0].toLowerCase(), new String[] { s[0], s[1], s.length > 2 ? s[2] : "" });
				m_iMaxKeyLen = Math.max(m_iMaxKeyLen, s[0].length());
			}
			reader.close();
		} catch (IOException e) {
			return null;
		}
		return dict;
	}

	private List<Map<String, String[]>> allDicts() {
		List<Map<String, String[]>> dicts = new ArrayList<Map<String, String[]>>(m_profDicts);
		dicts.add(m_basicDict);
		return dicts;
	}

	private static boolean isLatin(char ch) {
		return ch < 0x250 && Character.isLetterOrDigit(ch);
	}

	/** Longest entry whose key starts at iStart and does not end inside a Latin word, or null. */
	private String[] match(List<Map<String, String[]>> dicts, String sText, int iStart) {
		int n = sText.length();
		for (int iLen = Math.min(m_iMaxKeyLen, n - iStart); iLen > 0; iLen--) {
			int iEnd = iStart + iLen;
			if (iEnd < n && isLatin(sText.charAt(iEnd - 1)) && isLatin(sText.charAt(iEnd)))
				continue;
			String sKey = sText.substring(iStart, iEnd).toLowerCase();
			for (Map<String, String[]> dict : dicts) {
				if (dict.containsKey(sKey))
					return dict.get(sKey);
			}
		}
		return null;
	}

	/**
	 * Replaces each matched word by the second column of its entry; an unknown Latin word or other
	 * character is kept. Spaces are dropped, line breaks kept; a space goes between two words when either is Latin.
	 */
	private String convert(List<Map<String, String[]>> dicts, String sText) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < sText.length()) {
			char ch = sText.charAt(i);
			if (ch == ' ' || ch == '\t') {
				i++;
				continue;
			}
			String[] entry = match(dicts, sText, i);
			String sWord;
			int iEnd = i + 1;
			if (entry != null) {
				iEnd = i + entry[0].length();
				sWord = entry[1];
			} else {
				while (isLatin(ch) && iEnd < sText.length() && isLatin(sText.charAt(iEnd)))
					iEnd++;
				sWord = sText.substring(i, iEnd);
			}
			if (sb.length() > 0) {
				char prev = sb.charAt(sb.length() - 1);
				char next = sWord.charAt(0);
				if (Character.isLetterOrDigit(prev) && Character.isLetterOrDigit(next) && (isLatin(prev) || isLatin(next)))
					sb.append(' ');
			}
			sb.append(sWord);
			i = iEnd;
		}
		return sb.toString();
	}

	protected int translate(String sSrc, StringBuffer sbOut) {
		sbOut.append(convert(allDicts(), sSrc));
		return 0;
	}

	/** Pinyin of the Chinese words the dictionaries have, the Chinese being their source or target side. */
	protected String pinyin(String sChinese, boolean bChineseIsSource) {
		Map<String, String[]> dict = new HashMap<String, String[]>();
		for (Map<String, String[]> d : allDicts()) {
			for (String[] entry : d.values()) {
				if (entry[2].length() == 0)
					continue;
				String sWord = bChineseIsSource ? entry[0] : entry[1];
				dict.put(sWord, new String[] { sWord, entry[2] });
				m_iMaxKeyLen = Math.max(m_iMaxKeyLen, sWord.length());
			}
		}
		return convert(Collections.singletonList(dict), sChinese);
	}

	/** The source with each known word tagged "<S:headword;;reading>word</S>", or "<S>word</S>" without a reading. */
	protected void tagSource(String sSrc, StringBuffer sbTagged) {
		int i = 0;
		while (i < sSrc.length()) {
			String[] entry = match(allDicts(), sSrc, i);
			if (entry == null) {
				sbTagged.append(sSrc.charAt(i++));
				continue;
			}
			String sWord = sSrc.substring(i, i + entry[0].length());
			sbTagged.append(entry[2].length() > 0 ? "<S:" + entry[0] + ";;" + entry[2] + ">" : "<S>");
			sbTagged.append(sWord).append("</S>");
			i += sWord.length();
		}
	}

	/**
	 * Looks a word up in the basic (iDict 1) or first professional (iDict 2) dictionary: the longest
	 * entry the word starts with (the whole word if bWholeWord), or with sWord null the entry whose
	 * reading is sReading. Writes the report DictionaryXMLHandler parses; WORD2 is the kana reading.
	 */
	protected int lookup(String sWord, String sReading, int iDict, boolean bWholeWord, StringBuffer sbReport) {
		sbReport.setLength(0);
		if (iDict == 2 && m_profDicts.isEmpty())
			return ERR_NOT_FOUND;
		Map<String, String[]> dict = (iDict == 2) ? m_profDicts.get(0) : m_basicDict;
		String[] entry = null;
		if (sWord == null) {
			for (String[] e : dict.values()) {
				if (e[2].length() > 0 && e[2].equals(sReading))
					entry = e;
			}
		} else {
			entry = match(Collections.singletonList(dict), sWord, 0);
			if (entry != null && bWholeWord && entry[0].length() != sWord.length())
				entry = null;
		}
		if (entry == null)
			return ERR_NOT_FOUND;
		String sKana = hasKana(entry[2]) ? entry[2] : "";
		sbReport.append("<LOOKUPDATA><TOTALWORD>1</TOTALWORD><WORDDATA><WORD1>").append(entry[0])
				.append("</WORD1><WORD2>").append(sKana)
				.append("</WORD2><TOTALPOS>1</TOTALPOS><POSDATA><TOTALMEAN>1</TOTALMEAN><MEAN>").append(entry[1])
				.append("</MEAN></POSDATA></WORDDATA></LOOKUPDATA>");
		return 0;
	}

	/**
	 * Length of the first sentence: up to a line break, or through a 。！？ or a .!? that ends the
	 * text or comes before white space.
	 */
	protected static int sentenceEnd(String sText) {
		int n = sText.length();
		for (int i = 0; i < n; i++) {
			char ch = sText.charAt(i);
			if (ch == '\r' || ch == '\n')
				return i;
			if ("。！？".indexOf(ch) >= 0
					|| (".!?".indexOf(ch) >= 0 && (i + 1 == n || Character.isWhitespace(sText.charAt(i + 1)))))
				return i + 1;
		}
		return n;
	}

	private static boolean has(String sText, char chFrom, char chTo) {
		for (int i = 0; i < sText.length(); i++) {
			if (sText.charAt(i) >= chFrom && sText.charAt(i) <= chTo)
				return true;
		}
		return false;
	}

	protected static boolean hasHan(String sText) {
		return has(sText, '\u4e00', '\u9fff');
	}

	protected static boolean hasKana(String sText) {
		return has(sText, '\u3041', '\u30ff');
	}

	protected static boolean hasLatin(String sText) {
		return has(sText, 'a', 'z') || has(sText, 'A', 'Z');
	}
}
