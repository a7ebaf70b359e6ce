/*
 * Mutable record for one dictionary lookup: text fields start empty and the part-of-speech list
 * starts empty, so callers can append to it and read the strings without null checks.
 */
package com.selvilia.transwhizlibrary.data;

import java.util.ArrayList;
import java.util.List;

public class DictWordData {

	/**
	 * iDictNo, iTotalWord and iWordNumber are not set by the constructor and keep Java's default
	 * of zero.
	 */
	public int iDictNo;
	public int iTotalWord;
	// Word转换后的含义
	public String sWordDatas;
	public int iWordNumber;
	// 查询字典的单词（小写）
	public String sLookupWord;

	// 同义词
	public String sSynonym;
	// 反义词
	public String sAntonym;

	// 派生词
	public String sDerivative;
	// 时态（过去式）
	public String sTense;
	// 复数形式
	public String sPlural;

	// 改list里存放的是POSData（词性数据结构体）
	public List<POSData> arrayPOSData;

	// 构造函数
	public DictWordData() {
		sLookupWord = "";
		sWordDatas = ""; // 要存放单词的解释
		sSynonym = "";
		sAntonym = "";
		sDerivative = "";
		sTense = "";
		sPlural = "";
		arrayPOSData = new ArrayList<POSData>();
	}

}
