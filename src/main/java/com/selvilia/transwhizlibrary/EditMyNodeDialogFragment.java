/*
 * Edits the free-text note stored for one dictionary word, identified by a dictionary index, a
 * word and a kanji form passed in the fragment arguments. onAttach keeps the host activity, which
 * onCreateView needs for the status bar colour and for opening the user-data SQLite store through
 * TranswhizUserDataAccess, so it must be set before the view is built. The existing note is loaded
 * into the text field and remembered. Done compares the field against it, writes through
 * updateMyNoteData and reports code 1 to the optional ResultReceiver, while Cancel and Clear never
 * write. On tablets the window is resized on every resume and configuration change.
 */
package com.selvilia.transwhizlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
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
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.transwhizlibrary.data.MyNoteData;

public class EditMyNodeDialogFragment extends DialogFragment implements View.OnClickListener{

    /**
     * Host activity captured in onAttach; it is null before attachment, and the colour, database,
     * system-service and alert-builder calls below rely on it.
     */
    Activity saveActivity = null;
    int iDisplayLanguage;
    Button btnCancel;
    Button btnClear;
    Button btnDone;
    EditText textWord;
    TextView labelWordPrompt;
    TextView labelTitle;
    String  dialog_title;

    /**
     * Together with m_sWord and m_sKanziWord this key selects the note row both when reading and
     * when writing; 0 and empty strings stay in place if no arguments were supplied.
     */
    int     m_iProDictIndex = 0;
    String  m_sWord = "";
    String  m_sKanziWord = "";
    /**
     * Note text as loaded from storage, or empty if none was found; Done uses it to tell clearing
     * an existing note apart from closing an untouched empty one.
     */
    String  m_sSaveMyNote = "";

    /**
     * Optional callback from the "Receiver" argument; after each write it is sent result code 1
     * with an empty Bundle, and it is never called on cancel.
     */
    ResultReceiver resultReceiver = null;

    WebView webView;

    int     m_webViewWidth;
    int     m_webViewHeight;
    float   m_ViewWidth;
    float   m_ViewHeight;
    int m_iContentSource;

    public EditMyNodeDialogFragment() {

    }

