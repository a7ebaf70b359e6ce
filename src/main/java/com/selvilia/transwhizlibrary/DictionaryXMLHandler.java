/*
 * Builds an in-memory tree of dictionary lookup results from a SAX parse of lookup XML. LOOKUPDATA
 * creates a fresh LookupDetails, and container elements (WORDDATA, POSDATA, PHRASEDATA,
 * EXAMPLEDATA and the two *_SENT_AND_TRANS elements) append empty nodes to it. Leaf elements set
 * currentElement, characters gathers their text into currentValue, and endElement hands that text
 * to a LookupDetails setter and then resets both fields. Every setter writes into the last node of
 * each list it walks, so a container has to open before the leaves meant for it. After parsing,
 * callers read the tree through getLookupDetails.
 */
package com.selvilia.transwhizlibrary;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DictionaryXMLHandler extends DefaultHandler 
{
	/**
	 * Pairs one sentence with its translation; unlike the other node classes its fields have no
	 * initializer and stay null until setPhraseExample/setPhraseExampleMean or
	 * setExampleSentence/setExampleTranslation fill them.
	 */
	public class SentenceAndTranslation
	{
		public String sSentence;
		public String sTranslation;
	}
	/**
	 * Holds one phrase under a part of speech, with its meaning and example pairs; created empty
	 * by PHRASEDATA and filled through the setPhrase* methods.
	 */
	public class PhraseData
	{
		public String sPhrase = "";
		public String sPhraseMean = "";
		public ArrayList<SentenceAndTranslation> arrayExample = new ArrayList<SentenceAndTranslation>();
	}
	/**
	 * Holds one example group under a part of speech: a word meaning plus sentence/translation
	 * pairs, created empty by EXAMPLEDATA.
	 */
	public class ExampleData
	{
		public String sWordMean = "";
		public ArrayList<SentenceAndTranslation> arrayExample = new ArrayList<SentenceAndTranslation>();
	}
	
	/**
	 * TotalMean is the number parsed from the TOTALMEAN text, not a count of arrayMean, which
	 * grows by one entry for each MEAN element.
	 */
	public class POSData //one Part of Speech data
	{
		public int iPOSValue = 0; //internal value for POS
		public int TotalMean = 0;
		public String sPOSStr = "";
		public String sEngPOSStr = "";
		public String sDetailMeaning = "";
		public ArrayList<String> arrayMean = new ArrayList<String>();
		public ArrayList<PhraseData> arrayPhraseData = new ArrayList<PhraseData>();
		public ArrayList<ExampleData> arrayExampleData = new ArrayList<ExampleData>();
	}
	/**
	 * Created empty on WORDDATA; its string fields keep "" when the matching element is absent.
	 */
	public class WordData //the data for one dictionary word
	{
		public String sWord1 = "";
		public String sWord2 = "";
		public String sSynonym = "";
		public String sAntonym = "";
		public String sTenseForm = "";
		public String sPluralForm = "";
		public String sDerivative = "";
		public String sPinyin = "";
		public String sAccent = "";
		public String sWordSound = "";
		public String sMyNote = "";
		/**
		 * Parsed from TOTALPOS text and never checked against arrayPOSData.size().
		 */
		public int TotalPOS = 0;
		public ArrayList<POSData> arrayPOSData = new ArrayList<POSData>();

	}
	
	
	/**
	 * Besides holding the results, acts as the cursor for the parse: each setter finds its target
	 * by taking the last word, then the last entry of each nested list.
	 */
	public class LookupDetails //Overall data parsed from the lookup XML
	{
		/**
		 * Raised only by addWordData, so it matches arrayWordData.size() when words are added only
		 * through that method; every setter uses TotalDictWord-1 as the index of the current word.
		 */
		public int TotalDictWord = 0;
		public int TotalWord = 0;
		public int iWordNumber = 0;
		public ArrayList<WordData> arrayWordData = new ArrayList<WordData>();
		
		/**
		 * Appends a word and moves the cursor to it, so later word-level setters write into this
		 * new entry.
		 */
		public void addWordData(WordData aWordData)
		{
			arrayWordData.add(aWordData);
			TotalDictWord++;
		}
		/**
		 * Needs at least one prior addWordData; with none, the index is -1 and get throws
		 * IndexOutOfBoundsException.
		 */
		public void setWord1(String sWord1)
		{
			arrayWordData.get(TotalDictWord-1).sWord1 = sWord1;
		}
		public void setWord2(String sWord2)
		{
			arrayWordData.get(TotalDictWord-1).sWord2 = sWord2;
		}
		public void setTotalPOS(int iPOS)
		{
			arrayWordData.get(TotalDictWord-1).TotalPOS = iPOS;
		}
		public void setSynonym(String sSynonym)
		{
			arrayWordData.get(TotalDictWord-1).sSynonym = sSynonym;
		}
		public void setAntonym(String sAntonym)
		{
			arrayWordData.get(TotalDictWord-1).sAntonym = sAntonym;
		}
		public void setTenseForm(String sTenseForm)
		{
			arrayWordData.get(TotalDictWord-1).sTenseForm = sTenseForm;
		}
		public void setPluralForm(String sPluralForm)
		{
			arrayWordData.get(TotalDictWord-1).sPluralForm = sPluralForm;
		}		
		public void setDerivative(String sDerivative)
		{
			arrayWordData.get(TotalDictWord-1).sDerivative = sDerivative;
		}
		public void setPinyin(String sPinyin)
		{
			arrayWordData.get(TotalDictWord-1).sPinyin = sPinyin;
		}
		public void setAccent(String sAccent)
		{
			arrayWordData.get(TotalDictWord-1).sAccent = sAccent;
		}	
		/**
		 * Attaches the part of speech to the current word, so POSDATA must open inside a WORDDATA.
		 */
		public void addPOSData(POSData aPOSData)
		{
			arrayWordData.get(TotalDictWord-1).arrayPOSData.add(aPOSData);
		}
		/**
		 * The POS index is size()-1, so a word with no POSDATA yet gives -1 and get throws.
		 */
		public void setTotalMean(int iTotalMean)
		{
			int iPOSno = arrayWordData.get(TotalDictWord-1).arrayPOSData.size() - 1;
			arrayWordData.get(TotalDictWord-1).arrayPOSData.get(iPOSno).TotalMean = iTotalMean;
		}
		public void setPOSValue(int iPOSValue)
		{
			int iPOSno = arrayWordData.get(TotalDictWord-1).arrayPOSData.size() - 1;
			arrayWordData.get(TotalDictWord-1).arrayPOSData.get(iPOSno).iPOSValue = iPOSValue;
		}	
		public void setPOSStr(String sPOSStr)
		{
			int iPOSno = arrayWordData.get(TotalDictWord-1).arrayPOSData.size() - 1;
			arrayWordData.get(TotalDictWord-1).arrayPOSData.get(iPOSno).sPOSStr = sPOSStr;
		}
		public void setEPOSStr(String sEPOSStr)
		{
			int iPOSno = arrayWordData.get(TotalDictWord-1).arrayPOSData.size() - 1;
			arrayWordData.get(TotalDictWord-1).arrayPOSData.get(iPOSno).sEngPOSStr = sEPOSStr;
		}
		public void setDetailMeaning(String sDetailMeaning)
		{
			int iPOSno = arrayWordData.get(TotalDictWord-1).arrayPOSData.size() - 1;
			arrayWordData.get(TotalDictWord-1).arrayPOSData.get(iPOSno).sDetailMeaning = sDetailMeaning;
		}
		public void setMeaning(String sMeaning)
		{
			int iPOSno = arrayWordData.get(TotalDictWord-1).arrayPOSData.size() - 1;
			arrayWordData.get(TotalDictWord-1).arrayPOSData.get(iPOSno).arrayMean.add(sMeaning);
		}
		/**
		 * Attaches to the last part of speech of the current word; PHRASEDATA therefore has to
		 * follow a POSDATA.
		 */
		public void addPhraseData(PhraseData aPhraseData)
		{
			int iPOSno = arrayWordData.get(TotalDictWord-1).arrayPOSData.size() - 1;
			WordData aWordData = arrayWordData.get(TotalDictWord-1);
			aWordData.arrayPOSData.get(iPOSno).arrayPhraseData.add(aPhraseData);
		}		
		/**
		 * Walks two levels to the last phrase of the last part of speech; with an empty phrase
		 * list the phrase index is -1 and get throws.
		 */
		public void setPhrase(String sPhrase)
		{
			int iPOSno = arrayWordData.get(TotalDictWord-1).arrayPOSData.size() - 1;
			POSData aPOSData = arrayWordData.get(TotalDictWord-1).arrayPOSData.get(iPOSno);
			int iPhraseno = aPOSData.arrayPhraseData.size() - 1;
			aPOSData.arrayPhraseData.get(iPhraseno).sPhrase = sPhrase;
		}
		public void setPhraseMean(String sPhraseMean)
		{
			int iPOSno = arrayWordData.get(TotalDictWord-1).arrayPOSData.size() - 1;
			POSData aPOSData = arrayWordData.get(TotalDictWord-1).arrayPOSData.get(iPOSno);
			int iPhraseno = aPOSData.arrayPhraseData.size() - 1;
			aPOSData.arrayPhraseData.get(iPhraseno).sPhraseMean = sPhraseMean;
		}
		public void addPhraseSentAndTrans(SentenceAndTranslation aSentTrans)
		{
			int iPOSno = arrayWordData.get(TotalDictWord-1).arrayPOSData.size() - 1;
			POSData aPOSData = arrayWordData.get(TotalDictWord-1).arrayPOSData.get(iPOSno);
			int iPhraseno = aPOSData.arrayPhraseData.size() - 1;
			aPOSData.arrayPhraseData.get(iPhraseno).arrayExample.add(aSentTrans);
		}
		/**
		 * Walks three levels: with 2 words, 3 parts of speech in the second word and 2 phrases in
		 * its last POS, this writes sSentence of the last pair in
		 * arrayWordData[1].arrayPOSData[2].arrayPhraseData[1].
		 */
		public void setPhraseExample(String sExample)
		{
			int iPOSno = arrayWordData.get(TotalDictWord-1).arrayPOSData.size() - 1;
			POSData aPOSData = arrayWordData.get(TotalDictWord-1).arrayPOSData.get(iPOSno);
			int iPhraseno = aPOSData.arrayPhraseData.size() - 1;
			PhraseData aPhraseData = aPOSData.arrayPhraseData.get(iPhraseno);
			int iExampleno = aPhraseData.arrayExample.size() - 1;
			aPhraseData.arrayExample.get(iExampleno).sSentence = sExample;
		}
		public void setPhraseExampleMean(String sExampleMean)
		{
			int iPOSno = arrayWordData.get(TotalDictWord-1).arrayPOSData.size() - 1;
			POSData aPOSData = arrayWordData.get(TotalDictWord-1).arrayPOSData.get(iPOSno);
			int iPhraseno = aPOSData.arrayPhraseData.size() - 1;
			PhraseData aPhraseData = aPOSData.arrayPhraseData.get(iPhraseno);
			int iExampleno = aPhraseData.arrayExample.size() - 1;
			aPhraseData.arrayExample.get(iExampleno).sTranslation = sExampleMean;
		}		
		/**
		 * Attaches an example group to the last part of speech of the current word.
		 */
		public void addExampleData(ExampleData aExampleData)
		{
			int iPOSno = arrayWordData.get(TotalDictWord-1).arrayPOSData.size() - 1;
			arrayWordData.get(TotalDictWord-1).arrayPOSData.get(iPOSno).arrayExampleData.add(aExampleData);
		}
		public void setExampleWordMean(String sWordMean)
		{
			int iPOSno = arrayWordData.get(TotalDictWord-1).arrayPOSData.size() - 1;
			POSData aPOSData = arrayWordData.get(TotalDictWord-1).arrayPOSData.get(iPOSno);
			int iExampleno = aPOSData.arrayExampleData.size() - 1;
			aPOSData.arrayExampleData.get(iExampleno).sWordMean = sWordMean;
		}
		public void addExampleSentAndTrans(SentenceAndTranslation aSentTrans)
		{
			int iPOSno = arrayWordData.get(TotalDictWord-1).arrayPOSData.size() - 1;
			POSData aPOSData = arrayWordData.get(TotalDictWord-1).arrayPOSData.get(iPOSno);
			int iExampleno = aPOSData.arrayExampleData.size() - 1;
			aPOSData.arrayExampleData.get(iExampleno).arrayExample.add(aSentTrans);
		}
		/**
		 * Same three-level walk as setPhraseExample, but through arrayExampleData, so it needs an
		 * EXAMPLE_SENT_AND_TRANS opened inside the current EXAMPLEDATA.
		 */
		public void setExampleSentence(String sSentence)
		{
			int iPOSno = arrayWordData.get(TotalDictWord-1).arrayPOSData.size() - 1;
			POSData aPOSData = arrayWordData.get(TotalDictWord-1).arrayPOSData.get(iPOSno);
			int iExampleno = aPOSData.arrayExampleData.size() - 1;
			ExampleData aExampleData = aPOSData.arrayExampleData.get(iExampleno);
			int iDialogno = aExampleData.arrayExample.size() - 1;
			aExampleData.arrayExample.get(iDialogno).sSentence = sSentence;
		}
		public void setExampleTranslation(String sTranslation)
		{
			int iPOSno = arrayWordData.get(TotalDictWord-1).arrayPOSData.size() - 1;
			POSData aPOSData = arrayWordData.get(TotalDictWord-1).arrayPOSData.get(iPOSno);
			int iExampleno = aPOSData.arrayExampleData.size() - 1;
			ExampleData aExampleData = aPOSData.arrayExampleData.get(iExampleno);
			int iDialogno = aExampleData.arrayExample.size() - 1;
			aExampleData.arrayExample.get(iDialogno).sTranslation = sTranslation;
		}		
		/**
		 * Returns a count, not an index: after two POSDATA elements it gives 2, while the setters
		 * address index 1.
		 */
		public int getCurrentPOSNo()
		{
			return arrayWordData.get(TotalDictWord-1).arrayPOSData.size();
		}
	}
	/**
	 * Codes for leaf elements whose text gets captured; 0 is left free to mean that no leaf is
	 * open.
	 */
	final int WORD1_ELEMENT = 1;
	final int WORD2_ELEMENT = 2;
	final int TOTALPOS_ELEMENT = 3;
	final int SYNONYM_ELEMENT = 4;
	final int ANTONYM_ELEMENT = 5;
	final int TENSEFORM_ELEMENT = 6;
	final int TOTALMEAN_ELEMENT = 7;
	final int POSSTR_ELEMENT = 8;
	final int EPOSSTR_ELEMENT = 9;
	final int MEAN_ELEMENT = 10;
	final int PHRASE_ELEMENT = 11;
	final int PHRASEMEAN_ELEMENT = 12;
	final int PHRASEEXAMPLE_ELEMENT = 13;
	final int PHRASEEXAMPLEMEAN_ELEMENT = 14;
	final int DERIVATIVE_ELEMENT = 15;
	final int PLURALFORM_ELEMENT = 16;
	final int DETAILDATA_ELEMENT = 17;
	final int WORDMEAN_ELEMENT = 18;
	final int SENTENCE_ELEMENT = 19;
	final int TRANSLATION_ELEMENT = 20;
	final int TOTALWORD_ELEMENT = 21;
	final int PINYIN_ELEMENT = 22;
	final int ACCENT_ELEMENT = 23;
	final int POSVALUE_ELEMENT = 24;
	
	/**
	 * Non-zero only between a leaf's start and end tags; characters ignores text while it is 0.
	 */
	int currentElement = 0; //determine current element
	/**
	 * Collects the leaf's text across calls to characters until endElement consumes and clears it.
	 */
	String currentValue = ""; //determine current Value in string

	/**
	 * Stays null until LOOKUPDATA opens, so a container element or a captured leaf before it
	 * throws NullPointerException.
	 */
	public LookupDetails details = null; //since this is the main access, this contains dict words, poses and so forth
	
	public DictionaryXMLHandler() 
	{
	
	}
	
	/**
	 * Returns the object that the last LOOKUPDATA created, or null when no LOOKUPDATA was parsed.
	 */
	public LookupDetails getLookupDetails()
	{
		return details;
	}
	
	/**
	 * Matches on localName, which SAX parsers fill only when namespace processing is on. Unknown
	 * element names fall through and leave currentElement unchanged.
	 */
	@Override
	public void startElement(String uri, String localName,String qName, Attributes attributes) throws SAXException 
	{

			// A second LOOKUPDATA in the same parse replaces the earlier results, so the handler
			// keeps one lookup at a time.
			if (localName.equals("LOOKUPDATA"))
			{
				details = new LookupDetails();
			}
			else if (localName.equals("TOTALWORD"))
			{
				currentElement = TOTALWORD_ELEMENT;
			}
			else if (localName.equals("WORDDATA"))
			{
				// Container elements change the tree but leave currentElement alone, so text
				// between container tags is not captured.
				details.addWordData(new WordData());
			}
			else if (localName.equals("WORD1"))
			{
				currentElement = WORD1_ELEMENT;
			}
			else if (localName.equals("WORD2"))
			{
				currentElement = WORD2_ELEMENT;
			}
			else if (localName.equals("TOTALPOS"))
			{
				currentElement = TOTALPOS_ELEMENT;
			}
			else if (localName.equals("SYNONYM"))
			{
				currentElement = SYNONYM_ELEMENT;
			}
			else if (localName.equals("ANTONYM"))
			{
				currentElement = ANTONYM_ELEMENT;
			}
			else if (localName.equals("TENSEFORM"))
			{
				currentElement = TENSEFORM_ELEMENT;
			}
			else if (localName.equals("PLURALFORM"))
			{
				currentElement = PLURALFORM_ELEMENT;
			}
			else if (localName.equals("DERIVATIVE"))
			{
				currentElement = DERIVATIVE_ELEMENT;
			}
			else if (localName.equals("POSDATA"))
			{
				// Adds the part of speech under the word most recently added.
				details.addPOSData(new POSData());
			}
			else if (localName.equals("TOTALMEAN"))
			{
				currentElement = TOTALMEAN_ELEMENT;
			}
			else if (localName.equals("POSSTR"))
			{
				currentElement = POSSTR_ELEMENT;
			}
			else if (localName.equals("EPOSSTR"))
			{
				currentElement = EPOSSTR_ELEMENT;
			}
			else if (localName.equals("DETAILDATA"))
			{
				currentElement = DETAILDATA_ELEMENT;
			}
			else if (localName.equals("MEAN"))
			{
				currentElement = MEAN_ELEMENT;
			}
			else if (localName.equals("PHRASEDATA"))
			{
				// Adds the phrase under the last part of speech of the current word.
				details.addPhraseData(new PhraseData());
			}
			else if (localName.equals("PHRASE"))
			{
				currentElement = PHRASE_ELEMENT;
			}
			else if (localName.equals("PHRASEMEAN"))
			{
				currentElement = PHRASEMEAN_ELEMENT;
			}
			else if (localName.equals("PHRASEEXAMPLE"))
			{
				currentElement = PHRASEEXAMPLE_ELEMENT;
			}
			else if (localName.equals("PHRASEEXAMPLEMEAN"))
			{
				currentElement = PHRASEEXAMPLEMEAN_ELEMENT;
			}
			else if (localName.equals("EXAMPLEDATA"))
			{
				details.addExampleData(new ExampleData());
			}
			else if (localName.equals("WORDMEAN"))
			{
				currentElement = WORDMEAN_ELEMENT;
			}
			else if (localName.equals("SENTENCE"))
			{
				currentElement = SENTENCE_ELEMENT;
			}
			else if (localName.equals("TRANSLATION"))
			{
				currentElement = TRANSLATION_ELEMENT;
			}
			else if (localName.equals("PINYIN"))
			{
				currentElement = PINYIN_ELEMENT;
			}
			else if (localName.equals("ACCENT"))
			{
				currentElement = ACCENT_ELEMENT;
			}
			else if (localName.equals("PHRASE_SENT_AND_TRANS"))
			{
				// Adds the pair to the last phrase; the PHRASEEXAMPLE and PHRASEEXAMPLEMEAN that
				// follow then fill this pair.
				details.addPhraseSentAndTrans(new SentenceAndTranslation());
			}
			else if (localName.equals("EXAMPLE_SENT_AND_TRANS"))
			{
				// Adds the pair to the last example group; SENTENCE and TRANSLATION then fill it.
				details.addExampleSentAndTrans(new SentenceAndTranslation());
			}
			else if (localName.equals("POSVALUE"))
			{
				currentElement = POSVALUE_ELEMENT;
			}
			
	}

	/**
	 * Runs for every closing tag, containers included. For <WORD1>run</WORD1>, startElement sets
	 * WORD1_ELEMENT, characters collects "run", and this call passes "run" to setWord1 and then
	 * resets; a container's closing tag finds currentElement at 0 and matches no case.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		
		
			switch (currentElement)
			{
				case WORD1_ELEMENT  :  //stores the word1 value
								details.setWord1(currentValue);
								break;
				case WORD2_ELEMENT  :  //stores the word2 value
								details.setWord2(currentValue);
								break;
				case TOTALPOS_ELEMENT  :  //stores the Totalpos value
								// parseInt takes the raw text untrimmed, so empty text or padded
								// text like " 3" throws NumberFormatException, which leaves the
								// parse as an unchecked exception.
								details.setTotalPOS(Integer.parseInt(currentValue));
								break;
				case SYNONYM_ELEMENT  :  //stores the synonym value
								details.setSynonym(currentValue);
								break;
				case ANTONYM_ELEMENT  :  //stores the antonym value
								details.setAntonym(currentValue);
								break;
				case TENSEFORM_ELEMENT  :  //stores the tense form value
								details.setTenseForm(currentValue);
								break;
				case TOTALMEAN_ELEMENT  :  //stores the total mean
								details.setTotalMean(Integer.parseInt(currentValue));
								break;
				case POSSTR_ELEMENT  :  //stores the POS string
								details.setPOSStr(currentValue);
								break;
				case EPOSSTR_ELEMENT  :  //stores the English POS string
								details.setEPOSStr(currentValue);
								break;								
				// Each MEAN appends a new meaning rather than replacing one, so repeated MEAN
				// elements build the list in document order.
				case MEAN_ELEMENT  :  //stores the meaning of a part of speech
								details.setMeaning(currentValue);
								break;
				case PHRASE_ELEMENT  :  //stores the phrase for the POS meaning
								details.setPhrase(currentValue);
								break;
				case PHRASEMEAN_ELEMENT  :  //stores the phrase meaning
								details.setPhraseMean(currentValue);
								break;
				case PHRASEEXAMPLE_ELEMENT  :  //stores the example of a phrase
								details.setPhraseExample(currentValue);
								break;
				case PHRASEEXAMPLEMEAN_ELEMENT  :  //stores the example mean in the phrase
								details.setPhraseExampleMean(currentValue);
								break;								
				case DERIVATIVE_ELEMENT  :  //stores the derivative of a word
								details.setDerivative(currentValue);
								break;
				case PLURALFORM_ELEMENT  :  //stores the plural form
								details.setPluralForm(currentValue);
								break;
				case DETAILDATA_ELEMENT  :  //stores the detailed meaning of the part of speech
								details.setDetailMeaning(currentValue);
								break;
				case WORDMEAN_ELEMENT  :  //stores the meaning of the words in the example
								details.setExampleWordMean(currentValue);
								break;
				case SENTENCE_ELEMENT  :  //stores the sentence in the example
								details.setExampleSentence(currentValue);
								break;
				case TRANSLATION_ELEMENT  :  //stores the translation of the sentences
								details.setExampleTranslation(currentValue);
								break;
				case TOTALWORD_ELEMENT  :  //stores the total words for query
								// Written straight to the field, so it needs no current word and
								// can appear before any WORDDATA once LOOKUPDATA has opened.
								details.TotalWord = Integer.parseInt(currentValue);
								break;
				case PINYIN_ELEMENT  :  //stores pinyin if any
								details.setPinyin(currentValue);
								break;
				case ACCENT_ELEMENT  :  //stores accent of a word
								details.setAccent(currentValue);
								break;								
				case POSVALUE_ELEMENT  :  //stores internal POS value
								details.setPOSValue(Integer.parseInt(currentValue));
								break;								
			}
			
	            // Resetting here keeps whitespace after a leaf from being appended, and keeps the
	            // next closing tag from applying the same value again.
	            currentElement = 0;
	            currentValue = "";
	}

	/**
	 * Text is kept only inside a captured leaf, and is kept as is without trimming, so indentation
	 * between container tags never reaches currentValue.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
		throws SAXException {
		// the text of one element may arrive in several chunks,
		// thus have to build it bit by bit


	    if (currentElement != 0) 
	    {
                // Appending instead of assigning joins chunks such as "hel" and "lo" into "hello"
                // before endElement reads the value.
                currentValue += new String(ch, start, length);
            }
           
		
	}
	

}
