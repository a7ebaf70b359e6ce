/*
 * Pairs a word with its reading; both start as empty strings.
 */
package com.selvilia.transwhizlibrary.data;

public class WordPinyin
{
	public String sWord; //word   
	public String sPinyin; //注拼
	
	//构造函数
	public WordPinyin(){
		sWord = "";
		sPinyin = "";
	}
}
