/*
 * Keeps one shared translation engine and the current language and dictionary settings in static
 * fields. getInstance creates the engine together with the singleton on its first call. The
 * setters write the static fields, so every caller sees the same values.
 */
package com.selvilia.transwhizlibrary;

import com.selvilia.otektranslib.OtekTransEngine;

public class MyEngine {
	 private static MyEngine mInstance = null;  

	 public static OtekTransEngine engine = null;
	 public static String m_sTransLangName = "";
	 public static String m_sShortLangName = "";
	 public static Integer m_iTransLang = 0;
	 public static String m_sTransDictName = "";
	 public static String m_sDictLangName  = "";
	 public static Integer m_iDictIndex = 0;
	 public static String m_sLookupDictName = "";
	 public static Integer m_iLookupDictIndex = 0;
	 public static Integer m_iCurDictIndex = 0;
	 public static String m_sWordDBPath = "";
	 
	 /**
	  * Synchronized so that two threads calling at once cannot create two engines.
	  */
	 public static synchronized MyEngine getInstance(){
	        if(null == mInstance){
	            mInstance = new MyEngine();          
	            engine = new OtekTransEngine();
	        }
	        return mInstance;
	 }
	 
	    public void setTransLangName(String sName, String sShortName, String sDictName, int iLang) {
	    	m_sTransLangName = sName;
	    	m_sShortLangName = sShortName;
	    	m_sDictLangName = sDictName;
	    	m_iTransLang = iLang;
	    }

	    public void setDictName(String sDictWindowTitleName, String sDictLookupName, int iDictIdx, int iLookupDictIndx) {
	    	m_sTransDictName = sDictWindowTitleName;
	    	m_sLookupDictName = sDictLookupName;
	    	m_iDictIndex = iDictIdx;
	    	m_iLookupDictIndex = iLookupDictIndx;
	    }
}
