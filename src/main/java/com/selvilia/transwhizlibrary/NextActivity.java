package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;
import java.util.Locale;

/**
 * Activity that speaks the given text with the named TTS engine. It finishes with RESULT_OK when
 * speech completes, or RESULT_CANCELED when the user cancels or the engine or utterance fails.
 */
public class NextActivity extends Activity  implements TextToSpeech.OnInitListener {

	private String sReadText = "";
	private int iLanguage;
	private int iSubLanguage = 0;
	private float playSpeed = 1.0f;
	
	private TextToSpeech myTTS;
	
	private final int MIN_TEXT_SIZE_TO_STOP = 60;		// if text size is less than 60, display transparent cancel screen
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        Bundle extras = getIntent().getExtras();
        // Requires an extras bundle with "readtext"; a missing bundle or text throws here.
        sReadText = extras.getString("readtext");
        String engineName = extras.getString("engine");
        iLanguage = extras.getInt("language");
        iSubLanguage = extras.getInt("sublanguage");
        // Defaults to 0.85 when the caller does not pass a speed.
        playSpeed = extras.getFloat("playspeed", 0.85f);

        // Only texts of 60 characters or more get a visible cancel button.
        if (sReadText.length() >= MIN_TEXT_SIZE_TO_STOP)	// if text size is less than 60, display transparent cancel screen
        {
        	setContentView(com.selvilia.oteklibrary2.R.layout.nextactivity);
        	Button btnCancel = (Button) findViewById(com.selvilia.oteklibrary2.R.id.btnCancel);
        	btnCancel.setOnClickListener(clickCancel);
        } else
        {
        	setContentView(R.layout.nextactivity_transparent);
        }
        
        myTTS = new TextToSpeech(this, this, engineName);
   }
	
    /**
     * Speaks only when the engine is ready; an engine that failed to start ends the activity.
     */
    @Override
    public void onInit(int status) {
    	// status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
    	if (status != TextToSpeech.SUCCESS) {
    		setResult(RESULT_CANCELED, new Intent());
    		finish();
    		return;
    	}
    		HashMap<String, String> myHashRender = new HashMap();
    		// This utterance id must match the string checked in onDone, or the activity never
    		// finishes on its own.
    		myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "end of my tts");
    		Locale locale = Locale.ENGLISH;
    		// Language codes 1, 4 and 1002 map to English, Japanese and Chinese, and any other
    		// code falls back to Locale.ENGLISH.
    		switch (iLanguage) {
	    		case Constants.ENGLISH_LANGUAGE:
	    		    if (iSubLanguage == 0)
	    		    	locale = Locale.US;		// use en_US of Android
	    		    else
	    		    	locale = Locale.UK;		// use en_UK of Android
	    		    break;
	    		case Constants.JAPANESE_LANGUAGE:
	    		    locale = Locale.JAPANESE;
	    		    break;
	    		case 1002:
	    		    locale = Locale.CHINESE;		// use zh_CN
	    		    break;
    		}  

    		if (iLanguage == Constants.ENGLISH_LANGUAGE) {
	    		if (iSubLanguage == 0)
	    			// US English
	    		    myTTS.setLanguage(Locale.US);
	    		else
	    			// UK English
	    		    myTTS.setLanguage(Locale.UK);
    		} else
        		myTTS.setLanguage(locale);
        	myTTS.setSpeechRate(playSpeed);
        	myTTS.setOnUtteranceProgressListener(listener);
    		myTTS.speak(sReadText, TextToSpeech.QUEUE_ADD, myHashRender);
    }    

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Releases the engine; this runs even when the activity closes in the middle of speech.
    	myTTS.shutdown();
    }
    
	private View.OnClickListener clickCancel = new View.OnClickListener() {
		public void onClick(View v) {
			myTTS.stop();
			setResult(RESULT_CANCELED, new Intent());
			finish();
		}
	};
	
	UtteranceProgressListener listener = new UtteranceProgressListener() {
	    @Override
		public void onStart(String uttId) {}

	    @Override
		public void onError(String uttId) {
	    	if (uttId.compareTo("end of my tts") == 0) {
				setResult(RESULT_CANCELED, new Intent());
				finish();
			}
	    }

	    @Override
		public void onDone(String uttId) {
	    	// Note: utteranceId is the one which was passed to tts.speak()
	    	if (uttId.compareTo("end of my tts") == 0) {
				setResult(RESULT_OK, new Intent());
				finish();
			}
	    }
	};    
    
	public static class TTSEngineInfo {
		public Integer iLanguage = 0;
		public String sEngineName = "";
	}

}
