/*
 * Drives NextActivity through Robolectric's TextToSpeech shadow. Each test starts the activity
 * with an intent that carries the text and reading settings. It then fires the engine's init
 * callback by hand with a chosen status, which lets a test choose between a ready engine and a
 * failed one. The tests check what was spoken, whether a cancel button exists, and the result code
 * the activity finishes with.
 */
package com.selvilia.transwhizengtchlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.selvilia.transwhizlibrary.NextActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

/** NextActivity speaks the text it is started with and reports how the reading ended. */
@RunWith(RobolectricTestRunner.class)
public class NextActivityTest {
	private static final String LONG_TEXT = "Good morning, this is a text of sixty characters or more to read.";

	private NextActivity start(String text) {
		// Most tests want a ready engine, so SUCCESS is the default status.
		return start(text, TextToSpeech.SUCCESS);
	}

	private NextActivity start(String text, int status) {
		// Only "readtext" varies between tests; engine is empty, language 1, sublanguage 0 and
		// play speed 0.9.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NextActivity.class)
				.putExtra("readtext", text).putExtra("engine", "").putExtra("language", 1)
				.putExtra("sublanguage", 0).putExtra("playspeed", 0.9f);
		NextActivity activity = Robolectric.buildActivity(NextActivity.class, intent).setup().get();
		// The engine reports whether it is ready.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(status);
		return activity;
	}

	@Test
	public void speaksTheTextAndFinishesOkWhenDone() {
		NextActivity activity = start("good morning");
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertEquals("good morning", tts.getLastSpokenText());
		// A short text gets no cancel button.
		assertNull(activity.findViewById(com.selvilia.oteklibrary2.R.id.btnCancel));
		// Idling the main looper lets the shadow's utterance complete; the activity must then
		// finish with RESULT_OK.
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void longTextCanBeCancelled() {
		NextActivity activity = start(LONG_TEXT);
		// The cancel button appears here and not for the 12-character "good morning", so this text
		// must reach 60 characters.
		assertTrue(LONG_TEXT.length() >= 60);
		// Cancelling must stop the engine, finish the activity and report RESULT_CANCELED.
		activity.findViewById(com.selvilia.oteklibrary2.R.id.btnCancel).performClick();
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isStopped());
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void failedEngineOrUtteranceFinishesCancelled() {
		// With ERROR at init nothing is ever spoken, and the activity finishes cancelled.
		NextActivity activity = start("good morning", TextToSpeech.ERROR);
		assertNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

		// The engine starts, but speaking the text fails.
		activity = start("good morning");
		// The utterance listener's onError is called directly with an arbitrary id to make the
		// reading fail after a successful init.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getUtteranceProgressListener().onError("end of my tts");
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
