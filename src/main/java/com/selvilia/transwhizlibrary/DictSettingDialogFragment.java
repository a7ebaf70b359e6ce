/*
 * Shows the dictionary settings screen as a dialog fragment: switches for clipboard lookup,
 * consecutive lookup and pinyin, a two-way translation language segment, a spinner of specialist
 * dictionaries for that language, and buttons for bookmark settings and clearing search history.
 * onCreateView sizes the group backgrounds and reads the current state from the
 * "TranswhizPrefsFile" preferences, static flags in TranswhizUtilities and the engine singleton.
 * It fills the views before attaching the listeners. Each listener writes its change straight to
 * the preferences, and the language and dictionary listeners share a per-language cache, so
 * switching back restores the last pick. On stop, if a caller supplied a receiver, it is told
 * whether the language or dictionary changed, and in that case the main activity is also sent a
 * "LOAD_ENGINE" request.
 */
package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.oteklibrary2.segmented.OriginalSegmentedRadioGroup;
import com.selvilia.oteklibrary2.segmented.SegmentedRadioGroup;
import com.selvilia.otektranslib.OtekTransEngine;

import java.util.ArrayList;

public class DictSettingDialogFragment extends DialogFragment {

    Button btnDone;
    Button btnRestorePurchase;
    Button btnBack;
    Button btnBookmarkSetting;
    Button btnClearSearchHistory;
    TextView labelBookmarkSettingPrompt;

    RelativeLayout layoutPlaySpeed;
    RelativeLayout layoutShowCombinedWordData;
    RelativeLayout layoutPurchase;
    RelativeLayout layoutRestorePurchase;

    RadioButton btnLanguage1;
    RadioButton btnLanguage2;
    /**
     * Language code currently chosen; set from the engine on creation and from arrayTransLang when
     * the segment changes, and used as the key for bookmark and history actions.
     */
    private int m_iTransLanguage = 0;
    SegmentedRadioGroup segmentTransLanguage;
    OriginalSegmentedRadioGroup segmentPlaySpeed;

    /**
     * Language codes from R.array.translanguages; entry 0 belongs to btnLanguage1 and entry 1 to
     * btnLanguage2.
     */
    private int[] arrayTransLang;
    private Spinner profdictlist;
    /**
     * Maps each spinner position to a dictionary index: position 0 is -1 (all dictionaries),
     * position 1 is 0 (general), and later positions come from the language's index array.
     */
    private ArrayList<Integer> arrayProDictIndex = new ArrayList<Integer>();

    SwitchCompat switchLookupClipboard;
    SwitchCompat switchShowPinyin;
    SwitchCompat switchConsectiveLookup;


    private int m_iMainLayoutWidth = 0;

    /**
     * iTotalChangedLang counts the used slots of the two parallel arrays below, which cache the
     * dictionary index chosen for each language seen in this dialog; they have room for ten
     * languages.
     */
    private int iTotalChangedLang = 0;
    /**
     * Stays false for the first 500 ms after the view is built, so selection callbacks fired
     * during setup, such as the spinner's first onItemSelected, do not set bLanguageOrDictChanged.
     */
    private boolean bInitialized = false;
    private boolean bLanguageOrDictChanged = false;
    private Integer[] arrayChangedLang = new Integer[10];
    private Integer[] arrayChangedDictIndex = new Integer[10];
    /**
     * Host activity captured in onAttach; preference, resource and dialog calls below go through
     * it, and it stays null if the attached context is not an Activity.
     */
    Activity saveActivity = null;

    /**
     * Optional receiver passed in the "Receiver" argument; onStop reports to it with result code
     * 1.
     */
    ResultReceiver resultReceiver;

    public static DictSettingDialogFragment newInstance() {
        return new DictSettingDialogFragment();
    }

    private Runnable delayedSetInitializedFlag = new Runnable() {
        @Override
        public void run() {
            bInitialized = true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dict_setting_dialog, container, false);

        // requestFeature has to happen before the dialog's content is set, which DialogFragment
        // does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
        }

        Bundle bundle = getArguments();
        if (bundle != null)
            resultReceiver = bundle.getParcelable("Receiver");

