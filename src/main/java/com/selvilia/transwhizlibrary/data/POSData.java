/*
 * Holds one part-of-speech entry; only the two ints are initialised, so every string field starts
 * null.
 */
package com.selvilia.transwhizlibrary.data;

public class POSData {

	public int iPOSInfo;
	public int iPOSValue;
	
	//对于缩略list显示部份
	public String sPOSStrBrief;

	//对于详细窗口显示部份
	public String sPOSStr;
	public String sTranslation;
	public String sDetail;
	public String sExample;
	public String sPhrase;
	
	//建構子
	public POSData(){
		iPOSInfo = 0;
		iPOSValue = 0;
	}
	

}
