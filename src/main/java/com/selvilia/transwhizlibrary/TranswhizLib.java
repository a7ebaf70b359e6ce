/*
 * Sets up the shared translation engine held by MyEngine from the stored engine settings.
 * loadEngine restarts the engine session when the stored translation language differs from the
 * engine's current one, and only swaps the professional dictionary when just the dictionary index
 * differs; setProfDictPath swaps that dictionary on demand. File paths are built under the app's
 * external files directory returned by getExternalDataFileDir. getProfDictNameAndPath maps a
 * language and dictionary index to a display name and path through per-language resource arrays.
 * Because the engine and the static MyEngine fields are shared, these methods keep
 * MyEngine.m_iCurDictIndex in step with whatever dictionary they attach or detach.
 */
package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.otektranslib.OtekTransEngine;

public class TranswhizLib {
	private Context m_context = null;

    public TranswhizLib(Context context){
        m_context = context;
    }

	/**
	 * Trims and lowercases the word, keeps digits, letters, non-ASCII characters, spaces, tabs,
	 * periods and apostrophes, and surrounds any other character with spaces so it becomes its own
	 * token, then collapses double spaces. Null gives null and a blank word gives "". Example: "
	 * Hello,World! " trims to "hello,world!" and filters to "hello , world ! "; the trailing space
	 * stays because no trim follows.
	 */
	public String normalizeEnglishWordForTranswhiz(String sWord) {
		if (sWord == null)
			return null;
		if (sWord.trim().length() <= 0)
			return "";
		String sTrimmedWord = sWord.trim().toLowerCase();
		int iTrimmedWordLength = sTrimmedWord.length();

		StringBuilder sFilteredWord = new StringBuilder("");
		for (int i = 0; i < iTrimmedWordLength; i++) {
			char chCur = sTrimmedWord.charAt(i);
			if (chCur >= '0' && chCur <= '9' || chCur >= 'a' && chCur <= 'z'
					|| chCur >= 'A' && chCur <= 'Z' || chCur >= 128) {
				sFilteredWord.append(chCur);
			} else if (chCur == ' ' || chCur == '\t') {
				sFilteredWord.append(chCur);
			} else if (chCur == '.' || chCur == '\'') {
				sFilteredWord.append(chCur);
			} else if (sFilteredWord.length() > 0) {
				sFilteredWord.append(" ");
				sFilteredWord.append(chCur);
				sFilteredWord.append(" ");
			} else {
				sFilteredWord.append(chCur);
			}
		}

		// collapse runs of spaces into a single space
		sTrimmedWord = sFilteredWord.toString();
		// replace makes one non-overlapping pass, so three spaces become two; the loop repeats
		// until a pass changes nothing, e.g. "a   b" to "a  b" to "a b". Tabs are not collapsed.
		while (true) {
            int iPreLen = sTrimmedWord.length();
			sTrimmedWord = sTrimmedWord.replace("  ", " ");
			if (sTrimmedWord.length() == iPreLen)
				break;
        }
		return sTrimmedWord;
	}

    /**
     * Returns the language unchanged; bDict has no effect on the result.
     */
    public int getAdjustedTransLang(int iTransLang, boolean bDict) {
        return iTransLang;
    }

