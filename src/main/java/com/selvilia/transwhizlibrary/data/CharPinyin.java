/*
 * Plain holder of two strings, both set empty so new instances have no null fields.
 */
package com.selvilia.transwhizlibrary.data;

public class CharPinyin {

	//中文字
	public String sCharPinyin;
	//缺省
	public String sDefaultPinyin;

	//建構子
	public CharPinyin(){
		sCharPinyin = "";
		sDefaultPinyin = "";
	}
	
}
