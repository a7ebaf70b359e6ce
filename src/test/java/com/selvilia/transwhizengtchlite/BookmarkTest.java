/*
 * Robolectric tests for the bookmark tab of MainActivity: showing the current list for each
 * translation direction, sorting it, removing selected words in edit mode, switching lists, paging
 * through a word's detail dialog and reading it aloud. Each test writes words straight into the
 * user data store through TranswhizUserDataAccess before it opens the tab. It then reads the tab
 * back by building adapter rows rather than looking at views on screen. Static state is shared
 * between the app and the tests: TranswhizUtilities.arrayTTSEngine,
 * TranswhizUtilities.bBookmarkContentChanged and MyEngine.m_iTransLang. For that reason words are
 * bookmarked before the tab is opened, or the tab is left and opened again.
 */
package com.selvilia.transwhizengtchlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.selvilia.transwhizlibrary.BookmarkData;
import com.selvilia.transwhizlibrary.BookmarkItem;
import com.selvilia.transwhizlibrary.EditMyNodeDialogFragment;
import com.selvilia.transwhizlibrary.MyEngine;
import com.selvilia.transwhizlibrary.NextActivity;
import com.selvilia.transwhizlibrary.R;
import com.selvilia.transwhizlibrary.TranswhizUserDataAccess;
import com.selvilia.transwhizlibrary.TranswhizUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// arrayTTSEngine is static and readsTheEntryAloud adds to it, so it is emptied before the
		// activity starts, or entries from an earlier test would reach this one.
		TranswhizUtilities.arrayTTSEngine.clear();
		activity = TestApp.start();
	}

	/** Adds a word to the current list of a direction as the Dictionary screen's bookmark: link does. */
	private void bookmark(int lang, String word, String trans, int dict) {
		// getCurBookmarkName fills data with the current list of direction lang; its sTable is the
		// table the word is inserted into. The tests use 1 for English-Chinese and 3 for
		// Chinese-English, the value m_iTransLang takes after btnChangeLang.
		BookmarkData data = new BookmarkData();
		TranswhizUtilities.getCurBookmarkName(activity, lang, data);
		new TranswhizUserDataAccess(activity).addItemToBookmark(data.sTable, word, "", trans, dict);
		// The static changed flag is raised after the insert, the same as the link does.
		TranswhizUtilities.bBookmarkContentChanged = true;
	}

	/**
	 * Counts come from the adapter, so every row is read however many would fit on screen.
	 */
	private List<String> words() {
		ListView list = activity.findViewById(R.id.wordlist);
		List<String> words = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			words.add(((TextView) row(i).findViewById(R.id.WordItem)).getText().toString());
		return words;
	}

	/**
	 * Passing null as the recycled view builds a new row each call, so its text and background
	 * show the adapter's state at that moment.
	 */
	private View row(int i) {
		ListView list = activity.findViewById(R.id.wordlist);
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * Position and id are both i; the row is built fresh rather than taken from the screen. Idling
	 * the main looper runs the work the click posted.
	 */
	private void tapRow(int i) {
		ListView list = activity.findViewById(R.id.wordlist);
		list.performItemClick(row(i), i, i);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Moves the main looper's clock forward by ms and runs the delayed tasks that fall due, such
	 * as a dialog's closing animation or a spoken part.
	 */
	private void later(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * button is a DialogInterface constant such as BUTTON_POSITIVE or BUTTON_NEGATIVE.
	 */
	private void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The words are added in the order good, apple, mouse, and mouse goes into dictionary 1. One
	 * tap of btnChangeOrderMode turns the default time order into word order. Tests that start
	 * here can count on row 0 = apple, 1 = good, 2 = mouse.
	 */
	private void openSortedByWord() {
		bookmark(1, "good", "好的", 0);
		bookmark(1, "apple", "蘋果", 0);
		bookmark(1, "mouse", "滑鼠", 1);
		TestApp.click(activity, R.id.tabBookmark);
		TestApp.click(activity, R.id.btnChangeOrderMode);
		assertEquals(Arrays.asList("apple", "good", "mouse"), words());
	}

	@Test
	public void showsTheCurrentListOrEmptyAndSwapsDirection() throws Exception {
		// With nothing bookmarked yet the empty label is shown under the first direction's list
		// title.
		TestApp.click(activity, R.id.tabBookmark);
		assertEquals("Bookmark - My Words", TestApp.text(activity, R.id.labelTitle));
		assertTrue(activity.findViewById(R.id.labelEmptyBookmark).isShown());
		bookmark(1, "apple", "蘋果", 0);
		bookmark(3, "蘋果", "apple", 0);
		// Leaving the tab and opening it again makes the list show the words added after start.
		TestApp.click(activity, R.id.tabTranslate);
		TestApp.click(activity, R.id.tabBookmark);
		assertFalse(activity.findViewById(R.id.labelEmptyBookmark).isShown());
		assertEquals(Arrays.asList("apple"), words());
		assertEquals("蘋果", ((TextView) row(0).findViewById(R.id.TransItem)).getText().toString());

		// Swapping the direction shows the other direction's list: only the word bookmarked with
		// lang 3 appears.
		TestApp.click(activity, R.id.btnChangeLang);
		assertEquals(3, MyEngine.m_iTransLang.intValue());
		assertEquals("Bookmark - 我的生字", TestApp.text(activity, R.id.labelTitle));
		assertEquals(Arrays.asList("蘋果"), words());
	}

	@Test
	public void sortsByWordAndByTime() throws Exception {
		bookmark(1, "apple", "蘋果", 0);
		Thread.sleep(1100); // the creation time counts whole seconds
		bookmark(1, "mouse", "滑鼠", 1);
		TestApp.click(activity, R.id.tabBookmark);
		// In time order the newest word comes first, so mouse, added a second later, leads; each
		// further tap of btnChangeOrderMode flips between the two orders.
		assertEquals(Arrays.asList("mouse", "apple"), words());
		TestApp.click(activity, R.id.btnChangeOrderMode);
		assertEquals(Arrays.asList("apple", "mouse"), words());
		TestApp.click(activity, R.id.btnChangeOrderMode);
		assertEquals(Arrays.asList("mouse", "apple"), words());
	}

	@Test
	public void removesTheSelectedWordsAfterTheConfirm() throws Exception {
		openSortedByWord();
		TestApp.click(activity, R.id.btnEdit);
		assertTrue(activity.findViewById(R.id.actionToolbar).isShown());
		TestApp.click(activity, R.id.btnSelectAll);
		// The Remove button's label carries the count of selected rows.
		assertEquals("Remove (3)", TestApp.text(activity, R.id.btnDelete));
		TestApp.click(activity, R.id.btnUnselect);
		assertEquals("Remove (0)", TestApp.text(activity, R.id.btnDelete));
		// Rows 0 and 2 are apple and mouse, so Remove (2) and, after the confirm, only good is
		// left.
		tapRow(0);
		tapRow(2);
		assertEquals("Remove (2)", TestApp.text(activity, R.id.btnDelete));
		TestApp.click(activity, R.id.btnDelete);
		// Cancelling the confirm removes nothing: all 3 rows stay.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, words().size());
		TestApp.click(activity, R.id.btnDelete);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("good"), words());
		BookmarkData data = new BookmarkData();
		TranswhizUtilities.getCurBookmarkName(activity, 1, data);
		ArrayList<BookmarkItem> items = new ArrayList<>();
		// The store agrees with the screen: one item is left in the list's table.
		assertEquals(1, new TranswhizUserDataAccess(activity).readBookmarkItems(data.sTable, items));

		// removing the last word leaves edit mode
		TestApp.click(activity, R.id.btnSelectAll);
		TestApp.click(activity, R.id.btnDelete);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(activity.findViewById(R.id.actionToolbar).isShown());
		assertTrue(activity.findViewById(R.id.labelEmptyBookmark).isShown());
	}

	@Test
	public void removeIsOffWhileNothingIsSelected() throws Exception {
		openSortedByWord();
		TestApp.click(activity, R.id.btnEdit);
		// Remove is disabled at zero selected; tapping the same row twice selects it and then
		// clears it again.
		assertEquals("Remove (0)", TestApp.text(activity, R.id.btnDelete));
		assertFalse(activity.findViewById(R.id.btnDelete).isEnabled());
		tapRow(1);
		assertTrue(activity.findViewById(R.id.btnDelete).isEnabled());
		tapRow(1);
		assertFalse(activity.findViewById(R.id.btnDelete).isEnabled());
		// leaving edit mode with a selection and coming back starts again from none
		TestApp.click(activity, R.id.btnSelectAll);
		TestApp.click(activity, R.id.btnCloseToolbar);
		TestApp.click(activity, R.id.btnEdit);
		assertEquals("Remove (0)", TestApp.text(activity, R.id.btnDelete));
		assertFalse(activity.findViewById(R.id.btnDelete).isEnabled());
	}

	@Test
	public void managesListsAndReloadsWhenTheCurrentListChanged() throws Exception {
		bookmark(1, "apple", "蘋果", 0);
		TestApp.click(activity, R.id.tabBookmark);
		// Row 0 opens the word's detail dialog, found under the fragment tag "dialog".
		tapRow(0); // the word studied is selected in the list when its page closes
		((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView().findViewById(R.id.btnBack).performClick();
		// Waiting 1500 ms lets the detail dialog finish closing before the settings dialog takes
		// the same tag.
		later(1500);
		TestApp.click(activity, R.id.btnSetting);
		DialogFragment setting = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		setting.getView().findViewById(R.id.btnAdd).performClick();
		// btnAdd asks for the new list's name in an AlertDialog; once accepted, "Verbs" becomes
		// the current list, as the title shows.
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) add.findViewById(R.id.txtName)).setText("Verbs");
		answer(DialogInterface.BUTTON_POSITIVE);
		setting.getView().findViewById(R.id.btnBack).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Bookmark - Verbs", TestApp.text(activity, R.id.labelTitle));
		assertTrue(activity.findViewById(R.id.labelEmptyBookmark).isShown());
		TestApp.click(activity, R.id.btnChangeOrderMode); // the old list's selection is gone with it
		assertTrue(activity.findViewById(R.id.labelEmptyBookmark).isShown());

		// choosing the first list again brings its words back
		TestApp.click(activity, R.id.btnSetting);
		setting = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		ListView lists = setting.getView().findViewById(R.id.mylist);
		// Row 0 of the settings list is the first list, "My Words".
		lists.performItemClick(lists.getAdapter().getView(0, null, lists), 0, 0);
		setting.getView().findViewById(R.id.btnBack).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Bookmark - My Words", TestApp.text(activity, R.id.labelTitle));
		assertEquals(Arrays.asList("apple"), words());
	}

	@Test
	public void studiesAWordPagingThroughTheList() throws Exception {
		openSortedByWord();
		tapRow(1);
		// Row 1 is good, the second of three words, so the counter reads "2 / 3".
		DialogFragment detail = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		View v = detail.getView();
		WebView web = v.findViewById(R.id.webView);
		assertEquals("2 / 3", ((TextView) v.findViewById(R.id.labelWordNumber)).getText().toString());
		assertTrue(TestApp.page(web).contains("<span class=\"W1\">good</span>"));
		assertFalse(TestApp.page(web).contains("bookmark:")); // no bookmark star here

		// The client handles each show: link itself (returns true) and redraws the page:
		// derivatives first, whose page links to show:detail.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "show:derivatives"));
		assertTrue(TestApp.page(web).contains("show:detail"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "show:detail"));
		assertTrue(TestApp.page(web).contains("good at"));

		v.findViewById(R.id.btnNext).performClick();
		// From word 2, two Next taps still end at "3 / 3": Next stays on the last word.
		v.findViewById(R.id.btnNext).performClick();
		assertEquals("3 / 3", ((TextView) v.findViewById(R.id.labelWordNumber)).getText().toString());
		assertTrue(TestApp.page(web).contains("滑鼠")); // mouse from the Computer dictionary it was bookmarked in
		// A rightward swipe goes back one word and a leftward one forward again.
		swipe(web, 20, 300);
		assertEquals("2 / 3", ((TextView) v.findViewById(R.id.labelWordNumber)).getText().toString());
		swipe(web, 300, 20);
		assertEquals("3 / 3", ((TextView) v.findViewById(R.id.labelWordNumber)).getText().toString());

		// mynote:0 opens an EditMyNodeDialogFragment over the detail dialog.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mynote:0"));
		ShadowLooper.idleMainLooper();
		assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof EditMyNodeDialogFragment));

		// closing it selects the word last shown
		v.findViewById(R.id.btnBack).performClick();
		later(1500);
		// The rows share one background object except the selected row, which is row 2, mouse, the
		// word shown when the dialog closed.
		assertNotSame(row(0).getBackground(), row(2).getBackground());
		assertSame(row(0).getBackground(), row(1).getBackground());
	}

	@Test
	public void readsTheEntryAloud() throws Exception {
		// Two speech engines are listed before the start, with languages 1 and 1002.
		for (int lang : new int[] {1, 1002}) {
			NextActivity.TTSEngineInfo engine = new NextActivity.TTSEngineInfo();
			engine.iLanguage = lang;
			TranswhizUtilities.arrayTTSEngine.add(engine);
		}
		openSortedByWord();
		// Row 2 is mouse, bookmarked from dictionary 1.
		tapRow(2);
		DialogFragment detail = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		WebView web = detail.getView().findViewById(R.id.webView);
		// leaving the app and coming back gives the page a speech engine again
		Instrumentation app = InstrumentationRegistry.getInstrumentation();
		app.callActivityOnPause(activity);
		app.callActivityOnStop(activity);
		app.callActivityOnRestart(activity);
		app.callActivityOnStart(activity);
		app.callActivityOnResume(activity);
		ShadowLooper.idleMainLooper();
		// The last TextToSpeech instance is the one made when the activity came back.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// %23 is a URL-encoded '#', so the link reads 1##mouse.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "readtext:1%23%23mouse"));
		later(600);
		assertEquals("mouse", shadowOf(tts).getLastSpokenText());

		View readAll = detail.getView().findViewById(R.id.btnReadAll);
		readAll.performClick();
		later(7000);
		List<String> spoken = shadowOf(tts).getSpokenTextList();
		// Item 0 is the single read before, so Read All's parts start at index 1: word,
		// translation, example.
		assertEquals(Arrays.asList("mouse", "滑鼠", "Click the left mouse button."), spoken.subList(1, 4));
		// with Loop on, Read All starts over until it is tapped again
		detail.getView().findViewById(R.id.btnPlayLoop).performClick();
		readAll.performClick();
		later(10000);
		// round holds only what was spoken after the first Read All.
		List<String> round = shadowOf(tts).getSpokenTextList().subList(spoken.size(), shadowOf(tts).getSpokenTextList().size());
		assertEquals(Arrays.asList("mouse", "滑鼠", "Click the left mouse button."), round.subList(0, 3));
		// A later "mouse" beyond index 0 shows the reading started over.
		assertTrue(round.lastIndexOf("mouse") > 0);
		readAll.performClick();
		// After the second tap nothing more is spoken in the next 5 seconds.
		int count = shadowOf(tts).getSpokenTextList().size();
		later(5000);
		assertEquals(count, shadowOf(tts).getSpokenTextList().size());
	}

	/**
	 * Sends down, move to the midpoint and up over 100 ms at y = 100; fromX < toX is a rightward
	 * swipe.
	 */
	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
		ShadowLooper.idleMainLooper();
	}
}
