/*
 * Shows dictionary-tagged Japanese text as HTML in a WebView, turning tagged words into ruby
 * annotations. onCreateView reads the "TaggedText" argument, enables JavaScript and DOM storage
 * and calls showContent. showContent builds a page from an OtekLib header template plus the output
 * of convertDictTagToRuby and loads it against the app's asset folder. The WebViewClient blocks
 * navigation, and its onPageFinished calls webViewDidFinishLoad as a hook. The Back button
 * dismisses, and on tablets the window is sized in onResume and on configuration change.
 */
package com.selvilia.transwhizlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekJapaneseLib;
import com.selvilia.oteklibrary2.OtekLib;

public class HiraganaNotationDialog extends DialogFragment  implements View.OnClickListener {

    /**
     * Set in onAttach and needed by onCreateView, setDialogSize and showContent, so these run only
     * once the fragment is attached.
     */
    Activity saveActivity = null;
    int iPhoneScreenType;
    Button btnBack;

    TextView labelTitle;
    String  dialog_title;

    /**
     * Raw tagged text from the "TaggedText" argument, defaulting to an empty string.
     */
    String  m_sTaggedText = "";

    int     m_webViewWidth;
    int     m_webViewHeight;
    float   m_ViewWidth;
    float   m_ViewHeight;
    int m_iContentSource;
    WebView webView;

    public HiraganaNotationDialog() {

    }

    public static HiraganaNotationDialog newInstance() {
        return new HiraganaNotationDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;

        // Both branches inflate the same layout; phone and tablet differ only in theme and window
        // size.
        if(TranswhizUtilities.isPad){
            v = inflater.inflate(R.layout.hiragana_notation_dialog, container, false);

        }
        else{
            v = inflater.inflate(R.layout.hiragana_notation_dialog, container, false);

        }

        // 전체화면 만들기
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // 상태바 색상 바꾸기
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Applied on every device with API 21 or later, tablets included.
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
        }

        Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
        m_webViewWidth = screenSize.x;

        LinearLayout layoutBackground = (LinearLayout)v.findViewById(R.id.layoutBackground);

        Bundle args = getArguments();
        if (args != null) {
            m_sTaggedText = args.getString("TaggedText", "");
        }

        btnBack = (Button)v.findViewById(R.id.btnBack);

        setListeners();

