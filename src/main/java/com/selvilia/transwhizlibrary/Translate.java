/*
 * Runs a translation screen with a source box and a translation box, and supports translating,
 * saving, mailing, reading aloud and hiragana tagging of the text. A translate or tagging tap
 * stores the text in a static field and starts a worker thread. The worker walks the text sentence
 * by sentence through the shared engine from MyEngine and posts percent progress to a main-thread
 * Handler. At 100 percent the Handler closes the progress dialog and shows the static result.
 * Reading aloud speaks the text in chunks, and each chunk's end posts back to the main thread to
 * start the next. Settings and the last texts live in the "TranswhizPrefsFile" preferences, and
 * screen-wide requests such as showing tabs or reloading the engine go to the main activity
 * through passData.
 */
package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.otektranslib.OtekTransEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Implements DataPassListener, but its passData body is empty, so any data passed to this fragment
 * is ignored.
 */
public class Translate extends Fragment implements DataPassListener  {	

    /**
     * Text sizes in sp for both boxes; onResume picks one of the three from the "fontSize"
     * preference value 0, 1 or 2.
     */
    final int kTranslatorTextViewFontSize = 19;
    final int kTranslatorTextViewFontSizeBigger = 20;
    final int kTranslatorTextViewFontSizeBiggest = 21;
   
    final int kNormalWindowHeight = 156;
    final int kMinimizeWindowHeight = 38;
    final int kEnlargedWindowHeight = 270;
    
    /**
     * Request code that onActivityResult checks; when a result with this code comes back OK and
     * text is still waiting, the next chunk is read.
     */
    final int READ_TEXT_ACTIVITY_ID = 111;
	
	/**
	 * Set in onAttach only when the context is an Activity; most methods below use it without a
	 * null check, so they need the fragment to be attached.
	 */
	private Activity thisActivity;
    
    /* Button */
    private ImageButton btnChangeLang;
    private ImageButton btnPinyinSwitch;
	private EditText txtSrc;
	private EditText txtTrans;
	private Button btnTrans;
    TextView labelTitle;
	
	private ImageButton btnMailTranslation;
	private ImageButton btnSave;
	private ImageButton btnSeeSavedTranslation;
	private Button btnClear;
	private Button btnSetting;
	private ImageButton btnRead;
	private ImageButton btnHiraganaNotation;

	RelativeLayout layoutButtonBar;
    HorizontalScrollView scrollView;
    HorizontalScrollView scrollViewButton;
    ImageView leftBoundView;
    ImageView rightBoundView;

    /**
     * Mirrors the "ShowPinyin" preference; ProgressThread copies it once when it starts, so a
     * toggle during a run only affects the next run.
     */
    private boolean bPinyinChecked = false;
    /**
     * Reloaded from "AutoDetectTransLang" in onResume; when true, a translate tap may reverse the
     * language pair to match the typed text.
     */
    private boolean bAutoDetectTransLang = true;
    /**
     * Set by the swap button and cleared by the next translate tap, so auto-detection skips
     * exactly that one translation and cannot undo a manual swap straight away.
     */
    private boolean bJustChangeLanguage = false;

    /**
     * Starts at -1, which no stored size equals (the stored value defaults to 0), so the first
     * onResume always applies a text size.
     */
    private int m_iFontSize = -1;

    /**
     * Built anew each time the mail button is tapped; every dialog listener below looks up its
     * views through this field, so they only work while a dialog has been created.
     */
    private Dialog mailTranslationDialog;

    /**
     * Half of the screen height left after the title bar, button bar, tab bar and a 31 dp margin;
     * see computeEditorWindowSize for a worked example.
     */
    private int m_iNormalWindowHeight;
    private int m_iScreenWidth;
    
    /**
     * Language pair in force when hiragana tagging starts; when that was a Chinese-to-Japanese
     * pair, the tagging handler reverses the pair back once the run ends.
     */
    private int m_iSaveTransLanguage;

    /**
     * Set once OK hands the mail to a sending app; a later cancel then drops the subject instead
     * of keeping it for next time.
     */
    private boolean bSendMialClicked = false;

    /**
     * Subject texts kept from a cancelled mail dialog; the next opening puts them back and then
     * empties these fields.
     */
    private String m_sSavedSubject = "";
    private String m_sSavedSubjectTranslation = "";
    
    /**
     * Text still waiting to be spoken; readText takes a chunk from its front, and
     * didFinishReadText keeps going while anything is left.
     */
    private String m_sTextToRead = "";
    
    private int m_iScreenHeight = 480;
    /**
     * Language of the text now being read, reused for each further chunk of the same text.
     */
    private int m_iReadLanguage = 0;
    
    /**
     * True after onCreateView or onResume and false after onPause; the global layout listener only
     * reacts while it is true and removes itself otherwise.
     */
    private boolean m_bActivityIsVisible;

    ScrollView contentScrollView;
    
    /**
     * Static so the worker threads and the main-thread handlers share them: the tap writes the
     * source here, the worker builds the result here, and the handler copies the result into the
     * view at 100 percent.
     */
    static String sTranslationText = "";
    static String sOriginalText = "";
    
    /**
     * Replaced on each translate tap; it is created inside onClick on the main thread, so its
     * handleMessage also runs there.
     */
    Handler handler;

    int					m_iTitleBarHeight = 0;
    int					m_iScollbarHeight = 0;

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * one must stay.
     */
    public Translate() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
	public void onAttach(Context context) {
    	super.onAttach(context); 
    	if (context instanceof Activity){
    		thisActivity = (Activity) context;
    	}
   }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view;
		// A Chinese display language (traditional or simplified) inflates the translate_zh layout;
		// any other uses translate.
		OtekLib otekLib = new OtekLib(thisActivity);
    	int iDisplayLang = otekLib.getDisplayLanguage();
		if (iDisplayLang == Constants.T_CHINESE_LANGUAGE || iDisplayLang == Constants.S_CHINESE_LANGUAGE) {
            view = inflater.inflate(R.layout.translate_zh, container, false);
        }
        else {
        	view = inflater.inflate(R.layout.translate, container, false);         
        }

        // Keeps the soft keyboard from opening when the screen first appears.
        thisActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		findViews(view);
		
		setViewListeners();
        
        // Only tablets get the stretched button-bar background; below, tablets also get both
        // scroll arrows hidden from the start.
        if (TranswhizUtilities.isPad) {
            setButtonBarBackgroundImage();
        }

        computeEditorWindowSize();

        // Restores the pinyin toggle so the button's selected look matches bPinyinChecked before
        // any translation runs.
        SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
        bPinyinChecked = settings.getBoolean("ShowPinyin", false);
        if (bPinyinChecked)
        	btnPinyinSwitch.setSelected(true);
        else
        	btnPinyinSwitch.setSelected(false);
        
		computeEditorWindowSize();
        setEditorWindowSize();
        switchSourceWindowSize();

        // The hiragana button is shown only in the two Japanese-to-Chinese app modes; in every
        // other mode it takes no space.
        if (TranswhizUtilities.m_iAppTransLanguage == Constants.JAPANESE_TO_T_CHINESE_TRANS || TranswhizUtilities.m_iAppTransLanguage == Constants.JAPANESE_TO_S_CHINESE_TRANS)
        	btnHiraganaNotation.setVisibility(View.VISIBLE);
        else
        	btnHiraganaNotation.setVisibility(View.GONE);


        m_bActivityIsVisible = true;

        // Watches layout changes so tabs can hide while the keyboard is up; onStop removes this
        // listener again.
        contentScrollView.getViewTreeObserver().addOnGlobalLayoutListener(scrollViewLayoutListener);

        if (TranswhizUtilities.isPad) {
            leftBoundView.setVisibility(View.INVISIBLE);
            rightBoundView.setVisibility(View.INVISIBLE);
        }

