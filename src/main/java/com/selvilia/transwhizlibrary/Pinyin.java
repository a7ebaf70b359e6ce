/*
 * Shows a pinyin practice screen where the user picks a consonant and a vowel, sees the matching
 * characters grouped by tone in a sticky-header list, and hears them. Choices come from a
 * SoundTableFragment dialog that reports back through a ResultReceiver. The choices are saved in
 * the "TranswhizPrefsFile" preferences, and LoadCharTable then rebuilds the tone lists, the
 * section map arrayValidTone and the list rows. Each row maps back to a character ID, whose voice
 * data readAndSetVoiceFile writes to a file that TranswhizUtilities plays. The finishPlaying
 * completion listener either moves a read-all on to the next row or resets everything through
 * stopAllAudioActions. Recording and playback of the user's own voice share the same buttons and
 * the same reset path.
 */
package com.selvilia.transwhizlibrary;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.oteklibrary2.TranswhizConst;
import com.selvilia.transwhizlibrary.list.PinyinListAdapter;
import com.selvilia.transwhizlibrary.list.PinyinRowItem;
import com.selvilia.transwhizlibrary.list.PinyinSectionItem;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListItem;

/**
 * Fragment implementing DataPassListener; its passData and onActivityResult bodies are empty, so
 * incoming data is ignored.
 */
public class Pinyin extends Fragment implements DataPassListener {
	private Activity thisActivity;
	
	final int MAX_WORD_CHAR_NUMBER = 13;
	final int MAX_TRANSLATION_CHAR_NUMBER = 16; 
	final int MAX_JPN_WORD_CHAR_NUMBER = 8; 
	final int MAX_JPN_TRANSLATION_CHAR_NUMBER = 14;
	final int kBookmarkSettingFunction = 1; 
	final int kWordDetailFunction = 2; 
	private boolean bInEditing = false; 
	public boolean m_bSelectByItemNumber = false; 
	private int m_iSelectedRow = -1; 
	/**
	 * Starting IDs; they match the defaults read from preferences in onCreateView.
	 */
	private int m_nConsonantSelectedID = 1;
	private int m_nVowelSelectedID = 2;
	/**
	 * Position in arrayReadIndex of the row being read during read-all; -1 means no sequential
	 * read, so finishPlaying stops after the current file.
	 */
	private int m_nNextReadIndex = -1; 
	/**
	 * Position of the selected row in items, or -1 for none; LoadCharTable resets it to -1 because
	 * positions change when the table is rebuilt.
	 */
	private int m_iCurSelectedRow = -1;
	/**
	 * Each arrayCharsToneN list runs parallel to arrayCharsIDToneN, so index j gives a character's
	 * text in one list and its ID in the other, both filled by the database query in
	 * LoadCharTable.
	 */
	private ArrayList<String> arrayCharsTone1 = new ArrayList<String>();
	private ArrayList<String> arrayCharsTone2 = new ArrayList<String>();
	private ArrayList<String> arrayCharsTone3 = new ArrayList<String>();
	private ArrayList<String> arrayCharsTone4 = new ArrayList<String>();
	private ArrayList<String> arrayCharsTone5 = new ArrayList<String>();
	private ArrayList<String> arrayCharsIDTone1 = new ArrayList<String>();
	private ArrayList<String> arrayCharsIDTone2 = new ArrayList<String>();
	private ArrayList<String> arrayCharsIDTone3 = new ArrayList<String>();
	private ArrayList<String> arrayCharsIDTone4 = new ArrayList<String>();
	private ArrayList<String> arrayCharsIDTone5 = new ArrayList<String>();
	/**
	 * Tone numbers that have at least one character, in ascending order; a section index maps to a
	 * tone through it, e.g. only tones 1, 3 and 4 present gives [1,3,4] and section 1 is tone 3.
	 */
	private ArrayList<Integer> arrayValidTone = new ArrayList<Integer>();
	/**
	 * Character IDs in the same order as items, so list position p reads arrayReadIndex.get(p);
	 * this holds because headers are kept in their own list and never enter items.
	 */
	private List<String> arrayReadIndex = new ArrayList<String>();
	private ArrayList<StickyListItem> items = new ArrayList<StickyListItem>();
	private ArrayList<StickyListItem> headers = new ArrayList<StickyListItem>();
	private PinyinListAdapter listItemAdapter = null;
	private String m_sConsonantSelectedName = " "; 
	private String m_sVowelSelectedName = "ai"; 
	private String kConsonantIDKey = "ConsonantID";
	private String kConsonantNameKey = "ConsonantName";
	private String kVowelIDKey = "VowelID";
	private String kVowelNameKey = "VowelName";
	private int m_iFontSize = -1; 
	private int m_iTransLang = -1; 
	/**
	 * Table width in dp, capped at 380 in onCreateView and handed to the list adapter.
	 */
	private int m_iTableViewWidth;
	private int m_ScreenHeight; 
	