        webView = (WebView) v.findViewById(R.id.LessonDetail);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(mWebClient);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result)
            {
                return super.onJsAlert(view, url, message, result);
            }
        });

        showContent();

        return v;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //dialog layout
        int style = DialogFragment.STYLE_NORMAL;
        if(!TranswhizUtilities.isPad) {
            setStyle(style, android.R.style.Theme_Black);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        saveActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setDialogSize(){

        // Tablets only: 580dp wide and the screen height minus 40dp, capped at 660dp. A 900dp tall
        // screen gives 660; a 600dp one gives 560.
        if(TranswhizUtilities.isPad) {
            DisplayMetrics displaymetrics = new DisplayMetrics();

            Display display = ((WindowManager)saveActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            display.getMetrics(displaymetrics);

            Point realSize = new Point();
            display.getSize(realSize);

            Window window = getDialog().getWindow();
            if (window != null) {
                Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);

                int width = 580;
                int height = screenSize.y - 40;

                if(height > 660)
                    height = 660;

                width = OtekLib.convDpToPx(saveActivity, width);
                height = OtekLib.convDpToPx(saveActivity, height);

                window.setLayout(width, height);
                window.setGravity(Gravity.CENTER);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        setDialogSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        setDialogSize();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void setListeners() {
        btnBack.setOnClickListener(clickBack);
    }

    private View.OnClickListener clickBack = new View.OnClickListener() {
        public void onClick(View v) {

            HiraganaNotationDialog.this.getDialog().dismiss();
        }
    };

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")

    @Override
    public void onClick(View v){
        switch ( v.getId() ) {

            default:
                break;
        }
    }

    /**
     * Only the first character is examined, so a word that merely begins with katakana counts; an
     * empty string throws StringIndexOutOfBoundsException.
     */
    public boolean IsKatakana(String sData) {
        char ch1 = sData.charAt(0);

        //30A1 ~ 30FF
        if (ch1 >= 0x30A1 && ch1 <= 0x30FF)
            return true;

        return false;
    }

    /**
     * Same first-character test for hiragana; callers must pass a non-empty string.
     */
    public boolean IsHiragana(String sData) {
        char ch1 = sData.charAt(0);

        //3041 ~ 309F
        if (ch1 >= 0x3041 && ch1 <= 0x309F)
            return true;

        return false;
    }

    /**
     * Consumes the input from left to right, handling whichever tag comes first. "<S>...</S>" is
     * copied inside a bare ruby element, and "<S:a;;b>word</S>" becomes ruby with word as base and
     * b as reading. Plain text between tags goes through setRubyTagToPureKanaText. The loop stops,
     * returning what it has built, at the end of the text or at an incomplete tag.
     */
    String convertDictTagToRuby(String sTagged, String sStyle, String sRTStyle)
    {
        String result = "";

        OtekJapaneseLib japaneseLib = new OtekJapaneseLib();

        String stagged = sTagged;

        String sRuby = "<ruby><rb class=\""+sStyle+"\">";

        String sRT = "</rb><rt class='"+sRTStyle+"'" + "" + ">";

        while(true) {
            int nPos = stagged.indexOf("<S:");
            int nPos2 = stagged.indexOf("<S>");

            boolean equal = false;
            // With no tags left, the remainder is plain text and ends the loop.
            if ((nPos < 0) && (nPos2 < 0)) {
                result += japaneseLib.setRubyTagToPureKanaText(stagged, stagged, sStyle);
                break;
            }

            String sWord = "";
            String sRTWord = "";
            // The bare "<S>" form is taken when it appears first or when there is no "<S:" tag at
            // all.
            if (((nPos2 >= 0) && (nPos2 < nPos)) || (nPos < 0) ) {
                sWord = stagged.substring(0, nPos2);
                result += japaneseLib.setRubyTagToPureKanaText(sWord, sWord, sStyle);
                result += "<ruby>";

                String word = stagged.substring(nPos2 + 3);
                int pos = word.indexOf("</S>");
                if (pos < 0) {
                    break;
                }

                // Content of the bare tag is copied as is, with no rt reading.
                result += word.substring(0, pos);
                result += "</ruby>";

                pos += 4;
                if (pos >= word.length()) {
                    break;
                }

                stagged = word.substring(pos);
                continue;
            } else {
                sWord = stagged.substring(0, nPos);
                result += japaneseLib.setRubyTagToPureKanaText(sWord, sWord, sStyle);
                int len = nPos + 3;

                if (len >= stagged.length()) {
                    break;
                }

                String sTemp = stagged.substring(len);
                int nPosEnd = sTemp.indexOf(">");
                if (nPosEnd < 0) {
                    break;
                }

                String sFixedPrefix = sTemp.substring(0, nPosEnd);
                // The tag header is split on ";;": the part before becomes sPrefix2 and the part
                // after is the reading. Without ";;", or with an empty first part, both stay empty
                // and the ruby gets an empty reading.
                String[] sArray = sFixedPrefix.split(";;");

                String sPrefix1 = "";

                String sPrefix2 = "";

                if ((sArray[0].length() > 0) && (sArray.length > 1)) {
                    sPrefix2 = sArray[0];
                    sPrefix1 = sArray[1];

                    // equal is set when both parts are longer than one character and end in the
                    // same character.
                    if ((sArray[0].length() > 1) && (sArray[1].length() > 1) && (sArray[0].charAt(sPrefix2.length() - 1) == sArray[1].charAt(sPrefix1.length() - 1))){
                        equal = true;
                    }
                }

                if (nPosEnd + 1 >= sTemp.length()) {
                    break;
                }

                String sTemp2 = sTemp.substring(nPosEnd + 1);

                int nPos2Start = sTemp2.indexOf("</S>");
                if (nPos2Start < 0) {
                    break;
                }

                sWord = sTemp2.substring(0, nPos2Start);
                sRTWord = sPrefix1;

                // Words starting with kana get only a ruby wrapper, no reading.
                if (IsHiragana(sWord) || IsKatakana(sWord)) {
                    result += "<ruby>";
                    result += sWord;
                    result += "</ruby>";
                } else {
                    result += sRuby;
                    result += sWord;
                    result += sRT;
                    // When equal holds and the base word is longer than one character but ends
                    // differently from the reading, the reading loses its last character. Header
                    // "pq;;rq" with word "WZ" gives reading "r" and output <ruby><rb
                    // class="W4">WZ</rb><rt class='RTWORD'>r</rt></ruby>.
                    if ((equal) && (sWord.length() > 1) && (sWord.charAt(sWord.length() - 1) != sPrefix1.charAt(sPrefix1.length() - 1))) {
                        sRTWord = sPrefix1.substring(0, sPrefix1.length() - 1);
                    }
                    result += sRTWord;
                    result += "</rt></ruby>";
                }

                // Skips past "</S>"; if nothing follows, the loop ends.
                nPos2Start += 4;

                if (nPos2Start >= sTemp2.length()) {
                    break;
                }

                stagged = sTemp2.substring(nPos2Start);
            }
        }



        return result;
    }

    private void showContent()
    {

        Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
        // Content width is the screen width in dp less 10 on each side, so 360dp gives 340; the
        // font size comes from TranswhizUtilities.m_iFontSize.
        int width = screenSize.x - 10 - 10;
        int margin = 8;

        StringBuilder sb1=new StringBuilder();
        OtekLib otekLib = new OtekLib(saveActivity);
        String style = otekLib.CreateHtmlHead(saveActivity, width, -1, TranswhizUtilities.m_iFontSize, margin, margin, margin, 10, "templates/header-template.htm", "hiraganastyle", "#ffffff", "");

        sb1.append(style);

        // The W4 class on this span matches the base style passed to convertDictTagToRuby.
        sb1.append("<span class='W4'>");

        String taggedText = m_sTaggedText;

        // Line breaks become "<br/>" before conversion so they survive as HTML.
        taggedText = taggedText.replaceAll("\n", "<br/>");

        sb1.append(convertDictTagToRuby(taggedText, "W4", "RTWORD"));

        sb1.append("<br/><br/></span>");
        sb1.append("</body></html>");

        try {
            // The asset base URL lets relative references in the header template resolve from the
            // app's assets.
            webView.loadDataWithBaseURL("file:///android_asset/", sb1.toString(), "text/html", "utf-8", null);
        } catch (Exception ex) {
        }
    }

    WebViewClient mWebClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            webViewDidFinishLoad();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading any URL it is sent to, so links do
                // not navigate away from the content.
                return true;
        }
    };

    /**
     * Empty hook called after each page load; a subclass can override it.
     */
    protected void webViewDidFinishLoad() {
    }
}