        // The speech engine lives as long as the view and is shut down in onDestroyView; its init
        // status is not checked, and readText only requires it to be non-null.
        myTTS = new TextToSpeech(thisActivity, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
            }
        });

        // Restores the text pair that onStop wrote, so the boxes show the last session's text;
        // without the key, both boxes keep what the layout gave them.
        SharedPreferences preferences = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
        if (preferences.contains("LastSourceSent")) {
            String temp = preferences.getString("LastSourceSent", "");
            txtSrc.setText(temp);
            temp = preferences.getString("LastTransSent", "");
            txtTrans.setText(temp);
        }
        return view;
    }
	
	@Override
	public void onStop() {
		// Speech is stopped first so no utterance keeps talking after the screen is left.
		stopRead();
		
		if (contentScrollView != null) {
			contentScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(scrollViewLayoutListener);
		}
        
		// txtSrc is null when onCreateView never ran, and then there is no text to save; commit
		// writes the preferences synchronously before the fragment stops.
		if (txtSrc != null) {
	    	SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
	    	SharedPreferences.Editor editor = settings.edit();
	    	editor.putString("LastSourceSent", txtSrc.getText().toString());
	    	editor.putString("LastTransSent", txtTrans.getText().toString());
	    	editor.commit();
		}
		
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// The speech engine made with the view is released with it.
		myTTS.shutdown();
		super.onDestroyView();
	}
	
	private void computeEditorWindowSize() {
		// compute screen size
        Display display = thisActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        
        // Pixel size from the deprecated Display getters; only the height feeds the computation
        // below.
        m_iScreenWidth = display.getWidth();  // deprecated
        m_iScreenHeight = display.getHeight();  // deprecated
        
        int	iTabHeight = TranswhizUtilities.m_iTabHeight;
        
        m_iTitleBarHeight = (int) getResources().getDimension(R.dimen.navigation_bar_height);
        m_iScollbarHeight = (int) getResources().getDimension(R.dimen.translate_control_button_bar_height);

        // Example: 1920 px height, title 168, button bar 150, tab 144 and density 3.0 (31 dp = 93
        // px) give (1920-168-150-144-93)/2 = 1365/2 = 682 px.
        m_iNormalWindowHeight = (m_iScreenHeight - m_iTitleBarHeight - m_iScollbarHeight - iTabHeight - (int)(31 * metrics.density)) / 2;
	}
	
	/**
	 * Looks up every view and also wires the two arrow images and a scroll listener that keeps the
	 * arrows in step with the button strip's scroll position.
	 */
	private void findViews(View view) {
		btnTrans = (Button) view.findViewById(R.id.btnTrans);
		btnClear = (Button) view.findViewById(R.id.btnClear);
        btnSetting = (Button) view.findViewById(R.id.btnSetting);
		
		txtSrc = (EditText) view.findViewById(R.id.txtSrc);
		txtTrans = (EditText) view.findViewById(R.id.txtTrans); 
        btnChangeLang = (ImageButton) view.findViewById(R.id.btnChangeLang);
        btnPinyinSwitch = (ImageButton) view.findViewById(R.id.btnPinyinSwitch);
        btnMailTranslation = (ImageButton) view.findViewById(R.id.btnMailTranslation);
        btnSave = (ImageButton) view.findViewById(R.id.btnSave);
        btnSeeSavedTranslation = (ImageButton) view.findViewById(R.id.btnSeeSavedTranslation);
        btnRead = (ImageButton) view.findViewById(R.id.btnRead);
        btnHiraganaNotation = (ImageButton) view.findViewById(R.id.btnHiraganaNotation);
        layoutButtonBar = (RelativeLayout) view.findViewById(R.id.layoutButtonBar);
        contentScrollView = (ScrollView) view.findViewById(R.id.contentScrollView);
        labelTitle = (TextView) view.findViewById(R.id.labelTitle);

        scrollViewButton = (HorizontalScrollView) view.findViewById(R.id.scrollviewButton);
        leftBoundView = (ImageView) view.findViewById(R.id.leftBoundView);
        rightBoundView = (ImageView) view.findViewById(R.id.rightBoundView);

        leftBoundView.setOnClickListener(clickLeftBoundView);
        rightBoundView.setOnClickListener(clickRightBoundView);

        ViewTreeObserver vto = scrollViewButton.getViewTreeObserver();

        // Shows the left arrow once the strip is scrolled more than 1 px, and the right arrow
        // while more than 1 px remains; for a 900 px child in a 600 px strip, the right arrow
        // shows while scrollX is below 299.
        vto.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                // Before the first layout the strip width is 0 and there is nothing to compare, so
                // the arrows are left as they are.
                if (scrollViewButton.getWidth() <= 0)
                    return;
                int scrollX = scrollViewButton.getScrollX();
                if (scrollX > 1) {
                    leftBoundView.setVisibility(View.VISIBLE);
                }
                else {
                    leftBoundView.setVisibility(View.INVISIBLE);
                }
                if (scrollX < ((scrollViewButton.getChildAt(0).getMeasuredWidth()) - scrollViewButton.getWidth() - 1)) {
                    rightBoundView.setVisibility(View.VISIBLE);
                }
                else {
                    rightBoundView.setVisibility(View.INVISIBLE);
                }
            }
        });
	}
	
	private void setViewListeners() {
		btnTrans.setOnClickListener(clickTranslate);
		btnChangeLang.setOnClickListener(clickChangeLang);
		btnClear.setOnClickListener(clickClear);
        btnPinyinSwitch.setOnClickListener(clickPinyin);
		
		txtSrc.setOnFocusChangeListener(focusChangeOnSourceText);

		btnMailTranslation.setOnClickListener(clickMailTranslation);
		btnSave.setOnClickListener(clickSave);
		btnSeeSavedTranslation.setOnClickListener(clickSeeSavedTranslation);
		btnRead.setOnClickListener(clickRead);
		btnHiraganaNotation.setOnClickListener(clickHiraganaNotation);
        btnSetting.setOnClickListener(clickSetting);
	}
	
	/**
	 * Tapping the left arrow jumps the button strip back to its start and hides that arrow.
	 */
	private View.OnClickListener clickLeftBoundView = new View.OnClickListener() {
        public void onClick(View v) {
            scrollViewButton.scrollTo(0, 0);
            leftBoundView.setVisibility(View.INVISIBLE);
        }
    };

    private View.OnClickListener clickRightBoundView = new View.OnClickListener() {
        public void onClick(View v) {
            // Scrolls to the last position, child width minus strip width, e.g. 900 - 600 = 300
            // px.
            scrollViewButton.scrollTo((scrollViewButton.getChildAt(0).getMeasuredWidth()) - scrollViewButton.getWidth(), 0);
            rightBoundView.setVisibility(View.INVISIBLE);
        }
    };

	private View.OnClickListener clickTranslate = new View.OnClickListener() {
        public void onClick(View v) {
        	// A worker whose progress dialog was cancelled still runs; a second one would write the
        	// shared text and engine with it, so the tap is ignored until it ends.
        	if (isWorkerRunning())
        		return;
        	// The text is copied into the static field before the worker starts, because the
        	// worker reads it from there and not from the view.
        	sOriginalText = txtSrc.getText().toString();
            // With auto-detect on, the engine decides whether the text belongs to the reverse
            // direction, and if so the pair is swapped before translating.
            if (bAutoDetectTransLang && !bJustChangeLanguage) {
	        	if (MyEngine.getInstance().engine.CheckIfReverseTransLang(sOriginalText))
	        		ChangeTransLang();
            }
        	// Cleared on every tap, so a manual swap suppresses auto-detection for one translation
        	// only.
        	bJustChangeLanguage = false;
        	
        	// hide the soft input keyboard
			InputMethodManager imm = (InputMethodManager)thisActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		    // Both boxes may hold the keyboard, so it is hidden from each window token.
		    imm.hideSoftInputFromWindow(txtSrc.getWindowToken(), 0);
		    imm.hideSoftInputFromWindow(txtTrans.getWindowToken(), 0);      
			
			// prepare a progress dialog
			progressDialog = new ProgressDialog(thisActivity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("Processing...");
			progressDialog.setCancelable(true);
			// This message replaces the "Processing..." text set just above.
			progressDialog.setMessage(getResources().getString(R.string.translate));
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			progressDialog.show();
			progressDialog.setProgress(0);

			// A new handler for each run, tied to the main thread's looper because it is created
			// in onClick.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// A fragment that left its activity (screen changed or rotated) has nothing to show.
					if (getActivity() == null)
						return;
					// "total" is the percent of source characters consumed, as sent by
					// ProgressThread.SendMessage.
					int total = msg.getData().getInt("total");
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.setProgress(total);
                        }
                    });

					// The worker sends a value of 100 or more only once, after the loop ends, so
					// the result is shown exactly once per run.
					if (total >= 100) {
						progressDialog.dismiss();
						progressThread.setState(ProgressThread.STATE_DONE);
						txtTrans.setText(sTranslationText);
					}
				}
			};			
			// Started only after the handler exists, because the thread posts every progress step
			// to it.
			progressThread = new ProgressThread(handler);
			progressThread.start();
		}
	};
	
	
	View.OnFocusChangeListener focusChangeOnSourceText = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		}
	};
	
	/**
	 * Called from onCreateView but has no body, so it changes nothing.
	 */
	private void switchSourceWindowSize() {
	}	
	
	/**
	 * Heights are worked out in dp and converted back to px. Example: a 640 dp screen with a 24 dp
	 * status bar, 48 dp tabs and a 56 dp navigation bar leaves 640-24-48-56-50-32-12 = 418 dp.
	 */
	private void setEditorWindowSize() {
        Point p = OtekLib.getScreenSizeInDp(thisActivity);
        float density = thisActivity.getResources().getDisplayMetrics().density;
        // The navigation-bar dimension is in px, so dividing by density gives dp to match the
        // other terms.
        int navigation_bar_height = (int)(getResources().getDimensionPixelSize(R.dimen.navigation_bar_height) / density);

        int editor_height = p.y - TranswhizUtilities.m_iStatusBarInDp
                - TranswhizUtilities.m_iTabHeight
                - navigation_bar_height
                - 50   // control button bar
                - 32    // margin top/bottom
                - 12;   // margin between text boxes

        android.widget.LinearLayout.LayoutParams paramsSrcText =
                (android.widget.LinearLayout.LayoutParams) txtSrc.getLayoutParams();
        android.widget.LinearLayout.LayoutParams paramsTransText =
                (android.widget.LinearLayout.LayoutParams) txtTrans.getLayoutParams();
        // Each box gets half of the height, e.g. 418/2 = 209 dp, using integer division before the
        // conversion to px.
        paramsSrcText.height = OtekLib.convDpToPx(thisActivity, editor_height / 2);
        paramsTransText.height = OtekLib.convDpToPx(thisActivity, editor_height / 2);

        txtSrc.setLayoutParams(paramsSrcText);
        txtTrans.setLayoutParams(paramsTransText);
    }

    /**
     * Empties both boxes and asks the main activity to hide the tabs; no worker is stopped by
     * this.
     */
    private View.OnClickListener clickClear = new View.OnClickListener() {
		public void onClick(View v) {
			txtSrc.setText("");
			txtTrans.setText("");
            ((DataPassListener)TranswhizUtilities.m_MainActivity).passData("Dictionary", "", "HIDE_TABS", "", null);

        }
	};
	
	
	private View.OnClickListener clickChangeLang = new View.OnClickListener() {
		public void onClick(View v) {
			ChangeTransLang();
			bJustChangeLanguage = true;
		}
	};
	
	/**
	 * Asks the engine for the opposite pair, stores it as "TransLang", requests an engine reload
	 * from the main activity, and then refreshes the title from MyEngine's names.
	 */
	private void ChangeTransLang() {
		int iReverseTransLang;
		iReverseTransLang = MyEngine.getInstance().engine.GetReverseTransLang();
    	SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt("TransLang", iReverseTransLang);
        editor.commit();

        ((DataPassListener)TranswhizUtilities.m_MainActivity).passData("Dictionary", "", "LOAD_ENGINE", String.valueOf(1), null);

        SetLanguageTitle();
	}

    /**
     * Keeps the title within the limit: for a limit of 20, a 25-character title becomes its first
     * 17 characters plus "...", 20 in all.
     */
    private void SetLanguageTitle() {
        String sTitle = MyEngine.getInstance().m_sShortLangName + ", " + MyEngine.getInstance().m_sTransDictName;
        int MAX_CHARS = Constants.LANG_TITLE_CHAR_COUNT;
        if (sTitle.length() > MAX_CHARS) {
            sTitle = sTitle.substring(0, MAX_CHARS - 3) + "...";
        }
        labelTitle.setText(sTitle);
    }

	/**
	 * Flips the selected look and the flag together, and then saves the flag so onCreateView can
	 * restore it next time.
	 */
	private View.OnClickListener clickPinyin = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.isSelected()) {
                v.setSelected(false);
                bPinyinChecked = false;
            }
            else {
                v.setSelected(true);
                bPinyinChecked = true;
            }
            
        	SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
        	SharedPreferences.Editor editor = settings.edit();
        	editor.putBoolean("ShowPinyin", bPinyinChecked);
            editor.commit();
        }
    };
    
    /* save translation */
    private View.OnClickListener clickSave = new View.OnClickListener() {
		// Builds one saved item per source line and appends them to the per-pair results file; if
		// both boxes are empty, an alert is shown and nothing is written.
		public void onClick(View v) {
			String rawSourceText = 	txtSrc.getText().toString();
			String rawTransText = txtTrans.getText().toString();
			if ((rawSourceText.length() > 0) || (rawTransText.length() > 0)) {
				try {
                    // One file per language pair: the pair code from MyEngine is part of the file
                    // name, so each pair keeps its own list.
                    String filePrefix = thisActivity.getFilesDir().getPath() + "/";
                    String savedTransResult = filePrefix + "TransResult" + MyEngine.getInstance().m_iTransLang.toString() + ".xml";
		            TranslationResults transResult;
				    File old_result = new File(savedTransResult);		
				    // An existing file is parsed so new items are added to the old ones; parse
				    // errors are ignored, and the result is whatever the handler collected up to
				    // the failure.
				    if (old_result.exists()){
				    	FileInputStream fis = new FileInputStream(savedTransResult);
				    	
				    	TransResultXMLHandler transResultXMLHandler = new TransResultXMLHandler();
			            Xml.Encoding encode = Xml.Encoding.UTF_8;
			            try {
			            	Xml.parse(fis, encode, transResultXMLHandler);
			            } catch (Exception ee) {   
			            }
			            fis.close();
			            transResult = transResultXMLHandler.getResult();
				    }
				    else{
				    	transResult = new TranslationResults();
				    }

                    // Example: source "A\nB" with translation "X\nY" stores (A, X) inside the loop
                    // and then (B, Y) after it, because the last line has no trailing line break.
                    int i1, i2;

                    String sSourceText, sTransText;
                    sSourceText = rawSourceText;
                    sTransText = rawTransText;

                    // save one item per line of the source text
                    while ((i1 = sSourceText.indexOf("\n")) >= 0) {
                        // A non-empty line: the source is cut at its first break, and
                        // rawSourceText keeps the rest after the break.
                        if (i1 > 0) {
                            sSourceText = sSourceText.substring(0, i1);
                            if ((i1 + 1) < rawSourceText.length())
                                rawSourceText = rawSourceText.substring(i1 + 1);
                            else
                                rawSourceText = "";
                            // The matching translation line is taken only when the translation has
                            // a break after its first character; otherwise this source line is
                            // stored with an empty translation and the translation text is kept
                            // for the following lines.
                            if ((i2 = sTransText.indexOf("\n")) > 0) {
                                sTransText = sTransText.substring(0, i2);
                                if ((i2 + 1) < rawTransText.length())
                                    rawTransText = rawTransText.substring(i2 + 1);
                                else
                                    rawTransText = "";
                            }
                            else {
                                sTransText = "";
                            }
                            transResult.AddItem(sSourceText, sTransText);

                            // The last stored pair is also kept in TranswhizUtilities, overwritten
                            // by each item.
                            TranswhizUtilities.sLastSavedSourceSent = sSourceText;
                            TranswhizUtilities.sLastSavedTransSent = sTransText;
                            sSourceText = rawSourceText;
                            sTransText = rawTransText;
                        }
                        else {
                            // An empty source line (break at index 0) is skipped by dropping one
                            // character; a translation that also starts with a break drops its
                            // break too, so blank lines stay aligned.
                            if (rawSourceText.length() > 1)
                                rawSourceText = rawSourceText.substring(1);
                            else
                                rawSourceText = "";
                            if ((i2 = rawTransText.indexOf("\n")) >= 0) {
                                if (i2 == 0) {
                                    if (rawTransText.length() > 1)
                                        rawTransText = rawTransText.substring(1);
                                    else
                                        rawTransText = "";
                                }
                            }
                            sSourceText = rawSourceText;
                            sTransText = rawTransText;
                        }
                    }
                    // Stores the text after the last break, if either side has any; a trailing
                    // break leaves both empty and adds nothing.
                    if (sSourceText.length() > 0 || sTransText.length() > 0) {
                        transResult.AddItem(sSourceText, sTransText);
                        TranswhizUtilities.sLastSavedSourceSent = sSourceText;
                        TranswhizUtilities.sLastSavedTransSent = sTransText;
                    }

                    // The whole list, old and new items, is written back to the same path.
                    transResult.SaveToFile(thisActivity, savedTransResult);

					transResult.Close();
                    SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    // The stored last index is reset to -1 after each save.
                    editor.putInt("TranslationResultLastIndex", -1);
                    editor.commit();

	            	Toast toast;
	            	toast = Toast.makeText(v.getContext(), getResources().getString(R.string.savingcompleted), Toast.LENGTH_SHORT);
	        		toast.show();
				} catch (IOException e) {
					Toast.makeText(v.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}
			}
			else {
				AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext(), R.style.MyAlertDialogStyle);
				alert.setTitle("");
				alert.setMessage(v.getResources().getString(R.string.nosentencetosave));
				DialogInterface.OnClickListener buttonListener = new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				};
				alert.setNeutralButton(R.string.ok, buttonListener);
				alert.show();	
				return;				
			}
            SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // The key holds the pair code, so only this pair's stored scroll position is removed
            // after a save.
            String position_id = String.format("SavedTranslationScrollPositionLang%d", MyEngine.getInstance().m_iTransLang);
            editor.remove(position_id);
            editor.commit();
		}
	};
	
	/* See saved translations */
	private View.OnClickListener clickSeeSavedTranslation = new View.OnClickListener() {
		public void onClick(View v) {
            // Opens the saved-translations list as a dialog fragment tagged "dialog".
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            DialogFragment newFragment = new SavedTranslationDialog();
            newFragment.show(ft, "dialog");
        }
	};
	
	private View.OnClickListener clickSetting = new View.OnClickListener() {
		public void onClick(View v) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            DialogFragment newFragment = new TransSettingDialogFragment();

            Bundle args = new Bundle();

            // The settings dialog reports back through this receiver; its Handler is created on
            // the main thread, so onReceiveResult can touch views.
            args.putParcelable("Receiver", new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // Only result code 1 is acted on: the alternate-translation flag is reloaded,
                    // and the title is refreshed if the dialog reports a language or dictionary
                    // change.
                    if (resultCode == 1) {
                        SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
                        bSeeAlternateTrans = settings.getBoolean("TransLanguage", false);
                        boolean bLangOrDictChanged = resultData.getBoolean("LanguageOrDictChanged", false);
                        if (bLangOrDictChanged) {
                            SetLanguageTitle();
                        }
                    }
                }
            });

            newFragment.setArguments(args);

            newFragment.show(ft, "dialog");

        }
	};

	/***** MAIL TRANSLATION *****/

	private View.OnClickListener clickMailTranslation = new View.OnClickListener() {
		public void onClick(View v) {
			// A new plain dialog each time; the mail-dialog listeners below all reach its views
			// through mailTranslationDialog.
			mailTranslationDialog = new Dialog(thisActivity);
			mailTranslationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mailTranslationDialog.setContentView(R.layout.maindialog);
			mailTranslationDialog.setCancelable(true);

			// restore the subject kept when the dialog was last cancelled
			EditText txtSubject = (EditText) mailTranslationDialog.findViewById(R.id.txtSubject);
			txtSubject.setText(m_sSavedSubject);
			EditText txtSubjectTrans = (EditText) mailTranslationDialog.findViewById(R.id.txtSubjectTrans);
			txtSubjectTrans.setText(m_sSavedSubjectTranslation);
			m_sSavedSubject = "";
			m_sSavedSubjectTranslation = "";

			Button btnCancel = (Button) mailTranslationDialog.findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(clickDialogCancel);
			Button btnOK = (Button) mailTranslationDialog.findViewById(R.id.btnOK);
			btnOK.setOnClickListener(clickDialogOk);
			Button btnDialogClear = (Button) mailTranslationDialog.findViewById(R.id.btnClear);
			btnDialogClear.setOnClickListener(clickDialogClear);
			Button btnDialogTrans = (Button) mailTranslationDialog.findViewById(R.id.btnTrans);
			btnDialogTrans.setOnClickListener(clickDialogTranslate);

			SwitchCompat switchWithSource = (SwitchCompat) mailTranslationDialog.findViewById(R.id.switchWithSource);
			SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
			// The "send with original" switch starts from its saved preference; it is only ever
			// switched on here, as the layout default is left otherwise.
			if (settings.getBoolean("SendWithOriginal", false))
				switchWithSource.setChecked(true);
			switchWithSource.setOnClickListener(clickDialogSendWithSource);

			// Reset so a cancel after this opening keeps the subject, until OK is pressed.
			bSendMialClicked = false;
			mailTranslationDialog.show();
		}
	};

	private View.OnClickListener clickDialogCancel = new View.OnClickListener() {
		public void onClick(View v) {
			if (!bSendMialClicked) {
				// keep the subject for the next time the dialog is opened
				EditText txtSubject = (EditText) mailTranslationDialog.findViewById(R.id.txtSubject);
				m_sSavedSubject = txtSubject.getText().toString();
				EditText txtSubjectTrans = (EditText) mailTranslationDialog.findViewById(R.id.txtSubjectTrans);
				m_sSavedSubjectTranslation = txtSubjectTrans.getText().toString();
			}
			mailTranslationDialog.dismiss();
		}
	};

	private View.OnClickListener clickDialogOk = new View.OnClickListener() {
		public void onClick(View v) {
			EditText txtSubjectTrans = (EditText) mailTranslationDialog.findViewById(R.id.txtSubjectTrans);
			// Line breaks become spaces because a mail subject is a single line.
			String sSubject = txtSubjectTrans.getText().toString().replace("\n", " ");
			String sBody = txtTrans.getText().toString();
			SwitchCompat switchWithSource = (SwitchCompat) mailTranslationDialog.findViewById(R.id.switchWithSource);
			// With the switch on, each non-empty part gets the "original" string, the source text
			// and a closing bracket appended; an empty part stays empty.
			if (switchWithSource.isChecked()) {
				if (sSubject.length() > 0) {
					EditText txtSubject = (EditText) mailTranslationDialog.findViewById(R.id.txtSubject);
					sSubject = sSubject + getResources().getString(R.string.original);
					sSubject = sSubject + txtSubject.getText().toString().replace("\n", " ");
					sSubject = sSubject + "]";
				}
				if (sBody.length() > 0) {
					sBody = sBody + getResources().getString(R.string.original);
					sBody = sBody + txtSrc.getText();
					sBody = sBody + "]";
				}
			}
			bSendMialClicked = true;

			// Hands subject and body to any app that accepts text/plain through a chooser; the
			// recipient list holds a single empty address.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
			intent.putExtra(Intent.EXTRA_SUBJECT, sSubject);
			intent.putExtra(Intent.EXTRA_TEXT, sBody);
			// The flag is set just before another activity is started, as is also done before the
			// TTS check below.
			TranswhizUtilities.m_bRunningActivity = true;
			startActivity(Intent.createChooser(intent, getResources().getString(R.string.sendtranslation)));
		}
	};

	private View.OnClickListener clickDialogClear = new View.OnClickListener() {
		public void onClick(View v) {
			EditText txtSubject = (EditText) mailTranslationDialog.findViewById(R.id.txtSubject);
			txtSubject.setText("");
			EditText txtSubjectTrans = (EditText) mailTranslationDialog.findViewById(R.id.txtSubjectTrans);
			txtSubjectTrans.setText("");
		}
	};

	/**
	 * Translates the subject box into the subject-translation box on the main thread, with the
	 * same sentence walk as ProgressThread but without progress; an empty subject returns after
	 * hiding the keyboard.
	 */
	private View.OnClickListener clickDialogTranslate = new View.OnClickListener() {
		public void onClick(View v) {
			// hide the soft input keyboard
			InputMethodManager imm = (InputMethodManager)thisActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			EditText txtSubject = (EditText) mailTranslationDialog.findViewById(R.id.txtSubject);
			imm.hideSoftInputFromWindow(txtSubject.getWindowToken(), 0);
			String sOldstring = txtSubject.getText().toString();
			EditText txtSubjectTrans = (EditText) mailTranslationDialog.findViewById(R.id.txtSubjectTrans);
			imm.hideSoftInputFromWindow(txtSubjectTrans.getWindowToken(), 0);
			if (sOldstring.length() <= 0)
				return;

			OtekTransEngine engine = MyEngine.getInstance().engine;
			// Alternate translations are used when bSeeAlternateTrans is set, the same choice as
			// the main translation.
			engine.SetTranslationOptions(Constants.DEFAULT_THREADID, bSeeAlternateTrans ? 1 : 0, -1, -1, -1, -1, -1);

			int begLoc[] = new int[2];
			int endLoc[] = new int[2];
			int nLen = sOldstring.length();
			String sSubjectTrans = "";
			while (nLen > 0) {
				// A CR LF pair is copied as one unit and both characters are consumed, so the line
				// break survives unchanged.
				if (nLen > 1 && sOldstring.charAt(0) == 0x0D && sOldstring.charAt(1) == 0x0A) {
					sSubjectTrans += "\r\n";
					if (nLen > 2)
						sOldstring = sOldstring.substring(2);
					else
						sOldstring = "";
					nLen -= 2;
					continue;
				}
				char a = sOldstring.charAt(0);
				// A single CR, LF, tab or space is copied as it is and consumed, so layout
				// whitespace is kept exactly.
				if (a == 0x0D || a == 0x0A || a == 0x09 || a == 0x20) {
					switch (a) {
						case 0x0A:
							sSubjectTrans += "\n";
							break;
						case 0x0D:
							sSubjectTrans += "\r";
							break;
						case 0x20:
							sSubjectTrans += " ";
							break;
						case 0x09:
							sSubjectTrans += "\t";
							break;
					}
					if (nLen > 1)
						sOldstring = sOldstring.substring(1);
					else
						sOldstring = "";
					nLen--;
				}
				else {
					// begLoc[0] is used as the length of the leading sentence; a length of 0 stops
					// the loop, and any text left is not translated.
					engine.ExtractSentenceWM(Constants.DEFAULT_THREADID, sOldstring, nLen, begLoc, endLoc, 0);
					if (begLoc[0] == 0)
						break;
					// A space is inserted between two translated sentences unless the output
					// already ends in whitespace.
					if (sSubjectTrans.length() > 0) {
						char a1 = sSubjectTrans.charAt(sSubjectTrans.length() - 1);
						if (a1 != 0x20 && a1 != 0x09 && a1 != 0x0D && a1 != 0x0A)
							sSubjectTrans += " ";
					}
					String sSentence = sOldstring.substring(0, begLoc[0]);
					StringBuffer sbReturnSentence = new StringBuffer("");
					engine.TranslateSentence(Constants.DEFAULT_THREADID, sSentence, sbReturnSentence, Constants.MAX_TRANSLATION_SENTENCE_LENGTH);
					sSubjectTrans += sbReturnSentence.toString();
					if (nLen > begLoc[0])
						sOldstring = sOldstring.substring(begLoc[0]);
					else
						sOldstring = "";
					nLen -= begLoc[0];
				}
			}
			txtSubjectTrans.setText(sSubjectTrans);
		}
	};

	/**
	 * Stores the switch state at once, so the next mail dialog opens with the same choice.
	 */
	private View.OnClickListener clickDialogSendWithSource = new View.OnClickListener() {
		public void onClick(View v) {
			SwitchCompat switchWithSource = (SwitchCompat) mailTranslationDialog.findViewById(R.id.switchWithSource);
			boolean bChecked = switchWithSource.isChecked();
			SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("SendWithOriginal", bChecked);
			editor.commit();
		}
	};
	
	/***** READ *****/
	private TextToSpeech myTTS = null;

    /**
     * Request code for the TTS-data check; onActivityResult then asks the main activity to check
     * the engines again.
     */
    final int	MY_TTS_CHECK_CODE = 1;

    /**
     * Created with the fragment, so it posts to the thread that built it; the utterance listener
     * uses it to get back from the speech thread.
     */
    final Handler mDidFinishTTSHandler = new Handler();
    
    /**
     * Runs on the handler's thread after each utterance ends and either reads the next chunk or
     * restores the read button.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
        	didFinishReadText();
        }
    };
    
	/**
	 * A tap while speech is playing stops it; otherwise the text to read is chosen by matching the
	 * installed speech languages against the current language pair.
	 */
	private View.OnClickListener clickRead = new View.OnClickListener() {
		public void onClick(View v) {
			if (isSpeakingOrPlaying()) {
				stopRead();
				return;
			}
			int iSrcLanguage = OtekTransEngine.m_iSourceLanguage;
            int iTransLanguage = OtekTransEngine.m_iTargetLanguage;
            int nTTSEngines = TranswhizUtilities.arrayTTSEngine.size();
            SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
			if (nTTSEngines > 0) { // has TTS engine
				int iReadLang = 0;
            	// With two engines, a saved "ReadLanguageIndex" other than the default 2 picks
            	// that engine without asking; for example, a saved 1 reads with engine 1.
            	if (nTTSEngines == 2) {
                    iReadLang = settings.getInt("ReadLanguageIndex", 2);
                    if (iReadLang != 2) {
                        // a read language has been saved, no need to ask
                        nTTSEngines = 1;
                    } else {
                        iReadLang = 0;
                    }
            	}                        	
                if (nTTSEngines == 1) {
                    int iLang = TranswhizUtilities.arrayTTSEngine.get(iReadLang).iLanguage;
                    // Both Chinese source languages are folded to code 1002, the code readText
                    // also maps to Locale.CHINESE, before comparing with the engine's language.
                    if (OtekTransEngine.m_iSourceLanguage == Constants.T_CHINESE_LANGUAGE || OtekTransEngine.m_iSourceLanguage == Constants.S_CHINESE_LANGUAGE) {
                        iSrcLanguage = 1002;
                    }

                    String sReadingText;
                    // The source box is read when its language matches the engine; any other case
                    // reads the translation in the target language.
                    if (iSrcLanguage == iLang) { // read source
                        sReadingText = txtSrc.getText().toString();
                        m_iReadLanguage = iSrcLanguage;
                    } else { // else read translation
                        sReadingText = txtTrans.getText().toString();
                        m_iReadLanguage = OtekTransEngine.m_iTargetLanguage;
                    }
                    // Only non-empty text is spoken, and the button switches to the stop image; an
                    // empty box gets a toast naming the box that is empty.
                    if (sReadingText.length() > 0) {
                        m_sTextToRead = sReadingText;
                        readText(m_iReadLanguage);
                        // show "stop button"
                        btnRead.setBackground(getResources().getDrawable(R.drawable.stop_read));
                    } else {
                        String sMessage;
                        if (iSrcLanguage == iLang) {
                            sMessage = getResources().getString(R.string.notextininputwindow);
                        } else {
                            sMessage = getResources().getString(R.string.notextintranslationwindow);
                        }
                        Toast toast;
                        toast = Toast.makeText(thisActivity, sMessage, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            	// With two engines and no saved choice, a dialog lets the user choose; the
            	// positive button is engine 0 and the negative button is engine 1.
            	if (nTTSEngines == 2) {
                	// compose a dialog to let user select language
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.MyAlertDialogStyle);;
                    builder.setTitle("");
                    builder.setMessage(getResources().getString(R.string.select_language_prompt));
                    AlertDialog.OnClickListener buttonListener = new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            int iLang;
                            NextActivity.TTSEngineInfo info;
                            SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
                            if (which == Dialog.BUTTON_POSITIVE) { // first language
                            	info = TranswhizUtilities.arrayTTSEngine.get(0);
                            	iLang = info.iLanguage;
                            } else {
                            	info = TranswhizUtilities.arrayTTSEngine.get(1);
                            	iLang = info.iLanguage;
                            }
                        	// Inside the dialog, the choice is resolved the same way as in the
                        	// single-engine path above, with Chinese folded to 1002.
                        	int iSrcLanguage = OtekTransEngine.m_iSourceLanguage;
                            String sReadingText;
                            if (iSrcLanguage == Constants.T_CHINESE_LANGUAGE || iSrcLanguage == Constants.S_CHINESE_LANGUAGE) {
                                iSrcLanguage = 1002;
                            }
                            if (iSrcLanguage == iLang) { // read source
                                sReadingText = txtSrc.getText().toString();
                                m_iReadLanguage = iSrcLanguage;
                            } else { // else read translation
                                sReadingText = txtTrans.getText().toString();
                                m_iReadLanguage = OtekTransEngine.m_iTargetLanguage;
                            }
                            if (sReadingText.length() > 0) {
                    			m_sTextToRead = sReadingText;
                    			readText(m_iReadLanguage);
                                // show "stop button"
                                btnRead.setBackground(getResources().getDrawable(R.drawable.stop_read));
                            } else {
                    			String sMessage;
                    			if (iSrcLanguage == iLang) {
                                    sMessage = getResources().getString(R.string.notextininputwindow);
                                }
                    			else {
                                    sMessage = getResources().getString(R.string.notextintranslationwindow);
                                }
                            	Toast toast;
                            	toast = Toast.makeText(thisActivity, sMessage, Toast.LENGTH_LONG);
                        		toast.show();
                            }
                        }
                    };
                    OtekLib otekLib = new OtekLib(v.getContext());
                    builder.setPositiveButton(otekLib.getLanguageName(TranswhizUtilities.arrayTTSEngine.get(0).iLanguage), buttonListener);
                    builder.setNegativeButton(otekLib.getLanguageName(TranswhizUtilities.arrayTTSEngine.get(1).iLanguage), buttonListener);
                    builder.show();
                }
            }
			else { // no TTS engine
				// With no speech engine and English on either side, the TTS-data check is started
				// and an install prompt is shown; OK opens the installer.
				if (iSrcLanguage == Constants.ENGLISH_LANGUAGE || iTransLanguage == Constants.ENGLISH_LANGUAGE) {
					Intent checkIntent = new Intent();
					checkIntent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
                    TranswhizUtilities.m_bRunningActivity = true;
                    startActivityForResult(checkIntent, MY_TTS_CHECK_CODE);
                    AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext(), R.style.MyAlertDialogStyle);
                    alert.setTitle("");
                    alert.setMessage(v.getResources().getString(R.string.suretoinstalltts));
                    AlertDialog.OnClickListener buttonListener = new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == Dialog.BUTTON_POSITIVE) { // yes
                        		Intent installIntent = new Intent();
                        		installIntent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                                startActivity(installIntent);
                            }
                        }
                    };
                    alert.setPositiveButton(v.getResources().getString(R.string.ok), buttonListener);
                    alert.setNegativeButton(v.getResources().getString(R.string.cancel), buttonListener);
                    alert.show();
            		return;
				}
				else {
                    // Without English on either side, only a notice saying there is no speech
                    // support is shown, and it cannot be dismissed except with its button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                    builder.setTitle(v.getResources().getString(R.string.speech_function))
                            .setMessage(v.getResources().getString(R.string.NoTTS))
                            .setCancelable(false)
                            .setNegativeButton(v.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
				}				
			}
		}
	};

    /**
     * Not part of any interface this class implements; the speech engine gets its own empty
     * listener in onCreateView, so nothing calls this here.
     */
    public void onInit(int status) {
		
	}	


	
	/**
	 * Speaks the next chunk of m_sTextToRead and keeps the rest for didFinishReadText; it does
	 * nothing with no text left or no speech engine.
	 */
	private void readText(int iLanguage) {
		if (m_sTextToRead.length() <= 0)
			return;
		if (myTTS == null)
			return;
		
        String sTextToRead = null;
		// Chunk limit in characters: 600 for English and 120 for any other language.
		int max_texts = 120;
		if (iLanguage == Constants.ENGLISH_LANGUAGE)
            max_texts = 600;

		int nTotalLen = m_sTextToRead.length();
        if (nTotalLen > max_texts) {
        	// cut the text at the last sentence break within the limit
        	String sTemp = m_sTextToRead.substring(0, max_texts);
            char a[] = sTemp.toCharArray();
            int i = sTemp.length() - 1;
            for (; i >= 0; i--) {
            	if (a[i] == 0x0D || a[i] == 0x0A || a[i] == 0x09
            		|| a[i] == 0x21 || a[i] == 0x3F || a[i] == ';' || a[i] == ':')
                    break;
                if (a[i] == '.') {
                	if (i < (sTemp.length() - 1)) {
                		if (a[i + 1] == 0x20 || a[i + 1] == 0x09)
                			break;
                	}
                    else
                    	break;
                }
            	if (iLanguage != Constants.ENGLISH_LANGUAGE) {
            		if (a[i] == 0x3002 || a[i] == 0xFF01 || a[i] == 0xFF1F || a[i] == 0xFF1B
                        || a[i] == 0xFF1A)
                        break;
                }
            }
            // With no break found, the chunk is cut hard at the limit. Example: in a 700-character
            // English text whose last ". " in the first 600 characters is at index 540, the first
            // 541 characters are spoken and 159 are kept.
            if (i < 0)
            	i = sTemp.length() - 1;
            sTextToRead = m_sTextToRead.substring(0, i + 1);
            m_sTextToRead = m_sTextToRead.substring(i + 1);
        }
        else {
            sTextToRead = m_sTextToRead;
            m_sTextToRead = "";
        }
		int iLang = iLanguage;
		// Chinese languages use the folded code 1002 both to find the engine and to pick
		// Locale.CHINESE.
		if (iLanguage == Constants.T_CHINESE_LANGUAGE || iLanguage == Constants.S_CHINESE_LANGUAGE)
            iLang = 1002;
        Locale language;
        // Only the first engine whose language matches is used; if none matches, the chunk has
        // already been removed and nothing is spoken.
        for (int i = 0; i < TranswhizUtilities.arrayTTSEngine.size(); i++) {
            if (TranswhizUtilities.arrayTTSEngine.get(i).iLanguage != iLang)
                continue;
        	SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
            boolean bUK = false;
            if (iLang == Constants.ENGLISH_LANGUAGE) {
            	// English reads with the US locale unless "SpeechCountry" holds anything other
            	// than AMERICAN_ENGLISH, which selects the UK locale.
            	int iSelection = settings.getInt("SpeechCountry", Constants.AMERICAN_ENGLISH);
            	if (iSelection != Constants.AMERICAN_ENGLISH) {
                    bUK = true;
            	}
            }        		
            int iPlaySpeed = settings.getInt("PlaySpeed", 9);
            // Maps the speed setting to a rate: the default 9 gives 9 × 0.065 + 0.35 = 0.935, 10
            // gives 1.0 and 0 gives 0.35.
            float fSpeechRate = iPlaySpeed * 0.65f / 10.0f + 0.35f;
            language = Locale.ENGLISH;
            switch (iLang) {
                case Constants.JAPANESE_LANGUAGE:
                    language = Locale.JAPANESE;
                    break;
                case 1002:
                    language = Locale.CHINESE;
                    break;
            }
            if (iLang == Constants.ENGLISH_LANGUAGE) {
                if (bUK == true) {
                    myTTS.setLanguage(Locale.UK);
                } else {
                    myTTS.setLanguage(Locale.US);
                }
            }
            else {
                myTTS.setLanguage(language);
            }
            myTTS.setSpeechRate(fSpeechRate);
            myTTS.setOnUtteranceProgressListener(listener);
            // An utterance ID is passed so the progress listener's onDone is called for this
            // utterance.
            String myHashString = "" + this.hashCode();
            // replace symbols before sending
            sTextToRead = TranswhizUtilities.replaceSymbolsForTTS(sTextToRead, iLanguage);
            // QUEUE_ADD queues behind anything still playing rather than cutting it off.
            myTTS.speak(sTextToRead, TextToSpeech.QUEUE_ADD, null, myHashString);
            break;
       }
	}
	
	/**
	 * onDone runs on a speech thread, so it only posts mUpdateResults to the main-thread handler,
	 * which then touches views and starts the next chunk.
	 */
	UtteranceProgressListener listener = new UtteranceProgressListener() {
	    @Override
	    public void onDone(String utteranceId) {
	        mDidFinishTTSHandler.post(mUpdateResults);
	    }

	    @Override
	    public void onError(String utteranceId) {
	    }

	    @Override
	    public void onStart(String utteranceId) {
	    }
	};
	
	/**
	 * Only the speech engine's own isSpeaking state counts; a null engine means nothing is
	 * playing.
	 */
	private boolean isSpeakingOrPlaying() {
		if (myTTS != null) {
        	if (myTTS.isSpeaking()) {
        		return true;
        	}
		}
		return false;
	}
	
	/**
	 * Stops playing speech and restores the read button image; with no activity or window it
	 * returns early and leaves both as they are.
	 */
	private void stopRead() {
        if (getActivity() == null)
            return;
        Window window = getActivity().getWindow();
        if (window == null)
            return;

        if (myTTS != null) {
	    	if (myTTS.isSpeaking()) {
	    		myTTS.stop();
	    	}    		
    	}
    	if (btnRead != null) {
    		btnRead.setBackground(getResources().getDrawable(R.drawable.read_text));
    	}
	}

    /**
     * When speech finishes, the next chunk is read if text is left; otherwise the read button is
     * switched back to its normal image.
     */
    private void didFinishReadText() {
    	if (m_sTextToRead.length() > 0)
    		readText(m_iReadLanguage);
    	else
    		stopRead();
    }

	/**
	 * The TTS check result only asks the main activity to recheck engines; a read result with OK
	 * and text left reads the next chunk after a pause.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode == MY_TTS_CHECK_CODE) {
            ((DataPassListener)TranswhizUtilities.m_MainActivity).passData("Dictionary", "", "CHECK_TTS", "", null);
    	}
    	if (requestCode == READ_TEXT_ACTIVITY_ID) {
        	if (resultCode == Activity.RESULT_OK && m_sTextToRead.length() > 0) {

                  try {
                      // The pause runs on the calling thread before the next chunk is queued.
                      Thread.sleep(Constants.kTimeDurationForReadNextText);
                  } catch (InterruptedException e) {
                      e.printStackTrace();
                  }
            	readText(m_iReadLanguage);
        	}	
    	}
	}

	
	/***** HIRAGANA NOTATION *****/
	
	private View.OnClickListener clickHiraganaNotation = new View.OnClickListener() {
		// Tags text for hiragana display on a worker thread and shows the tagged text in a dialog;
		// an empty source and translation only show an alert.
		public void onClick(View v) {
			String rawSourceText = 	txtSrc.getText().toString();
			String rawTransText = txtTrans.getText().toString();
			// Returns while any translation or tagging worker is alive, because both share the
			// static text fields and the engine.
			if (isWorkerRunning())
				return;
			if ((rawSourceText.length() > 0) || (rawTransText.length() > 0)) {
				// do hiragana notation
				if (MyEngine.getInstance().m_iTransLang != Constants.T_CHINESE_TO_JAPANESE_TRANS && MyEngine.getInstance().m_iTransLang != Constants.S_CHINESE_TO_JAPANESE_TRANS || rawTransText.length() > 0) {
					m_iSaveTransLanguage = MyEngine.getInstance().m_iTransLang;
					// Other pairs tag the source; a Chinese-to-Japanese pair tags the translation
					// and first reverses the pair so the engine reads Japanese input.
					if (MyEngine.getInstance().m_iTransLang != Constants.T_CHINESE_TO_JAPANESE_TRANS && MyEngine.getInstance().m_iTransLang != Constants.S_CHINESE_TO_JAPANESE_TRANS)
						sOriginalText = rawSourceText;
					else { // change translation language
						sOriginalText = rawTransText;
						ChangeTransLang();
					}
					
					// hide the soft input keyboard
					InputMethodManager imm = (InputMethodManager)thisActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(txtSrc.getWindowToken(), 0);
				    imm.hideSoftInputFromWindow(txtTrans.getWindowToken(), 0);      
					
					// prepare a progress dialog
					progressDialog = new ProgressDialog(thisActivity);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setMessage("Processing...");
					progressDialog.setCancelable(true);
					progressDialog.setMessage(getResources().getString(R.string.translate));
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
					progressDialog.show();
					progressDialog.setProgress(0);
		
					// Runs on the main thread like the translate handler; at 100 percent it closes
					// the dialog, restores the pair if it was reversed, and opens the notation
					// dialog.
					getTaggedSourceHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (getActivity() == null)
								return;
							int total = msg.getData().getInt("total");
		                    progressDialog.setProgress(total);
		
							if (total >= 100) {
								progressDialog.dismiss();
								getTaggedSourceThread.setState(GetTaggedSourceThread.STATE_DONE);
								// The saved pair tells whether the pair was reversed at the start,
								// so the second ChangeTransLang returns it to what it was.
								if (m_iSaveTransLanguage == Constants.T_CHINESE_TO_JAPANESE_TRANS || m_iSaveTransLanguage == Constants.S_CHINESE_TO_JAPANESE_TRANS)
									ChangeTransLang();										
					            FragmentManager fm = getFragmentManager();
					            FragmentTransaction ft = fm.beginTransaction();
					            DialogFragment newFragment = new HiraganaNotationDialog();
	
								Bundle args = new Bundle();
								// The tagged text travels to the dialog as the "TaggedText"
								// argument.
								args.putString("TaggedText", sTranslationText);
					            newFragment.setArguments(args);
	
					            newFragment.show(ft, "dialog");
							}
						}
					};			
					getTaggedSourceThread = new GetTaggedSourceThread(getTaggedSourceHandler);
					getTaggedSourceThread.start();
				}
				else {
					// translation window is empty
					AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext(), R.style.MyAlertDialogStyle);
					alert.setTitle("");
					alert.setMessage(v.getResources().getString(R.string.notranslationforhiragananotation));
					DialogInterface.OnClickListener buttonListener = new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// do nothing
						}
					};
					alert.setNeutralButton(R.string.ok, buttonListener);
					alert.show();	
					return;				
				}
			}
			else {
				AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext(), R.style.MyAlertDialogStyle);
				alert.setTitle("");
				alert.setMessage(v.getResources().getString(R.string.notextforhiragananotation));
				DialogInterface.OnClickListener buttonListener = new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				};
				alert.setNeutralButton(R.string.ok, buttonListener);
				alert.show();	
				return;				
			}
		}
	};
	
	Handler getTaggedSourceHandler;
	/**
	 * Worker that walks sOriginalText sentence by sentence like ProgressThread, but keeps the
	 * engine's tagged source for each sentence instead of its translation.
	 */
	private class GetTaggedSourceThread extends Thread {
		static final int STATE_DONE = 0;
		static final int STATE_RUNNING = 1;
		Handler mHandler;
		int mState;
		int total;
	
	    GetTaggedSourceThread(Handler h) {
	        mHandler = h;
	    }
	
	    public void run() {
	        mState = STATE_RUNNING;
	        total = 0;
			OtekTransEngine engine = MyEngine.getInstance().engine;
			int nSrcLength = sOriginalText.length();
			// Alternate translations are always off here, whatever bSeeAlternateTrans holds.
			engine.SetTranslationOptions(Constants.DEFAULT_THREADID, 0, -1, -1, -1, -1, -1);
			
			int begLoc[] = new int[2];
			int endLoc[] = new int[2];
			sTranslationText = "";
            String sOldstring = sOriginalText;
            int nLen = sOldstring.length();
            int nTotalLen = nSrcLength;
            while(nLen > 0) {
                if (nLen > 1 && sOldstring.charAt(0) == 0x0D && sOldstring.charAt(1) == 0x0A) {
                    sTranslationText += "\r\n";
                    if (nLen > 2)
                        sOldstring = sOldstring.substring(2);
                    else
                        sOldstring = "";
                    nLen -= 2;
                    continue;
                }
    	    	char a = sOldstring.charAt(0);
        	    if (a == 0x0D || a == 0x0A || a == 0x09 || a == 0x20) {
        	    	switch(a) {
        	    	case 0x0A:
        	    		sTranslationText += "\n";
        	    		break;
        	    	case 0x0D:
        	    		sTranslationText += "\r";
        	    		break;
        	    	case 0x20:
        	    		sTranslationText += " ";
        	    		break;
        	    	case 0x09:
        	    		sTranslationText += "\t";
        	    		break;
        	    	}
        	    	if (nLen > 1)
        	    		sOldstring = sOldstring.substring(1);
        	    	else
        	    		sOldstring = "";
        	    	nLen--;
        	    }
        	    else {
	                engine.ExtractSentenceWM(Constants.DEFAULT_THREADID, sOldstring, nLen, begLoc, endLoc, 0);
		        	if (begLoc[0] == 0)
		        		break;
		        	if (sTranslationText.length() > 0) {
			    	    char a1 = sTranslationText.charAt(sTranslationText.length() - 1);
			    	    if (a1 != 0x20 && a1 != 0x09 && a1 != 0x0D && a1 != 0x0A)
			    	    	sTranslationText += " ";
		        	}
		        	String sSentence = sOldstring.substring(0, begLoc[0]);
		        	StringBuffer sbReturnTaggedSrc = new StringBuffer("");
		            StringBuffer sbReturnSentence = new StringBuffer("");
		            // The returned translation is not used; the last three arguments are buffer
		            // limits passed as they stand.
		            engine.TranslateParagraphsAndTagSource(Constants.DEFAULT_THREADID, sSentence, sbReturnSentence, 4096,
										sbReturnTaggedSrc, 4096, 32768);
		            // Only the tagged source is appended, so sTranslationText ends up holding
		            // tagged text for the handler.
		            sTranslationText += sbReturnTaggedSrc.toString();
		        	
		        	if (nLen > begLoc[0])
		        		sOldstring = sOldstring.substring(begLoc[0]);
		        	else
		        		sOldstring = "";
		        	nLen -= begLoc[0];
		            // Percent of characters consumed, e.g. 100 of 250 gives 150 left and
		            // (250-150)×100/250 = 40; values of 100 and above wait for the final message.
		            total = (nTotalLen - nLen) * 100 / nTotalLen;
					if (total < 100)
						SendMessage(total);
        	    }
            }
            // The final 100 is always sent, even for empty text, where the loop never divides by
            // the zero length.
            total = 100;
			SendMessage(total);
	    }
	
	    public void setState(int state) {
	        mState = state;
	    }
	    
	    private void SendMessage(int total) {
	    	Message msg = mHandler.obtainMessage();
	        Bundle b = new Bundle();
	        b.putInt("total", total);
	        msg.setData(b);
	    	mHandler.sendMessage(msg);
	    }
	}
	
	/**
	 * Worker for the translate button; it picks one of three output modes from the pinyin flag and
	 * the engine's pair, fills sTranslationText, and reports progress through its handler.
	 */
	private class ProgressThread extends Thread {
	
	// Class constants defining state of the thread
	final static int STATE_DONE = 0;
	final static int STATE_RUNNING = 1;

	Handler mHandler;

	// Current state of the thread
	int mState;
	int total;
	
 // Constructor with an argument that specifies Handler on main thread
 // to which messages will be sent by this thread.
     ProgressThread(Handler h) {
         mHandler = h;
     }

     // Translates the source text sentence by sentence and sends the
     // progress to the Handler on the main UI thread.
     public void run() {
         mState = STATE_RUNNING;   
         total = 0;
    	OtekTransEngine engine = MyEngine.getInstance().engine;
    	
    	// Used only for the pinyin conversions below.
    	TranswhizUtilities tool = new TranswhizUtilities(thisActivity);

        int nSrcLength = sOriginalText.length();
        // Alternate translations follow bSeeAlternateTrans as read at the start of the run.
        engine.SetTranslationOptions(Constants.DEFAULT_THREADID,
                bSeeAlternateTrans ? 1 : 0, -1, -1, -1, -1, -1);

        int begLoc[] = new int[2];
        int endLoc[] = new int[2];
        sTranslationText = "";
        int iTransLanguag = engine.m_iTransLanguage;
        String sOldstring = sOriginalText;
        int nLen = sOldstring.length();
        int nTotalLen = nSrcLength;
        // The pinyin choice is copied once, so toggling during the run has no effect on it.
        boolean bOutputPinyin = bPinyinChecked;
        char a;
        // Plain mode: whitespace is copied and each sentence is replaced by its translation.
        if (bOutputPinyin == false) {
            while (nLen > 0) {
                if (nLen > 1 && sOldstring.charAt(0) == 0x0D && sOldstring.charAt(1) == 0x0A) {
                    sTranslationText += "\r\n";
                    if (nLen > 2)
                        sOldstring = sOldstring.substring(2);
                    else
                        sOldstring = "";
                    nLen -= 2;
                    continue;
                }
                a = sOldstring.charAt(0);
                if (a == 0x0D || a == 0x0A || a == 0x09 || a == 0x20) {
                    switch (a) {
                        case 0x0A:
                            sTranslationText += "\n";
                            break;
                        case 0x0D:
                            sTranslationText += "\r";
                            break;
                        case 0x20:
                            sTranslationText += " ";
                            break;
                        case 0x09:
                            sTranslationText += "\t";
                            break;
                    }
                    if (nLen > 1)
                        sOldstring = sOldstring.substring(1);
                    else
                        sOldstring = "";
                    nLen--;
                } else {
                    engine.ExtractSentenceWM(Constants.DEFAULT_THREADID, sOldstring, nLen, begLoc,
                            endLoc, 0);
                    if (begLoc[0] == 0)
                        break;
                    if (sTranslationText.length() > 0) {
                        char a1 = sTranslationText.charAt(sTranslationText.length() - 1);
                        if (a1 != 0x20 && a1 != 0x09 && a1 != 0x0D && a1 != 0x0A)
                            sTranslationText += " ";
                    }
                    String sSentence;
                    // When the reported sentence length exceeds the text left, the remaining text
                    // is taken as the sentence and nLen is set to its length.
                    if (sOldstring.length() >= begLoc[0])
                        sSentence = sOldstring.substring(0, begLoc[0]);
                    else {
                        nLen = sOldstring.length();
                        sSentence = sOldstring;
                    }

                    StringBuffer sbReturnSentence = new StringBuffer("");
                    engine.TranslateSentence(Constants.DEFAULT_THREADID, sSentence, sbReturnSentence, Constants.MAX_TRANSLATION_SENTENCE_LENGTH);
                    sTranslationText += sbReturnSentence.toString();

                    if (nLen > begLoc[0])
                        sOldstring = sOldstring.substring(begLoc[0]);
                    else
                        sOldstring = "";
                    nLen -= begLoc[0];
                    total = (nTotalLen - nLen) * 100 / nTotalLen;
                    if (total < 100)
                        SendMessage(total);
                }
            }
        } else if (iTransLanguag == Constants.S_CHINESE_TO_ENGLISH_TRANS || iTransLanguag == Constants.S_CHINESE_TO_JAPANESE_TRANS || iTransLanguag == Constants.T_CHINESE_TO_ENGLISH_TRANS || iTransLanguag == Constants.T_CHINESE_TO_JAPANESE_TRANS) {
            // output the pinyin of the source sentences
            while (nLen > 0) {
                if (nLen > 1 && sOldstring.charAt(0) == 0x0D && sOldstring.charAt(1) == 0x0A) {
                    sTranslationText += "\r\n";
                    if (nLen > 2)
                        sOldstring = sOldstring.substring(2);
                    else
                        sOldstring = "";
                    nLen -= 2;
                    continue;
                }
                a = sOldstring.charAt(0);
                if (a == 0x0D || a == 0x0A || a == 0x09 || a == 0x20) {
                    switch (a) {
                        case 0x0A:
                            sTranslationText += "\n";
                            break;
                        case 0x0D:
                            sTranslationText += "\r";
                            break;
                        case 0x20:
                            sTranslationText += " ";
                            break;
                        case 0x09:
                            sTranslationText += "\t";
                            break;
                    }
                    if (nLen > 1)
                        sOldstring = sOldstring.substring(1);
                    else
                        sOldstring = "";
                    nLen--;
                } else {
                    engine.ExtractSentenceWM(Constants.DEFAULT_THREADID, sOldstring, nLen, begLoc,
                            endLoc, 0);
                    if (begLoc[0] == 0)
                        break;
                    if (sTranslationText.length() > 0) {
                        char a1 = sTranslationText.charAt(sTranslationText.length() - 1);
                        if (a1 != 0x20 && a1 != 0x09 && a1 != 0x0D && a1 != 0x0A)
                            sTranslationText += " ";
                    }
                    String sSentence = sOldstring.substring(0, begLoc[0]);
                    sTranslationText += tool.ChineseStrToPinyin(thisActivity, sSentence, 2);

                    if (nLen > begLoc[0])
                        sOldstring = sOldstring.substring(begLoc[0]);
                    else
                        sOldstring = "";
                    nLen -= begLoc[0];
                    total = (nTotalLen - nLen) * 100 / nTotalLen;
                    if (total < 100)
                        SendMessage(total);
                }
            }
        } else {
            // the translation of a line is collected in sLine, its pinyin
            // is appended in brackets at the end of the line
            String sLine = "";
            boolean bNonAscii;
            while (nLen > 0) {
                if (nLen > 1 && sOldstring.charAt(0) == 0x0D && sOldstring.charAt(1) == 0x0A) {
                    sTranslationText += sLine;
                    bNonAscii = false;
                    for (int i = 0; i < sLine.length(); i++) {
                        // Any character above 0x80 marks the line as needing pinyin; a line of
                        // plain ASCII gets no bracket.
                        if (sLine.charAt(i) > 0x80) {
                            bNonAscii = true;
                            break;
                        }
                    }
                    if (bNonAscii) {
                        sTranslationText += " [";
                        sTranslationText += tool.ChineseStrToPinyin(thisActivity, sLine, 2);
                        sTranslationText += "]";
                    }
                    sTranslationText += "\r\n";
                    if (nLen > 2)
                        sOldstring = sOldstring.substring(2);
                    else
                        sOldstring = "";
                    nLen -= 2;
                    sLine = "";
                    continue;
                }
                a = sOldstring.charAt(0);
                if (a == 0x0D || a == 0x0A || a == 0x09) {
                    sTranslationText += sLine;
                    bNonAscii = false;
                    for (int i = 0; i < sLine.length(); i++) {
                        if (sLine.charAt(i) > 0x80) {
                            bNonAscii = true;
                            break;
                        }
                    }
                    if (bNonAscii) {
                        sTranslationText += " [";
                        sTranslationText += tool.ChineseStrToPinyin(thisActivity, sLine, 2);
                        sTranslationText += "]";
                    }
                    switch (a) {
                        case 0x0A:
                            sTranslationText += "\n";
                            break;
                        case 0x0D:
                            sTranslationText += "\r";
                            break;
                        case 0x09:
                            sTranslationText += "\t";
                            break;
                    }
                    if (nLen > 1)
                        sOldstring = sOldstring.substring(1);
                    else
                        sOldstring = "";
                    nLen--;
                    sLine = "";
                    continue;
                }
                // A space stays inside the current line rather than ending it, so the pinyin
                // covers the whole line.
                if (a == 0x20) {
                    sLine += " ";
                    if (nLen > 1)
                        sOldstring = sOldstring.substring(1);
                    else
                        sOldstring = "";
                    nLen--;
                    continue;
                }
                engine.ExtractSentenceWM(Constants.DEFAULT_THREADID, sOldstring, nLen, begLoc,
                        endLoc, 0);
                // As in the other modes, a zero length from the engine ends the walk; any
                // translation already in sLine is still flushed below.
                if (begLoc[0] == 0)
                    break;
                if (sLine.length() > 0) {
                    char a1 = sLine.charAt(sLine.length() - 1);
                    if (a1 != 0x20 && a1 != 0x09 && a1 != 0x0D && a1 != 0x0A)
                        sLine += " ";
                }
                String sSentence = sOldstring.substring(0, begLoc[0]);
                StringBuffer sbReturnSentence = new StringBuffer("");
                engine.TranslateSentence(Constants.DEFAULT_THREADID, sSentence, sbReturnSentence, Constants.MAX_TRANSLATION_SENTENCE_LENGTH);
                sLine += sbReturnSentence.toString();

                if (nLen > begLoc[0])
                    sOldstring = sOldstring.substring(begLoc[0]);
                else
                    sOldstring = "";
                nLen -= begLoc[0];
                total = (nTotalLen - nLen) * 100 / nTotalLen;
                if (total < 100)
                    SendMessage(total);
            }
            // Flushes the last line, which has no break after it, with its pinyin if needed.
            if (sLine.length() > 0) {
                sTranslationText += sLine;
                bNonAscii = false;
                for (int i = 0; i < sLine.length(); i++) {
                    if (sLine.charAt(i) > 0x80) {
                        bNonAscii = true;
                        break;
                    }
                }
                if (bNonAscii) {
                    sTranslationText += " [";
                    sTranslationText += tool.ChineseStrToPinyin(thisActivity, sLine, 2);
                    sTranslationText += "]";
                }
            }
        }
        total = 100;
			SendMessage(total);
	    }
	
	    public void setState(int state) {
	        mState = state;
	    }
	    
	    /**
	     * Packs the percent into a Bundle under "total", the key both handlers read.
	     */
	    private void SendMessage(int total) {
	    	Message msg = mHandler.obtainMessage();
	        Bundle b = new Bundle();
	        b.putInt("total", total);
	        msg.setData(b);
	    	mHandler.sendMessage(msg);
	    }
	}

    /**
     * Treats a large gap between the root view height and the visible window height as an open
     * keyboard and asks the main activity to hide or show the tabs to match.
     */
    private ViewTreeObserver.OnGlobalLayoutListener scrollViewLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (m_bActivityIsVisible) {

                // hide the tabs while the soft keyboard is shown
                Rect r = new Rect();
                contentScrollView.getWindowVisibleDisplayFrame(r);
                DisplayMetrics dm = contentScrollView.getResources().getDisplayMetrics();
                // Example: at density 3.0 the threshold is 300 px, so a 1920 px root view with a
                // visible frame of 1100 px (gap 820) hides the tabs.
                int heightDiff = contentScrollView.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff > 100 * dm.density) {
                    ((DataPassListener) TranswhizUtilities.m_MainActivity).passData("Dictionary", "", "HIDE_TABS", "", null);
                } else {
                    ((DataPassListener) TranswhizUtilities.m_MainActivity).passData("Dictionary", "", "SHOW_TABS", "", null);
                }

            }
            // After onPause the listener removes itself; onResume adds it again.
            if (!m_bActivityIsVisible) {
                contentScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    };
    
    /**
     * One progress dialog field serves both the translate and the tagging runs; each run replaces
     * it.
     */
    ProgressDialog progressDialog;
    /**
     * Static, so isWorkerRunning can also see a thread started by an earlier instance of this
     * fragment.
     */
    static ProgressThread progressThread;
    static GetTaggedSourceThread getTaggedSourceThread;

    /** True while a translation or tagging worker, even one whose progress was cancelled, still runs. */
    private static boolean isWorkerRunning() {
        return (progressThread != null && progressThread.isAlive()) || (getTaggedSourceThread != null && getTaggedSourceThread.isAlive());
    }
    static final int PROGRESS_DIALOG = 0;
    
    /**
     * Reloads the settings that other screens may have changed, reapplies the font size only when
     * it changed, and re-registers the layout listener that onPause lets go.
     */
    @Override
    public void onResume() {
        super.onResume();
        m_bActivityIsVisible = true;
        contentScrollView.getViewTreeObserver().addOnGlobalLayoutListener(scrollViewLayoutListener);

        SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
        bAutoDetectTransLang = settings.getBoolean("AutoDetectTransLang", true);
        bSeeAlternateTrans = settings.getBoolean("TransLanguage", false);
        // Values 1 and 2 select 20 and 21 sp; 0 and any unknown value select 19 sp.
        int iFontSize = settings.getInt("fontSize", 0);
        if (iFontSize != m_iFontSize) {
            int iSize;
            switch (iFontSize) {
                case 0:
                default:
                    iSize = kTranslatorTextViewFontSize;
                    break;
                case 1:
                    iSize = kTranslatorTextViewFontSizeBigger;
                    break;
                case 2:
                    iSize = kTranslatorTextViewFontSizeBiggest;
                    break;
            }
            txtSrc.setTextSize(TypedValue.COMPLEX_UNIT_SP, iSize);
            txtTrans.setTextSize(TypedValue.COMPLEX_UNIT_SP, iSize);
            m_iFontSize = iFontSize;
        }

        ((DataPassListener)TranswhizUtilities.m_MainActivity).passData("Dictionary", "", "LOAD_ENGINE", String.valueOf(1), null);
        SetLanguageTitle();
        ((DataPassListener)TranswhizUtilities.m_MainActivity).passData("Translate", "", "SAVE_LAST_FUNC_INDEX", "translate", null);

    }

    @Override
    public void onPause() {
    	// Cleared before the superclass call so the layout listener stops reacting from here on.
    	m_bActivityIsVisible = false;
        super.onPause();
    }

    /**
     * Mirrors the "TransLanguage" preference; read in onResume and after the settings dialog, and
     * used by ProgressThread and the subject translation.
     */
    private boolean bSeeAlternateTrans = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Only tablets rebuild the bar background and editor heights on a configuration change;
    	// phones keep the sizes set in onCreateView.
    	if (TranswhizUtilities.isPad) {
            setButtonBarBackgroundImage();
            computeEditorWindowSize();
            setEditorWindowSize();
    	}
    }


    /**
     * Builds a tablet background stretched to the screen width in dp and the bar height in dp,
     * converted from its px dimension.
     */
    private void setButtonBarBackgroundImage() {
        OtekLib mOtekLib = new OtekLib(thisActivity);

        Point p = OtekLib.getScreenSizeInDp(thisActivity);
        float density = thisActivity.getResources().getDisplayMetrics().density;
        int screenDpWidth = p.x;
        int buttonBarDpHeight = (int)
                (getResources().getDimensionPixelSize(R.dimen.TranslateButtonBarHeight) / density);
        int resId = R.drawable.dict_button_bar_bkground_tablet;
        float fRatio = 2.0f;
        Drawable tartgetDrawable = mOtekLib.getTailoredDrawable(thisActivity, resId,
                screenDpWidth, buttonBarDpHeight, fRatio);
        layoutButtonBar.setBackground(tartgetDrawable);
    }

    @Override
    public void passData(String srcTag, String data1, String data2, String data3, Bundle oData)
    {
    }

}
