/*
 * Shows the user's saved bookmark words for the current translation language in a list, and lets
 * the user open a word's detail dialog, reorder the list, switch language, or enter an edit mode
 * to remove selected words. loadBookmarkContent reads rows from the user database into
 * myBookmarkContent. setListContent then builds a new SelectedAdapter2 over that same item list,
 * so every change to the items or the mode needs a setListContent call before it shows. Edit mode
 * lives in bInEditing plus the per-item iSelect flags: SetNormalState clears both, while
 * SetEditState only sets the mode. m_iSelectedRow holds the highlighted row outside edit mode and
 * is reset to -1 whenever the list is reloaded. The host activity is reached through
 * TranswhizUtilities.m_MainActivity as a DataPassListener, and it calls back into passData to
 * request a refresh.
 */
package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.oteklibrary2.TranswhizConst;

import java.util.ArrayList;

public class MyBookmark extends Fragment implements DataPassListener {
    /**
     * Screen size in pixels, re-read in onCreateView, onResume and on pad configuration changes.
     */
    private int m_ScreenWidth;
    private int m_ScreenHeight;

    final int MAX_WORD_CHAR_NUMBER = 13;
    final int MAX_TRANSLATION_CHAR_NUMBER = 16;
    final int MAX_JPN_WORD_CHAR_NUMBER = 8;
    final int MAX_JPN_TRANSLATION_CHAR_NUMBER = 14;

    /**
     * Request codes checked in onActivityResult: 1 for the setting screen, 2 for the word detail
     * screen.
     */
    final int kBookmarkSettingFunction = 1;
    final int kWordDetailFunction = 2;

    private Button btnSetting;
    private Button btnEdit;
    private Button btnDelete;
    private Button btnSelectAll;
    private Button btnUnselect;
    private Button btnCloseToolbar;
    private TextView labelEmptyBookmark;
    private ImageButton btnChangeLang;
    private ImageButton btnChangeOrderMode;
    RelativeLayout layoutActionToolbar;
    TextView labelTitle;
    private SelectedAdapter2 listItemAdapter2;
    private ListView list_wordList;

    /**
     * Bookmark being shown, replaced by a new object on each loadBookmarkContent. Its arrayItem
     * list is handed straight to the adapter, so removals here change what the adapter sees.
     */
    private Bookmark myBookmarkContent;

    /**
     * True while the edit toolbar is shown and row taps toggle item selection instead of opening
     * the detail dialog.
     */
    private boolean  bInEditing = false;

    public boolean m_bSelectByItemNumber = false;
    /**
     * Row highlighted outside edit mode, or -1 for none.
     */
    private int m_iSelectedRow = -1;
    /**
     * Order mode passed to loadBookmarkContent. It is reset to 1 on a language change or a
     * refresh, and copied back from the bookmark after each toggle.
     */
    private int m_nOrderMode = 1;

    /**
     * Font size level from preferences: 1 means bigger, 2 means biggest, and any other value gives
     * the normal row layout. It starts at -1, so the first onResume sees a change unless the
     * stored value is also -1.
     */
    private int m_iFontSize = -1;
    /**
     * Translation language the list was last loaded for, compared with MyEngine.m_iTransLang in
     * onResume to catch a language switch made elsewhere.
     */
    private int m_iTransLang = -1;
    /**
     * Host activity captured in onAttach. Every method here that touches views, preferences or the
     * database goes through it.
     */
    private Activity thisActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later setup depends on this order: views are found before listeners are attached, and
        // both happen before the list is loaded.
        View rootView = inflater.inflate(R.layout.bookmark, container, false);;

        thisActivity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        findViews(rootView);

        setButtonListeners();
        setOtherListeners();

        Display display = thisActivity.getWindowManager().getDefaultDisplay();
        m_ScreenWidth = display.getWidth();  // deprecated
        m_ScreenHeight = display.getHeight();  // deprecated

        // Delete label is RemoveKey followed by the selected count, 0 here since nothing is
        // selected yet.
        String str = String.format("%s (%d)", thisActivity.getString(R.string.RemoveKey), 0);
        btnDelete.setText(str);