    /**
     * Returns 0 when the engine already matches the stored settings; otherwise returns the result
     * of the last engine call made, which is OpenEngine or a later SetProfDictPath. dictType 1
     * selects the translation dictionary settings, and any other value selects the lookup
     * dictionary settings.
     */
    public int loadEngine(Activity activity, int dictType){
        Resources resources = activity.getResources();
        int iDefTransLang = resources.getInteger(R.integer.default_translang);
        EngineSetting setting = new EngineSetting();

        setting.ReadEngineSetting(activity, "TranswhizPrefsFile", iDefTransLang);
        MyEngine myEngine = MyEngine.getInstance();

        OtekTransEngine engine = myEngine.engine;
        int iSavedTransLang = setting.iTransLang;
        String sExternalDataDir = getExternalDataFileDir(activity) + "/";
        String sProfDictPath = "";
        int iSavedProDictIndex = 0;
        if (dictType == 1) {
            iSavedProDictIndex = setting.iDictIndex;
            sProfDictPath = sExternalDataDir + setting.sProDictPath;
        }
        else {
            iSavedProDictIndex = setting.iLookupDictIndex;
            sProfDictPath = sExternalDataDir + setting.sLookupProDictPath;
        }
        int iDictIndex = MyEngine.m_iCurDictIndex;
        int iTransLang =  myEngine.m_iTransLang;
        int iRet = 0;
        // A language change needs a full restart: close and end the old session, start one on the
        // stored basic and counterpart dictionaries, then reopen before names are recorded.
        if (iSavedTransLang != iTransLang) {
            engine.CloseEngine(Constants.DEFAULT_THREADID);
            engine.EndSession();
            engine.StartSession(sExternalDataDir + setting.sBasicDictPath,
                    "", sExternalDataDir + setting.sCounterPartBasicDictPath,
                    "", 1, setting.iTransLang);
            iRet = engine.OpenEngine(Constants.DEFAULT_THREADID);
            myEngine.setTransLangName(setting.sTransLangName, setting.sShortTransLangName, setting.sDictTransLangName, setting.iTransLang);
            myEngine.setDictName(setting.sTransDictName, setting.sLookupDictName, setting.iDictIndex, setting.iLookupDictIndex);
            // The restarted session is given only basic dictionaries here, so the index is set to
            // 0 and raised only if the stored professional dictionary gets attached.
            MyEngine.m_iCurDictIndex = 0;
            if (iSavedProDictIndex > 0) {
                iRet = engine.SetProfDictPath(Constants.DEFAULT_THREADID, sProfDictPath, 0);
                MyEngine.m_iCurDictIndex = iSavedProDictIndex;
            }
        } else if (iSavedProDictIndex != iDictIndex) {
            // Same language but a different dictionary: detach the current one if its index is
            // above 0, then attach the stored one; index 0 means no professional dictionary.
            if (iDictIndex > 0) //有预设的专业词典
            {
                engine.RemoveProfDictPath(Constants.DEFAULT_THREADID, 0);
            }
            if (iSavedProDictIndex > 0) {
                iRet = engine.SetProfDictPath(Constants.DEFAULT_THREADID, sProfDictPath, 0);
            }
            myEngine.setDictName(setting.sTransDictName, setting.sLookupDictName, setting.iDictIndex, setting.iLookupDictIndex);
            MyEngine.m_iCurDictIndex = iSavedProDictIndex;
        }
        engine.m_sEnginePath = setting.sEnginePath;
        engine.m_iCounterPartTransLanguage = setting.iCounterPartTransLang;
        engine.m_sCounterPartEnginePath = setting.sCounterPartBasicDictPath;
        return iRet;
    }

