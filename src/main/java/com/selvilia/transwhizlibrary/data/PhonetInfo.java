/*
 * Two syllable counters, both zero until a caller fills them in.
 */
package com.selvilia.transwhizlibrary.data;

public class PhonetInfo {

	//英语单词的音節數
	public int iTotalSyllables;
	//重音所在的第几個音節
	public int iAccentSyllable;
	
	//构造函数
	public PhonetInfo(){
		iTotalSyllables = 0;
		iAccentSyllable = 0;
	}
}
