/*
 * Shows the translation settings dialog. A two-button segmented control picks the translation
 * language, a spinner picks that language's professional dictionary, and a switch toggles
 * alternate translations. Each listener writes its choice straight into the "TranswhizPrefsFile"
 * shared preferences. A small per-language cache keeps the dictionary chosen in this session when
 * the user flips between languages. onAttach must run first, because every listener and
 * onCreateView read the stored Activity. When the dialog stops, a receiver passed in the arguments
 * is told whether the language or dictionary changed, and if so the main activity is asked to
 * reload the engine.
 */
package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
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

import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.oteklibrary2.segmented.SegmentedRadioGroup;
import com.selvilia.otektranslib.OtekTransEngine;

import java.util.ArrayList;

public class TransSettingDialogFragment extends DialogFragment {


    public static TransSettingDialogFragment newInstance() {

        return new TransSettingDialogFragment();
    }

    /**
     * Dictionary index for each spinner row, parallel to the spinner adapter. setProfDictList
     * rebuilds it for each language, and row 0 always maps to index 0.
     */
    private ArrayList<Integer> arrayProDictIndex = new ArrayList<Integer>();

    private Spinner profdictlist;
    private int m_iTransLanguage = 0;

    /**
     * Language codes from R.array.translanguages; position 0 belongs to btnLanguage1 and position
     * 1 to btnLanguage2.
     */
    private int[] arrayTransLang;

    /**
     * Screen width in dp, used as the fallback base for the group background width.
     */
    private int m_iMainLayoutWidth = 0;

    /**
     * Number of filled slots in the two parallel cache arrays below.
     */
    private int   iTotalChangedLang = 0;
    /**
     * Stays false for the first 500 ms after onCreateView, so selection callbacks fired by the
     * initial setup are stored but not counted as user changes.
     */
    private boolean bInitialized = false;
    private boolean bLanguageOrDictChanged = false;

    /**
     * Session cache of language codes and their chosen dictionary index. Slot i of one array pairs
     * with slot i of the other, a language is added only when not already present, and the
     * capacity is ten slots.
     */
    private Integer[] arrayChangedLang = new Integer[10];
    private Integer[] arrayChangedDictIndex = new Integer[10];

    /**
     * Taken from the "Receiver" argument; when it is null, onStop neither reports a change nor
     * asks for an engine reload.
     */
    ResultReceiver resultReceiver;

    /**
     * Set in onAttach; listeners and onCreateView use it for preferences and resources, so they
     * need the fragment attached.
     */
    Activity saveActivity = null;

    private Runnable delayedSetInitializedFlag = new Runnable() {
        @Override
        public void run() {
            bInitialized = true;
        }
    };

    Button btnBack;

    // Top language button
    RadioButton btnLanguage1;
    RadioButton btnLanguage2;

    // See alternate translation switch
    SwitchCompat switchSeeAlternate;

    private CompoundButton.OnCheckedChangeListener changeSeeAlternate = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Stored under the key "TransLanguage", the same boolean key onCreateView reads to
            // restore the switch; commit writes synchronously.
            boolean bSeeAlternate = switchSeeAlternate.isChecked();

