/*
 * Pairs a source sentence with its translation, both starting empty.
 */
package com.selvilia.transwhizlibrary;

class ResultItem {
	public String sSourceSent;		// 原文センテンス
	public String sTranslationSent;	// 翻訳センテンス
	
	ResultItem() {
		sSourceSent = "";
		sTranslationSent = "";
	}
};
