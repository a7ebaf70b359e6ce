/*
 * Resolves the current translation language and its dictionaries from a named SharedPreferences
 * file and from app resources looked up by names of the form "lang<N>_...". The results go into
 * public fields that stay 0 or empty until ReadEngineSetting runs. The stored language is checked
 * against the translanguages array and falls back to its first entry, and the position found there
 * indexes the parallel name arrays. The translation and lookup dictionary indexes are then matched
 * against the language's prodict index array: a match gives a display name and a path under the
 * engine path, and no match means the general dictionary.
 */
package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class EngineSetting {
	public EngineSetting(){

		
	}
	
	public Integer  iTransLang = 0;
	public Integer  iDictIndex = 0;
	public Integer iLookupDictIndex = 0;
	public String sTransLangName = "";
	public String sShortTransLangName = "";
	public String sTransDictName = "";
	public String sLookupDictName = "";
	public String sDictTransLangName = "";
	public String sBasicDictPath = "";
	public String sCounterPartBasicDictPath = "";
	public String sEnginePath = "";
	public String sProDictPath = "";
	public String sLookupProDictPath = "";
	
	public Integer  iCounterPartTransLang = 0;
	public String sCounterPartEnginePath = "";
	
	public void ReadEngineSetting(Activity activity, String sPrefName, Integer defaultTrasnLang) {
    	
        SharedPreferences prefs =  activity.getSharedPreferences(sPrefName, Activity.MODE_PRIVATE);
        iTransLang  =  prefs.getInt("TransLang", defaultTrasnLang);

        
        Resources res = activity.getResources();
        int translanguageitems[] = res.getIntArray(com.selvilia.oteklibrary2.R.array.translanguages);
    	int i = 0;

    	// Leaves i at the language's position: with translanguages {3,5,7} a stored 5 gives i=1,
    	// while a stored 9 runs i to 3 and falls back to i=0 and language 3.
    	for(; i < translanguageitems.length; i++){
    		if( iTransLang == translanguageitems[i])
    			break;
    	}
    	
    	if(i >= translanguageitems.length){
			i = 0;
			iTransLang = translanguageitems[i];
    	}
    	
        // Names are built from the code, so language 3 reads "lang3_enginepath". A missing name
        // gives identifier 0 and getString throws Resources.NotFoundException, so every listed
        // language needs these entries.
        sEnginePath = res.getString(res.getIdentifier("lang" + iTransLang.toString() + "_enginepath", "string", activity.getPackageName()));
    		
    	// These name arrays must follow the same order as translanguages and be at least as long.
    	String stranslanguageitems[] = res.getStringArray(com.selvilia.oteklibrary2.R.array.translangnames);
    	sTransLangName= stranslanguageitems[i];
    	
    	stranslanguageitems = res.getStringArray(com.selvilia.oteklibrary2.R.array.short_translangnames);
    	sShortTransLangName= stranslanguageitems[i];
    	
    	stranslanguageitems = res.getStringArray(com.selvilia.oteklibrary2.R.array.dict_translangnames);
    	sDictTransLangName = stranslanguageitems[i];
    	
    	sBasicDictPath = res.getString(res.getIdentifier("lang" + iTransLang.toString() + "_basicdictpath", "string", activity.getPackageName()));
    	
    	// The counterpart language supplies its own engine path, while the counterpart basic
    	// dictionary path is stored under the current language's name.
    	iCounterPartTransLang = res.getInteger(res.getIdentifier("lang" + iTransLang.toString() + "_counterpartlang", "integer", activity.getPackageName()));
    	sCounterPartEnginePath = res.getString(res.getIdentifier("lang" + iCounterPartTransLang.toString() + "_enginepath", "string", activity.getPackageName()));
    	sCounterPartBasicDictPath = res.getString(res.getIdentifier("lang" + iTransLang.toString() + "_counterpartbasicdictpath", "string", activity.getPackageName()));
    	
        // The three prodict arrays are parallel: position k holds the name, file path and index of
        // one dictionary.
        String[] prodictNameitems = res.getStringArray(res.getIdentifier("lang" + iTransLang.toString() + "_prodict_names", "array", activity.getPackageName()));
        String[] prodictPathitems = res.getStringArray(res.getIdentifier("lang" + iTransLang.toString() + "_prodict_paths", "array", activity.getPackageName()));
        int prodictIndexitems[] = res.getIntArray(res.getIdentifier("lang" + iTransLang.toString() + "_prodict_indexes", "array", activity.getPackageName()));
        
        String sEnginePath = res.getString(res.getIdentifier("lang" + iTransLang.toString() + "_enginepath", "string", activity.getPackageName()));
        
    	
    	// Values of 0 or below select the general dictionary, and a stored index absent from the
    	// prodict index array is reset to 0.
    	iDictIndex = prefs.getInt("TransLang" + iTransLang.toString() + "DictIndex1", 0);
    	
        if(iDictIndex > 0) {

    		for(i = 0; i < prodictIndexitems.length; i++){
        		if( iDictIndex ==  prodictIndexitems[i]){
        			sTransDictName = prodictNameitems[i];
        			// With indexes {10,12} and a stored 12, position 1 supplies the name and the
        			// path engine path + "/" + paths[1].
        			sProDictPath = sEnginePath+"/"+prodictPathitems[i];
        			break;
        		}
        	}
        	
        	if(i >= prodictIndexitems.length){
        		iDictIndex = 0;
        	}
    	}

    	if(iDictIndex <= 0){
    		sTransDictName = res.getString(com.selvilia.oteklibrary2.R.string.generaldict);
    	}
    	
    	// The lookup dictionary has its own preference key but uses the same arrays and the same
    	// fallback.
    	iLookupDictIndex = prefs.getInt("LookupLang" + iTransLang.toString() + "LastDictIndex", 0);
    	
    	if(iLookupDictIndex > 0){
	        for(i = 0; i < prodictIndexitems.length; i++){
	    		if( iLookupDictIndex ==  prodictIndexitems[i]){
	    			sLookupDictName = prodictNameitems[i];
	    			sLookupProDictPath = sEnginePath+"/"+prodictPathitems[i];
	    			break;
	    		}
	    	}
	    	
	    	if(i >= prodictIndexitems.length){
	    		iLookupDictIndex = 0;
	    	}
    	}

    	if(iLookupDictIndex <= 0){
    		sLookupDictName = res.getString(com.selvilia.oteklibrary2.R.string.generaldict);
    	}
    }
}
