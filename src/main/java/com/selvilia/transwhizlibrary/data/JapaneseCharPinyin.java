/*
 * Pairs a reading string with a count; sPinyin stays null until assigned.
 */
package com.selvilia.transwhizlibrary.data;

public class JapaneseCharPinyin {
	//日文注拼
	public String sPinyin;
	//相符的汉字数量 
	public int iMatchCharNum;
	//构造函数
	public JapaneseCharPinyin(){
		iMatchCharNum = 0;
	}
}
