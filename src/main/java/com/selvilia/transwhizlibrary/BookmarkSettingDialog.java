/*
 * Shows the bookmark lists stored for one translation language and lets the user pick the current
 * one, add a new one or switch the list into delete mode. onAttach keeps the activity.
 * onCreateView reads the language, with the arguments overriding the engine's value, records the
 * current bookmark name, loads arrayBookmark through TranswhizUserDataAccess and builds the list
 * adapter. Row taps and successful adds store the new current name through TranswhizUtilities
 * right away. onStop compares it with the name recorded at open and, if it differs, sends code 1
 * to the ResultReceiver passed in the arguments. Tablets get a sized, centered window; phones use
 * a full-screen black theme.
 */
package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.oteklibrary2.TranswhizConst;
import com.selvilia.otektranslib.OtekTransEngine;

import java.util.ArrayList;

public class BookmarkSettingDialog extends DialogFragment implements View.OnClickListener {
    private Button btnBack, btnAdd, btnDelete;
    private TextView labelTitle;
    private ListView listView;
    private BookmarkSettingListAdapter listItemAdapter=null;
    /**
     * Index into arrayBookmark of the row to highlight; stays -1 until a row is selected.
     */
    private int m_iCurSelectedRow=-1;
    private int m_iTransLanguage = -1;
    private Boolean bDeleteMode=false;
    private Integer m_ScreenWidth, m_ScreenHeight;
    /**
     * The current bookmark name when the view was first built. It is filled only while empty, so a
     * later onCreateView on the same instance keeps the original for onStop's comparison.
     */
    private String m_sSaveBookmarkName="";

    ResultReceiver resultReceiver;
    Activity saveActivity=null;
    private ArrayList<BookmarkData> arrayBookmark=new ArrayList<BookmarkData>();

    public static BookmarkSettingDialog newInstance() {
        return new BookmarkSettingDialog();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.bookmarksetting, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Phone screens on SDK 21 or later tint the status bar to match the top bar.
        if (!TranswhizUtilities.isPad && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
        }
        Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
        m_ScreenWidth = screenSize.x; m_ScreenHeight = screenSize.y;

        LinearLayout mainLayout=(LinearLayout)v.findViewById(R.id.layoutBackground);
        
        OtekTransEngine engine = MyEngine.getInstance().engine;
        // The engine's language is only the fallback: when arguments exist but lack
        // "TransLanguage", the value becomes -1 rather than keeping the engine's.
        m_iTransLanguage = engine.m_iTransLanguage;

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The receiver comes only from the arguments, and onStop uses it whenever the current
            // name has changed, so callers must supply it under "Receiver".
            resultReceiver = bundle.getParcelable("Receiver");
            m_iTransLanguage = bundle.getInt("TransLanguage", -1);
        }

        findViews(v);
        if (TranswhizUtilities.isPad) {
            RelativeLayout layoutNavigationBar=(RelativeLayout)v.findViewById(R.id.laboutNavigationBar);
            layoutNavigationBar.setBackground(getResources().getDrawable(R.drawable.navibar_bkground_ipad_ios7));
            labelTitle.setTextAppearance(saveActivity, R.style.NavigationBarTitleTextTablet);
        }

        setViewListeners();
        if (m_sSaveBookmarkName.length()<=0){
            BookmarkData curBookmarkData=new BookmarkData();
            TranswhizUtilities.getCurBookmarkName(saveActivity, m_iTransLanguage, curBookmarkData);
            m_sSaveBookmarkName=curBookmarkData.sName;
        }

        // arrayBookmark is filled before the adapter is built, and the scroll after it needs that
        // adapter in place to highlight the row.
        TranswhizUserDataAccess userData = new TranswhizUserDataAccess(saveActivity);
        userData.readBookmarks(arrayBookmark, m_iTransLanguage);
        setListContent(bDeleteMode);

        scrollToCurSelectedBookmark();

