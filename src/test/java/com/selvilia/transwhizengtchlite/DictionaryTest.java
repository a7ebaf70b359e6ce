/*
 * Robolectric tests for the Dictionary tab: the prefix word list and history list, entry pages
 * with other dictionaries, and moving among words by Back, Forward, swiping and Similar. They also
 * cover links inside the entry page, reading aloud by recording or TextToSpeech, the bookmark star
 * and personal notes. Links are followed by handing their URLs to the WebView's client, which must
 * consume each one. Pages are then checked by their HTML. Lookups are recorded in table
 * LookupHistory1. Static TranswhizUtilities state is shared with the app, and tearDown clears the
 * speech engine list.
 */
package com.selvilia.transwhizengtchlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilia.transwhizlibrary.BookmarkData;
import com.selvilia.transwhizlibrary.BookmarkItem;
import com.selvilia.transwhizlibrary.R;
import com.selvilia.transwhizlibrary.TranswhizUserDataAccess;
import com.selvilia.transwhizlibrary.TranswhizUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		activity = TestApp.start();
		TestApp.click(activity, R.id.tabDictionary);
		// the screen takes typing as the user's only a second after it opens
		TestApp.idle(1100);
	}

	@After
	public void tearDown() {
		// the TTS languages are a static the next test's start does not reset
		TranswhizUtilities.arrayTTSEngine.clear();
	}

	private WebView web() {
		return activity.findViewById(R.id.webContent);
	}

	private String page() {
		return TestApp.page(web());
	}

	/**
	 * The assert makes a test fail if the client does not handle the URL's scheme; idling then
	 * runs the work the link posted.
	 */
	private void tapLink(String url) {
		assertTrue(shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), url));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Reads the adapter's row maps instead of views and joins them as word=translation; a row
	 * without a TransItem gives just the word.
	 */
	private List<String> listWords() {
		ListView list = activity.findViewById(R.id.wordlist);
		List<String> words = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
			words.add(row.get("WordItem") + (row.containsKey("TransItem") ? "=" + row.get("TransItem") : ""));
		}
		return words;
	}

	/**
	 * Sends down, move to the midpoint and up over 40 ms at y = 300; a rightward swipe (fromX <
	 * toX) goes to the previous word.
	 */
	private void swipe(float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		web().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		web().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		web().dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The headword sits in a span of class W1, so this matches the entry shown and not a word
	 * mentioned in it.
	 */
	private boolean showsEntryOf(String word) {
		return page().contains("W1\">" + word + "</span>");
	}

	@Test
	public void findsWordsByPrefixAndSwitchesBetweenSearchListAndHistory() throws Exception {
		// no history yet: the list starts from DefaultCharForPrefixSearch1 ("a")
		assertEquals(List.of("apple=n.  蘋果, 蘋果樹"), listWords());
		TestApp.setText(activity, R.id.inputword, "goo");
		// Typing "goo" lists every word starting with it, phrases included.
		assertEquals(List.of("good=adj.  好的, 優良的; n.  善, 利益", "good morning=早安"), listWords());
		TestApp.lookUp(activity, "good");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutWeb).getVisibility());
		// Back from an entry returns to the word list rather than closing the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutList).getVisibility());
		assertFalse(activity.isFinishing());
		// The bar button flips to the history list; history shows the translation with single
		// spaces and two between its parts.
		TestApp.click(activity, R.id.btnBarButton);
		assertEquals("History", TestApp.text(activity, R.id.btnBarButton));
		assertEquals(List.of("good=adj. 好的, 優良的  n. 善, 利益"), listWords());
		TestApp.click(activity, R.id.btnBarButton);
		assertEquals("good", listWords().get(0).split("=")[0]);
	}

	@Test
	public void showsAnEntryWithItsOtherDictionariesAndKeepsItInTheHistory() throws Exception {
		TestApp.lookUp(activity, "mouse");
		assertTrue(showsEntryOf("mouse"));
		assertTrue(page().contains("老鼠"));
		assertTrue(page().contains("In other dictionaries"));
		// The other-dictionary row shows Computer's translation and links to otherdt:1^mouse to
		// open it there.
		assertTrue(page().contains("[Computer]</span>&nbsp;<span class=\"W8\">n. 滑鼠</span>"));
		assertTrue(page().contains("href=\"otherdt:1^mouse\""));
		ArrayList<BookmarkItem> history = new ArrayList<>();
		new TranswhizUserDataAccess(activity).readBookmarkItems("LookupHistory1", history);
		assertEquals("mouse", history.get(0).sWord);

		// Following the link switches the title to Computer, and General is then listed among the
		// others.
		tapLink("otherdt:1^mouse");
		assertEquals("English-Chinese, Computer", TestApp.text(activity, R.id.labelTitle));
		assertTrue(page().contains("W2L\">滑鼠</span>"));
		assertTrue(page().contains("[General]</span>&nbsp;<span class=\"W8\">n. 老鼠</span>"));
	}

	@Test
	public void aTappedRowShowsTheEntryOfItsDictionary() throws Exception {
		TestApp.setText(activity, R.id.inputword, "mo");
		// "mo" lists mouse twice, once for each dictionary; row 2 is Computer's.
		assertEquals(List.of("morning=n.  早晨, 上午", "mouse=n.  老鼠", "mouse=n.  滑鼠"), listWords());
		ListView list = activity.findViewById(R.id.wordlist);
		list.performItemClick(null, 2, 2);
		TestApp.idle(100);
		assertEquals("English-Chinese, Computer", TestApp.text(activity, R.id.labelTitle));
		assertTrue(page().contains("W2L\">滑鼠</span>"));
	}

	@Test
	public void aWordMissingFromTheWordDatabaseShowsOnlyTheDictionariesThatHaveIt() throws Exception {
		// "window" is only in the engine's dictionaries: the page lists the professional one
		TestApp.lookUp(activity, "window");
		assertFalse(page().contains("switchicon"));
		assertTrue(page().contains("In other dictionaries"));
		// "window" has no row in the word database, so the page has no switch icon and lists
		// Computer as the one dictionary with it.
		assertTrue(page().contains("[Computer]</span>   <span class=\"W8\"> 視窗</span><a href='otherdt:1^window'"));
		// a word in no dictionary: an empty page, Similar off, nothing in the history
		TestApp.lookUp(activity, "xyzzy");
		assertFalse(page().contains("In other dictionaries"));
		assertFalse(page().contains("switchicon"));
		// With no entry, Similar is disabled.
		assertFalse(activity.findViewById(R.id.btnSimilar).isEnabled());
		TestApp.click(activity, R.id.btnBarButton);
		TestApp.click(activity, R.id.btnBarButton);
		assertEquals("History", TestApp.text(activity, R.id.btnBarButton));
		assertEquals(List.of(), listWords());
	}

	@Test
	public void anOtherDictionaryEntryWhoseLookupFailsToParseCountsAsNotFound() throws Exception {
		// the engine writes "&" as it is, so a dictionary's lookup of "R&D" is no well-formed XML
		for (String dict : new String[] {"computer", "basic"})
			Files.write(Paths.get(activity.getExternalFilesDir(null) + "/EngTCh/" + dict + ".dic"),
					"R&D\t研發\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		TestApp.lookUp(activity, "R&D");
		assertFalse(page().contains("In other dictionaries"));
		// the same in the General dictionary (read again as the direction turns there and back),
		// looked up as another one while Computer is shown
		TestApp.click(activity, R.id.btnChangeLang);
		TestApp.click(activity, R.id.btnChangeLang);
		TestApp.lookUp(activity, "mouse");
		tapLink("otherdt:1^mouse");
		TestApp.lookUp(activity, "R&D");
		assertFalse(page().contains("In other dictionaries"));
	}

	@Test
	public void swapsTheDirectionAndClearsTheInput() throws Exception {
		TestApp.click(activity, R.id.btnChangeLang);
		assertTrue(TestApp.text(activity, R.id.labelTitle).startsWith("Chinese-English"));
		TestApp.setText(activity, R.id.inputword, "好");
		// In Chinese-English the prefix "好" lists 好 and 好人.
		assertEquals(List.of("好=adj.  good, fine; adv.  very, quite", "好人=n.  good person"), listWords());
		TestApp.lookUp(activity, "好");
		assertTrue(page().contains("very"));
		TestApp.click(activity, R.id.btnClear);
		assertEquals("", TestApp.text(activity, R.id.inputword));
	}

	@Test
	public void backAndForwardMoveAmongLookedUpWords() throws Exception {
		TestApp.lookUp(activity, "good");
		// Back is disabled until a second word is looked up, and Forward after coming back to the
		// newest one.
		assertFalse(activity.findViewById(R.id.btnBack).isEnabled());
		TestApp.lookUp(activity, "apple");
		TestApp.lookUp(activity, "walk");
		TestApp.click(activity, R.id.btnBack);
		assertTrue(showsEntryOf("apple"));
		TestApp.click(activity, R.id.btnBack);
		assertTrue(showsEntryOf("good"));
		assertFalse(activity.findViewById(R.id.btnBack).isEnabled());
		TestApp.click(activity, R.id.btnForward);
		assertTrue(showsEntryOf("apple"));
		TestApp.click(activity, R.id.btnForward);
		assertTrue(showsEntryOf("walk"));
		assertFalse(activity.findViewById(R.id.btnForward).isEnabled());
	}

	@Test
	public void swipesToTheNeighbouringWordsAndStopsAtEitherEnd() throws Exception {
		TestApp.lookUp(activity, "apple");
		// apple is the first word, so a rightward swipe only shows a toast; bad follows apple, and
		// walk is the last word.
		swipe(50, 400);
		assertEquals("This is already the first word.", ShadowToast.getTextOfLatestToast());
		assertTrue(showsEntryOf("apple"));
		swipe(400, 50);
		assertTrue(showsEntryOf("bad"));
		swipe(50, 400);
		assertTrue(showsEntryOf("apple"));
		TestApp.lookUp(activity, "walk");
		swipe(400, 50);
		assertEquals("This is already the last word.", ShadowToast.getTextOfLatestToast());
		assertTrue(showsEntryOf("walk"));
	}

	@Test
	public void similarListsTheNeighboursAndOpensOne() throws Exception {
		TestApp.lookUp(activity, "good");
		TestApp.click(activity, R.id.btnSimilar);
		String similar = page();
		// The Similar page lists the neighbours in word order around good, which is marked
		// TARGETWORD.
		assertTrue(similar.indexOf(">evening<") < similar.indexOf("<span class='TARGETWORD'>good</span>"));
		assertTrue(similar.indexOf("<span class='TARGETWORD'>good</span>") < similar.indexOf(">keyboard<"));
		// %5E is a URL-encoded '^'.
		tapLink("similar:walk%5E%5E1%5E%5E12");
		assertTrue(showsEntryOf("walk"));
		// a phrase-type entry has no row of its own: Similar finds no neighbours
		TestApp.lookUp(activity, "good morning");
		TestApp.click(activity, R.id.btnSimilar);
		assertFalse(page().contains("similar:"));
	}

	@Test
	public void detailDerivativesAndSynonymPages() throws Exception {
		TestApp.lookUp(activity, "good");
		// show:derivatives and show:symant redraw the page; synonyms and antonyms link to
		// otherdt:0^word.
		tapLink("show:derivatives");
		assertTrue(page().contains("goodness, goodly"));
		tapLink("show:symant");
		assertTrue(page().contains("<a href='otherdt:0^nice' class=\"W3\">nice</a>"));
		assertTrue(page().contains("<a href='otherdt:0^bad' class=\"W3\">bad</a>"));
		tapLink("otherdt:0^nice");
		assertTrue(showsEntryOf("nice"));
		tapLink("show:derivatives");
		assertTrue(page().contains("nicely, niceness"));
		// btnDetail goes back to the entry page of the word shown.
		TestApp.click(activity, R.id.btnDetail);
		assertTrue(showsEntryOf("nice"));
	}

	@Test
	public void wordLinksLookUpInTheSameOrTheReverseDirection() throws Exception {
		// with "consecutive lookup" on (a dictionary setting), the translations link too
		TranswhizUtilities.m_bConsectiveLookup = true;
		TestApp.lookUp(activity, "good");
		// S: links look up in the same direction and fill the input; R: links look up the reverse
		// way and switch the title.
		assertTrue(page().contains("<a href=\"S:book\" class=\"ONEBYTEW5\">book</a>"));
		assertTrue(page().contains("<a href='reverse:%E5%A5%BD%E7%9A%84' class=\"W2L\">好的</a>"));
		assertTrue(page().contains("<a href=\"R:%E6%9B%B8\" class=\"TWOBYTEW6\">書</a>"));
		tapLink("S:book");
		assertTrue(showsEntryOf("book"));
		assertEquals("book", TestApp.text(activity, R.id.inputword));
		tapLink("R:%E6%9B%B8");
		assertTrue(TestApp.text(activity, R.id.labelTitle).startsWith("Chinese-English"));
		assertTrue(showsEntryOf("書"));
	}

	@Test
	public void listensToRecordedAudioWhereFreeElseToSpeech() throws Exception {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// the device speaks English and Chinese
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		ShadowTextToSpeech.addLanguageAvailability(Locale.TRADITIONAL_CHINESE);
		// CHECK_TTS makes a new TextToSpeech; its init is completed here by hand with SUCCESS.
		activity.passData("", "", "CHECK_TTS", "", null);
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// Registers a 3000 ms recording at the audio file path so the player can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TranswhizUtilities.FILE_PATH + "word_audio_file.mp3"),
				new ShadowMediaPlayer.MediaInfo(3000, 0));

		// "good" has a free recording (PRO_VERSION 0)
		TestApp.lookUp(activity, "good");
		tapLink("readtext:1%23%23good");
		TestApp.idle(1000);
		assertTrue(TranswhizUtilities.IsPlayingAudio());
		assertEquals(null, shadowOf(tts).getLastSpokenText());
		// "apple"'s recording needs the Plus Pack: TextToSpeech reads it
		TestApp.lookUp(activity, "apple");
		tapLink("readtext:1%23%23apple");
		TestApp.idle(600);
		assertFalse(TranswhizUtilities.IsPlayingAudio());
		assertEquals(List.of("apple"), shadowOf(tts).getSpokenTextList());

		// Read All goes through the page, one part after the other
		TestApp.click(activity, R.id.btnReadAll);
		TestApp.idle(10000);
		// Read All's parts follow the single "apple" read: word, translation, example, example's
		// translation.
		assertEquals(List.of("apple", "apple", "蘋果, 蘋果樹", "An apple a day keeps the doctor away.", "一天一蘋果，醫生遠離我。"),
				shadowOf(tts).getSpokenTextList());
		// with Loop on, a read starts again when it ends
		TestApp.click(activity, R.id.btnPlayLoop);
		// The link's text is the URL-encoded 蘋果; with Loop on it is read three times from index 5.
		tapLink("readtext:2%23%23%E8%98%8B%E6%9E%9C");
		TestApp.idle(5000);
		assertEquals(List.of("蘋果", "蘋果", "蘋果"), shadowOf(tts).getSpokenTextList().subList(5, 8));
	}

	@Test
	public void theStarAddsAndRemovesTheWordInTheCurrentBookmarkList() throws Exception {
		BookmarkData bookmark = new BookmarkData();
		TranswhizUtilities.getCurBookmarkName(activity, 1, bookmark);
		TranswhizUserDataAccess data = new TranswhizUserDataAccess(activity);
		TestApp.lookUp(activity, "walk");
		tapLink("bookmark:0");
		// The star toggles: the first tap adds walk to the current list and shows class s2, the
		// second removes it and shows s1.
		assertEquals(1, data.ifItemInBookmark(bookmark.sTable, "walk", "", 0));
		assertTrue(page().contains("href='bookmark:0' class='s2'"));
		tapLink("bookmark:0");
		assertEquals(0, data.ifItemInBookmark(bookmark.sTable, "walk", "", 0));
		assertTrue(page().contains("href='bookmark:0' class='s1'"));
	}

	@Test
	public void aPersonalNoteIsWrittenShownAndCleared() throws Exception {
		TestApp.lookUp(activity, "walk");
		tapLink("mynote:0");
		DialogFragment editor = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		((TextView) editor.getView().findViewById(R.id.textWord)).setText("walk to work");
		editor.getView().findViewById(R.id.btnDone).performClick();
		ShadowLooper.idleMainLooper();
		// Done saves it, and the page shows it in a W4 span.
		assertTrue(page().contains("<span class=\"W4\">walk to work</span>"));

		tapLink("mynote:0");
		editor = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		TextView note = editor.getView().findViewById(R.id.textWord);
		assertEquals("walk to work", note.getText().toString());
		// Clearing and then Done asks a confirm; once it is accepted the note is gone from the
		// page.
		editor.getView().findViewById(R.id.btnClear).performClick();
		editor.getView().findViewById(R.id.btnDone).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(page().contains("walk to work"));
	}
}
