/*
 * Manages the bookmarks of the translation language held in MyEngine.m_iTransLang: it reads them
 * from the user database into arrayBookmark, lists them through a BookmarkSettingListAdapter, and
 * scrolls to and highlights the one saved as current. Add opens a name dialog and, for a valid
 * unused name, stores the bookmark, makes it current and reloads the list. Delete toggles a delete
 * mode that disables Add and shows a delete button on each row; Back first leaves that mode and
 * only then finishes with RESULT_OK. Every mode change or reload builds a fresh adapter over the
 * same arrayBookmark, and tapping a row makes that bookmark current.
 */
package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;

public class BookmarkSettingView  extends Activity{
    private Button btnBack;
    private Button btnAdd;
    private Button btnDelete;
    /**
     * Width in dp handed to the adapter for its row backgrounds: the screen width, or 380 on wider
     * screens.
     */
    private int  m_iTableViewWidth;

    private LinearLayout layoutMainView;

    private ListView listView;  
    private BookmarkSettingListAdapter listItemAdapter = null;

    /**
     * Row most recently requested for highlighting; the delayed runnables read it when they run,
     * so a newer request overrides any still pending.
     */
    private int m_iCurSelectedRow = -1;
    private Boolean bDeleteMode = false;
    /**
     * Shared with every adapter that setListView builds; the adapter's deletions remove entries
     * from this same list.
     */
    private ArrayList<BookmarkData> arrayBookmark = new ArrayList<BookmarkData>();

