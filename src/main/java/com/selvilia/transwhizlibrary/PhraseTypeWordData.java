/*
 * Holds one word's text fields, each starting as an empty string.
 */
package com.selvilia.transwhizlibrary;

public class PhraseTypeWordData {
    public String sWord = "";
    public String sKanziWord = "";
    public String sTranslation = "";
    public String sPhraseData = "";
    public String sPinyin = "";
    public String sMyNote = "";
}