            final SharedPreferences prefs = saveActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("TransLanguage", bSeeAlternate);
            editor.commit();
        }
    };

    private View.OnClickListener clickBack = new View.OnClickListener() {
        public void onClick(View v) {
            getDialog().dismiss();
        }
    };

    private RadioGroup.OnCheckedChangeListener changeTransLanguage = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int i_sel;

            // Any id other than btnLanguage1 maps to the second language.
            if( checkedId == R.id.btnLanguage1 )
                i_sel = 0;
            else
                i_sel = 1;

            Integer iLanguage = arrayTransLang[i_sel];
            // Rebuilding the spinner list selects the cached or saved dictionary for the new
            // language, which in turn runs selectProfDict and saves that dictionary under the new
            // language.
            setProfDictList(saveActivity, iLanguage);

            final SharedPreferences prefs = saveActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("TransLang", iLanguage);
            editor.commit();

            m_iTransLanguage = iLanguage;

            // Before start-up ends, the language is saved but not flagged as changed.
            if( bInitialized )
                bLanguageOrDictChanged = true;
        }
    };

    private Spinner.OnItemSelectedListener selectProfDict = new Spinner.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {

            int i_sel;

            // The language comes from the segmented control's current check, so the chosen
            // dictionary is filed under whichever language is showing.
            int selButton = segmentTransLanguage.getCheckedRadioButtonId();

            if( selButton == R.id.btnLanguage1 )
                i_sel = 0;
            else
                i_sel = 1;

            Integer iLanguage = arrayTransLang[i_sel];

            // Keeps the session cache in step so that switching away and back restores this row;
            // setProfDictList has already added the language before its list is shown.
            for( int i=0; i<iTotalChangedLang; ++i ) {
                if( iLanguage == arrayChangedLang[i] ) {
                    arrayChangedDictIndex[i] = arrayProDictIndex.get(position);
                    break;
                }
            }

            int iDictIndex1 = arrayProDictIndex.get(position);

            final SharedPreferences prefs = saveActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            // One key per language, e.g. language 3 gives "TransLang3DictIndex1"; setProfDictList
            // reads the same key.
            editor.putInt("TransLang"+iLanguage.toString()+"DictIndex1", iDictIndex1);
            editor.commit();

            if( bInitialized )
                bLanguageOrDictChanged = true;

        }
        @Override
        public void onNothingSelected(AdapterView parent) { }
    };

    SegmentedRadioGroup segmentTransLanguage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.trans_setting_dialog, container, false);

        // Hides the dialog title; this feature request has to come before the window content is
        // set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(
                    ContextCompat.getColor(saveActivity,R.color.top_bar_background));
        }

        Bundle bundle = getArguments();

        if( bundle != null )
            resultReceiver = bundle.getParcelable("Receiver");

        OtekLib otekLib = new OtekLib(saveActivity);

        Point szScreen = OtekLib.getScreenSizeInDp(saveActivity);
        DisplayMetrics metrics = saveActivity.getResources().getDisplayMetrics();

        float fDensity = metrics.density;

        m_iMainLayoutWidth = szScreen.x;

        LinearLayout linearlayout = (LinearLayout) view.findViewById(R.id.layoutBackground);

        int leftPadding = saveActivity.getResources().getDimensionPixelSize(R.dimen.setting_mainlayout_horizontal_padding);

        // Converts the padding from pixels to dp so it can be subtracted from the dp screen width.
        leftPadding = (int)(leftPadding/fDensity);

        RelativeLayout relativelayout = (RelativeLayout)view.findViewById(R.id.layoutLanguage);
        RelativeLayout.LayoutParams relparm = new RelativeLayout.LayoutParams(relativelayout.getLayoutParams());

        // Layout width in dp. MATCH_PARENT and WRAP_CONTENT are negative, so they fall back to the
        // screen width minus padding on both sides, e.g. 360 dp with 16 dp padding gives 328 dp.
        int iWidth = (int)(relparm.width/metrics.density);

        if( iWidth <= 0 )
            iWidth = m_iMainLayoutWidth - leftPadding * 2;

        // Each of the three group panels gets a background drawn to this shared width and to its
        // own layout height in dp.
        relativelayout.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iWidth, (int) (relparm.height/fDensity), 2.0f));

        relativelayout = (RelativeLayout)view.findViewById(R.id.layoutDictionaryType);
        relparm = new RelativeLayout.LayoutParams(relativelayout.getLayoutParams());
        relativelayout.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iWidth, (int) (relparm.height/fDensity), 2.0f));

        relativelayout = (RelativeLayout)view.findViewById(R.id.layoutSeeAlternate);
        relparm = new RelativeLayout.LayoutParams(relativelayout.getLayoutParams());
        relativelayout.setBackground(otekLib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iWidth, (int) (relparm.height/fDensity), 2.0f));

        findViews(view);

        final SharedPreferences prefs = saveActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);

        boolean bSeeAlternate = prefs.getBoolean("TransLanguage", false);

        switchSeeAlternate.setChecked(bSeeAlternate);

        // Called only for its side effect before the engine's static language is read; the
        // returned instance is discarded.
        MyEngine.getInstance();

        m_iTransLanguage = OtekTransEngine.m_iTransLanguage;

        String[] arrayLanguage = getResources().getStringArray(R.array.short_translangnames);

        // Only the first two short names are used, one for each segmented button.
        btnLanguage1.setText(arrayLanguage[0]);
        btnLanguage2.setText(arrayLanguage[1]);

        arrayTransLang = getResources().getIntArray(R.array.translanguages);

        // Selections are made before setListeners, so the radio group's initial check does not run
        // changeTransLanguage.
        setLanguageSelection();

        setProfDictList(saveActivity,m_iTransLanguage);

        setListeners();

        final Handler handler = new Handler();

        // Ends the start-up window after 500 ms; see bInitialized.
        handler.postDelayed(delayedSetInitializedFlag, 500);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On phones the dialog takes the platform Theme_Black style; tablets keep the dialog style
        // and are sized in setDialogSize.
        if(  ! TranswhizUtilities.isPad )
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
    }

    /**
     * Must run before any method that touches the view fields, which stay null until then.
     */
    protected void findViews(View view) {

        btnBack = (Button) view.findViewById(R.id.btnBack );

        btnLanguage1 = (RadioButton) view.findViewById(R.id.btnLanguage1 );
        btnLanguage2 = (RadioButton) view.findViewById(R.id.btnLanguage2 );
        segmentTransLanguage = (com.selvilia.oteklibrary2.segmented.SegmentedRadioGroup) view.findViewById(R.id.segmentTransLanguage);
        profdictlist = (Spinner)view.findViewById(R.id.profdictionarylist);
        switchSeeAlternate = (SwitchCompat)view.findViewById(R.id.switchSeeAlternate);
    }

    private void setListeners() {

        btnBack.setOnClickListener(clickBack);

        segmentTransLanguage.setOnCheckedChangeListener(changeTransLanguage);

        profdictlist.setOnItemSelectedListener(selectProfDict);

        switchSeeAlternate.setOnCheckedChangeListener(changeSeeAlternate);
    }

    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            saveActivity = (Activity) context;
        }
    }

    @Override
    public void onStop(){
        // While a receiver is set, every stop sends result code 1 with the changed flag. If the
        // flag is set, the engine reload request goes to the main activity first.
        if( resultReceiver != null ) {
            if( bLanguageOrDictChanged ) {
                ((DataPassListener) TranswhizUtilities.m_MainActivity).passData("Setting", "", "LOAD_ENGINE",
                        String.valueOf(1), null);
            }

            Bundle bundle = new Bundle();
            bundle.putBoolean("LanguageOrDictChanged", bLanguageOrDictChanged);
            resultReceiver.send(1, bundle);
        }

        super.onStop();
    }

    private void setDialogSize() {

        if(  TranswhizUtilities.isPad ) {
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = ((WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            display.getMetrics(metrics);
            Point screenSize = new Point();

            display.getSize(screenSize);

            Window window = getDialog().getWindow();
            if (window != null) {
                Point szScreen = OtekLib.getScreenSizeInDp(saveActivity);

                // Dialog height in dp is the screen height less 40, capped at 700: an 800 dp
                // screen gives 700 and a 600 dp screen gives 560.
                int h = szScreen.y - 40;
                if (h > 700) h = 700;

                window.setLayout(saveActivity.getResources().getDimensionPixelSize(R.dimen.SettingViewWidth_Tablet),
                        OtekLib.convDpToPx(saveActivity, h));
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // Sizing runs again on resume and on configuration change, because the screen height can
        // differ after rotation.
        setDialogSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);

        setDialogSize();
    }

    private void setLanguageSelection()
    {
        MyEngine.getInstance();

        int i_sel = 0;

        // Finds the button position of the engine's language; a language not in the array falls
        // back to the first button.
        for(i_sel=0;i_sel < arrayTransLang.length;i_sel++)
        {
            if( OtekTransEngine.m_iTransLanguage == arrayTransLang[i_sel] )
                break;
        }

        if( i_sel >= arrayTransLang.length )
            i_sel = 0;

        if( i_sel == 0 )
            segmentTransLanguage.check(R.id.btnLanguage1);
        else
            segmentTransLanguage.check(R.id.btnLanguage2);
    }

    private void setProfDictList(Context context, Integer iLanguage)
    {
        // Resource names are built from the language code, e.g. code 2 gives "lang2_prodict_names"
        // and "lang2_prodict_indexes", read here as string and int arrays.
        String arrProDictName = "lang"+iLanguage.toString()+"_prodict_names";
        int proDictNameListResId = getResources().getIdentifier(arrProDictName, "array", getActivity().getPackageName());

        String[] arrUserProDict = getResources().getStringArray(proDictNameListResId);

        String arrProDictIdx = "lang"+iLanguage.toString()+"_prodict_indexes";
        int  proDictIndexListResId = getResources().getIdentifier(arrProDictIdx, "array", getActivity().getPackageName());

        int[] indexArray = getResources().getIntArray(proDictIndexListResId);

        ArrayList<String> arrayDictList = new ArrayList<String>();

        arrayProDictIndex.clear();

        // Row 0 always maps to index 0 whatever the index array holds there, and later rows take
        // the index at the same position, so indexes {x,5,7} become {0,5,7}.
        arrayDictList.add(arrUserProDict[0]);

        arrayProDictIndex.add(0);

        for (int i = 1; i < arrUserProDict.length; i++) {
            arrayDictList.add(arrUserProDict[i]);
            arrayProDictIndex.add(indexArray[i]);
        }

        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.small_spinner_dropdown_item, arrayDictList);
        profdictlist.setAdapter(spinnerArrayAdapter);

        final SharedPreferences prefs = getActivity().getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);

        int i_sel = 0;
        int iDictIndex1 = 0;

        boolean bFindCachedDict = false;

        // A dictionary chosen earlier in this session wins over the saved preference; otherwise
        // the saved value, default 0, is read and cached.
        for( i_sel=0; i_sel<iTotalChangedLang; ++i_sel ){
            if( iLanguage == arrayChangedLang[i_sel] ) {
                bFindCachedDict = true;
                iDictIndex1 = arrayChangedDictIndex[i_sel];
                break;
            }
        }

        if( ! bFindCachedDict ) {
            iDictIndex1 = prefs.getInt("TransLang" + iLanguage.toString() +
                    "DictIndex1", 0);

            arrayChangedLang[ iTotalChangedLang ] = iLanguage;
            arrayChangedDictIndex[ iTotalChangedLang ] = iDictIndex1;
            ++iTotalChangedLang;
        }

        // Maps the index back to a row, e.g. index 7 with {0,5,7} selects row 2; an index not in
        // the list selects row 0.
        for(i_sel=0;i_sel < arrayProDictIndex.size();i_sel++)
        {
            if( iDictIndex1 == arrayProDictIndex.get(i_sel) )
                break;
        }

        if( i_sel >= arrayProDictIndex.size() )
            i_sel = 0;

        profdictlist.setSelection(i_sel);
    }
}