    private View.OnClickListener clickBack = new View.OnClickListener() {
        public void onClick(View v) {

            // In delete mode, Back only leaves the mode: it restores Add and the delete icon and
            // rebuilds the rows without delete buttons.
            if (bDeleteMode)
            {
                bDeleteMode = false;
                btnAdd.setEnabled(true);
                btnDelete.setBackground(getResources().getDrawable(R.drawable.delete));   
                setListView(bDeleteMode);
            }
            else
            {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent); 

                finish();
            }                	                              
        }
    };

    // clickAdd event handler
    private View.OnClickListener clickAdd = new View.OnClickListener() {
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BookmarkSettingView.this);

            LayoutInflater inflater = LayoutInflater.from(BookmarkSettingView.this);
            View layout  = inflater.inflate(R.layout.addbookmark, null);
            builder.setView(layout);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });            
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog dialog =builder.create();
            dialog.show();
            
            // The button exists only after show(); replacing its click listener skips the dialog's
            // automatic dismiss, so the dialog stays open on bad input until CustomListener
            // dismisses it after a successful add.
            Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE );
            btn.setOnClickListener(new CustomListener(dialog));
        }

    };

    class CustomListener implements View.OnClickListener {
        private final Dialog dialog;
        public CustomListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            String sMsg;

            EditText  txtName = (EditText) dialog.findViewById(R.id.txtName);
            // A blank or all-space name is ignored with no message, and the dialog stays open.
            String strName = txtName.getEditableText().toString().trim() ;
            if (strName.length()<=0)
                return;

            // Any name containing a slash is refused with the cannot-create message.
            if (strName.indexOf("/") >= 0) {
                sMsg =  getResources().getString(R.string.cantcreatebookmark);		
                Toast.makeText(BookmarkSettingView.this, sMsg, Toast.LENGTH_LONG).show();
                return;
            }	        

            // compareTo is exact and case-sensitive, so "Work" is not a duplicate of "work".
            Boolean bExist = false;
            for(int i=0; i<arrayBookmark.size(); i++) {
                BookmarkData data = arrayBookmark.get(i);
                if(data.sName.compareTo(strName) == 0)
                {
                    bExist = true;
                    break;
                }
            }

            if (bExist)
            {
                sMsg =  getResources().getString(R.string.bookmarknameused);			            	
                Toast.makeText(BookmarkSettingView.this, sMsg, Toast.LENGTH_LONG).show();
            }
            else
            {
                TranswhizUserDataAccess data = new TranswhizUserDataAccess(BookmarkSettingView.this);

                if (data.addBookmark(strName, MyEngine.m_iTransLang, 0) == Constants.SUCCEED)
                {
                    // The new name is saved as current before the reload so that
                    // scrollToCurSelectedBookmark finds and highlights it.
                    TranswhizUtilities.setCurBookmarkName(BookmarkSettingView.this, MyEngine.m_iTransLang, strName);
                    data.readBookmarks(arrayBookmark, MyEngine.m_iTransLang);
                    // Add is disabled in delete mode, so false matches bDeleteMode here.
                    setListView(false);                	            	            
                    dialog.dismiss();                	            	

                    scrollToCurSelectedBookmark();
                }
                else
                {
                    sMsg =  getResources().getString(R.string.cantcreatebookmark);			            									
                    Toast.makeText(BookmarkSettingView.this, sMsg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }  

    // clickDelete event handler
    private View.OnClickListener clickDelete = new View.OnClickListener() {
        public void onClick(View v) {
            // Delete toggles the mode; the adapter reads the mode only when it is built, hence the
            // rebuild after each toggle.
            if (bDeleteMode)
            {
                bDeleteMode = false;
                btnAdd.setEnabled(true);
                btnDelete.setBackground(getResources().getDrawable(R.drawable.delete));
            }
            else
            {    
                bDeleteMode = true;
                btnAdd.setEnabled(false);
                btnDelete.setBackground(getResources().getDrawable(R.drawable.exit_delete));
            }
            setListView(bDeleteMode);
        }
    };

    private Runnable delayedScrollToItem = new Runnable() {
        @Override
        public void run() {
            // Reads the row at run time; -1 means nothing was requested, and no scroll happens.
            if (m_iCurSelectedRow >= 0)
                listView.setSelection(m_iCurSelectedRow);        		
        }
    };	

    private Runnable delayedSelectLesson = new Runnable() {
        @Override
        public void run() {
            // Uses whichever adapter is set when it runs, so a rebuild in between still gets the
            // highlight.
            if (m_iCurSelectedRow >= 0)
                listItemAdapter.setSelectedPosition(m_iCurSelectedRow);        		
        }
    };	

    private AdapterView.OnItemClickListener clickListItem = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row is highlighted and its name saved as current for the translation language.
            setLessonListSelection(position);

            BookmarkData bookmark = arrayBookmark.get(position);
            TranswhizUtilities.setCurBookmarkName(BookmarkSettingView.this, MyEngine.m_iTransLang, bookmark.sName);
        }
    };	    

    @Override
    public void onCreate(Bundle savedInstanceState) {    	
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bookmarksetting); 

        Point screenInDp = OtekLib.getScreenSizeInDp(this);
        m_iTableViewWidth = screenInDp.x;

        // Cap the displayed width of the bookmark view on wide screens
        LinearLayout layoutBackground = (LinearLayout) findViewById(R.id.layoutBackground);
        LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) layoutBackground.getLayoutParams();
        // On a 600 dp wide screen the background layout becomes 380 dp converted to pixels, and
        // rows use 380; on a 360 dp screen the layout is left alone and rows use 360.
        int CAPPED_BOOKMARK_VIEW_WIDTH = 380;
        if (screenInDp.x > CAPPED_BOOKMARK_VIEW_WIDTH)
        {
            vlp.width = OtekLib.convDpToPx(this, CAPPED_BOOKMARK_VIEW_WIDTH);
            m_iTableViewWidth = CAPPED_BOOKMARK_VIEW_WIDTH;
        }
        layoutBackground.setLayoutParams(vlp);

        layoutMainView = (LinearLayout) findViewById(R.id.mainView);

        // Load background image
        OtekLib lib = new OtekLib(this);
        // The background image is cropped using the full screen size in dp, not the capped width.
        Drawable d = lib.cropImage(this, R.drawable.bookmarkmanage_bkground, 0, 0,
                screenInDp.x, screenInDp.y, 2.0F);
        layoutMainView.setBackground(d);

        // Views must be found before listeners are attached, and the list must be loaded and its
        // adapter set before scrolling to the current bookmark.
        findViews();
        setViewListeners();

        TranswhizUserDataAccess data = new TranswhizUserDataAccess(this);
        data.readBookmarks(arrayBookmark, MyEngine.m_iTransLang); 	
        setListView(bDeleteMode);

        scrollToCurSelectedBookmark();
    }

    @Override
    protected void onStop() {
        // Sets the same RESULT_OK as Back, also when the activity is stopped without Back.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent); 

        super.onStop();
    }

    private void findViews() {
        btnBack = (Button) findViewById(R.id.btnBack);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        listView = (ListView)findViewById(R.id.mylist);
    }

    private void setViewListeners() {
        btnBack.setOnClickListener(clickBack);
        btnAdd.setOnClickListener(clickAdd);
        btnDelete.setOnClickListener(clickDelete);
        listView.setOnItemClickListener(clickListItem);
    }    

    /**
     * Each call builds a new adapter with row height 44, scale 2.0 and the two row backgrounds;
     * the new adapter starts with no highlighted row, so callers reselect afterwards where needed.
     */
    private void setListView(Boolean bDeleteMode)
    {
    	int iResID = R.layout.bookmark_list_item;

        listItemAdapter = new BookmarkSettingListAdapter(this, arrayBookmark,
            iResID,
            new int[]{
                R.id.itemName,
                R.id.itemBtnDelete
            },
            bDeleteMode, MyEngine.m_iTransLang,
            m_iTableViewWidth, 44,
            R.drawable.bookmarkmanage_rowbkground, R.drawable.bookmarkmanage_rowbkground_selected,
            2.0F);

        // Repeats the layout id the constructor already received.
        listItemAdapter.m_iResId = iResID;
        listView.setAdapter(listItemAdapter);    	
    }

    private void setLessonListSelection(int iCurSelectedRow)
    {
        int  iFirstVisibleRow = listView.getFirstVisiblePosition();
        int  iLastVisibleRow = listView.getLastVisiblePosition();

        m_iCurSelectedRow = iCurSelectedRow;

        // With no rows laid out yet, the last visible position is below the first, so a scroll
        // after 800 ms and a highlight after 1000 ms are posted in that order.
        if (iLastVisibleRow < iFirstVisibleRow)
        {
            // UI not ready, delay scrolling and setting selection
            final int SCROLLDOWNTIME = 800;
            final int SETSELECTIONTIME = 1000;
            new Handler().postDelayed(delayedScrollToItem, SCROLLDOWNTIME);
            new Handler().postDelayed(delayedSelectLesson, SETSELECTIONTIME);
        }
        else
        {
            // A row already on screen is highlighted at once, without scrolling.
            if ((iCurSelectedRow >= iFirstVisibleRow) && (iCurSelectedRow <= iLastVisibleRow))
            {
                listItemAdapter.setSelectedPosition(iCurSelectedRow);        		
            }
            else
            {
                // An off-screen row is scrolled to first and highlighted 200 ms later; for
                // example, with rows 0 to 7 visible, row 12 takes this path.
                listView.setSelection(iCurSelectedRow);
                final int SETSELECTIONTIME = 200;
                new Handler().postDelayed(delayedSelectLesson, SETSELECTIONTIME);
            }            
        }
    }

    private void scrollToCurSelectedBookmark()
    {
        // The saved current name is read into a fresh BookmarkData and matched exactly against the
        // loaded names; with no match, the list is not scrolled and nothing is highlighted.
        BookmarkData bookmark = new BookmarkData();		
        TranswhizUtilities.getCurBookmarkName(this, MyEngine.m_iTransLang, bookmark);
        int idx = -1;
        for(int i=0; i<arrayBookmark.size(); i++) {
            BookmarkData data = arrayBookmark.get(i);
            if(data.sName.compareTo(bookmark.sName) == 0)
            {
                idx = i;
                break;
            }
        }	

        if (idx >= 0)
            setLessonListSelection(idx);	
    }
}
