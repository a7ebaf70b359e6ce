package com.selvilia.oteklibrary2;

public class OtekJapaneseLib
{
	/**
	 * Puts a run of text without reading tags into ruby elements so it lines up with the annotated
	 * words. Kana needs no reading: the rt stays empty unless a different reading is given. Line
	 * breaks ("<br/>") stay outside the ruby elements.
	 */
	public String setRubyTagToPureKanaText(String sText, String sKana, String sStyle)
	{
		String sRT = sKana.equals(sText) ? "" : sKana;
		String result = "";
		String[] arrLines = sText.split("<br/>", -1);
		for (int i = 0; i < arrLines.length; i++)
		{
			if (i > 0)
				result += "<br/>";
			if (arrLines[i].length() > 0)
				result += "<ruby><rb class=\"" + sStyle + "\">" + arrLines[i] + "</rb><rt>" + sRT + "</rt></ruby>";
		}
		return result;
	}
}