        return v;

    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        // Phones get a full-screen black theme; tablets keep the default dialog style and are
        // sized in setDialogSize.
        if (!TranswhizUtilities.isPad)
            setStyle(DialogFragment.STYLE_NORMAL,android.R.style.Theme_Black);
    }

    public void onClick(View view) {
        switch (view.getId()) {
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

    /**
     * Sizes only tablet windows. Height is the screen height in dp minus 40, capped at 640, so an
     * 800 dp screen gives 640 and a 600 dp screen gives 560. Width is the tablet setting dimension
     * turned from pixels back to dp, then converted to pixels again by OtekLib.
     */
    private void setDialogSize (){
        if (TranswhizUtilities.isPad) {
            DisplayMetrics metrics;
            metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);
            Display defaultDisplay = wm.getDefaultDisplay();
            defaultDisplay.getMetrics(metrics);
            Point size = new Point();
            defaultDisplay.getSize(size);

            Window window = getDialog().getWindow();

            if (window != null) {
                Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
                int heightLimit = (screenSize.y -40);
                if (heightLimit > 640) heightLimit = 640;
                float density = saveActivity.getResources().getDisplayMetrics().density;
                float px = getResources().getDimensionPixelSize(R.dimen.SettingViewWidth_Tablet) / density;

                window.setLayout(OtekLib.convDpToPx(saveActivity, (int)px), OtekLib.convDpToPx(saveActivity, heightLimit));
                window.setGravity(Gravity.CENTER);
            }

        }
    }

    @Override
     public void onResume()
     {
         super.onResume();

        // Sizing here and on configuration changes makes the window follow the current screen each
        // time the dialog resumes or the screen changes.
        setDialogSize ();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogSize ();
    }

    @Override
    public void onStop (){
        BookmarkData curBookmark=new BookmarkData();
        TranswhizUtilities.getCurBookmarkName(saveActivity, m_iTransLanguage, curBookmark);
        // The result is sent only when the current bookmark name differs from the one recorded at
        // open; the Bundle carries nothing.
        if (m_sSaveBookmarkName.compareTo(curBookmark.sName)!=0){
            resultReceiver.send(1, new Bundle());
        }

        super.onStop();
    }

    private void findViews(View view)
    {
        btnBack=(Button)view.findViewById(R.id.btnBack);
        btnAdd=(Button)view.findViewById(R.id.btnAdd);
        btnDelete=(Button)view.findViewById(R.id.btnDelete);

        listView=(ListView)view.findViewById(R.id.mylist);
        labelTitle=(TextView)view.findViewById(R.id.labelTitle);
    }

    private void setViewListeners()
    {
        btnBack.setOnClickListener(clickBack);
        btnAdd.setOnClickListener(clickAdd);
        btnDelete.setOnClickListener(clickDelete);
        listView.setOnItemClickListener(clickListItem);
    }

    private View.OnClickListener clickBack = new View.OnClickListener() {
        public void onClick(View v) {
            // Back first leaves delete mode and restores the normal list; only a press outside
            // delete mode closes the dialog.
            if (bDeleteMode) {
                bDeleteMode=false;
                btnAdd.setEnabled(true);
                setListContent (bDeleteMode);
            }
            else
                getDialog().dismiss();
        }
    };

    private View.OnClickListener clickAdd = new View.OnClickListener() {
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle);

            builder.setView(LayoutInflater.from(saveActivity)
                    .inflate(R.layout.addbookmark, null));

            // This empty listener makes the dialog create its positive button. It is replaced
            // after show(), because getButton returns the button only once the dialog is shown.
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();

            // The positive button gets its own listener so the dialog stays open on invalid input
            Button theButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            theButton.setOnClickListener(new CustomListener(alert));
        }
    };


    /**
     * Handles OK in the add dialog. An empty name leaves the dialog open with no message. A name
     * containing '/' or one already in arrayBookmark (exact, case-sensitive match) shows a toast
     * and also leaves the dialog open.
     */
    class CustomListener implements View.OnClickListener {
        private final Dialog dialog;

        public CustomListener (Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            EditText editText = (EditText) dialog.findViewById(R.id.txtName);
            String sName = editText.getEditableText().toString().trim();

            if (sName.length()<=0)
                return;

            if (sName.indexOf("/")>=0) {
                Toast.makeText(saveActivity, getResources().getString(R.string.cantcreatebookmark), Toast.LENGTH_LONG).show();
                return;
            }
            Boolean bDuplicated=false;
            for (int i=0; i<arrayBookmark.size();i++){
                BookmarkData bookmark=arrayBookmark.get(i);
                if (bookmark.sName.compareTo(sName)==0){
                    bDuplicated=true;
                    break;
                }
            }
            if (bDuplicated) {
                Toast.makeText(saveActivity, getResources().getString(R.string.bookmarknameused), Toast.LENGTH_LONG).show();
                return;
            }

            TranswhizUserDataAccess userData = new TranswhizUserDataAccess(saveActivity);
            // Only a result of 0 is treated as success: the name becomes current, the list is
            // reloaded and rebuilt, and the new row is highlighted. Any other result shows the
            // same toast as a name containing '/'.
            int iResult=userData.addBookmark(sName, m_iTransLanguage, 0);
            if(iResult==0){
                TranswhizUtilities.setCurBookmarkName(saveActivity, m_iTransLanguage, sName);
                userData.readBookmarks(arrayBookmark, m_iTransLanguage);

                // Delete mode is off here, because Add is disabled while it is on, so false
                // matches bDeleteMode.
                setListContent(false);

                dialog.dismiss();

                scrollToCurSelectedBookmark();
            }
            else
                Toast.makeText(saveActivity, getResources().getString(R.string.cantcreatebookmark), Toast.LENGTH_LONG).show();
        }
    }

    private View.OnClickListener clickDelete = new View.OnClickListener() {
        public void onClick(View v) {
            // Toggles delete mode. Add is disabled while deleting so the two modes never overlap,
            // and the list is rebuilt with the new flag.
            if (bDeleteMode) {
                bDeleteMode=false;
                btnAdd.setEnabled(true);
            }
            else {
                bDeleteMode=true;
                btnAdd.setEnabled(false);
            }
            setListContent(bDeleteMode);
        }
    };

    /**
     * Both runnables are posted by setLessonListSelection and read m_iCurSelectedRow when they
     * run, not when posted; each does nothing while it is negative.
     */
    private Runnable delayedScrollToItem = new Runnable(){
        @Override
        public void run(){
            if (m_iCurSelectedRow>=0) {
                listView.setSelection(m_iCurSelectedRow);
            }
        }
    };

    private Runnable delayedSelectLesson = new Runnable(){
        @Override
        public void run(){
            if (m_iCurSelectedRow>=0) {
                listItemAdapter.setSelectedPosition (m_iCurSelectedRow);
            }
        }
    };


    private AdapterView.OnItemClickListener clickListItem = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id){
            setLessonListSelection(position);
            // Positions match arrayBookmark indices because the adapter is built directly on that
            // list. The tap only stores the new current name; the caller is told in onStop.
            BookmarkData bookmarkData=arrayBookmark.get(position);
            TranswhizUtilities.setCurBookmarkName(saveActivity, m_iTransLanguage, bookmarkData.sName);

        }
    };

    /**
     * A new adapter is created on every call, so the list reflects arrayBookmark and the edit flag
     * as they are now. The row image height is divided by the same 50 passed to the adapter, so a
     * 100-pixel-high image gives a scale of 2.0.
     */
    private void setListContent(Boolean bEditMode)
    {
        int resid;

        resid=R.layout.bookmark_list_item;

        Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);

        // 24 dp is taken off the screen width before it goes to the adapter as the table width.
        int screenWidth = screenSize.x - 24;
        OtekLib otekLib = new OtekLib(saveActivity);
        Point imgSize=otekLib.getImageSize(saveActivity, R.drawable.bookmarkmanage_rowbkground);
        float scale = (float)imgSize.y/50;
        listItemAdapter = new BookmarkSettingListAdapter(saveActivity, arrayBookmark, resid,
                new int[] {R.id.itemName, R.id.itemBtnDelete},  bEditMode, m_iTransLanguage,
                screenWidth, 50,
                R.drawable.bookmarkmanage_rowbkground, R.drawable.bookmarkmanage_rowbkground_selected, scale);
        listItemAdapter.m_iResId=resid;
        listView.setAdapter(listItemAdapter);
    }

    /**
     * Three cases. When lastPos is below firstPos, no rows are laid out yet (as on first open), so
     * both the scroll and the highlight are posted with delays. A row already on screen is
     * highlighted at once. Otherwise the list scrolls now and the highlight waits; an example is
     * position 12 with rows 0 to 7 visible.
     */
    private void setLessonListSelection(int position)
    {
        int firstPos = listView.getFirstVisiblePosition();
        int lastPos  = listView.getLastVisiblePosition();
        m_iCurSelectedRow = position;

        if (lastPos < firstPos) {
            // The Handler is tied to this thread's Looper, so the runnables run later on the same
            // UI thread.
            Handler handler = new Handler();
            handler.postDelayed(delayedScrollToItem, TranswhizConst.kScrollToItemDelayTime);
            handler.postDelayed(delayedSelectLesson, TranswhizConst.kSelectLessonDelayTime);
        }
        else {
            if (position >= firstPos && position <= lastPos) {
                listItemAdapter.setSelectedPosition (position);
            }
            else {
                listView.setSelection(position);

                Handler handler = new Handler();
                handler.postDelayed(delayedSelectLesson, TranswhizConst.kSelectLessonDelayTimeAfterScrollToItem);
            }
        }
    }

    /**
     * Finds the current name by exact comparison. When no list matches, i ends at the size and
     * nothing is selected.
     */
    private void scrollToCurSelectedBookmark () {
        BookmarkData curBookmark=new BookmarkData();
        TranswhizUtilities.getCurBookmarkName(saveActivity, m_iTransLanguage, curBookmark);

        int i;
        for (i=0; i<arrayBookmark.size();i++){
            BookmarkData bookmark=arrayBookmark.get(i);
            if (bookmark.sName.compareTo(curBookmark.sName)==0){
                break;
            }
        }
        if (i<arrayBookmark.size())
            setLessonListSelection(i);

    }
}
