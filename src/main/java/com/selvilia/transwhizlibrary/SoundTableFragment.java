/*
 * Shows a dialog that lists pinyin sounds read from a word database: consonants when SoundType is
 * 1, otherwise vowels. It highlights the row whose ID matches the passed InitialID, and reports a
 * tapped row to a ResultReceiver before dismissing. onAttach has to run first, because every later
 * step reads saveActivity. onCreateView then reads the argument bundle, binds views and listeners,
 * fills the two parallel lists and the adapter, and selects the initial row. On tablets, onResume
 * and configuration changes size the window and crop a matching background.
 */
package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.oteklibrary2.TranswhizConst;
import com.selvilia.oteklibrary2.list.MySimpleListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SoundTableFragment extends DialogFragment implements View.OnClickListener {

    Activity saveActivity = null;

    final int kTableViewWidth = 300;
    /**
     * m_iSoundType picks the title and the database query, m_iConsonantID is passed to that query
     * as a filter, and m_iInitialID is matched against row IDs to choose the first highlighted
     * row.
     */
    int m_iSoundType, m_iConsonantID, m_iInitialID;
    float m_ViewWidth, m_ViewHeight;
    int m_webViewWidth, m_webViewHeight;
    ResultReceiver resultReceiver;

    /**
     * Parallel lists: index i of pinyinSoundList is the display name for the ID at index i of
     * pinyinSoundIDList, and a click reads both at the same position.
     */
    ArrayList<String>  pinyinSoundList = new ArrayList<String>();
    ArrayList<String>  pinyinSoundIDList = new ArrayList<String>();
    /**
     * -1 means no row is selected, and both delayed runnables skip their work in that case.
     */
    int m_iCurSelectedRow;


    Button btnBack;
    ListView myListView;
    TextView labelTitle;
    LinearLayout layoutMainView;

    MySimpleListAdapter listItemAdapter;

    String dialog_title;
    int iDisplayLanguage;

    public static SoundTableFragment newInstance() {

        return new SoundTableFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.soundtable, container, false);
        // requestFeature must happen before the dialog's content view is set, which DialogFragment
        // does only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
        }

        // Without arguments all three ints stay 0 and resultReceiver stays null, so the vowel
        // title is shown and a tap only dismisses.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            m_iSoundType = bundle.getInt("SoundType");
            m_iConsonantID = bundle.getInt("ConsonantID");
            m_iInitialID = bundle.getInt("InitialID");
            resultReceiver = bundle.getParcelable("Receiver");
        }

        m_webViewWidth = OtekLib.getScreenSizeInDp(saveActivity).x;

        findViews(view);

        setListeners();

        String title;
        if (m_iSoundType == 1)
            title = saveActivity.getString(R.string.ConsonantKey);
        else
            title = saveActivity.getString(R.string.VowelKey);
        labelTitle.setText(title);

        setListContent(m_iSoundType);

        // Linear search for the initial row, e.g. IDs "3","7","12" with InitialID 7 gives row 1; a
        // non-numeric ID makes parseInt throw.
        m_iCurSelectedRow = -1;
        for (int i=0; i < pinyinSoundIDList.size(); i++) {
            int id = Integer.parseInt(pinyinSoundIDList.get(i));
            if (m_iInitialID == id) {
                m_iCurSelectedRow = i;
                break;
            }
        }

        if (m_iCurSelectedRow != -1)
            setLessonListSelection(m_iCurSelectedRow);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones get the full-screen Theme_Black style, while tablets keep the default dialog
        // style and are sized in setDialogSize.
        if (!TranswhizUtilities.isPad)
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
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

    private void findViews(View view) {
        btnBack = (Button)view.findViewById(R.id.btnBack);
        myListView = (ListView)view.findViewById(R.id.myListView);
        labelTitle = (TextView)view.findViewById(R.id.labelTitle);
        layoutMainView = (LinearLayout)view.findViewById(R.id.mainView);
    }

    /**
     * Tablets only: height is the screen height in dp minus 40, capped at 640 (an 800 dp screen
     * gives 640, a 600 dp screen gives 560). Width is a dimension resource converted to dp. Both
     * are turned back into px for setLayout, while the background crop uses the dp values.
     */
    private void setDialogSize() {
        if (TranswhizUtilities.isPad) {
            int dialogWidth, dialogHeight;

            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager)(saveActivity.getSystemService(Context.WINDOW_SERVICE));
            Display mydisplay = wm.getDefaultDisplay();
            mydisplay.getMetrics(displaymetrics);
            Point myscreensize = new Point();
            mydisplay.getSize(myscreensize);

            final Window dialogWindow = getDialog().getWindow();
            if (dialogWindow != null) {
                dialogHeight = OtekLib.getScreenSizeInDp(saveActivity).y;
                dialogHeight -= 40;
                if (dialogHeight > 640)
                    dialogHeight = 640;
                final float scale = saveActivity.getResources().getDisplayMetrics().density;
                // getDimensionPixelSize returns px, so dividing by density yields dp, e.g. 480 px
                // at density 1.5 gives 320 dp.
                dialogWidth = (int) (getResources().getDimensionPixelSize(R.dimen.SettingViewWidth_Tablet) / scale);
                dialogWindow.setLayout(OtekLib.convDpToPx(saveActivity, dialogWidth), OtekLib.convDpToPx(saveActivity, dialogHeight));
                dialogWindow.setGravity(Gravity.CENTER);

                OtekLib mylib = new OtekLib(saveActivity);
                Drawable dwResource = mylib.cropImage(saveActivity, R.drawable.bookmarkmanage_bkground, 0, 0, dialogWidth, dialogHeight, 2);
                layoutMainView.setBackground(dwResource);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setDialogSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setDialogSize();
    }

    private void setListeners() {
        btnBack.setOnClickListener(clickBack);
        myListView.setOnItemClickListener(didSelectRowAtIndexPath);
    }

    @Override
    public void onClick(View view) {

    }

    private View.OnClickListener clickBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getDialog().dismiss();
        }
    };

    /**
     * Stores the row first so the delayed runnables read it. If last < first, no rows are laid out
     * yet, so it scrolls and then highlights after delays. If the row is visible, it is
     * highlighted at once. Otherwise it scrolls now and highlights after a delay that gives the
     * scroll time to lay out.
     */
    private void setLessonListSelection (int selPosition) {
        int first  = myListView.getFirstVisiblePosition();
        int last = myListView.getLastVisiblePosition();

        m_iCurSelectedRow = selPosition;
        if (last < first) {
            // Handler() binds to the calling thread's looper, here the main thread, so the
            // runnables run on the UI thread.
            new Handler().postDelayed(delayedScrollToItem, TranswhizConst.kScrollToItemDelayTime);
            new Handler().postDelayed(delayedSelectLesson, TranswhizConst.kSelectLessonDelayTime);
        }
        else if (selPosition >= first && selPosition <= last) {
            listItemAdapter.setSelectedPosition(selPosition);
        } else {
            myListView.setSelection(selPosition);
            new Handler().postDelayed(delayedSelectLesson, TranswhizConst.kSelectLessonDelayTimeAfterScrollToItem);
        }
    }

    private Runnable delayedScrollToItem = new Runnable() {
        public void run() {
            if (m_iCurSelectedRow >= 0)
                myListView.setSelection(m_iCurSelectedRow);
        }
    };

    private Runnable delayedSelectLesson = new Runnable() {
        public void run() {
            if (m_iCurSelectedRow >= 0)
                listItemAdapter.setSelectedPosition(m_iCurSelectedRow);
        }
    };

    /**
     * Fills the two parallel lists from the database, then builds one "Title" map per row for the
     * adapter.
     */
    private void setListContent(int soundType) {
        OtekLib mylib = new OtekLib(saveActivity);
        WordDatabase mydb = new WordDatabase(saveActivity, TranswhizUtilities.DBPinyinInStorage);
        mydb.readPinyinSoundList(soundType, m_iConsonantID, pinyinSoundIDList, pinyinSoundList);

        ArrayList<Map<String, String>> listdata = new ArrayList<Map<String, String>>();
        for (int i=0; i < pinyinSoundList.size(); i++) {
            String value = pinyinSoundList.get(i);
            // Only the displayed map gets the NoneKey text; pinyinSoundList keeps the blank
            // string, so tapping that row sends an empty or whitespace Name.
            if (value.trim().length() <= 0)
                value = saveActivity.getResources().getString(R.string.NoneKey);
            Map<String, String> map = new HashMap<String, String>();
            map.put("Title", value);
            listdata.add(map);
        }
        int rowBG = R.drawable.bookmarkmanage_rowbkground;

        int row_layout = R.layout.soundtable_list_item;
        int cellHeight = 44; int cellWidth = kTableViewWidth;
        Point mrowPxSize = mylib.getImageSize(saveActivity, rowBG);
        // scale of the row background image relative to the cell height
        float ratio = (float) mrowPxSize.y / cellHeight;
        // A row image 88 px tall, for example, gives ratio 88 / 44 = 2.0 for the 44-unit cell
        // height.
        listItemAdapter = new MySimpleListAdapter(saveActivity, listdata, row_layout,
                new String[] {"Title"},
                new int[] {R.id.labelTitle}, cellWidth, cellHeight, rowBG, R.drawable.bookmarkmanage_rowbkground_selected, ratio);
        myListView.setAdapter(listItemAdapter);
        myListView.setDividerHeight(0);
    }

    /**
     * Highlights the tapped row, sends result code 1 with the ID and name at the same index of the
     * parallel lists, then closes the dialog.
     */
    private AdapterView.OnItemClickListener didSelectRowAtIndexPath = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            listItemAdapter.setSelectedPosition(position);

            if (resultReceiver != null) {
                Bundle mybundle = new Bundle();
                mybundle.putString("ID", pinyinSoundIDList.get(position));
                mybundle.putString("Name", pinyinSoundList.get(position));
                resultReceiver.send(1, mybundle);
            }
            // The dialog is dismissed whether or not a receiver was supplied.
            getDialog().dismiss();
        }
    };
}