    public static EditMyNodeDialogFragment newInstance() {
        return new EditMyNodeDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;

        if(TranswhizUtilities.isPad){
            v = inflater.inflate(R.layout.edit_mynote_dialog_tablet, container, false);

        }
        else{
            v = inflater.inflate(R.layout.edit_mynote_dialog, container, false);

        }

        // 전체화면 만들기
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // 상태바 색상 바꾸기
        if (!TranswhizUtilities.isPad && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Phones only, on API 21 or later, where setStatusBarColor exists; tablets show a
            // floating window sized in setDialogSize.
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
        }

        Bundle args = getArguments();
        if (args != null) {
            m_iProDictIndex = args.getInt("ProDictIndex");
            m_sWord = args.getString("Word");
            m_sKanziWord = args.getString("KanziWord");
            resultReceiver = args.getParcelable("Receiver");
        }

        labelTitle = (TextView) v.findViewById(R.id.labelTitle);
        labelWordPrompt = (TextView) v.findViewById(R.id.labelWordPrompt);
        textWord = (EditText) v.findViewById(R.id.textWord);

        btnCancel = (Button)v.findViewById(R.id.btnCancel);
        btnDone = (Button)v.findViewById(R.id.btnDone);
        btnClear = (Button)v.findViewById(R.id.btnClear);

        setListeners();

        MyNoteData myNoteData = new MyNoteData();
        TranswhizUserDataAccess m_TranswhizUserDataAccess = new TranswhizUserDataAccess(saveActivity, "UserData", "MyDatas.sqlite");
        // Any return other than -1 is treated as a found note; otherwise the field stays empty and
        // m_sSaveMyNote stays "", so a later empty Done just closes.
        if( m_TranswhizUserDataAccess.readMyNoteData(m_sWord, m_sKanziWord, m_iProDictIndex, myNoteData) != -1 ) {
            textWord.setText(myNoteData.sNote);
            m_sSaveMyNote = myNoteData.sNote;
        }

        return v;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //dialog layout
        int style = DialogFragment.STYLE_NORMAL;
        // Phones get a full-screen black theme; tablets keep the default dialog style and are
        // sized later.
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

    /**
     * Tablets only: width is fixed at 610dp and height is the screen height minus 40dp, capped at
     * 640dp, both converted to pixels. An 800dp tall screen gives 760, capped to 640; a 560dp one
     * gives 520.
     */
    private void setDialogSize(){

        if(TranswhizUtilities.isPad) {
            DisplayMetrics displaymetrics = new DisplayMetrics();

            Display display = ((WindowManager)saveActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            display.getMetrics(displaymetrics);

            Point realSize = new Point();
            display.getSize(realSize);

            Window window = getDialog().getWindow();
            if (window != null) {
                Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);

                int width = 610;
                int height = screenSize.y - 40;

                if(height > 640)
                    height = 640;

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

        // Sizing runs at resume, when the dialog window exists; repeating it on configuration
        // change recomputes the height cap after rotation.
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
        btnCancel.setOnClickListener(clickCancel);
        btnDone.setOnClickListener(clickDone);
        btnClear.setOnClickListener(clickClear);
    }

    /**
     * Closes without saving; the keyboard is hidden before the dialog goes away.
     */
    private View.OnClickListener clickCancel = new View.OnClickListener() {
        public void onClick(View v) {

            hideSoftKeyboard();

            EditMyNodeDialogFragment.this.getDialog().dismiss();

        }
    };

    /**
     * Three outcomes based on the trimmed text: empty with a non-empty saved note asks for
     * confirmation before erasing; empty with no saved note just closes without writing or
     * notifying; anything else is saved and reported.
     */
    private View.OnClickListener clickDone = new View.OnClickListener() {
        public void onClick(View v) {

            String sNote = textWord.getText().toString().trim();

            if(sNote.length() <= 0){

                if(m_sSaveMyNote.trim().length() > 0){
                    String msg = getString(R.string.IfClearCurrentNoteKey);

                    AlertDialog.Builder alert_emptymynote = new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle);
                    alert_emptymynote.setMessage(msg);
                    // Confirming stores an empty string as the note, notifies the receiver and
                    // closes the editor.
                    alert_emptymynote.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TranswhizUserDataAccess m_TranswhizUserDataAccess = new TranswhizUserDataAccess(saveActivity, "UserData", "MyDatas.sqlite");
                            m_TranswhizUserDataAccess.updateMyNoteData(m_sWord, m_sKanziWord, m_iProDictIndex, "");

                            if(resultReceiver != null){
                                Bundle resultData = new Bundle();
                                resultReceiver.send(1, resultData);
                            }

                            hideSoftKeyboard();

                            EditMyNodeDialogFragment.this.getDialog().dismiss();
                        }
                    });

                    // Cancelling closes only the alert; the editor stays open with its empty
                    // field.
                    alert_emptymynote.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    alert_emptymynote.show();

                    // Returning here keeps the editor open until the user answers the alert.
                    return;
                }

                hideSoftKeyboard();

                EditMyNodeDialogFragment.this.getDialog().dismiss();

                return;
            }

            TranswhizUserDataAccess m_TranswhizUserDataAccess = new TranswhizUserDataAccess(saveActivity, "UserData", "MyDatas.sqlite");
            // The trimmed text is stored, so "  note " is saved as "note".
            m_TranswhizUserDataAccess.updateMyNoteData(m_sWord, m_sKanziWord, m_iProDictIndex, sNote);

            if(resultReceiver != null){
                Bundle resultData = new Bundle();
                resultReceiver.send(1, resultData);
            }

            hideSoftKeyboard();

            EditMyNodeDialogFragment.this.getDialog().dismiss();
        }
    };

    private View.OnClickListener clickClear = new View.OnClickListener() {
        public void onClick(View v) {

            // Only empties the field; storage is untouched until Done is pressed.
            textWord.setText("");
        }
    };

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")

    @Override
    public void onClick(View v){
        // The buttons use the listeners set in setListeners, so this interface method has no cases
        // of its own.
        switch ( v.getId() ) {

            default:
                break;
        }
    }

    // hide the soft keyboard if the note field has focus
    private void hideSoftKeyboard(){
        InputMethodManager imm = (InputMethodManager)saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(textWord.isFocused())
            imm.hideSoftInputFromWindow(textWord.getWindowToken(), 0);
    }
}