        OtekLib otekLib = new OtekLib(saveActivity);
        Point pSize = OtekLib.getScreenSizeInDp(saveActivity);
        // Sizes below are handled in dp: pixel dimensions are divided by density, and
        // m_iMainLayoutWidth is the screen width in dp.
        float density = saveActivity.getResources().getDisplayMetrics().density;

        m_iMainLayoutWidth = pSize.x;

        LinearLayout layoutBackground = (LinearLayout) view.findViewById(R.id.layoutBackground);

        // Converts the horizontal padding from pixels to dp, e.g. 48 px at density 3.0 gives 16
        // dp.
        int setting_layout_padding = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.setting_mainlayout_horizontal_padding) / density);

        RelativeLayout layoutAutoLookupClipboard = (RelativeLayout) view.findViewById(R.id.layoutAutoLookupClipboard);
        RelativeLayout.LayoutParams autolookuplayoutParams = new RelativeLayout.LayoutParams(layoutAutoLookupClipboard.getLayoutParams());
        int iWidth = (int) (autolookuplayoutParams.width / density);
        // A MATCH_PARENT or WRAP_CONTENT width is negative, so iWidth becomes the screen width in
        // dp less padding on both sides, e.g. 360 - 2 * 16 = 328; the same width is reused for
        // every group below.
        if( iWidth <= 0 )       // for tablet -- 100% width
            iWidth = m_iMainLayoutWidth - setting_layout_padding * 2;
        layoutAutoLookupClipboard.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground,
                iWidth, (int) (autolookuplayoutParams.height / density), 2.0f));

        RelativeLayout layoutConsectiveLookup = (RelativeLayout) view.findViewById(R.id.layoutConsectiveLookup);
        RelativeLayout.LayoutParams consectivelookuplayoutParams = new RelativeLayout.LayoutParams(layoutConsectiveLookup.getLayoutParams());

        layoutConsectiveLookup.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground,
                iWidth, (int) (consectivelookuplayoutParams.height / density), 2.0f));

        RelativeLayout layoutLanguage = (RelativeLayout) view.findViewById(R.id.layoutLanguage);
        RelativeLayout.LayoutParams languagelayoutParams = new RelativeLayout.LayoutParams(layoutLanguage.getLayoutParams());

        layoutLanguage.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground,
                iWidth, (int) (languagelayoutParams.height / density), 2.0f));

        RelativeLayout layoutDictionaryType = (RelativeLayout) view.findViewById(R.id.layoutDictionaryType);
        RelativeLayout.LayoutParams dictionarytypelayoutParams = new RelativeLayout.LayoutParams(layoutDictionaryType.getLayoutParams());

        layoutDictionaryType.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground,
                iWidth, (int) (dictionarytypelayoutParams.height / density), 2.0f));

        RelativeLayout layoutBookmarkSetting = (RelativeLayout) view.findViewById(R.id.layoutBookmarkSetting);
        RelativeLayout.LayoutParams bookmarkSettinglayoutParams = new RelativeLayout.LayoutParams(layoutBookmarkSetting.getLayoutParams());

        layoutBookmarkSetting.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground,
                iWidth, (int) (bookmarkSettinglayoutParams.height / density), 2.0f));

        RelativeLayout layoutClearSearchHistory = (RelativeLayout) view.findViewById(R.id.layoutClearSearchHistory);
        RelativeLayout.LayoutParams cleardatalayoutParams = new RelativeLayout.LayoutParams(layoutClearSearchHistory.getLayoutParams());

        layoutClearSearchHistory.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground,
                iWidth, (int) (cleardatalayoutParams.height / density), 2.0f));


        RelativeLayout layoutShowPinyin = (RelativeLayout) view.findViewById(R.id.layoutShowPinyin);
        RelativeLayout.LayoutParams showpinyinlayoutParams = new RelativeLayout.LayoutParams(layoutShowPinyin.getLayoutParams());

        layoutShowPinyin.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground,
                iWidth, (int) (showpinyinlayoutParams.height / density), 2.0f));


        // findViews must run before any switch, button or spinner field is used below.
        findViews(view);

        int iShortButtonWidth = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.SettingShortButtonWidth) / density);
        int iButtonHeight = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.SettingButtonHeight) / density);
        Point point = otekLib.getImageSize(saveActivity, R.drawable.restore_purchase_buttonback);
        // Ratio of the height reported by getImageSize to the button height in dp, e.g. 120 for a
        // 40 dp button gives 3.0.
        float fInSampleSize = (float) point.y / iButtonHeight;

        Drawable drawButtonBack_short = otekLib.getTailoredDrawable(saveActivity, R.drawable.restore_purchase_buttonback,
                iShortButtonWidth, iButtonHeight, fInSampleSize);
        btnBookmarkSetting.setBackground(drawButtonBack_short);

        final String PREFS_NAME = "TranswhizPrefsFile";
        SharedPreferences settings = saveActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Pinyin is stored as an int, 1 or 0, and defaults to shown; the two lookup switches
        // instead start from the static flags in TranswhizUtilities.
        boolean bShowPinyin = settings.getInt("ShowPinyinForDict", 1) != 0;
        switchLookupClipboard.setChecked(TranswhizUtilities.m_bAutoLookupClipboard);
        switchConsectiveLookup.setChecked(TranswhizUtilities.m_bConsectiveLookup);
        switchShowPinyin.setChecked(bShowPinyin);

        String[] dicttranslangnames = getResources().getStringArray(
                R.array.dict_translangnames);
        // The first two entries of R.array.dict_translangnames label the segment buttons in the
        // same order as arrayTransLang.
        btnLanguage1.setText(dicttranslangnames[0]);
        btnLanguage2.setText(dicttranslangnames[1]);

        arrayTransLang = getResources().getIntArray(R.array.translanguages);

        // Checking the segment here, before setListeners, keeps changeTransLanguage from running
        // and rewriting preferences during setup.
        setLanguageSelection();

        Activity activity = getActivity();
        int iLang = MyEngine.getInstance().engine.m_iTransLanguage;
        // Fills the spinner for the engine's language, which also seeds the per-language cache for
        // it.
        setProfDictList(activity, iLang);

        setListeners();

        m_iTransLanguage = MyEngine.getInstance().engine.m_iTransLanguage;
        setBookmarkSettingPrompt(m_iTransLanguage);

        // Handler() binds to the calling thread's looper, the UI thread here, so the flag flips on
        // the same thread as the listeners that read it.
        new Handler().postDelayed(delayedSetInitializedFlag, 500);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Phones get a full-screen black theme; tablets keep the default dialog look and are sized
        // by setDialogSize.
        if( TranswhizUtilities.isPad == false)
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
    }

    protected void findViews(View v){

        btnBack = (Button) v.findViewById(R.id.btnBack);
        btnBookmarkSetting = (Button) v.findViewById(R.id.btnBookmarkSetting);
        btnClearSearchHistory = (Button) v.findViewById(R.id.btnClearSearchHistory);
        btnLanguage1 = (RadioButton) v.findViewById(R.id.btnLanguage1);
        btnLanguage2 = (RadioButton) v.findViewById(R.id.btnLanguage2);
        labelBookmarkSettingPrompt = (TextView) v.findViewById(R.id.labelBookmarkSettingPrompt);

        segmentTransLanguage = (SegmentedRadioGroup) v.findViewById(R.id.segmentTransLanguage);
        profdictlist = (Spinner) v.findViewById(R.id.profdictionarylist);

        switchLookupClipboard = (SwitchCompat) v.findViewById(R.id.switchLookupClipboard);
        switchShowPinyin = (SwitchCompat) v.findViewById(R.id.switchShowPinyin);
        switchConsectiveLookup = (SwitchCompat) v.findViewById(R.id.switchConsectiveLookup);
    }

    private void setListeners(){

        btnBack.setOnClickListener(clickBack);
        segmentTransLanguage.setOnCheckedChangeListener(changeTransLanguage);
        profdictlist.setOnItemSelectedListener(selectProfDict);
        btnBookmarkSetting.setOnClickListener(clickBookmarkSetting);
        btnClearSearchHistory.setOnClickListener(clickClearSearchHistory);
        switchLookupClipboard.setOnCheckedChangeListener(changeLookupCliboard);
        switchShowPinyin.setOnCheckedChangeListener(changeShowPinyin);
        switchConsectiveLookup.setOnCheckedChangeListener(changeConsectiveLookup);
    }

    /**
     * Saves the switch state as a boolean and mirrors it in the static flag that onCreateView
     * reads to set the switch the next time the dialog opens.
     */
    private CompoundButton.OnCheckedChangeListener changeLookupCliboard = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            boolean bAutoLookupClipboard = switchLookupClipboard.isChecked();
            final String PREFS_NAME = "TranswhizPrefsFile";
            SharedPreferences settings = saveActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("AutoLookupClipboard", bAutoLookupClipboard);
            editor.commit();
            TranswhizUtilities.m_bAutoLookupClipboard = bAutoLookupClipboard;
        }
    };

    /**
     * Stored only as the int "ShowPinyinForDict" (1 on, 0 off), the form onCreateView reads back;
     * no static flag is updated.
     */
    private CompoundButton.OnCheckedChangeListener changeShowPinyin = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            boolean bShowPinyin = switchShowPinyin.isChecked();
            final String PREFS_NAME = "TranswhizPrefsFile";
            SharedPreferences settings = saveActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            if (bShowPinyin)
                editor.putInt("ShowPinyinForDict", 1);
            else
                editor.putInt("ShowPinyinForDict", 0);
            editor.commit();
        }
    };

    /**
     * Same pattern as the clipboard switch, under the "ConsectiveLookup" key and
     * TranswhizUtilities.m_bConsectiveLookup.
     */
    private CompoundButton.OnCheckedChangeListener changeConsectiveLookup = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            boolean bConsectiveLookup = switchConsectiveLookup.isChecked();
            final String PREFS_NAME = "TranswhizPrefsFile";
            SharedPreferences settings = saveActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("ConsectiveLookup", bConsectiveLookup);
            editor.commit();
            TranswhizUtilities.m_bConsectiveLookup = bConsectiveLookup;
        }
    };

    private View.OnClickListener clickBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dismissing stops the fragment, so onStop then reports any change.
            getDialog().dismiss();
        }
    };

    private RadioGroup.OnCheckedChangeListener changeTransLanguage = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Any checked id other than btnLanguage1 picks entry 1, so arrayTransLang needs at
            // least two entries.
            int iIndex = 0;
            if (checkedId == R.id.btnLanguage1)
                iIndex = 0;
            else
                iIndex = 1;

            Integer iTransLang = arrayTransLang[iIndex];
            // Rebuilding the spinner restores the cached or stored dictionary for the new language
            // before the language itself is saved.
            setProfDictList(saveActivity, iTransLang);

            final String PREFS_NAME = "TranswhizPrefsFile";
            SharedPreferences settings = saveActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Only the preference changes here; the engine reload request is sent from onStop when
            // bLanguageOrDictChanged is set.
            editor.putInt("TransLang", iTransLang);
            editor.commit();

            m_iTransLanguage = iTransLang;
            setBookmarkSettingPrompt(m_iTransLanguage);

            if( bInitialized )
                bLanguageOrDictChanged = true;
        }
    };

    private AdapterView.OnItemSelectedListener selectProfDict = new AdapterView.OnItemSelectedListener() {


        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {

            // The language comes from the segment, not m_iTransLanguage, so the choice is filed
            // under the language whose list is shown.
            int iButtonId = segmentTransLanguage.getCheckedRadioButtonId();
            int iIndex = (iButtonId == R.id.btnLanguage1) ? 0 : 1;
            Integer iTransLang = arrayTransLang[iIndex];

            // remember the chosen dictionary for this language
            for( int i = 0; i < iTotalChangedLang; i++ ) {

                if (iTransLang == arrayChangedLang[i]) {

                    arrayChangedDictIndex[i] = arrayProDictIndex.get(position);
                    break;
                }
            }

            // Example: with index array {0, 3, 5}, position 2 is index 3 and, for language 3, is
            // stored under "LookupLang3DesignatedDictIndex"; position 0 stores -1.
            int iProdictIndex = arrayProDictIndex.get(position);

            final String PREFS_NAME = "TranswhizPrefsFile";
            SharedPreferences settings = saveActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("LookupLang" + iTransLang.toString() + "DesignatedDictIndex", iProdictIndex);
            editor.commit();

            if( bInitialized )
                bLanguageOrDictChanged = true;
        }

        @Override
        public void onNothingSelected(AdapterView adapterView) {

        }
    };

    private View.OnClickListener clickBookmarkSetting = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The bookmark dialog is given m_iTransLanguage and a receiver whose Handler is
            // created on this UI thread, so onReceiveResult runs there and may update the label.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            BookmarkSettingDialog bookmarkSettingDialog = BookmarkSettingDialog.newInstance();

            Bundle bundle = new Bundle();
            bundle.putInt("TransLanguage", m_iTransLanguage);
            bundle.putParcelable("Receiver", new ResultReceiver(new Handler()){

                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {

                    // After the bookmark dialog reports code 1, the prompt is rebuilt for the
                    // language selected in the segment, the one the dialog was given.
                    if( resultCode == 1 ){

                        setBookmarkSettingPrompt(m_iTransLanguage);
                    }
                }
            });
            bookmarkSettingDialog.setArguments(bundle);
            bookmarkSettingDialog.show(transaction, "dialog");

        }
    };

    private View.OnClickListener clickClearSearchHistory = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int iButtonId = segmentTransLanguage.getCheckedRadioButtonId();
            // The language name in the prompt is the label of the checked segment button.
            String sTransLang = iButtonId == R.id.btnLanguage1 ? btnLanguage1.getText().toString() : btnLanguage2.getText().toString();

            Resources res = v.getResources();
            String prompt = res.getString(R.string.sure_to_clear_recent_search);
            // Only the first "%%" in the string resource is replaced by the language name.
            prompt = prompt.replaceFirst("%%", sTransLang);

            AlertDialog.Builder builder = new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle);
            builder.setMessage(prompt);

            String sOk = saveActivity.getResources().getString(R.string.ok);
            builder.setPositiveButton(sOk, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // History for each language is kept under its own key, e.g. "LookupHistory3"
                    // for language 3, and is removed as a whole.
                    String sKeyName = "LookupHistory" + String.valueOf(m_iTransLanguage);
                    TranswhizUserDataAccess transwhizUserDataAccess = new TranswhizUserDataAccess(saveActivity);
                    transwhizUserDataAccess.removeAllItemsFromBookmark(sKeyName);
                }
            });

            String sCancel = saveActivity.getResources().getString(R.string.cancel);
            // The Cancel handler does nothing, so the alert simply closes.
            builder.setNegativeButton(sCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            builder.show();
        }
    };

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        if( context instanceof Activity )
            saveActivity = (Activity)context;


    }

    @Override
    public void onStop() {

        // Without a receiver nothing is reported, not even the engine request; onStop runs on
        // every stop of the fragment, such as the app going to the background, so the report can
        // be sent more than once.
        if( resultReceiver != null ) {

            if( bLanguageOrDictChanged )
                ((DataPassListener)TranswhizUtilities.m_MainActivity).passData("Setting", "", "LOAD_ENGINE", String.valueOf(2), null);

            Bundle bundle = new Bundle();
            bundle.putBoolean("LanguageOrDictChanged", bLanguageOrDictChanged);

            // The caller gets code 1 and reads the "LanguageOrDictChanged" boolean to learn
            // whether the language or dictionary changed.
            resultReceiver.send(1, bundle);
        }


        super.onStop();
    }

    private void setDialogSize() {

        // Phones use the full-screen theme set in onCreate, so only tablets are given an explicit
        // window size.
        if(TranswhizUtilities.isPad) {						// if running on Tablet

            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager window = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);
            Display display = window.getDefaultDisplay();
            display.getMetrics(displayMetrics);
            Point size = new Point();
            display.getSize(size);

            // set fixed width
            Window frmWindow = getDialog().getWindow();
            if (frmWindow != null) {
                Point pSize = OtekLib.getScreenSizeInDp(saveActivity);
                // Height is the screen height in dp less 40, capped at 700, then converted to
                // pixels: 800 dp gives 700, 600 dp gives 560.
                int iHeight = pSize.y - 40;
                if( iHeight > 700 )
                    iHeight =700;
                frmWindow.setLayout(saveActivity.getResources().getDimensionPixelSize(R.dimen.SettingViewWidth_Tablet), OtekLib.convDpToPx(saveActivity, iHeight));
                frmWindow.setGravity(Gravity.CENTER);

            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Sizing in onResume runs once the dialog window exists; onConfigurationChanged repeats it
        // because rotation changes the screen height.
        setDialogSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        setDialogSize();

    }

    private void setLanguageSelection() {

        OtekTransEngine engine = MyEngine.getInstance().engine;
        int iTransLanguage = engine.m_iTransLanguage;

        int i = 0;
        // Linear search for the engine language; if it is not in arrayTransLang, index 0 is used.
        for (i = 0; i < arrayTransLang.length;) {

            if (iTransLanguage == arrayTransLang[i])
                break;
            i++;
        }
        if (i >= arrayTransLang.length)
            i = 0;

        // Any index other than 0, including entries past the second, checks btnLanguage2.
        if (i == 0)
            segmentTransLanguage.check(R.id.btnLanguage1);
        else
            segmentTransLanguage.check(R.id.btnLanguage2);
    }

    private void setProfDictList(Context context, Integer iTransLanguage) {

        Resources res = getResources();
        // Both arrays are looked up by name, e.g. language 3 uses "lang3_prodict_names" and
        // "lang3_prodict_indexes"; they must exist for every language, since an identifier of 0
        // makes getStringArray throw.
        String profdictlistname = "lang" + iTransLanguage.toString() + "_prodict_names";
        int profdictlist_id = getResources().getIdentifier(profdictlistname, "array", getActivity().getPackageName());
        String[] profdictinfos = getResources().getStringArray(profdictlist_id);

        profdictlistname = "lang" + iTransLanguage.toString() + "_prodict_indexes";
        profdictlist_id = getResources().getIdentifier(profdictlistname, "array", getActivity().getPackageName());
        int[] profdictindexes = getResources().getIntArray(profdictlist_id);

        ArrayList<String> profdictnamelist = new ArrayList<String>();

        // Entry 0 of both resource arrays is skipped, and the spinner starts with fixed "all" (-1)
        // and "general" (0) rows. Names {x, Medical, Legal} with indexes {0, 3, 5} give rows All,
        // General, Medical, Legal mapped to -1, 0, 3, 5.
        arrayProDictIndex.clear();
        profdictnamelist.add(res.getString(R.string.alldictionary));
        arrayProDictIndex.add(-1);

        profdictnamelist.add(res.getString(R.string.generaldict));
        arrayProDictIndex.add(0);

        for (int i = 1; i < profdictinfos.length; i++) {
            profdictnamelist.add(profdictinfos[i]);
            arrayProDictIndex.add(profdictindexes[i]);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.small_spinner_dropdown_item, profdictnamelist);
        profdictlist.setAdapter(adapter);

        final String PREFS_NAME = "TranswhizPrefsFile";
        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        int iDesignatedDictIndex = 0;

        int j = 0;
        // A language seen earlier in this dialog uses its cached pick rather than the stored
        // preference.
        for (j = 0; j < iTotalChangedLang; j++) {

            if (iTransLanguage == arrayChangedLang[j]) {
                iDesignatedDictIndex = arrayChangedDictIndex[j];
                break;
            }
        }

        // first visit of this language: load the stored choice and cache it
        if (j >= iTotalChangedLang) {

            // With no stored value the default -1 selects the "all dictionaries" row.
            iDesignatedDictIndex = settings.getInt("LookupLang" + iTransLanguage.toString() + "DesignatedDictIndex", -1);
            arrayChangedLang[iTotalChangedLang] = iTransLanguage;
            arrayChangedDictIndex[iTotalChangedLang] = iDesignatedDictIndex;
            iTotalChangedLang++;
        }

        int i = 0;
        for( i = 0; i < arrayProDictIndex.size(); i++ ) {
            if( iDesignatedDictIndex == arrayProDictIndex.get(i))
                break;
        }

        // An index missing from the new list falls back to position 0, all dictionaries.
        if( i >= arrayProDictIndex.size() )
            i = 0;
        profdictlist.setSelection(i);
    }

    private void setBookmarkSettingPrompt(int iTransLanguage) {

        BookmarkData bookmarkData = new BookmarkData();
        // getCurBookmarkName fills bookmarkData.sName for the language, which is then formatted
        // into the BookmarkPromptKey string.
        TranswhizUtilities.getCurBookmarkName(saveActivity, iTransLanguage, bookmarkData);
        String sTextToShow = String.format(getString(R.string.BookmarkPromptKey), bookmarkData.sName);
        labelBookmarkSettingPrompt.setText(sTextToShow);
    }
}