	private LinearLayout layoutMainView;
	private TextView labelCurConsonant; 
	private TextView labelCurVowel; 
	private TextView labelRecordTime; 
	StickyListHeadersListView characterTable;

    private Button btnConsonant;
    private Button btnVowel;
    private ImageButton btnChangeOrderMode;
    private Button btnRead;
    private Button btnReadAll;
    private Button btnRecord;
    private Button btnPlay;
    private ImageButton btnChangeLang;
    private Button btnSetting;
    
	private SelectedAdapter2 listItemAdapter2;
	
	/**
	 * Non-null only while a one-second delayed read is pending; clickReadAll also treats it as a
	 * sign that a read-all is still running.
	 */
	private Handler mDelayedReadHandler = null;
	/**
	 * Opens the sound table as consonant picker (SoundType 1), pre-selecting the current
	 * consonant; a result code of 1 carries the chosen "ID" and "Name" as strings.
	 */
	private View.OnClickListener clickConsonant = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
	        SoundTableFragment soundTableFragment = new SoundTableFragment();
	        Bundle args = new Bundle();
	        args.putInt("SoundType", 1);
	        args.putInt("ConsonantID", 0);
	        args.putInt("InitialID", m_nConsonantSelectedID);
	        args.putParcelable("Receiver", new ResultReceiver(new Handler()) {
	             @Override
	             protected void onReceiveResult(int resultCode, Bundle resultData) {
	            	 if (resultCode == 1) {
	            		String ConsonantID = resultData.getString("ID");
	 	            	String ConsonantName = resultData.getString("Name");
	 	            	// IDs arrive as strings and are parsed; choosing the same consonant again
	 	            	// changes nothing.
	 	            	if (Integer.parseInt(ConsonantID) != m_nConsonantSelectedID) {
	 	            		SharedPreferences.Editor editor = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE).edit();
	 	            		WordDatabase dBxRT = new WordDatabase(thisActivity, TranswhizUtilities.DBPinyinInStorage);
	 	            		m_nConsonantSelectedID = Integer.parseInt(ConsonantID);
	 	            		m_sConsonantSelectedName = ConsonantName;
	 	            		editor.putInt(kConsonantIDKey, m_nConsonantSelectedID);
	 	            		editor.putString(kConsonantNameKey, m_sConsonantSelectedName);
	 	            		//Show the Vowel List
	 	            		ArrayList<String> aryVowelNameList = new ArrayList<String>();
	 	            		ArrayList<String> aryVowelIDList = new ArrayList<String>();
	 	            		// Fetches the vowels available for the new consonant (sound type 2) so
	 	            		// the current vowel can be checked against them.
	 	            		dBxRT.readPinyinSoundList(2, m_nConsonantSelectedID, aryVowelIDList, aryVowelNameList);
	 	            		int nItemCount = aryVowelIDList.size();
	 	            		if (nItemCount > 0) {
	 	            			// Despite its name, validVowel stays true only when the current
	 	            			// vowel is absent from the list; e.g. current vowel 2 and list IDs
	 	            			// [5,7] leaves it true, so vowel 5 becomes the selection.
	 	            			Boolean validVowel = true;
	 	            			for (int i=0; i<nItemCount; i++) {
	 	            				if (Integer.parseInt(aryVowelIDList.get(i)) == m_nVowelSelectedID) { 
	 	            					validVowel = false;
	 	            					break;
	 	            				}
	 	            			}
	 	            			if (validVowel) {
	 	            				m_nVowelSelectedID = Integer.parseInt(aryVowelIDList.get(0));
	 	            				m_sVowelSelectedName = aryVowelNameList.get(0);
	 	            				editor.putInt(kVowelIDKey, m_nVowelSelectedID);
		 		            		editor.putString(kVowelNameKey, m_sVowelSelectedName);
	 	            			}
	 	            			// The table is only rebuilt when the consonant has at least one
	 	            			// vowel; with an empty list the new consonant is still saved but
	 	            			// the table and labels keep their old content.
	 	            			LoadCharTable();
	 	            		}
	 	            		// commit writes the preferences synchronously, covering the consonant
	 	            		// and any vowel fallback in one write.
	 	            		editor.commit();
	 	            	}
	            	 }
	             }
	        });
	        soundTableFragment.setArguments(args);
	        soundTableFragment.show(ft, "dialog");
		}
	};
	
	/**
	 * Opens the sound table as vowel picker (SoundType 2), passing the current consonant so the
	 * dialog can limit the vowels shown.
	 */
	private View.OnClickListener clickVowel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
	        SoundTableFragment soundTableFragment = new SoundTableFragment();
	        Bundle args = new Bundle();
	        args.putInt("SoundType", 2);
	        args.putInt("ConsonantID", m_nConsonantSelectedID);
	        args.putInt("InitialID", m_nVowelSelectedID);
	        args.putParcelable("Receiver", new ResultReceiver(new Handler()) {
	             @Override
	             protected void onReceiveResult(int resultCode, Bundle resultData) {
	            	 if (resultCode == 1) {
	            		String VowelID = resultData.getString("ID");
	 	            	String VowelName = resultData.getString("Name");
	 	            	if (Integer.parseInt(VowelID) != m_nVowelSelectedID) {
	 	            		m_nVowelSelectedID = Integer.parseInt(VowelID);
	 	            		m_sVowelSelectedName = VowelName;
	 	            		LoadCharTable();
	 	            		SharedPreferences.Editor editor = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE).edit();
	 	            		editor.putInt(kVowelIDKey, m_nVowelSelectedID);
	 	            		editor.putString(kVowelNameKey, m_sVowelSelectedName);
	 	            		editor.commit();
	 	            	}
	            	 }
	             }
	        });
	        soundTableFragment.setArguments(args);
	        soundTableFragment.show(ft, "dialog");
		}
	};

	private View.OnClickListener clickRead = new View.OnClickListener() {
		final public void onClick(View v) {
			doClickRead();
		}
	};
	
	/**
	 * Acts as a toggle: while audio plays or a delayed read is pending it stops everything;
	 * otherwise it starts reading every row in order from the selected row, or from row 0.
	 */
	private View.OnClickListener clickReadAll = new View.OnClickListener() {
		final public void onClick(View v) {
			if (TranswhizUtilities.IsPlayingAudio() || mDelayedReadHandler != null) {
				stopAllAudioActions();
			}
			else {
				if (m_iCurSelectedRow == -1) {
					m_iCurSelectedRow = 0;
					setLessonListSelection(m_iCurSelectedRow);
				}
				// Read-all starts at the selected position; because items and arrayReadIndex share
				// order, finishPlaying can step through arrayReadIndex from here.
				m_nNextReadIndex = m_iCurSelectedRow;
				PinyinRowItem tableValue = (PinyinRowItem)items.get(m_iCurSelectedRow);
				String aryIndex = getCharID(tableValue.get_section_index(), tableValue.item_index);
				readAndSetVoiceFile(aryIndex);
				// The completion listener must be set before playback starts, because each
				// completion is what moves the read to the next row.
				TranswhizUtilities.setAudioCompletionListener(finishPlaying);
				TranswhizUtilities.playAudio();
				btnReadAll.setBackground(thisActivity.getResources().getDrawable(R.drawable.pinyin_stop_read));
				btnRead.setEnabled(false);
				btnRecord.setEnabled(false);
				btnPlay.setEnabled(false);
				//Keep Screen On
				thisActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	};
	
	/**
	 * Recording needs RECORD_AUDIO. When no rationale is due, an OK/Cancel message is shown first
	 * and OK requests the permission; otherwise it is requested directly. Either way the answer
	 * arrives in onRequestPermissionsResult with request code 222.
	 */
	private View.OnClickListener clickRecord = new View.OnClickListener() {
		final public void onClick(View v) {
			if (ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			    if (!ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, Manifest.permission.RECORD_AUDIO)) {
			        showMessageOKCancel(getString(R.string.NeedRecordAudioPermissionKey),new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			                ActivityCompat.requestPermissions(thisActivity, new String[] {Manifest.permission.RECORD_AUDIO}, 222);
			            }
			        },
			        new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            }
			        });
			        return;
			    }
			    ActivityCompat.requestPermissions(thisActivity, new String[] {Manifest.permission.RECORD_AUDIO}, 222);
			    return;
			}
			doClickRecord();
		}
	};
	
	private View.OnClickListener clickPlay = new View.OnClickListener() {
		final public void onClick(View v) {
			// Clearing the read index makes finishPlaying stop after the recording instead of
			// moving on to table rows.
			m_nNextReadIndex = -1;//no read	        
			if (TranswhizUtilities.IsPlayingAudio()) {
				stopAllAudioActions();
			}
			else {
				// The boolean result decides between playing the recording and showing the "no
				// recorded file" toast.
				boolean bExistRecordFile = TranswhizUtilities.setVoiceFile(thisActivity, "recorded_word_file.caf");
				if (bExistRecordFile) {
					TranswhizUtilities.setAudioCompletionListener(finishPlaying);
					TranswhizUtilities.playAudio();
					btnRead.setEnabled(false);
					btnRecord.setEnabled(false);
					btnReadAll.setEnabled(false);
					btnPlay.setBackground(thisActivity.getResources().getDrawable(R.drawable.pinyin_stop_play));
				}
				else {
					int duration = Toast.LENGTH_SHORT;
					Toast toast = Toast.makeText(thisActivity, getResources().getString(R.string.NoRecordedFileKey), duration);
					toast.show();
				}
			}
		}
	};
	
	/**
	 * Runs one second after a row finishes during read-all; it clears the handler first, so a null
	 * mDelayedReadHandler again means nothing is pending, then plays the file finishPlaying
	 * already prepared.
	 */
	private Runnable delayedRead = new Runnable() {
		@Override
		public void run() {
			if (mDelayedReadHandler != null) {
				mDelayedReadHandler.removeCallbacks(delayedRead);
				mDelayedReadHandler = null;
			}
			TranswhizUtilities.setAudioCompletionListener(finishPlaying);
			TranswhizUtilities.playAudio();
		}
	};
	
	/**
	 * Called when any playback ends. During read-all it steps to the next row, prepares its audio
	 * and schedules delayedRead; otherwise, or past the last row, it resets through
	 * stopAllAudioActions. E.g. three rows starting at 1: the first completion reads row 2, the
	 * next gives index 3, which is not below 3, so it stops.
	 */
	private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer player) {
			Boolean bThreadOver = true;
			if (m_nNextReadIndex != -1) {  
				m_nNextReadIndex++;
				if (m_nNextReadIndex < arrayReadIndex.size()) {
					String IDString = arrayReadIndex.get(m_nNextReadIndex);
					bThreadOver = false;
					readAndSetVoiceFile(IDString);
					if (mDelayedReadHandler != null) {
						mDelayedReadHandler.removeCallbacks(delayedRead);
						mDelayedReadHandler = null;
					}
					// Any earlier pending read is cancelled first, so at most one delayed read is
					// ever waiting.
					mDelayedReadHandler = new Handler();
					mDelayedReadHandler.postDelayed(delayedRead, 1000);
					// Moves the highlight to the row being read so the list follows the read-all.
					setLessonListSelection(m_nNextReadIndex);
				}
			}
			if (bThreadOver) {
				if (bThreadOver) 
					stopAllAudioActions();
			}
		}
	};
	
	/**
	 * Tapping a row selects it and reads it once; section headers are skipped.
	 */
	AdapterView.OnItemClickListener didSelectRowAtIndexPath = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
			//highlight the background.
			v.setSelected(true); 
			//handle the listener...
			if (id >= 0) {
				StickyListItem item = items.get(position);
				if (item.isSection() != true) {
					m_iCurSelectedRow = position;
					listItemAdapter.setSelectedPosition(position);
					doClickRead();
				}
			}
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pinyin, container, false);
        
		//Get the resolution 
		Point screenSize = OtekLib.getScreenSizeInDp(thisActivity);
		m_iTableViewWidth = screenSize.x;
		LinearLayout layoutBackground = (LinearLayout) rootView.findViewById(R.id.layoutBackground);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)layoutBackground.getLayoutParams();
		// Wider screens get a 380 dp background column; m_iTableViewWidth keeps the dp value, not
		// pixels.
		if (screenSize.x>380) {
			params.width = OtekLib.convDpToPx(thisActivity, 380);
			m_iTableViewWidth = 380;
		}
        layoutBackground.setLayoutParams (params);
        
        layoutMainView = (LinearLayout) rootView.findViewById(R.id.mainView);
        OtekLib otekLib = new OtekLib(thisActivity);
        // The background image is cropped to the screen size reported in dp.
        Drawable mainBkgd = otekLib.cropImage(thisActivity, R.drawable.pinyin_bkground, 0, 0, screenSize.x, screenSize.y, 2.0F);
		layoutMainView.setBackground(mainBkgd);
		
		// Initialize view variables
		findViews(rootView);
	    
		// List the view event listeners
		setListeners();
	    
		// Restores the last consonant and vowel with the same defaults as the field initializers.
		SharedPreferences appSettings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
		
		m_nConsonantSelectedID = appSettings.getInt(kConsonantIDKey, 1);
		m_sConsonantSelectedName = appSettings.getString(kConsonantNameKey, " ");
		m_nVowelSelectedID = appSettings.getInt(kVowelIDKey, 2);
		m_sVowelSelectedName = appSettings.getString(kVowelNameKey, "ai");
		LoadCharTable();
		
		// Read after LoadCharTable on purpose, since LoadCharTable resets the selection to -1.
		m_iCurSelectedRow = appSettings.getInt("LastPinyinSelectedRow", -1);
		if (m_iCurSelectedRow >= 0) setLessonListSelection(m_iCurSelectedRow);
	    
		return rootView;
	}
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Only an Activity context is stored; any other context leaves thisActivity unset.
		if (activity instanceof Activity) {
		   thisActivity =(Activity) activity;
		}
	}
	
	@Override
	public void onDestroy() {
		// Saves the selected row position so the same row is highlighted on the next visit, with
		// the consonant and vowel already stored.
		SharedPreferences.Editor editor = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE).edit();
		editor.putInt("LastPinyinSelectedRow", m_iCurSelectedRow);
		editor.commit();
		
		super.onDestroy();
	}
	
	// ---------- Initialize Views ----------
	// Initialize view variables
	private void findViews(View rootView) {
		characterTable = (StickyListHeadersListView) rootView.findViewById(R.id.characterTable);
		labelCurConsonant = (TextView)rootView.findViewById(R.id.labelCurConsonant);
		labelCurVowel = (TextView)rootView.findViewById(R.id.labelCurVowel);
		labelRecordTime = (TextView)rootView.findViewById(R.id.labelRecordTime);
		
	    btnConsonant = (Button)rootView.findViewById(R.id.btnConsonant);
	    btnVowel = (Button)rootView.findViewById(R.id.btnVowel);
	    btnRead = (Button)rootView.findViewById(R.id.btnRead);
	    btnReadAll = (Button)rootView.findViewById(R.id.btnReadAll);
	    btnRecord = (Button)rootView.findViewById(R.id.btnRecord);
	    btnPlay = (Button)rootView.findViewById(R.id.btnPlay);
	}
	    
	// ---------- Set Listener Methods ----------
	// List the view event listeners
	private void setListeners() {
		btnConsonant.setOnClickListener(clickConsonant);
		btnVowel.setOnClickListener(clickVowel);
		characterTable.setOnItemClickListener(didSelectRowAtIndexPath);
		btnRead.setOnClickListener(clickRead);
		btnReadAll.setOnClickListener(clickReadAll);
		btnRecord.setOnClickListener(clickRecord);
		btnPlay.setOnClickListener(clickPlay);
	}
	
	// ---------- Response Methods ----------
	private void doClickRead() {
		// Stopping first also sets m_nNextReadIndex to -1, so this single read ends after one file
		// and a running read-all is cancelled.
		stopAllAudioActions();
		if (m_iCurSelectedRow == -1) {
			m_iCurSelectedRow = 0; 
			setLessonListSelection(m_iCurSelectedRow);
		}
		
		PinyinRowItem tableValue = (PinyinRowItem)items.get(m_iCurSelectedRow);
		// The row stores its section index and item index, which getCharID turns back into the
		// character ID.
		String ID = getCharID(tableValue.get_section_index(), tableValue.item_index);
		readAndSetVoiceFile(ID);
		TranswhizUtilities.setAudioCompletionListener(finishPlaying);
		TranswhizUtilities.playAudio();
		
	}
	
	/**
	 * Toggles recording. Starting a new one stops other audio and deletes the previous recording
	 * file first, and it disables the other buttons until stopAllAudioActions enables them again.
	 */
	void doClickRecord() {
		//Check if it is recording, if yes, STOP RECORD
		if (TranswhizUtilities.isRecording) {
			stopAllAudioActions();
		}
		else {
			stopAllAudioActions();
			TranswhizUtilities.deleteVoiceFile("recorded_word_file.caf");
			TranswhizUtilities.RecordMyVoice(thisActivity, "recorded_word_file.caf");
			labelRecordTime.setVisibility(View.VISIBLE);
			btnRead.setEnabled(false);
			btnPlay.setEnabled(false);
			btnReadAll.setEnabled(false);
			btnRecord.setBackground(thisActivity.getResources().getDrawable(R.drawable.pinyin_stop_record));
		}
	}
	
	/**
	 * The dialog cannot be dismissed by tapping outside, so the user has to press OK or Cancel.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
	    new AlertDialog.Builder(thisActivity, R.style.MyAlertDialogStyle)
	        .setMessage(message)
	        .setPositiveButton(R.string.ok, okListener)
	        .setNegativeButton(R.string.cancel,cancelListener)
	        .setCancelable(false)
	        .create()
	        .show();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	   // Only request code 222 is handled; a denial returns before the superclass call, and a
	   // grant starts recording right away.
	   if (requestCode == 222 && grantResults.length > 0) {
		   if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
			   return;
		   doClickRecord();
	   }
	   super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	// ---------- Other user defined methods ----------
	private void LoadCharTable() {
		//Load Character Table  
		WordDatabase dBxRT = new WordDatabase(thisActivity, TranswhizUtilities.DBPinyinInStorage);
		// Fills the ten tone lists for the current consonant and vowel pair; everything below
		// reads those lists.
		dBxRT.getCharactersByConsonantAndVowel(m_nConsonantSelectedID, m_nVowelSelectedID, arrayCharsTone1, arrayCharsTone2, arrayCharsTone3, arrayCharsTone4, arrayCharsTone5, arrayCharsIDTone1, arrayCharsIDTone2, arrayCharsIDTone3, arrayCharsIDTone4, arrayCharsIDTone5);
		//fill the valid character array 
		arrayValidTone.clear();
		// arrayValidTone must be rebuilt before setListContent, which builds one section per
		// entry.
		if (arrayCharsIDTone1.size() > 0) arrayValidTone.add(1);
		if (arrayCharsIDTone2.size() > 0) arrayValidTone.add(2);
		if (arrayCharsIDTone3.size() > 0) arrayValidTone.add(3);
		if (arrayCharsIDTone4.size() > 0) arrayValidTone.add(4);
		if (arrayCharsIDTone5.size() > 0) arrayValidTone.add(5);
		
		labelCurConsonant.setText(String.format("- %s", m_sConsonantSelectedName));
		labelCurVowel.setText(String.format("- %s", m_sVowelSelectedName));
		 
		setListContent();
	    
		m_iCurSelectedRow = -1; 
	}
	
	/**
	 * SectionIndex is a position in arrayValidTone, not a tone number; a tone outside 1 to 5
	 * leaves the ID as the empty string.
	 */
	private String getCharID(int SectionIndex, int ItemIndex) {
		String ID="";
		int tone = arrayValidTone.get(SectionIndex);
		switch (tone) {
		case 1:
			ID = arrayCharsIDTone1.get(ItemIndex);
			break;
		case 2:
			ID = arrayCharsIDTone2.get(ItemIndex);
			break;
		case 3:
			ID = arrayCharsIDTone3.get(ItemIndex);
			break;
		case 4:
			ID = arrayCharsIDTone4.get(ItemIndex);
			break;
		case 5:
			ID = arrayCharsIDTone5.get(ItemIndex);
			break;
		}
		return ID;
	}
	
	/**
	 * Like getCharID, this takes a section position and maps it to a tone before counting.
	 */
	private int getRowCountInSection(int SectionIndex) {
		int rowCount = 0; 
		int tone = arrayValidTone.get(SectionIndex);
		switch (tone) {
		case 1:
			rowCount = arrayCharsTone1.size();
			break;
		case 2:
			rowCount = arrayCharsTone2.size();
			break;
		case 3:
			rowCount = arrayCharsTone3.size();
			break;
		case 4:
			rowCount = arrayCharsTone4.size();
			break;
		case 5:
			rowCount = arrayCharsTone5.size();
			break;
		}
		return rowCount;
	}
	
	/**
	 * Unlike the two helpers above, this takes the tone number itself. Tone 1 adds no digit, tones
	 * 2 to 5 add their digit, and the text is converted by DigitTonePinyinToSymbolTone; e.g. "b" +
	 * "ai" + tone 3 gives "bai3". An empty tone list or an unknown tone gives "".
	 */
	private String getTitleForHeaderInCharTable(int headIndex) {
		String title="";
		String tone = null;
		String pinyinTitle = m_sConsonantSelectedName + m_sVowelSelectedName;
		
		switch (headIndex) {
		case 1:
			if (arrayCharsTone1.size()>0) {
			tone = "";
			}
			break;
		case 2:
			if (arrayCharsTone2.size()>0) {
			tone = "2";
			}
			break;
		case 3:
			if (arrayCharsTone3.size()>0) {
			tone = "3";
			}
			break;
		case 4:
			if (arrayCharsTone4.size()>0) {
			tone = "4";
			}
			break;
		case 5:
			if (arrayCharsTone5.size()>0) {
			tone = "5";
			}
			break;
		}

		if (tone != null) {
			pinyinTitle = pinyinTitle + tone;
			OtekLib otekLib = new OtekLib(thisActivity);
			title = otekLib.DigitTonePinyinToSymbolTone(pinyinTitle);
		}
	
		return title;
	}
	
	/**
	 * Every call writes its voice data to the same file name, so only one prepared word exists at
	 * a time and each call overwrites the last.
	 */
	private String readAndSetVoiceFile(String ID) {
		WordDatabase dBxRT = new WordDatabase(thisActivity, TranswhizUtilities.DBPinyinInStorage);
		String chAudioFile = "word_audio_file.mp3";
		dBxRT.getVoiceData(ID, chAudioFile);
		TranswhizUtilities.setVoiceFile(thisActivity, chAudioFile);
		return TranswhizUtilities.FILE_PATH + chAudioFile;
	}
    
	/**
	 * The single reset point for all audio: it clears keep-screen-on, cancels any delayed read,
	 * stops playback and recording, ends read-all, restores every button icon and enable state,
	 * and hides the record time label.
	 */
	protected void stopAllAudioActions() {
		//Remove Keep Screen On
		thisActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (mDelayedReadHandler != null) {
			mDelayedReadHandler.removeCallbacks(delayedRead);
			mDelayedReadHandler = null;
		}
		TranswhizUtilities.stopAudio();
		TranswhizUtilities.StopRecord();
		m_nNextReadIndex = -1;
		btnRead.setBackground(thisActivity.getResources().getDrawable(R.drawable.pinyin_read_selector));
		btnReadAll.setBackground(thisActivity.getResources().getDrawable(R.drawable.pinyin_read_all_selector));
		btnRecord.setBackground(thisActivity.getResources().getDrawable(R.drawable.pinyin_record_selector));
		btnPlay.setBackground(thisActivity.getResources().getDrawable(R.drawable.pinyin_play_selector));
		btnRead.setEnabled(true);
		btnReadAll.setEnabled(true);
		btnRecord.setEnabled(true);
		btnPlay.setEnabled(true);
		labelRecordTime.setVisibility(View.INVISIBLE);
	}
	
	private void setLessonListSelection(int nSelectedItem) {
		// Out-of-range positions are ignored; the field is updated before the delayed runnables
		// run, and they read it when they fire, so the latest selection wins.
		if (nSelectedItem >=0 && nSelectedItem < items.size()) {
			int nFirstItem = characterTable.getFirstVisiblePosition();
			int nLastItem = characterTable.getLastVisiblePosition();
			m_iCurSelectedRow = nSelectedItem;
			// Nothing is laid out yet, as just after setAdapter, so scrolling and highlighting are
			// both delayed.
			if (nLastItem < nFirstItem) { // no item in visible range
				//Scroll the item into view 
				new Handler().postDelayed(delayedScrollToItem, TranswhizConst.kScrollToItemDelayTime); 
				//set the item selected
				new Handler().postDelayed(delayedSelectLesson, TranswhizConst.kSelectLessonDelayTime);
			}
			else {
				// A visible row only needs the highlight; a row off screen is scrolled to first
				// and highlighted after a delay.
				if (nSelectedItem >= nFirstItem && nSelectedItem <= nLastItem) {
					// item already visible
					listItemAdapter.setSelectedPosition(nSelectedItem); 
				}
				else {
					characterTable.setSelection(nSelectedItem);
					//set the item selected
					new Handler().postDelayed(delayedSelectLesson, TranswhizConst.kSelectLessonDelayTimeAfterScrollToItem);
				}
			}
		}
	}
	
	private Runnable delayedScrollToItem = new Runnable() {
		public void run() {
			if (m_iCurSelectedRow >= 0) {
				characterTable.setSelection(m_iCurSelectedRow);
			}
		}
	};
	
	/**
	 * Performs the list item click and sets the highlight for the stored row, if one is still
	 * selected.
	 */
	private Runnable delayedSelectLesson = new Runnable() {
		public void run() {
			if (m_iCurSelectedRow >= 0) {
				characterTable.setListItemClick(m_iCurSelectedRow);
				listItemAdapter.setSelectedPosition(m_iCurSelectedRow);
			}
		}
	};
	
	/**
	 * Rebuilds headers, items and arrayReadIndex together so list positions and IDs stay aligned.
	 * E.g. valid tones [2,4] with two tone-2 characters and one tone-4 character give items (0,0),
	 * (0,1), (1,0) and IDs in that same order.
	 */
	private void setListContent() {
		try {
			OtekLib otekLib = new OtekLib(thisActivity);
			headers.clear();
			items.clear();
			arrayReadIndex.clear();
			int nTotalSection = arrayValidTone.size();
			for (int i=0; i<nTotalSection; i++) {
				int tone = arrayValidTone.get(i);
				// The tone number is passed here, but the section index is passed to
				// getRowCountInSection below.
				String headTitle = getTitleForHeaderInCharTable(tone);
				PinyinSectionItem header = new PinyinSectionItem(headTitle);
				headers.add(header);
				//add the row for new section
				int rowCount = getRowCountInSection(i);
				for (int j=0; j<rowCount; j++) {
					String chars = "", ID = "";
					switch (tone) {
					case 1:
						chars = arrayCharsTone1.get(j);
						ID = arrayCharsIDTone1.get(j);
						break;
					case 2:
						chars = arrayCharsTone2.get(j);
						ID = arrayCharsIDTone2.get(j);
						break;
					case 3:
						chars = arrayCharsTone3.get(j);
						ID = arrayCharsIDTone3.get(j);
						break;
					case 4:
						chars = arrayCharsTone4.get(j);
						ID = arrayCharsIDTone4.get(j);
						break;
					case 5:
						chars = arrayCharsTone5.get(j);
						ID = arrayCharsIDTone5.get(j);
						break;
					}
					// Section index i and item index j let getCharID find the row's ID again
					// later.
					PinyinRowItem rowItem = new PinyinRowItem(i, j, chars);
					items.add(rowItem);
					arrayReadIndex.add(ID);
				}
			}
			
			int pinyinHeaderResource = R.layout.pinyin_header_item;
			int pinyinRowResource = R.layout.pinyin_row_item;
			int pinyinSeparateResource = R.drawable.pinyin_rowbkground;
			int pinyinSeparateSelected = R.drawable.pinyin_rowbkground_selected;
			int pinyinSectionBkgd = R.drawable.pinyin_header_bkground;
			
			// Calculate the scale
			int rowSize = 44;
			Point imgSize = otekLib.getImageSize(thisActivity, pinyinSeparateResource);
			// Row scale is the separator image height over a 44-unit row, e.g. an 88-pixel image
			// gives 2.0.
			float scaleH = (float) imgSize.y / rowSize;

			// A new adapter is built on each rebuild, and any read-all index is cleared because
			// old positions no longer apply.
			listItemAdapter = new PinyinListAdapter(thisActivity, items, headers, pinyinRowResource, pinyinHeaderResource, m_iTableViewWidth, rowSize, rowSize, pinyinSectionBkgd, pinyinSeparateResource, pinyinSeparateSelected, scaleH);
			characterTable.setAdapter(listItemAdapter);
			m_nNextReadIndex = -1; 
		}
		catch (Exception ex) {
			// Errors are printed and swallowed, so the lists may be left partly filled.
			ex.printStackTrace();
		}
	}
    
    @Override
	public void onResume() {
	    super.onResume();
	}
    
    @Override
	public void onPause() {
    	// Audio and recording are stopped whenever the fragment leaves the foreground.
    	stopAllAudioActions();
	    super.onPause();
	}
  
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void passData(String ExtraData_1, String ExtraData_2, String ExtraData_3, String ExtraData_4, Bundle ExtraData) {
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	private void setOtherListeners() { }
	
}
