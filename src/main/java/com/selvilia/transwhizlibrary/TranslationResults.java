/*
 * Keeps an in-memory history of source and translation sentence pairs, capped at 100 with the
 * oldest dropped first, and writes it as a small XML document. AddItem appends pairs, while
 * setSource and setTranslation rewrite the newest pair. SaveToFile replaces any existing file with
 * the current list. Close empties the list, and DeleteAllHistory also deletes the file.
 */
package com.selvilia.transwhizlibrary;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

class TranslationResults  {

	/**
	 * Upper bound on arrayItem; once it is reached, AddItem removes index 0 before appending.
	 */
	final int kMaxTotalSavedTranslation = 100;
	
	static final int kOrderBySavingTime = 1;
	static final int kOrderByWord = 2;

    public int m_nOrderMode = 0;
	
	public int iMaxItemCount = 300;

	public ArrayList<ResultItem> arrayItem = new ArrayList<ResultItem>();

    TranslationResults()
    {

    }

	/**
	 * Changes the newest item; the list must not be empty, or get(-1) throws.
	 */
	public void setSource(String sSourceSent) {
		int index = arrayItem.size() - 1;
		ResultItem item = arrayItem.get(index);
		item.sSourceSent = sSourceSent;
	}

	public void setTranslation(String sTranslationSent) {
		int index = arrayItem.size() - 1;
		ResultItem item = arrayItem.get(index);
		item.sTranslationSent = sTranslationSent;
	}
	
	public void AddItem(String sSourceSent, String sTranslationSent)	{
		
		// A pair is skipped only when both parts are empty. Both arguments must be non-null, since
		// length() is called outside the try.
		if( sSourceSent.length() == 0 && sTranslationSent.length() == 0 )
			return;
		
		try {
			ResultItem newItem = new ResultItem();
			newItem.sSourceSent     = sSourceSent;
			newItem.sTranslationSent   = sTranslationSent;
			
			if( arrayItem.size() >= kMaxTotalSavedTranslation ) 
				arrayItem.remove( 0 ); // Remove first item
				
			arrayItem.add( newItem );   
		}
		catch(Exception e)
		{
		}
	}
	
	/** The text for a CDATA section, a "]]>" in it split across two sections. */
	static String escapeCdataEnd(String s)
	{
		// For example, "a]]>b" becomes "a]]]]><![CDATA[>b"; a reader joins the two sections' text
		// "a]]" and ">b" back into "a]]>b".
		return s.replace("]]>", "]]]]><![CDATA[>");
	}

	public void SaveToFile(Context context, String sFileName) throws IOException
	{
		File file = new File( sFileName );
		BufferedWriter out = null;

		try {
			// The file is recreated empty so the new document fully replaces earlier contents.
			if( file.exists() )
				file.delete();

			file.createNewFile();

			FileWriter fWriter = new FileWriter(file);
			out  = new BufferedWriter(fWriter);

			out.append( "<TRANSLATIONRESULT>\r\n" );

			int total = arrayItem.size();

			ResultItem item;

			for( int i = 0; i < total; i++ ) {
				item = arrayItem.get( i );

				out.append( "<ITEM>\r\n" );

				// Text is wrapped in CDATA; a "]]>" inside the text is split across two sections.
				out.append("<SOURCE><![CDATA[" + escapeCdataEnd(item.sSourceSent) + "]]></SOURCE>\r\n");
				
				out.append("<TRANSLATION><![CDATA[" + escapeCdataEnd(item.sTranslationSent) + "]]></TRANSLATION>\r\n");

				out.append( "</ITEM>\r\n" );
			}

			out.append( "</TRANSLATIONRESULT>\r\n" );

			out.close();
			fWriter.close();
		}
		catch (IOException e){
			// The error is printed and then rethrown to the caller.
			System.out.println("Error:"+e.getMessage());
			throw e;
		}
		finally {
			if (out != null)
				out.close();
		}
	}
	
	public void Close() {
		arrayItem.clear();
	}	
			
	public void DeleteAllHistory(Context context, String sFileName) throws IOException {
		arrayItem.clear();

		File file = new File( sFileName  );

		if( file.exists() )
			file.delete();

	}
}
