/*
 * Shows a dialog that loads an HTML page from the app's resources into a gesture-aware WebView,
 * with a back button that dismisses it. onAttach keeps the activity, and onCreateView and
 * setDialogSize later use it for colors, screen size and resource reads. onCreateView hides the
 * WebView, wires the back button and posts a runnable that loads the page 100 ms later. The
 * WebViewClient shows the WebView once the page finishes. On tablets, onResume and configuration
 * changes resize the window to a fixed-width, height-capped box, and onDestroy removes a pending
 * load.
 */
package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;
import java.util.List;

public class KnowPlusPackDialog extends DialogFragment {

    final int kWebContentTopMargin = 5;
    final int kWebContentBottomMargin = 6;
    final int kWebContentLeftMargin = 3;
    final String kIndicatorColumnWidth = "12";
    /**
     * Posts the delayed page load; onDestroy removes its callback so the load cannot run after the
     * fragment is destroyed.
     */
    private Handler mHandlerTime = new Handler();
    Button btnBack;
    TextView labelTitle;
    GestureWebView myWebView;
    boolean m_bShowWaiting = false;
    boolean m_bSetDialogSize = false;
    boolean m_bPlayLoop = false;
    boolean m_bShowStopIconOnPlayLoopButton = false;
    /**
     * Width in dp of the main layout; onCreateView fills it from the screen width only while it is
     * still 0.
     */
    int m_iMainLayoutWidth = 0;
    int m_iMainLayoutHeight = 0;
    int m_ViewWidth = 0;
    int m_iWordSentReadingTimes = 0;
    int m_iUnitReadintTimes = 0;
    String m_sKanaID = "";
    String m_sKana = "";
    List<String> arrayReadIndex = new ArrayList<String>();
    Activity saveActivity = null;
    private Handler mDelayedReadHandler = null;
    /**
     * Returns a new dialog without setting an arguments bundle.
     */
    static KnowPlusPackDialog newInstance() {
        return new KnowPlusPackDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.know_pluspack_dialog, container, false);

        // Tell the window to not display the title bar.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // setStatusBarColor exists only from API 21.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Relies on saveActivity, which onAttach sets before onCreateView runs.
            getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
        }

        getArguments();

        labelTitle = (TextView) v.findViewById(R.id.labelTitle);

        myWebView = (GestureWebView)v.findViewById(R.id.LessonDetail);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.setWebViewClient(mWebClient);
        // Stays invisible until onPageFinished, so a page that is still loading is not shown.
        myWebView.setVisibility(View.INVISIBLE);

        findViews(v);

        setListeners();

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(metrics);
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // Converts the screen width from pixels to dp, e.g. 1080 px at density 3.0 gives 360.
        m_ViewWidth = (int)(width / metrics.density);
        if (m_iMainLayoutWidth == 0) {
            m_iMainLayoutWidth = m_ViewWidth;
        }
        // Starts the delayed load, so the view is returned before any HTML is in it.
        showKanaTable();
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones get a full-screen black theme; tablets keep the dialog style and are sized in
        // setDialogSize.
        if (!TranswhizUtilities.isPad)
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
    }

    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);

        saveActivity = activity;
    }

    @Override
    public void onStop () {

        super.onStop();
    }

    @Override
    public void onDestroy() {

        mHandlerTime.removeCallbacks(delayedShowKanaTable);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, and again on a configuration change below, so the window follows
        // the current screen height.
        setDialogSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogSize();
    }

    private void findViews(View v) {

        btnBack = (Button) v.findViewById(R.id.btnBack);
    }

    private View.OnClickListener clickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getDialog().dismiss();
        }
    };

    private void setListeners() {
        btnBack.setOnClickListener(clickBack);
    }

    /**
     * Acts only on tablets. Width is fixed at 500 dp and height is the screen height in dp minus
     * 40, capped at 640: an 800 dp screen gives 640 and a 600 dp screen gives 560. Both values are
     * converted to pixels before setLayout.
     */
    private void setDialogSize() {
        if(TranswhizUtilities.isPad) {
            // Get Dialog Size
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = ((WindowManager)
                    saveActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            display.getMetrics(metrics);
            Point size = new Point();
            display.getSize(size);

            // Set Dialog Size
            Window window = getDialog().getWindow();

            if(window != null) {
                int dialogWidth =  500;
                int dialogHeight = OtekLib.getScreenSizeInDp(saveActivity).y - 40;
                if (dialogHeight > 640)
                    dialogHeight = 640;
                window.setLayout(OtekLib.convDpToPx(saveActivity, dialogWidth), OtekLib.convDpToPx(saveActivity, dialogHeight));
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    private void showKanaTable() {
        m_bShowWaiting = true;
        // Sets the waiting flag and defers the load by 100 ms on the handler.
        mHandlerTime.postDelayed(delayedShowKanaTable, 100);
    }

    private final Runnable delayedShowKanaTable = new Runnable() {
        public void run() {

            // Builds the resource name from the KnowAboutPlusPackKey string plus ".htm" and reads
            // its text through OtekLib.
            String sHtml = OtekLib.getTextFromFileInResource(String.format("%s.htm", getString(R.string.KnowAboutPlusPackKey)), saveActivity);

            // The asset base URL makes relative links in the HTML resolve against the app's assets
            // folder.
            myWebView.loadDataWithBaseURL("file:///android_asset/", sHtml, "text/html", "utf-8", null);
            myWebView.setBackgroundColor(Color.TRANSPARENT);
        }
    };

    WebViewClient mWebClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Splits the URL at ':' into a function and a parameter. It then returns false, so the
            // WebView itself loads every URL.
            String[] tokens = OtekLib.OtekStringSplit(url, ":");
            String sFun = tokens[0];
            String sParam = "";
            if (tokens.length > 1) {
                sParam = tokens[1];
            }

            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Shows the WebView that onCreateView hid, now that loading is done.
            myWebView.setVisibility(View.VISIBLE);
        }
    };
};
