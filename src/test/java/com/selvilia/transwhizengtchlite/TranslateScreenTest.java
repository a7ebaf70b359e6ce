/*
 * Robolectric tests of the Translate screen's buttons other than plain translating: pinyin, saved
 * pairs, settings, the see-alternate switch, mail, read-aloud with and without speech engines, and
 * hiragana notation. Each test empties the static TTS engine list, starts a fresh MainActivity and
 * drives the screen through clicks and text changes. Helpers wait for the translation box to fill
 * or for the fragment tagged dialog to appear, and they read the HTML in a dialog's LessonDetail
 * web view. SpeakingTTS is registered as the TextToSpeech shadow for every test here, so the read
 * button can see speech in progress.
 */
package com.selvilia.transwhizengtchlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import com.selvilia.transwhizlibrary.Constants;
import com.selvilia.transwhizlibrary.HiraganaNotationDialog;
import com.selvilia.transwhizlibrary.MyEngine;
import com.selvilia.transwhizlibrary.NextActivity;
import com.selvilia.transwhizlibrary.R;
import com.selvilia.transwhizlibrary.TranswhizUtilities;
import com.selvilia.otektranslib.OtekTransEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** The Translate screen's jobs beyond translating, each from its own button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TranslateScreenTest.SpeakingTTS.class)
public class TranslateScreenTest {
	/** Robolectric's TextToSpeech never reports speaking: here it speaks from speak() until stop(). */
	@Implements(TextToSpeech.class)
	public static class SpeakingTTS extends ShadowTextToSpeech {
		/**
		 * Counts as speaking once something was spoken and stop() has not been marked; before any
		 * speak() it is false.
		 */
		@Implementation
		protected boolean isSpeaking() {
			return getLastSpokenText() != null && !isStopped();
		}
	}

	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// arrayTTSEngine is static, so the engines a previous test added would remain; it is
		// emptied before the activity starts.
		TranswhizUtilities.arrayTTSEngine.clear();
		activity = TestApp.start();
	}

	private void translate(String text) throws Exception {
		TestApp.setText(activity, R.id.txtSrc, text);
		// The box is emptied first, so the wait below ends only on the new translation and not on
		// the old text.
		TestApp.setText(activity, R.id.txtTrans, "");
		TestApp.click(activity, R.id.btnTrans);
		// After about 5 seconds with no result the wait gives up, and the caller's assert then
		// fails on the empty box.
		TestApp.waitFor(() -> TestApp.text(activity, R.id.txtTrans).length() > 0);
	}

	private Fragment dialog() throws Exception {
		// Both the settings and the saved-pairs dialogs use the tag dialog; this returns whichever
		// the manager holds under it.
		TestApp.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		return activity.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	private String page(Fragment dialog) {
		WebView web = (WebView) dialog.getView().findViewById(R.id.LessonDetail);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private static void press(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void engines(int... languages) {
		for (int lang : languages) {
			// Adds one engine entry per language code, with no other field set; entries add to
			// those already in the list.
			NextActivity.TTSEngineInfo info = new NextActivity.TTSEngineInfo();
			info.iLanguage = lang;
			TranswhizUtilities.arrayTTSEngine.add(info);
		}
	}

	@Test
	public void pinyinSwitchAddsPinyinToTheNextTranslation() throws Exception {
		// The switch is set before translating, so the result below carries the bracketed pinyin
		// after the Chinese.
		TestApp.click(activity, R.id.btnPinyinSwitch);
		translate("good apple");
		assertEquals("好蘋果 [hǎo píng guǒ]", TestApp.text(activity, R.id.txtTrans));
		// From Chinese, the pinyin of the source takes the translation's place.
		TestApp.click(activity, R.id.btnChangeLang);
		translate("蘋果");
		assertEquals("píng guǒ", TestApp.text(activity, R.id.txtTrans));
	}

	@Test
	public void savedPairsAreShownDeletedOneByOneAndCleared() throws Exception {
		// The second pair holds '<', '&' and ']]>' so the page must escape them; the expected form
		// is x &lt; y &amp; a[b[0]]&gt;c.
		TestApp.setText(activity, R.id.txtSrc, "good\nx < y & a[b[0]]>c");
		TestApp.setText(activity, R.id.txtTrans, "好\nx < y & a[b[0]]>c");
		TestApp.click(activity, R.id.btnSave);
		assertEquals("Saved.", ShadowToast.getTextOfLatestToast());
		// A second save appends to the pairs saved before.
		TestApp.setText(activity, R.id.txtSrc, "morning");
		TestApp.setText(activity, R.id.txtTrans, "早上");
		TestApp.click(activity, R.id.btnSave);

		TestApp.click(activity, R.id.btnSeeSavedTranslation);
		Fragment saved = dialog();
		String html = page(saved);
		assertTrue(html, html.contains("good") && html.contains("x &lt; y &amp; a[b[0]]&gt;c") && html.contains("早上"));

		WebView web = (WebView) saved.getView().findViewById(R.id.LessonDetail);
		// The page's client handles the link index:0 itself (true) and asks for a confirm; after
		// the positive answer the pair holding good is gone.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "index:0"));
		press(ShadowAlertDialog.getLatestAlertDialog(), Dialog.BUTTON_POSITIVE);
		html = page(saved);
		// The pair after the one with '<', '&' and ']]>' survives the rewrite.
		assertFalse(html.contains("good"));
		assertTrue(html, html.contains("x &lt; y &amp; a[b[0]]&gt;c") && html.contains("morning"));

		// Clear also asks for a confirm, and the rewritten page then shows No items yet.
		saved.getView().findViewById(R.id.btnClear).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), Dialog.BUTTON_POSITIVE);
		assertTrue(page(saved).contains("No items yet."));
	}

	@Test
	public void savingTwoEmptyBoxesOnlyAlerts() {
		TestApp.click(activity, R.id.btnSave);
		assertEquals("There is nothing to save.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// After the refused save, no TransResult1.xml exists among the app's private files.
		assertFalse(activity.getFileStreamPath("TransResult1.xml").exists());
	}

	private DialogFragment openSettings() throws Exception {
		TestApp.click(activity, R.id.btnSetting);
		DialogFragment settings = (DialogFragment) dialog();
		// The dialog takes changes as the user's only after 500 ms.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		return settings;
	}

	private static void close(DialogFragment dialog) {
		// Back closes the dialog, and the idle lets the screen apply the changed settings before
		// the asserts.
		dialog.getView().findViewById(R.id.btnBack).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void settingsChooseTheDictionaryAndTheDirection() throws Exception {
		translate("mouse");
		assertEquals("老鼠", TestApp.text(activity, R.id.txtTrans));
		DialogFragment settings = openSettings();
		((Spinner) settings.getView().findViewById(R.id.profdictionarylist)).setSelection(1);
		close(settings);
		assertTrue(TestApp.text(activity, R.id.labelTitle).endsWith("Computer"));
		translate("mouse");
		assertEquals("滑鼠", TestApp.text(activity, R.id.txtTrans));

		settings = openSettings();
		settings.getView().findViewById(R.id.btnLanguage2).performClick();
		close(settings);
		// btnLanguage2 leaves direction 3, the value btnChangeLang gives in TranslateTest.
		assertEquals(3, MyEngine.m_iTransLang.intValue());
	}

	@Test
	public void seeAlternateSwitchOutlivesAResume() throws Exception {
		DialogFragment settings = openSettings();
		settings.getView().findViewById(R.id.switchSeeAlternate).performClick();
		close(settings);
		// The Translate screen opened anew reads the switch on resume.
		TestApp.click(activity, R.id.tabTranslate);
		Fragment translate = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
		// Reads the private field bSeeAlternateTrans of the new fragment by reflection, so
		// renaming that field breaks the test.
		assertTrue(ReflectionHelpers.<Boolean>getField(translate, "bSeeAlternateTrans"));
	}

	@Test
	public void mailSendsTheTranslatedSubjectAndTheBodyWithOriginals() throws Exception {
		translate("good morning");
		TestApp.click(activity, R.id.btnMailTranslation);
		Dialog mail = ShadowDialog.getLatestDialog();
		((android.widget.TextView) mail.findViewById(R.id.txtSubject)).setText("hello");
		// The subject is translated on its own inside the mail dialog, here hello to 你好.
		mail.findViewById(R.id.btnTrans).performClick();
		assertEquals("你好", ((android.widget.TextView) mail.findViewById(R.id.txtSubjectTrans)).getText().toString());
		// With the source switch on, both subject and body get a blank line and then [Original:
		// ...] after the translation, as the asserts below show.
		mail.findViewById(R.id.switchWithSource).performClick();
		mail.findViewById(R.id.btnOK).performClick();

		// The send intent comes wrapped in a chooser, with the real ACTION_SEND inside its
		// EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("你好\n\n[Original: hello]", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("早安\n\n[Original: good morning]", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void readAloudSpeaksTheSideAnEngineHasAndASecondTapStops() throws Exception {
		TestApp.setText(activity, R.id.txtSrc, "good morning");
		TestApp.setText(activity, R.id.txtTrans, "早安");
		// The shadow of the last TextToSpeech created; being a SpeakingTTS, its spoken text drives
		// isSpeaking.
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// With one engine in the list the button speaks without asking, and here it reads the
		// translation.
		engines(1002);
		View btnRead = activity.findViewById(R.id.btnRead);
		btnRead.performClick();
		assertEquals("早安", tts.getLastSpokenText());
		// A second tap while speech is in progress stops it instead of speaking again.
		btnRead.performClick();
		assertTrue(tts.isStopped());

		// Two engines: the user picks the language; English reads the source.
		engines(1);
		TestApp.click(activity, R.id.btnRead);
		// The list now holds two engines, so the button asks which side to read; the negative
		// button picks English.
		press(ShadowAlertDialog.getLatestAlertDialog(), Dialog.BUTTON_NEGATIVE);
		assertEquals("good morning", tts.getLastSpokenText());
	}

	@Test
	public void withoutTTSEngineEnglishOffersVoiceDataElseAlerts() throws Exception {
		TestApp.setText(activity, R.id.txtSrc, "good");
		TestApp.click(activity, R.id.btnRead);
		// With no engine and English text, the button first starts the voice-data check for a
		// result; the alert's positive button then starts the install.
		assertEquals("android.speech.tts.engine.CHECK_TTS_DATA", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		press(ShadowAlertDialog.getLatestAlertDialog(), Dialog.BUTTON_POSITIVE);
		assertEquals("android.speech.tts.engine.INSTALL_TTS_DATA", shadowOf(activity).getNextStartedActivity().getAction());

		// The Japanese base with no engine gets only an alert, with no install offered.
		japaneseBase();
		TestApp.setText(activity, R.id.txtSrc, "私");
		TestApp.click(activity, R.id.btnRead);
		assertEquals("No text-to-speech engine is installed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** As in a Japanese-Chinese app: base direction 5, the Translate screen opened anew, the engine on 5. */
	private void japaneseBase() {
		// The static base direction is set before the tab opens, so the new Translate fragment
		// starts from 5.
		TranswhizUtilities.m_iAppTransLanguage = 5;
		TestApp.click(activity, R.id.tabTranslate);
		String ext = activity.getExternalFilesDir(null) + "/";
		OtekTransEngine engine = MyEngine.getInstance().engine;
		// Ends the session opened at start-up before opening one on the Japanese dictionaries that
		// install copied to the external folder.
		engine.EndSession();
		engine.StartSession(ext + "JpnTCh/basic.dic", "", ext + "TChJpn/basic.dic", "", 1, 5);
		engine.OpenEngine(Constants.DEFAULT_THREADID);
		// The static direction is set by hand so the screen treats the engine as already on 5.
		MyEngine.m_iTransLang = 5;
	}

	@Test
	public void hiraganaNotationShowsReadingsAsRuby() throws Exception {
		// The notation button is hidden in the English base and appears only after japaneseBase.
		assertEquals(View.GONE, activity.findViewById(R.id.btnHiraganaNotation).getVisibility());
		japaneseBase();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnHiraganaNotation).getVisibility());
		TestApp.setText(activity, R.id.txtSrc, "私は学生です。");
		TestApp.click(activity, R.id.btnHiraganaNotation);
		String html = page(dialog());
		assertTrue(html, html.contains("私</rb><rt class='RTWORD'>わたし</rt>")
				&& html.contains("学生</rb><rt class='RTWORD'>がくせい</rt>") && html.contains("<ruby>です</ruby>"));

		// A tag left open ends the notation after the words before it.
		HiraganaNotationDialog open = new HiraganaNotationDialog();
		Bundle args = new Bundle();
		// The second <S> has no closing tag, so of the words after 私 only those before it can
		// appear.
		args.putString("TaggedText", "<S:私;;わたし>私</S>は<S>です");
		open.setArguments(args);
		// Shown under its own tag, so the saved-pairs or notation dialog tagged dialog is not
		// picked up.
		open.show(activity.getSupportFragmentManager(), "open");
		ShadowLooper.idleMainLooper();
		html = page(open);
		assertTrue(html, html.contains("わたし") && !html.contains("です"));
	}
}