        // Engine loading is requested before loadBookmarkContent, which reads
        // MyEngine.m_iTransLang to pick the bookmark table.
        DataPassListener mListener = (DataPassListener) TranswhizUtilities.m_MainActivity;
        mListener.passData ("Dictionary", "", "LOAD_ENGINE", String.valueOf(2), null);

        loadBookmarkContent(m_nOrderMode);

        // Re-applies m_iSelectedRow after half a second, once the list has had time to lay out.
        new Handler().postDelayed(delayedsetListSelection, 500);

        // remember this instance
        //
        DataPassListener mListener2 = (DataPassListener) TranswhizUtilities.m_MainActivity;
        mListener2.passData ("Bookmark", "", "SAVE_LAST_FUNC_INDEX", String.format("dictionary"), null);

        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Keeps the context only when it is an Activity; otherwise thisActivity stays null.
        if (context instanceof Activity){
            thisActivity =(Activity) context;
        }
    }


    /**
     * Looks up every widget in the inflated layout. The listener setup and setListContent use
     * these fields, so this must run first.
     */
    private void findViews(View rootView) {
        btnChangeLang = (ImageButton) rootView.findViewById(R.id.btnChangeLang);
        btnChangeOrderMode = (ImageButton) rootView.findViewById(R.id.btnChangeOrderMode);
        btnSetting = (Button) rootView.findViewById(R.id.btnSetting);
        btnEdit = (Button) rootView.findViewById(R.id.btnEdit);
        btnDelete = (Button) rootView.findViewById(R.id.btnDelete);
        btnSelectAll = (Button) rootView.findViewById(R.id.btnSelectAll);
        btnUnselect = (Button) rootView.findViewById(R.id.btnUnselect);
        btnCloseToolbar = (Button) rootView.findViewById(R.id.btnCloseToolbar);
        list_wordList = (ListView) rootView.findViewById(R.id.wordlist);
        labelEmptyBookmark = (TextView) rootView.findViewById(R.id.labelEmptyBookmark);
        layoutActionToolbar = (RelativeLayout) rootView.findViewById(R.id.actionToolbar);
        labelTitle = (TextView) rootView.findViewById(R.id.labelTitle);
    }


    private void setButtonListeners() {
        btnSetting.setOnClickListener(clickSetting);
        btnEdit.setOnClickListener(clickEdit);
        btnDelete.setOnClickListener(clickDelete);
        btnSelectAll.setOnClickListener(clickSelectAll);
        btnUnselect.setOnClickListener(clickUnselect);
        btnChangeLang.setOnClickListener(clickChangeLang);
        btnChangeOrderMode.setOnClickListener(clickChangeOrderMode);
        btnCloseToolbar.setOnClickListener(clickCloseToolbar);
    }


    private void setOtherListeners() {
        list_wordList.setOnItemClickListener (didSelectRowAtIndexPath);
    }


    /**
     * A successful settings result reloads the list in the current order. A detail result carrying
     * a non-negative wordindex extra moves the highlight to that row; a missing extra reads as -1
     * and is ignored.
     */
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        if (requestCode == kBookmarkSettingFunction) {

            if (resultCode == Activity.RESULT_OK) {
                loadBookmarkContent(m_nOrderMode);
            }
        }

        if (requestCode == kWordDetailFunction) {
            if (data != null) {
                int selectIndex = data.getIntExtra ("wordindex", -1);
                if (selectIndex >= 0) {
                    setListSelection(selectIndex);
                }
            }
        }

    }


    private View.OnClickListener clickSetting = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Leaves edit mode first, so the dialog never opens over a half-made selection.
            if (bInEditing) {
                switchEditMode();
            }

            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            DialogFragment newFragment = BookmarkSettingDialog.newInstance();
            Bundle args = new Bundle();
            args.putInt ("TransLanguage", MyEngine.m_iTransLang.intValue ());
            newFragment.setArguments (args);
            // args is the same Bundle object given to setArguments, so the receiver added
            // afterwards still reaches the dialog; result code 1 triggers a reload in the current
            // order.
            args.putParcelable("Receiver", new ResultReceiver(new Handler()) {
                // reload the bookmark when the setting dialog reports a change
                @Override 
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode == 1) {
                        loadBookmarkContent(m_nOrderMode);
                    }
                 }
            });
            newFragment.show(ft, "dialog");
        }
    };


    @Override
    public void onResume() {
        super.onResume();

        Display display = thisActivity.getWindowManager().getDefaultDisplay();
        m_ScreenWidth = display.getWidth();  // deprecated
        m_ScreenHeight = display.getHeight();  // deprecated

        // remember this instance
        //
        DataPassListener mListener = (DataPassListener) TranswhizUtilities.m_MainActivity;
        mListener.passData ("MyBookmark", "", "SAVE_LAST_FUNC_INDEX", String.format("bookmark"), null);

        boolean  bNeedUpdateListView = false;


        // A font size change only needs the adapter rebuilt. A language change or the shared
        // content-changed flag needs a full reload.
        SharedPreferences mPrefs = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
        int nSavedFontSize = mPrefs.getInt ("fontSize", 0);
        if (nSavedFontSize != this.m_iFontSize) {
            this.m_iFontSize = nSavedFontSize;
            bNeedUpdateListView = true;
        }

        // loadBookmarkContent already rebuilds the adapter and clears the flag, so the later
        // redraw is skipped. Order mode goes back to 1 and no row stays highlighted.
        if (TranswhizUtilities.bBookmarkContentChanged ||
            m_iTransLang != MyEngine.m_iTransLang) {
            m_iTransLang = MyEngine.m_iTransLang;
            m_nOrderMode = 1;
            loadBookmarkContent(m_nOrderMode);

            m_iSelectedRow = -1;
            bNeedUpdateListView = false;
        }

        // Font change only: rebuild rows for the new size, then re-highlight the remembered row if
        // there is one.
        if (bNeedUpdateListView) {
            setListContent ();
            if (m_iSelectedRow != -1)
                setListSelection(m_iSelectedRow);
        }
    }



    @Override
    public void onPause() {
        super.onPause();

        // Leaving edit mode on pause drops any pending selection, so the list comes back in normal
        // state.
        if (bInEditing) {
            switchEditMode();
        }
    }


    /**
     * Posted by setListSelection when the list has no layout yet; scrolls to the remembered row if
     * one is set.
     */
    private Runnable delayedScrollToItem = new Runnable() {
        @Override
        public void run() {
            if (m_iSelectedRow >= 0)
                list_wordList.setSelection(m_iSelectedRow);
        }
    };


    /**
     * Highlights the remembered row in the adapter after a delay, giving a preceding scroll time
     * to finish.
     */
    private Runnable delayedSelectLesson = new Runnable() {
        @Override
        public void run() {
            if (m_iSelectedRow >= 0)
                listItemAdapter2.setSelectedPosition(m_iSelectedRow);
        }
    };


    /**
     * Paints the selected background, sized by m_iFontSize, over the visible position range for
     * items whose iSelect is 1.
     */
    private void setMultipleSelection() {
        int firstVisibleItem = list_wordList.getFirstVisiblePosition();
        int lastVisibleItem = list_wordList.getLastVisiblePosition();
        //
        int itemcount = myBookmarkContent.arrayItem.size ();
        //
        int backGroundResource = R.drawable.bookmark_rowbkground_selected;
        if (m_iFontSize == 2) {
            // biggest
            backGroundResource = R.drawable.bookmark_rowbkground_biggest_selected;
        }
        else {
            if (m_iFontSize == 1) {
                // bigger
                backGroundResource = R.drawable.bookmark_rowbkground_bigger_selected;
            }
        }
        //
        for (int i = firstVisibleItem; i<= lastVisibleItem; i++) {
            if (myBookmarkContent.arrayItem.get (i).iSelect == 1) {
                list_wordList.getChildAt (i).setBackgroundResource(backGroundResource);
            }
        }
    }


    /**
     * Stores index as the remembered row and highlights it by one of three routes. With no layout
     * yet, scroll and highlight are both deferred. With the row on screen, it is highlighted at
     * once. Otherwise the list scrolls now and highlights later. Example: with rows 10 to 19
     * visible, index 4 takes the last route.
     */
    private void setListSelection(int index) {
        int firstVisibleItem = list_wordList.getFirstVisiblePosition();
        int lastVisibleItem = list_wordList.getLastVisiblePosition();
        m_iSelectedRow = index;
        if (lastVisibleItem < firstVisibleItem) {
            // list is not laid out yet, scroll and select later
            new Handler().postDelayed(delayedScrollToItem, TranswhizConst.kScrollToItemDelayTime);
            new Handler().postDelayed(delayedSelectLesson, TranswhizConst.kSelectLessonDelayTime);
        }
        else if ((index >= firstVisibleItem) && (index <= lastVisibleItem)) {
            // In edit mode this uses the two-argument form with true, the same call an edit-mode
            // tap uses to select a row.
            if (bInEditing) {
                listItemAdapter2.setSelectedPosition(index, true);
            } else {
                listItemAdapter2.setSelectedPosition(index);
            }
        } else {
            list_wordList.setSelection(index);

            new Handler().postDelayed(delayedSelectLesson, TranswhizConst.kSelectLessonDelayTimeAfterScrollToItem);
        }
    }



    @Override 
    public void onConfigurationChanged(Configuration configuration) {
        // Only pads react: the screen size is re-read and the adapter rebuilt, because
        // setListContent sizes rows from the current display width.
        super.onConfigurationChanged(configuration);
        //
        if (TranswhizUtilities.isPad) {
            Display display = thisActivity.getWindowManager().getDefaultDisplay();
            m_ScreenWidth = display.getWidth();  // deprecated
            m_ScreenHeight = display.getHeight();  // deprecated

            setListContent();
        }
    }



    /**
     * Clears iSelect on every item and hands the adapter a matching all-zero array, keeping both
     * selection records in step. The delete label is left to the caller.
     */
    private void clearSelection() {
        int itemcount = myBookmarkContent.arrayItem.size ();
        int[] selectData = new int[itemcount];
        //
        for (int i=0; i<itemcount; i++) {
            myBookmarkContent.arrayItem.get(i).iSelect = 0;
            selectData[i] = 0;
        }
        listItemAdapter2.setSelections(selectData);
    }

    private View.OnClickListener clickSelectAll = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Marks every item selected in both the items and the adapter, then shows the total in
            // the delete label. With an empty list the count is 0 and delete stays disabled.
            int itemcount = myBookmarkContent.arrayItem.size ();
            int[] selectData = new int[itemcount];
            for (int i=0; i<itemcount; i++) {
                BookmarkItem item = myBookmarkContent.arrayItem.get(i);
                item.iSelect = 1;
                selectData[i] = 1;
            }

            //
            listItemAdapter2.setSelections(selectData);

            String str = String.format("%s (%d)", thisActivity.getString(R.string.RemoveKey), itemcount);
            btnDelete.setText(str);
            if (itemcount > 0) {
                btnDelete.setEnabled(true);
            } else {
                btnDelete.setEnabled(false);
            }
        }
    };

    private View.OnClickListener clickUnselect = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Unlike clearSelection alone, this also resets the delete label to 0 and disables the
            // button.
            clearSelection();

            String str = String.format("%s (%d)", thisActivity.getString(R.string.RemoveKey), 0);
            btnDelete.setText(str);
            btnDelete.setEnabled(false);
        }
    };

    private View.OnClickListener clickDelete = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Asks for confirmation first; both dialog buttons share one listener, which acts only
            // on the positive button.
            AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext(), R.style.MyAlertDialogStyle);

            alert.setTitle("");
            alert.setMessage(v.getResources().getString(R.string.suretodeleteselected));

            DialogInterface.OnClickListener alertClick = new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        BookmarkData data = new BookmarkData ();
                        // The bookmark table is looked up for the current translation language at
                        // confirm time, not when the dialog opened.
                        TranswhizUtilities.getCurBookmarkName(thisActivity, MyEngine.m_iTransLang, data);

                        TranswhizUserDataAccess db = new TranswhizUserDataAccess(thisActivity);
                        //
                        int         itemcount = myBookmarkContent.arrayItem.size ();
                        // Removing at i shifts later items down, so i and itemcount are both
                        // decremented to recheck the same index. Example: with items A, B, C and
                        // only A and B selected, A is removed at 0, B moves to 0 and is removed,
                        // and C is left alone.
                        for (int i=0; i<itemcount; i++) {
                            BookmarkItem item = myBookmarkContent.arrayItem.get(i);
                            if (item.iSelect == 1) {
                                db.removeItemFromBookmark(data.sTable, item.sWord, item.sKanzi, item.iProDictIndex);
                                myBookmarkContent.arrayItem.remove(i);
                                itemcount--;
                                i--;
                            }
                        }
                        // update list content and clear selections
                        //
                        setListContent();

                        String str = String.format("%s (%d)", thisActivity.getString(R.string.RemoveKey), 0);
                        btnDelete.setText(str);
                        btnDelete.setEnabled(false);

                        // With nothing left, edit mode is closed, which also hides the toolbar.
                        if (myBookmarkContent.arrayItem.size() <= 0) {
                            //
                            switchEditMode();
                        }
                    }
                }
            };

            alert.setPositiveButton(v.getResources().getString(R.string.ok), alertClick);
            alert.setNegativeButton(v.getResources().getString(R.string.cancel), alertClick);

            alert.show();

        }
    };

    /**
     * Posted from onCreateView; applies whatever m_iSelectedRow holds when it runs.
     */
    private Runnable delayedsetListSelection = new Runnable() {
        @Override
        public void run() {
            setListSelection (m_iSelectedRow);
        }
    };


    private AdapterView.OnItemClickListener didSelectRowAtIndexPath = new AdapterView.OnItemClickListener () {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            TranswhizLib dbAccessLib = new TranswhizLib(thisActivity);

            //
            int        itemcount = myBookmarkContent.arrayItem.size();
            if (!bInEditing) {
                m_iSelectedRow = i;
                listItemAdapter2.setSelectedPosition(i);
                // Each item is packed as word^^sKanzi^^dictionary index, so the dialog gets the
                // whole list plus the tapped position and can step between words. Example: word
                // cat, sKanzi x and index 3 give cat^^x^^3.
                ArrayList<String> dataList = new ArrayList<String>();
                for (int j = 0; j < itemcount; j++) {
                    BookmarkItem item = myBookmarkContent.arrayItem.get(j);
                    String str = String.format("%s^^%s^^%d", item.sWord, item.sKanzi, item.iProDictIndex);
                    dataList.add(str);
                }
                int iReadLang = dbAccessLib.getReadLanguageSetting(thisActivity);

                Bundle args = new Bundle();
                args.putInt("translang", m_iTransLang);
                args.putInt("index", i);
                args.putInt("readlang", iReadLang);
                args.putStringArrayList("datalist", dataList);
                args.putParcelable("Receiver", new ResultReceiver(new Handler()) {
                    // select the word the detail dialog ended on
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        if (resultCode == 1) {
                            //
                            int nWordIndex = resultData.getInt("wordindex", -1);
                            // A negative or missing index leaves the current highlight as it is.
                            if (nWordIndex >=0) {
                                setListSelection(nWordIndex);
                            }
                        }
                    }
                });
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                DialogFragment newFragment = new WordDetailDialog();
                newFragment.setArguments(args);
                newFragment.show(ft, "dialog");
            } else {
                BookmarkItem item = myBookmarkContent.arrayItem.get(i);
                if (item.iSelect == 0)
                {
                    // The adapter row and item.iSelect are changed together, so later counts and
                    // deletes see the same state the user sees.
                    listItemAdapter2.setSelectedPosition (i, true);
                    item.iSelect = 1;   //change was made directly to object member
                }
                else
                {
                    listItemAdapter2.setSelectedPosition (i, false);
                    item.iSelect = 0;
                }
                //
                // could be better way to check rather than check all items!
                //
                itemcount = myBookmarkContent.arrayItem.size ();
                // Recounts every selected item after the toggle, so the label always matches the
                // iSelect flags; delete is enabled only when the count is above zero.
                int nSelected = 0;
                for (int j=0; j<itemcount; j++) {
                    BookmarkItem item2 = myBookmarkContent.arrayItem.get(j);
                    if (item2.iSelect == 1) {
                        nSelected ++;
                    }
                }
                String str = String.format("%s (%d)", thisActivity.getString(R.string.RemoveKey), nSelected);
                btnDelete.setText(str);
                if (nSelected > 0) {
                    btnDelete.setEnabled(true);
                }
                else {
                    btnDelete.setEnabled(false);
                }
            }
        }

    };


    /**
     * Edit button toggles between normal and edit mode. SetEditState and SetNormalState switch its
     * label between done and edit.
     */
    private View.OnClickListener clickEdit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchEditMode();
        }
    };

    /**
     * Closing the toolbar uses the same toggle, which from edit mode returns to normal state.
     */
    private View.OnClickListener clickCloseToolbar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchEditMode();
        }
    };


    private View.OnClickListener clickChangeLang = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // switch to the reverse translation language and reload the bookmark
            //
            if (bInEditing) {
                switchEditMode();
            }
            MyEngine myengine = MyEngine.getInstance();
            // Saves the engine's reverse language as TransLang in preferences, asks the host to
            // reload the engine, then reads the language back from MyEngine before reloading the
            // list in the current order.
            Integer toReadDB = myengine.engine.GetReverseTransLang ();
            SharedPreferences mPrefs = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mPrefs.edit();
            mEditor.putInt("TransLang", toReadDB.intValue ());
            mEditor.commit();
            DataPassListener mListener = (DataPassListener) TranswhizUtilities.m_MainActivity;
            mListener.passData("MyBookmark", "", "LOAD_ENGINE", String.valueOf(2), null);
            m_iTransLang = MyEngine.m_iTransLang;
            loadBookmarkContent(m_nOrderMode);
            m_iSelectedRow = -1;

        }
    };


    private View.OnClickListener clickChangeOrderMode = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Creation time identifies the highlighted item across a reorder, so it is captured
            // before the order changes.
            String sCreateTime = "";
            if (!bInEditing && m_iSelectedRow >= 0) {
                sCreateTime = myBookmarkContent.arrayItem.get(m_iSelectedRow).sCreateTime;
            }
            //
            if (myBookmarkContent.m_nOrderMode == 2) {
                myBookmarkContent.SetOrderMode(1);
                btnChangeOrderMode.setBackgroundResource(R.drawable.order_by_word);
            }
            else {
                myBookmarkContent.SetOrderMode(2);
                btnChangeOrderMode.setBackgroundResource(R.drawable.order_by_time);
            }
            //
            m_nOrderMode = myBookmarkContent.m_nOrderMode;
            setListContent ();
            //
            // keep the previously selected item selected after reordering
            if (!bInEditing  && sCreateTime.length() > 0) {
                // Linear search for the first item with the same sCreateTime; if none matches,
                // nothing is highlighted. Example: if the item moved from row 0 to row 5, the
                // search stops at 5 and that row is selected.
                int nSelectedItem = 0;
                while ((nSelectedItem < myBookmarkContent.arrayItem.size ()) && sCreateTime.compareTo (myBookmarkContent.arrayItem.get (nSelectedItem).sCreateTime) != 0) {
                    nSelectedItem++;
                }
                if (nSelectedItem < myBookmarkContent.arrayItem.size ()) {
                    setListSelection(nSelectedItem);
                }
            }
        }
    };

    /**
     * Toggles edit mode and rebuilds the adapter, since row layout and backgrounds differ per
     * mode. Leaving edit mode clears the highlight; entering it clears all item selections.
     */
    private void switchEditMode() {
        //
        int firstVisibleItem = list_wordList.getFirstVisiblePosition();
        //
        if (bInEditing) {
            m_iSelectedRow = -1;
            listItemAdapter2.setSelectedPosition(-1);
            SetNormalState();
        } else {
            clearSelection();
            SetEditState();
        }
        //
        // refresh list content for the new mode
        //
        setListContent ();

        // setListContent scrolls to row 0, so the first visible row saved before the rebuild is
        // reapplied.
        list_wordList.setSelection (firstVisibleItem);
    }


    /**
     * Creates a new adapter over the current items, choosing row layout and background drawables
     * by font size level and mode, and passing sizes in dp.
     */
    private void setListContent () {
        OtekLib oteklib = new OtekLib(thisActivity);
        //
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) thisActivity.getSystemService(Context.WINDOW_SERVICE);
        android.view.Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        //
        // screen width in dp, minus room for the row margins
        //
        int nScreenWidthDp = (int) (dm.widthPixels / dm.density);
        // Example: 1080 px wide at density 3 gives 360 dp, so translation text gets up to 348.
        int nMaxTransTextLength = nScreenWidthDp - 12;
        float font_density = thisActivity.getResources ().getDisplayMetrics().density;

        // all values are in dp, need to be converted to pixels
        //
        int layoutid=-1, bkgndresource=-1, selectbkgndresource=-1, row_height, const_bookmark_rowheight;
        float fRatio = 1;
        // Level 1 uses the bigger set, level 2 the biggest, and anything else the normal set. Each
        // set has separate backgrounds for edit mode.
        if (m_iFontSize == 1) {
            layoutid = R.layout.wordtranslist_item_bigger;
            if (bInEditing) {
                bkgndresource = R.drawable.remove_bookmark_rowbkground_bigger;
                selectbkgndresource = R.drawable.remove_bookmark_rowbkground_selected_bigger;
            } else {
                bkgndresource = R.drawable.bookmark_rowbkground_bigger;
                selectbkgndresource = R.drawable.bookmark_rowbkground_bigger_selected;
            }
            const_bookmark_rowheight = thisActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBigger);
        } else {
                if (m_iFontSize == 2) {
                    layoutid = R.layout.wordtranslist_item_biggest;

                if (bInEditing) {
                    bkgndresource = R.drawable.remove_bookmark_rowbkground_biggest;
                    selectbkgndresource = R.drawable.remove_bookmark_rowbkground_selected_biggest;
                } else {
                    bkgndresource = R.drawable.bookmark_rowbkground_biggest;
                    selectbkgndresource = R.drawable.bookmark_rowbkground_biggest_selected;
                }
                const_bookmark_rowheight = thisActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBiggest);
            } else {
                layoutid = R.layout.wordtranslist_item;
                if (bInEditing) {
                    bkgndresource = R.drawable.remove_bookmark_rowbkground;
                    selectbkgndresource = R.drawable.remove_bookmark_rowbkground_selected;
                } else {
                    bkgndresource = R.drawable.bookmark_rowbkground
                    ;
                    selectbkgndresource = R.drawable.bookmark_rowbkground_selected;
                }
                const_bookmark_rowheight = thisActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeight);
            }
        }

        // The row height dimension is read in pixels and divided back to dp. Example: 150 px at
        // density 3 gives 50.
        row_height = (int) (const_bookmark_rowheight / font_density);
        Boolean bLeftPadImage = false;
        int delforeditmode = 0;
        // Edit mode gives rows a left pad image and passes 65 to the adapter as delforeditmode.
        if (bInEditing) {
            bLeftPadImage = true;
            //
            delforeditmode = 65;
        }
        Point psize = oteklib.getImageSize (thisActivity, bkgndresource);
        // Ratio of the height getImageSize reports for the background to the row height in dp.
        // Example: 100 over a 50 dp row gives 2.
        fRatio = (float) psize.y / (float) row_height;
        listItemAdapter2 = new SelectedAdapter2(
                thisActivity,
                myBookmarkContent.arrayItem,
                layoutid,
                new int[] {
                        R.id.WordItem, R.id.TransItem
                },
                nScreenWidthDp,
                row_height,
                nMaxTransTextLength,
                bkgndresource,
                selectbkgndresource,
                fRatio,
                bLeftPadImage,
                delforeditmode);
        list_wordList.setAdapter (listItemAdapter2);


        // An empty list shows the empty label and makes the list INVISIBLE, so it keeps its space.
        // Otherwise the list scrolls to the top.
        if (myBookmarkContent.arrayItem.size() > 0) {
            labelEmptyBookmark.setVisibility(View.GONE);
            list_wordList.setVisibility(View.VISIBLE);
            list_wordList.setSelection(0);
        }
        else {
            labelEmptyBookmark.setVisibility(View.VISIBLE);
            list_wordList.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads every item from the table for the current translation language into a new Bookmark and
     * applies the given order. It then rebuilds the adapter, returns to normal state, clears the
     * shared content-changed flag and shows the bookmark name in the title.
     */
    private void loadBookmarkContent (int nOrderMode) {
        BookmarkData data = new BookmarkData ();
        TranswhizUtilities.getCurBookmarkName(thisActivity, MyEngine.m_iTransLang, data);

        myBookmarkContent = new Bookmark ();
        TranswhizUserDataAccess db = new TranswhizUserDataAccess (thisActivity);
        db.readBookmarkItems(data.sTable, myBookmarkContent.arrayItem);
        myBookmarkContent.SetOrderMode(nOrderMode);
        // Row indices from the old list no longer apply.
        m_iSelectedRow = -1;

        setListContent();
        //
        SetNormalState();
        //

        TranswhizUtilities.bBookmarkContentChanged = false;

        showTitle(data.sName);
    }

    private void showTitle(String title) {
        // Title reads as the bookmark_name string, a dash, then the given name.
        String str = getResources ().getString (R.string.bookmark_name) + " - " + title;
        labelTitle.setText(str);
    }



    /**
     * Clears every item's selection, leaves edit mode, sets single choice, hides the toolbar and
     * resets the delete label to 0 and disabled. It does not rebuild the adapter.
     */
    private void SetNormalState() {
        int councount = myBookmarkContent.arrayItem.size ();
        Integer nZero = Integer.valueOf (0);
        for (int i=0; i<councount; i++) {
            BookmarkItem item = myBookmarkContent.arrayItem.get(i);
            item.iSelect = nZero;
        }
        bInEditing = false;
        btnEdit.setText(R.string.edit);
        list_wordList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        layoutActionToolbar.setVisibility(View.GONE);
        String str = String.format("%s (%d)", thisActivity.getString(R.string.RemoveKey), nZero);
        btnDelete.setText(str);
        btnDelete.setEnabled(false);
    }



    /**
     * Only switches the flag, label, choice mode and toolbar; callers clear selections and rebuild
     * the list themselves.
     */
    private void SetEditState() {
        bInEditing = true;
        btnEdit.setText(R.string.done);
        list_wordList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        layoutActionToolbar.setVisibility(View.VISIBLE);
    }

    // interface function called by other fragment classes
    //
    @Override
    public void passData(String TabName, String dataToPass, String funcName, String countryIndex, Bundle args) {
        // Only REFRESH_VIEW does anything; any other funcName is ignored. It leaves edit mode,
        // then reloads for the engine's current language in order mode 1 with no highlighted row.
        if (funcName.equals ("REFRESH_VIEW")) {
            if (bInEditing) {
                switchEditMode();
            }

            m_iTransLang = MyEngine.m_iTransLang;
            m_nOrderMode = 1;
            loadBookmarkContent(m_nOrderMode);

            m_iSelectedRow = -1;

            setListContent ();
        }
    }
}