    /**
     * Returns the absolute external files path, or "" when the storage state is MEDIA_REMOVED or
     * any exception is thrown, for example when getExternalFilesDir returns null. Callers append
     * "/" themselves.
     */
    public String getExternalDataFileDir(Context context){
		String sExtlPath;
		try {
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_REMOVED)) {
				return "";
			} else {
				sExtlPath = context.getExternalFilesDir(null).getAbsolutePath();
			}
		}catch (Exception e){
			sExtlPath = "";
		}
		return sExtlPath;
	}

	/**
	 * Does nothing when iProdictIndex equals MyEngine.m_iCurDictIndex. Otherwise it detaches the
	 * old dictionary when the old index is above 0. It then attaches the new one, resolved through
	 * getProfDictNameAndPath, when the new index is above 0, or takes the general dictionary name
	 * for 0. Finally it stores the name and index in the translation fields for dictType 1, or in
	 * the lookup fields otherwise.
	 */
	public void setProfDictPath(Activity activity, int iTransLang, int iProdictIndex, int dictType) {
		int iOldDictIndex = MyEngine.m_iCurDictIndex;
		MyEngine myEngine = MyEngine.getInstance();
		OtekTransEngine engine = myEngine.engine;
		if(iProdictIndex != iOldDictIndex){
			String sParam = "";
		    if(iOldDictIndex > 0)
			   engine.RemoveProfDictPath(Constants.DEFAULT_THREADID, 0);
		    if(iProdictIndex > 0){
			   StringBuffer sDictPath = new StringBuffer("");
			   sParam = getProfDictNameAndPath(activity, iTransLang, iProdictIndex, sDictPath);
			   engine.SetProfDictPath(Constants.DEFAULT_THREADID, sDictPath.toString(), 0);
			}
			else{
				Resources res = activity.getResources();
				sParam = res.getString(R.string.generaldict);
			}
            if(dictType == 1){
                MyEngine.m_sTransDictName = sParam;
                MyEngine.m_iDictIndex = iProdictIndex;
            }
            else{
                MyEngine.m_sLookupDictName = sParam;
                MyEngine.m_iLookupDictIndex = iProdictIndex;
            }
            MyEngine.m_iCurDictIndex = iProdictIndex;
		}
	}

	/**
	 * Resource names are built as lang<iTransLang>_prodict_names, _prodict_indexes,
	 * _prodict_paths, _enginepath and _basicdictpath and resolved with getIdentifier. sDictPath is
	 * an output buffer; when it is null only the name is computed and the path resources are not
	 * read.
	 */
	public String getProfDictNameAndPath(Activity activity, Integer iTransLang, int iProdictIndex, StringBuffer sDictPath) {
	    Resources res = activity.getResources();
		String sExternalDataDir = getExternalDataFileDir(activity)+ "/";
		String[] sDictNamesArray = res.getStringArray(res.getIdentifier("lang"+iTransLang.toString()+"_prodict_names", "array", activity.getPackageName()));
        int[] iDictIndexArray = res.getIntArray(res.getIdentifier("lang"+iTransLang.toString()+"_prodict_indexes","array",activity.getPackageName()));
        String sDictName = "";
		String[] sDictPathArray = null;
		String sEnginePath = "";
		if (sDictPath != null) {
			sDictPathArray = res.getStringArray(res.getIdentifier("lang"
					+ iTransLang.toString() + "_prodict_paths",
					"array", activity.getPackageName()));
			sEnginePath = res.getString(res.getIdentifier("lang" + iTransLang.toString() + "_enginepath", "string",activity.getPackageName()));
		}
        if (iProdictIndex > 0) {
			int i = 0;
			boolean bFoundDictName = false;
            // The index is looked up in the indexes array and the same position is used in the
            // names and paths arrays, so all three must line up. Example: indexes {2, 5} and
            // iProdictIndex 5 give position 1, names[1], and the path <external
            // dir>/<enginepath>/paths[1].
            for (i = 0; i < iDictIndexArray.length; i++) {
                if (iProdictIndex == iDictIndexArray[i]) {
                    sDictName = sDictNamesArray[i];
                	if (sDictPath != null)
                	{
                		if(sDictPath.length() > 0)
                			sDictPath.delete(0, sDictPath.length());
                		sDictPath.append(sExternalDataDir).append(sEnginePath).append("/").append(sDictPathArray[i]);
                	}
                    bFoundDictName = true;
                    break;
                }
            }
            // An index not in the array returns "" and leaves sDictPath as it was.
            if (!bFoundDictName)
                sDictName = "";
        } else {
            // An index of 0 or below means the general dictionary, whose path is the basic
            // dictionary file of the language.
            sDictName = activity.getResources().getString(R.string.generaldict);
            if (sDictPath != null) {
                String sBasicDictPath = sExternalDataDir + res.getString(res.getIdentifier("lang" + iTransLang.toString() + "_basicdictpath", "string", activity.getPackageName()));
            	if(sDictPath.length() > 0)
        			sDictPath.delete(0, sDictPath.length());
                sDictPath.append(sBasicDictPath);
            }
        }
		return sDictName;
	}

    /**
     * Returns 0 when TranswhizUtilities.arrayTTSEngine is empty. Otherwise it reads
     * ReadLanguageIndex from the TranswhizPrefsFile preferences, defaulting to 2, and maps it
     * together with the app translation language through OtekLib.
     */
    public int getReadLanguageSetting(Context context)
    {
        int iReadLang = 0;

        if(TranswhizUtilities.arrayTTSEngine.size() > 0)
        {
            SharedPreferences pref = context.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
            int iReadLangIndex = pref.getInt("ReadLanguageIndex", 2);
            iReadLang = new OtekLib(context).getReadLanguage(iReadLangIndex, TranswhizUtilities.m_iAppTransLanguage);
        }
        return iReadLang;
    }

}
