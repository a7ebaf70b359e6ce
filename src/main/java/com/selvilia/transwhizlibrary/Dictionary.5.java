package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Dictionary extends Fragment implements DataPassListener
{
    private String		m_sDelayedReadText;
    private Integer     m_iTableViewWidth;
    private Activity	thisActivity;
    private GestureWebView     webview;
    private EditText            edit_inputWord;
    private ListView            list_wordList;
    private boolean             m_bHiraganaInput;
    private ArrayList<String>			searchData;
    private ArrayList<String>			m_arraySearchDataTranslation;
    private int                         m_CurWordListType;		// default, word History, word Summary
    private Integer                     m_TransLanguage;
    private TextToSpeech                myTTS;
    private Bookmark                    myLookupHistory;
    private String                      m_sNextReadContent;
    private String                      m_sSaveReadContent;
    private Handler                     mDelayedReadHandler;    // delayed read
    private Handler                     mDelayedReadAudioHandler;    // delayed read
    private Runnable                    delayedRead;
    private Integer                     m_ScreenWidth;
    private Integer                     m_ScreenHeight;
    private int                         m_iFontSize;
    private List<String>                arrayReadIndex;
    private boolean                     m_bPlayLoop;
    private int                         m_nNextReadIndex;
    private int                         m_iDelayedReadLanguage;
    private AdapterView.OnItemClickListener didSelectRowAtIndexPath;
    MySimpleAdapter                   oneRowListItemAdapter;
    SelectedAdapter                    twoRowListItemAdapter;

    // 统一朗读文字内容。朗读顺序： 1. 从音频文件， 2. TTS
    private void readText(int iLanguage, String sText)
    {
        // A recorded audio file takes priority over TTS. When it handles the text, TTS is skipped
        // entirely.
        if (readByAudioPlayer(iLanguage, sText))
        {
            return;
        }

        //  TTS
        if ( myTTS == null )
            return;

        int iTTSLanguage = iLanguage;
        // Languages 2 and 3 share the Chinese engine, which is registered under 1002. Every other
        // language is looked up under its own code.
        if ( iTTSLanguage == 2 || iTTSLanguage == 3 )
        {
            iTTSLanguage = 1002;
        }

        // Only the part before the first "$$" is spoken. After that, a ";;" pair reads the first
        // field if it is non-empty, otherwise the second field.
        String[] split = OtekLib.OtekStringSplit(sText, "$$");

        sText = split[0];   // chinese「山」$$ yamao$$ shan1

        String[] splittext = OtekLib.OtekStringSplit(sText, ";;");

        if (splittext.length > 1)
        {
            // 使用中文读
            if ( splittext[0].length() > 0 )
            {
                sText = splittext[0];
            }
            else    // 没有中文，读英文
            {
                sText = splittext[1];
            }
        }
        else
        {
            sText = splittext[0];
        }

        // Only the first engine whose language matches is used, because of the break at the end of
        // the loop. If no engine matches, nothing is spoken and the method returns silently.
        for (int i=0;i<TranswhizUtilities.arrayTTSEngine.size();i++)
        {
            int iITT = TranswhizUtilities.arrayTTSEngine.get(i).iLanguage;

            if ( iITT != iTTSLanguage )
                continue;

            SharedPreferences sharedpreferences = thisActivity.getSharedPreferences("TranswhizPrefsFile", 0);
            boolean bBritish = false;
            if ( iTTSLanguage == 1 )
            {
                int iCountry = sharedpreferences.getInt("SpeechCountry", 0);
                if ( iCountry != 0 )
                {
                    bBritish = true;
                }
            }

            SharedPreferences prefs = thisActivity.getSharedPreferences("TranswhizPrefsFile", 0);
            int iSpeedValue = prefs.getInt("PlaySpeed", 9);
            // Maps the stored speed 0..10 onto a speech rate of 0.35..1.0. For example, the
            // default 9 gives 0.35 + 9*0.065 = 0.935, 10 gives 1.0 and 0 gives 0.35.
            float fSpeedValue = 0.35f + (iSpeedValue * 0.65f / 10);

            Locale engOption = Locale.ENGLISH;
            switch (iTTSLanguage)
            {
                case 4:
                {
                    engOption = Locale.JAPANESE;
                }
                break;

                case 1002:
                {
                    engOption = Locale.CHINESE;
                }
                break;

                default: break;
            }

            // This checks the original iLanguage, not the remapped one; both agree for English
            // because code 1 is never remapped. A nonzero SpeechCountry selects the UK voice, and
            // zero or unset selects the US voice.
            if ( iLanguage == 1 )   // english
            {
                if ( !bBritish )
                {
                    myTTS.setLanguage(Locale.US);
                }
                else
                {
                    myTTS.setLanguage(Locale.UK);
                }
            }
            else
            {
                myTTS.setLanguage(engOption);
            }

            myTTS.setSpeechRate(fSpeedValue);
            myTTS.setOnUtteranceProgressListener(listener);

            String utteranceId = this.hashCode() + "";  // SOMETHING UNIQUE
            String sConvertedText = TranswhizUtilities.replaceSymbolsForTTS(sText, iLanguage);

            // QUEUE_ADD appends behind anything already queued, so repeated calls speak in order
            // rather than cutting off the current utterance. The fragment's hash code is the
            // utterance id, so every utterance from this fragment reports to the listener under
            // the same id.
            myTTS.speak(sConvertedText, TextToSpeech.QUEUE_ADD, null, utteranceId);

            break;
        }
    }

    UtteranceProgressListener listener;

    private boolean isSpeakingOrPlaying()
    {
        boolean bPlaying = false;

        if ( myTTS != null && myTTS.isSpeaking() )
        {
            bPlaying = true;
        }

        // A pending delayed-read handler counts as playing even before any sound starts, so the
        // gap between two queued readings is not seen as idle.
        if ( bPlaying == false )
        {
            if ( mDelayedReadHandler != null )
            {
                bPlaying = true;
            }
        }

        if ( bPlaying == false )
        {
            // The same applies to pending audio playback: a non-null mDelayedReadAudioHandler
            // reports playing.
            if ( TranswhizUtilities.IsPlayingAudio() || mDelayedReadAudioHandler != null)
            {
                bPlaying = true;
            }

        }

        return bPlaying;
    }

    // 朗读完成后，自动朗读 ##
    private void didFinishReadText()
    {
        boolean bStopRead = false;

        // A value of -1 means no indexed list is being read, and the single m_sNextReadContent /
        // m_sSaveReadContent path is used instead. Any other value is a position in arrayReadIndex
        // that advances by one per finished reading.
        if ( m_nNextReadIndex != -1 )
        {
            m_nNextReadIndex++;
            if ( m_nNextReadIndex < arrayReadIndex.size() )
            {
                String sContent = arrayReadIndex.get(m_nNextReadIndex);

                readContent(sContent, 1500);
            }
            else
            {
                // play loop
                if ( m_bPlayLoop )
                {
                    // When looping, the list wraps to its first entry and the web view scrolls
                    // back to the top so the display follows the reading.
                    m_nNextReadIndex = 0;

                    webview.loadUrl("javascript:window.scrollTo(0.0, 0.0);");

                    String sContent = arrayReadIndex.get(m_nNextReadIndex);

                    readContent(sContent, 1500);
                }
                else
                {
                    bStopRead = true;
                }
            }
        }
        else
        {
            if ( m_sNextReadContent.length() > 0 )
            {
                // m_sNextReadContent is expected to hold "language##text". A non-numeric first
                // field makes parseInt throw, and a string without "##" leaves split[1] out of
                // range.
                String[] split = OtekLib.OtekStringSplit(m_sNextReadContent, "##");

                int iDelayedReadLanguage = Integer.parseInt(split[0]);
                m_sDelayedReadText = split[1];

                // The content is cleared before scheduling, so the next finish falls through to
                // the loop or stop branch instead of reading it again.
                m_sNextReadContent = "";

                // Any earlier pending delayed read is cancelled first, so at most one delayed read
                // is ever scheduled.
                if ( mDelayedReadHandler != null )
                {
                    mDelayedReadHandler.removeCallbacks(delayedRead);
                    mDelayedReadHandler = null;
                }

                m_iDelayedReadLanguage = iDelayedReadLanguage;

                mDelayedReadHandler = new Handler();
                mDelayedReadHandler.postDelayed(delayedRead, 1000);
            }
            else
            {
                if ( m_bPlayLoop )
                {
                    // Looping replays the saved content. If nothing was saved, reading stops
                    // instead of looping on empty text.
                    if ( m_sSaveReadContent.length() > 0 )
                    {
                        readContent(m_sSaveReadContent, 1500);
                    }
                    else
                    {
                        bStopRead = true;
                    }
                }
                else
                {
                    bStopRead = true;
                }
            }
        }

        if ( bStopRead )
        {
            stopRead();
        }
    }

    private void SetListListeners()
    {
        list_wordList.setOnScrollListener(
                new ListView.OnScrollListener()
                {
                    public void onScrollStateChanged(AbsListView view, int scrollState)
                    {
                        // Any scroll state other than idle hides the soft keyboard, so the list is
                        // not covered while the user scrolls.
                        if ( scrollState != 0 )
                        {
                            InputMethodManager imm = (InputMethodManager)thisActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(edit_inputWord.getWindowToken(), 0);
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                    {

                    }
                }
        );

        list_wordList.setOnItemClickListener(didSelectRowAtIndexPath);
    }

    private void searchBarTextDidBeginEditing()
    {
        switchToListLayout();

        showSearchDictionaryName();

        // The default prefix is used only when there are no results and the input is blank or
        // whitespace. The string resource name is built from the language code, so each language
        // needs a matching DefaultCharForPrefixSearch resource or getString fails.
        if ( searchData.size() <= 0 && edit_inputWord.getText().toString().trim().length() <=0 )
        {
            // 设置默认搜索字符
            String sVar = "DefaultCharForPrefixSearch" + m_TransLanguage.toString();
            int id = getResources().getIdentifier(sVar, "string", thisActivity.getPackageName());
            String defaultChar = getResources().getString(id);

            updateSearchList(defaultChar);
        }
    }

    private void updateSearchList(String sSearchWord)
    {
        // 如果列表耳朵按钮是提示按钮（蓝色木箱），换成列表按钮（列表木箱）
        if (m_CurWordListType == 1)
        {
            SetBarButtonType(2);
            m_CurWordListType = 2;

        }

        //  更新搜索word列表
        SearchWordList(sSearchWord, m_arraySearchDataTranslation, 100);
    }

    /**
     * List 两种模式：单行词列表，与双行（词和翻译）列表（历史记录或带翻译的搜索结果）
     * iListDisplayType 选择行的大小：0 普通，1 较大，2 最大
     */
    private void setListContent(int iListDisplayType)
    {
        OtekLib otekLib = new OtekLib(thisActivity);

        MyEngine.getInstance();
        MyEngine.m_iTransLang.intValue();

        Resources r = thisActivity.getResources();

        float listDensity = r.getDisplayMetrics().density;

        int iRowHeight;

        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

        // 0. 第一个判断： 历史模式？或 有翻译的搜索结果？
        if (m_CurWordListType == 1 || m_arraySearchDataTranslation.size() > 0)
        {
            // 1. 设置list中每行的内容。和 (单)(双)选中的样式
            int iCount;

            if (m_CurWordListType == 1)
            {
                iCount = myLookupHistory.arrayItem.size();
                for (int i = 0; i < iCount; i++)
                {
                    BookmarkItem item = myLookupHistory.arrayItem.get(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();

                    String sWord = item.sWord;
                    if ( item.sKanzi.length() > 0 )
                    {
                        sWord += ", " + item.sKanzi;
                    }

                    map.put("WordItem", sWord);
                    map.put("TransItem", item.sTranslation);

                    data.add(map);
                }
            }
            else    // 搜索结果
            {
                iCount = searchData.size();
                int iTransTemp = m_arraySearchDataTranslation.size();
                for (int i = 0; i < iCount; i++)
                {
                    HashMap<String, Object> map = new HashMap<String, Object>();

                    // Only the text before "^^" is shown; the rest of the entry is not displayed.
                    map.put("WordItem", OtekLib.OtekStringSplit(searchData.get(i), "^^")[0]);

                    String strTemp = "";

                    // The translation list may be shorter than the results; missing rows get an
                    // empty translation rather than an index error.
                    if (i < iTransTemp)
                        strTemp = m_arraySearchDataTranslation.get(i);

                    map.put("TransItem", strTemp);

                    data.add(map);
                }
            }

            /*
            *要区分是双行模式(左右两行，选中后双行变色的模式)
            *还是单行，列表中选中时只修改背景颜色
            * */
            int iListLayout = 0, itemBkground = 0, itemBkgroundSelected = 0;

            switch (iListDisplayType)
            {
                case 0:
                default:
                {
                    iListLayout = R.layout.wordtranslist_item;
                    itemBkgroundSelected = R.drawable.bookmark_rowbkground_selected;
                    itemBkground = R.drawable.bookmark_rowbkground;

                    iRowHeight = r.getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeight);
                }
                break;

                case 1:
                {
                    iListLayout = R.layout.wordtranslist_item_bigger;
                    itemBkgroundSelected = R.drawable.bookmark_rowbkground_bigger_selected;
                    itemBkground = R.drawable.bookmark_rowbkground_bigger;

                    iRowHeight = r.getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBigger);
                }
                break;

                case 2:
                {
                    iListLayout = R.layout.wordtranslist_item_biggest;
                    itemBkgroundSelected = R.drawable.bookmark_rowbkground_biggest_selected;
                    itemBkground = R.drawable.bookmark_rowbkground_biggest;

                    iRowHeight = r.getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBiggest);
                }
                break;
            }

            // Converts the pixel row height to density-independent units. For example, 96 px at
            // density 2.0 gives 48.
            iRowHeight = (int)(iRowHeight / listDensity);

            // The scale is the background image height divided by the row height. For example, a
            // 144-high image with a 48 row gives 3.0.
            float fBackgroundScale = otekLib.getImageSize(thisActivity, itemBkground).y / (float)iRowHeight;

            twoRowListItemAdapter = new SelectedAdapter(
                    thisActivity, data,
                    iListLayout,
                    new String[]{"WordItem", "TransItem"},
                    new int[]{R.id.WordItem, R.id.TransItem}, m_iTableViewWidth, iRowHeight,
                    itemBkground, itemBkgroundSelected, fBackgroundScale);

            // The selection state is sized to iCount, which must equal the number of rows added to
            // data.
            twoRowListItemAdapter.initSelectedArray(iCount);    // 设置各行的状态为未选中
            twoRowListItemAdapter.m_ScreenWidth = this.m_ScreenWidth;
            twoRowListItemAdapter.m_ScreenHeight = this.m_ScreenHeight;
            twoRowListItemAdapter.m_iFontSize = this.m_iFontSize;

            list_wordList.setAdapter(twoRowListItemAdapter);

            // Only one adapter is kept at a time; the other is cleared so code checking for null
            // knows which mode is active.
            oneRowListItemAdapter = null;
        }
        else
        {
            // 单行词列表
            // 1. 设置list中每行的内容。
            for (int i = 0; i < searchData.size(); i++)
            {
                HashMap<String, Object> map = new HashMap<String, Object>();

                map.put("WordItem", OtekLib.OtekStringSplit(searchData.get(i), "^^")[0]);

                data.add(map);
            }

            /*
            *要区分是双行模式(左右两行，选中后双行变色的模式)
            *还是单行，列表中选中时只修改背景颜色
            * */
            int iListLayout = 0, itemBkground = 0, itemBkgroundSelected = 0;

            switch (iListDisplayType)
            {
                case 0:
                default:
                {
                    iListLayout = R.layout.wordlist_item;
                    itemBkgroundSelected = R.drawable.dictionary_rowbkground_biggest_selected;
                    itemBkground = R.drawable.dictionary_rowbkground_biggest;

                    iRowHeight = r.getDimensionPixelSize(R.dimen.DictionaryRowBkgroundHeight);
                }
                break;

                case 1:
                {
                    iListLayout = R.layout.wordlist_item_bigger;
                    itemBkgroundSelected = R.drawable.dictionary_rowbkground_biggest_selected;
                    itemBkground = R.drawable.dictionary_rowbkground_biggest;

                    iRowHeight = r.getDimensionPixelSize(R.dimen.DictionaryRowBkgroundHeightBigger);
                }
                break;

                case 2:
                {
                    iListLayout = R.layout.wordlist_item_biggest;
                    itemBkgroundSelected = R.drawable.dictionary_rowbkground_biggest_selected;
                    itemBkground = R.drawable.dictionary_rowbkground_biggest;

                    iRowHeight = r.getDimensionPixelSize(R.dimen.DictionaryRowBkgroundHeightBiggest);
                }
                break;
            }

            iRowHeight = (int)(iRowHeight / listDensity);

            float fBackgroundScale = otekLib.getImageSize(thisActivity, itemBkground).y / (float)iRowHeight;

            oneRowListItemAdapter = new MySimpleAdapter(
                    thisActivity, data,
                    iListLayout,
                    new String[]{"WordItem"},
                    new int[]{R.id.WordItem}, m_iTableViewWidth, iRowHeight, itemBkground,
                    itemBkgroundSelected, fBackgroundScale);

            list_wordList.setAdapter(oneRowListItemAdapter);

            twoRowListItemAdapter = null;
        }

        // 首页移到首行
        list_wordList.setSelection(0);
    }

    // 从searchData中取出所有候补词，并组合带kanze的search项（把重复的分离，并处理kanze重复项）
    private void generateSearchDataFromWordItems(ArrayList<String> searchData, ArrayList<String> searchDataPurer, ArrayList<String> arrayTranslation, boolean bKanze, ArrayList<String> sortedWordItemRarArray, ArrayList<String> arrayTransTemp)
    {
        // Both output lists are cleared here, but arrayTransTemp is only appended to, so the
        // caller owns clearing it.
        searchDataPurer.clear();
        arrayTranslation.clear();

        MyEngine.getInstance();
        int iTransLanguage = MyEngine.m_iTransLang;

        for (int i = 0; i < searchData.size(); i++)
        {
            String item = searchData.get(i);

            if ( iTransLanguage == 5 || iTransLanguage == 6 )
            {
                // 7. 修改中文或日文kanze（含平假名查询），为判断是否要kanze在subLabelTest中增加一个特殊内容
                if ( m_bHiraganaInput ) // 含日文查询)
                {
                    String[] splitRecord = OtekLib.OtekStringSplit(item, ";;");

                    String[] arrayJapanese = null;
                    // The i-th entry of sortedWordItemRarArray pairs with the i-th search item.
                    // Its "||" fields pair with the k-th record by position.
                    if ( sortedWordItemRarArray.size() > i )
                    {
                        arrayJapanese = OtekLib.OtekStringSplit(sortedWordItemRarArray.get(i), "||");
                    }

                    for (int k=0;k<splitRecord.length;k++)
                    {
                        String[] splitWordItem3 = OtekLib.OtekStringSplit(splitRecord[k], "^^");  // 渐渐=渐々^^

                        // Every record must contain "^^", otherwise index 1 is out of range.
                        String strTrans = splitWordItem3[1];

                        String[] temp = OtekLib.OtekStringSplit(splitWordItem3[0], "##");  // 渐渐=渐々
                        String strSourceOld = temp[0];          // 渐渐
                        String strSubLabelText = "";
                        if ( temp.length > 1 )
                            strSubLabelText = temp[1];

                        // 增加translate
                        arrayTranslation.add(strTrans);

                        // Entries go into arrayTransTemp only when sortedWordItemRarArray is
                        // non-empty. In that case exactly one is added per record, blank when
                        // unmatched, so it stays index-aligned with arrayTranslation and
                        // searchDataPurer.
                        if ( sortedWordItemRarArray.size() > 0 )
                        {
                            if ( arrayJapanese != null )
                            {
                                if ( arrayJapanese.length > k )
                                {
                                    arrayTransTemp.add(arrayJapanese[k]);
                                }
                                else
                                {
                                    arrayTransTemp.add("");
                                }
                            }
                            else
                            {
                                arrayTransTemp.add("");
                            }
                        }

                        // 增加一条
                        if ( bKanze )
                        {
                            if ( strSubLabelText.length() > 0 )
                            {
                                strSourceOld += ", ";
                                strSourceOld += strSubLabelText;
                            }
                        }
                        else
                        {
                            // Without kanze, ";;" is always appended, even with an empty label, so
                            // a later ";;" split always yields two fields.
                            strSourceOld += ";;";
                            strSourceOld += strSubLabelText;
                        }

                        searchDataPurer.add(strSourceOld);
                    }
                }
                else
                {
                    // 主要是显示searchData和arrayTranslation都显示了中文/日文/韩文，显示后的searchData用来显示，把pronton去掉的searchData用来翻译

                    String[] splitRecord = OtekLib.OtekStringSplit(item, "||");

                    // Here the item is "source||records". A missing "||" makes splitRecord[1] out
                    // of range.
                    String strSourceOld = splitRecord[0];

                    String[] splitRecord2 = OtekLib.OtekStringSplit(splitRecord[1], ";;");

                    String[] arrayChinese = null;
                    if ( sortedWordItemRarArray.size() > i )
                    {
                        arrayChinese = OtekLib.OtekStringSplit(sortedWordItemRarArray.get(i), "||");
                    }

                    for (int k=0;k<splitRecord2.length;k++)
                    {
                        String[] splitWordItem3 = OtekLib.OtekStringSplit(splitRecord2[k], "^^");  // 渐渐=渐々^^

                        String strTrans = splitWordItem3[1];
                        String strKanze = splitWordItem3[0];

                        // 增加translate
                        arrayTranslation.add(strTrans);

                        if ( sortedWordItemRarArray.size() > 0 )
                        {
                            if ( arrayChinese != null )
                            {
                                if ( arrayChinese.length > k )
                                {
                                    arrayTransTemp.add(arrayChinese[k]);
                                }
                                else
                                {
                                    arrayTransTemp.add("");
                                }
                            }
                            else
                            {
                                arrayTransTemp.add("");
                            }
                        }

                        // 增加一条
                        String strSource = strSourceOld;
                        if ( bKanze )
                        {
                            if ( strKanze.length() > 0 )
                            {
                                strSource += ", ";
                                strSource += strKanze;
                            }
                        }
                        else
                        {
                            strSource += ";;";
                            strSource += strKanze;
                        }

                        searchDataPurer.add(strSource);
                    }
                }
            }
            else
            {
                // For languages other than 5 and 6, each item yields exactly one source and one
                // translation, split on "^^".
                String[] splitWordItem3 = OtekLib.OtekStringSplit(item, "^^");

                String strTrans = splitWordItem3[1];
                String strSource = splitWordItem3[0];

                // 增加一条
                searchDataPurer.add(strSource);

                // 增加translate
                arrayTranslation.add(strTrans);
            }
        }
    }
}
