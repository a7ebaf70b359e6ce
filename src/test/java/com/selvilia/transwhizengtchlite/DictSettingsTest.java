/*
 * Robolectric tests for the dictionary settings dialog and for managing bookmark lists. The tests
 * cover the lookup switches, the designated dictionary and clearing the search history. They also
 * cover the direction switch, the BookmarkSettingView activity, the list dialog opened from
 * settings, the rules for new list names, and the refusal to delete the system list. Settings
 * changes are checked in SharedPreferences "TranswhizPrefsFile", in TranswhizUtilities statics and
 * in the screen's title and pages. The current bookmark list of a direction is read through
 * getCurBookmarkName. Every test starts on the Dictionary tab.
 */
package com.selvilia.transwhizengtchlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvilia.transwhizlibrary.BookmarkData;
import com.selvilia.transwhizlibrary.BookmarkItem;
import com.selvilia.transwhizlibrary.BookmarkSettingView;
import com.selvilia.transwhizlibrary.MyEngine;
import com.selvilia.transwhizlibrary.R;
import com.selvilia.transwhizlibrary.TranswhizUserDataAccess;
import com.selvilia.transwhizlibrary.TranswhizUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** Dictionary settings (DictSettingDialogFragment) and the bookmark lists (BookmarkSettingView, BookmarkSettingDialog). */
@RunWith(RobolectricTestRunner.class)
public class DictSettingsTest {
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		activity = TestApp.start();
		TestApp.click(activity, R.id.tabDictionary);
	}

	/** Opens the settings dialog; changes count once its 500 ms start-up delay is over. */
	private View openSettings() {
		TestApp.click(activity, R.id.btnSetting);
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		// The dialog's root view is looked up by its fragment tag "dialog".
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
	}

	private void closeSettings(View settings) {
		// Idling after Back lets the work posted on close update the screen and stored settings
		// before the asserts.
		settings.findViewById(R.id.btnBack).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The alert is returned so a caller can see whether the name was accepted: a rejected name
	 * leaves it showing, an accepted one dismisses it.
	 */
	private static AlertDialog addList(View addButton, String name) {
		addButton.performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) alert.findViewById(R.id.txtName)).setText(name);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return alert;
	}

	/**
	 * Reads the current list of direction lang each time, so it shows changes made by any screen
	 * or by a new activity.
	 */
	private String curList(int lang) {
		BookmarkData cur = new BookmarkData();
		TranswhizUtilities.getCurBookmarkName(activity, lang, cur);
		return cur.sName;
	}

	@Test
	public void switchesAndDesignatedDictionaryHoldForTheNextLookup() throws Exception {
		TestApp.lookUp(activity, "mouse");
		// Before any change the General entry shows 老鼠 with its pinyin.
		assertTrue(TestApp.page(activity.findViewById(R.id.webContent)).contains("老鼠") && TestApp.page(activity.findViewById(R.id.webContent)).contains("lǎo shǔ"));
		View settings = openSettings();
		// Each of the three switches is tapped once, so each flips from its start value.
		settings.findViewById(R.id.switchLookupClipboard).performClick();
		settings.findViewById(R.id.switchShowPinyin).performClick();
		settings.findViewById(R.id.switchConsectiveLookup).performClick();
		Spinner dicts = settings.findViewById(R.id.profdictionarylist);
		assertEquals("[All dictionaries, General, Computer]", "[" + dicts.getAdapter().getItem(0) + ", "
				+ dicts.getAdapter().getItem(1) + ", " + dicts.getAdapter().getItem(2) + "]");
		// Position 2 is Computer; it is stored as index 1, the position minus the leading "All
		// dictionaries" entry.
		dicts.setSelection(2);
		ShadowLooper.idleMainLooper();
		closeSettings(settings);

		SharedPreferences prefs = activity.getSharedPreferences("TranswhizPrefsFile", 0);
		assertTrue(prefs.getBoolean("AutoLookupClipboard", false) && TranswhizUtilities.m_bAutoLookupClipboard);
		assertTrue(prefs.getBoolean("ConsectiveLookup", false) && TranswhizUtilities.m_bConsectiveLookup);
		// Pinyin turned off is stored as 0, and the next lookup shows no pinyin.
		assertEquals(0, prefs.getInt("ShowPinyinForDict", 1));
		assertEquals(1, prefs.getInt("LookupLang1DesignatedDictIndex", -1));
		assertEquals("English-Chinese, Computer", TestApp.text(activity, R.id.labelTitle));
		TestApp.lookUp(activity, "mouse");
		String entry = TestApp.page(activity.findViewById(R.id.webContent));
		// %E6%BB%91%E9%BC%A0 is the URL-encoded 滑鼠.
		assertTrue(entry.contains("reverse:%E6%BB%91%E9%BC%A0"));	// 滑鼠 from Computer, a link for consecutive lookup
		assertFalse(entry.contains("huá shǔ"));
	}

	@Test
	public void clearsHistoryOnlyAfterItsConfirmAndSwitchesDirection() throws Exception {
		TestApp.lookUp(activity, "apple");
		View settings = openSettings();
		settings.findViewById(R.id.btnClearSearchHistory).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Clear the search history of English-Chinese?", shadowOf(confirm).getMessage().toString());
		// Cancelling keeps the single lookup in table LookupHistory1.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		ArrayList<BookmarkItem> history = new ArrayList<>();
		new TranswhizUserDataAccess(activity).readBookmarkItems("LookupHistory1", history);
		assertEquals(1, history.size());
		settings.findViewById(R.id.btnClearSearchHistory).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		new TranswhizUserDataAccess(activity).readBookmarkItems("LookupHistory1", history);
		assertEquals(0, history.size());

		// btnLanguage2 switches to Chinese-English inside the dialog; its prompt names that
		// direction's list, and closing the dialog makes m_iTransLang 3.
		settings.findViewById(R.id.btnLanguage2).performClick();
		assertEquals("Words are bookmarked in \"我的生字\".", ((TextView) settings.findViewById(R.id.labelBookmarkSettingPrompt)).getText().toString());
		closeSettings(settings);
		assertEquals(3, MyEngine.m_iTransLang.intValue());
		assertTrue(TestApp.text(activity, R.id.labelTitle).startsWith("Chinese-English"));
		TestApp.lookUp(activity, "蘋果");
		assertTrue(TestApp.page(activity.findViewById(R.id.webContent)).contains("apple"));
	}

	@Test
	public void chosenListLastsAcrossStartsAndTheStarFollowsIt() throws Exception {
		TestApp.lookUp(activity, "apple");
		WebView web = activity.findViewById(R.id.webContent);
		// bookmark:0 puts apple in the current list; the star's class turns from s1 to s2.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bookmark:0");
		assertTrue(TestApp.page(activity.findViewById(R.id.webContent)).contains("class='s2'"));

		TestApp.click(activity, R.id.btnBookmarkSetting);
		// The list screen is started for a result, so the intent is taken and the activity built
		// by hand with it.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		BookmarkSettingView lists = Robolectric.buildActivity(BookmarkSettingView.class, intent).setup().get();
		// The name is trimmed: " Work " becomes the current list "Work", as checked after the
		// restart.
		addList(lists.findViewById(R.id.btnAdd), " Work ");
		assertEquals(2, ((ListView) lists.findViewById(R.id.mylist)).getAdapter().getCount());
		lists.findViewById(R.id.btnBack).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(lists).getResultCode());
		// Delivering RESULT_OK redraws the page; apple is not in the new list "Work", so its star
		// shows s1 again.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent());
		ShadowLooper.idleMainLooper();
		assertTrue(TestApp.page(activity.findViewById(R.id.webContent)).contains("class='s1'"));

		// A second start reads the list chosen before from stored settings.
		MainActivity next = TestApp.start();
		TestApp.click(next, R.id.tabDictionary);
		assertEquals("Work", curList(1));
		TestApp.click(next, R.id.btnBookmarkSetting);
		lists = Robolectric.buildActivity(BookmarkSettingView.class, shadowOf(next).getNextStartedActivity()).setup().get();
		ListView rows = lists.findViewById(R.id.mylist);
		// Tapping row 0 of the list screen makes "My Words" current at once.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		assertEquals("My Words", curList(1));
	}

	@Test
	public void newListNameMustBeNonEmptyWithoutSlashAndFree() throws Exception {
		TestApp.click(activity, R.id.btnBookmarkSetting);
		BookmarkSettingView lists = Robolectric.buildActivity(BookmarkSettingView.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		View add = lists.findViewById(R.id.btnAdd);
		ListView rows = lists.findViewById(R.id.mylist);
		// A blank name keeps the dialog open without a toast; "a/b" and a name already in use each
		// keep it open with their own toast, and none adds a row.
		assertTrue(addList(add, "  ").isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(addList(add, "a/b").isShowing());
		assertEquals("The bookmark cannot be created.", ShadowToast.getTextOfLatestToast());
		assertTrue(addList(add, "My Words").isShowing());
		assertEquals("This bookmark name is already used.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows.getAdapter().getCount());
		assertFalse(addList(add, "Work").isShowing());
		assertEquals(2, rows.getAdapter().getCount());
	}

	@Test
	public void listDialogFromSettingsRefusesToDeleteTheSystemList() throws Exception {
		View settings = openSettings();
		settings.findViewById(R.id.btnBookmarkSetting).performClick();
		ShadowLooper.idleMainLooper();
		View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
		// A new list from this dialog becomes current straight away.
		addList(dialog.findViewById(R.id.btnAdd), "Work");
		assertEquals("Work", curList(1));
		// btnDelete shows a delete button on each row; each tap asks for a confirm, which is
		// accepted.
		dialog.findViewById(R.id.btnDelete).performClick();
		ListView rows = dialog.findViewById(R.id.mylist);
		// Row 0 is refused with a toast; row 1, "Work", is removed, and the current list goes back
		// to "My Words".
		for (int row : new int[] {0, 1}) {	// "My Words" (system-provided), "Work"
			rows.getAdapter().getView(row, null, rows).findViewById(R.id.itemBtnDelete).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
		assertEquals("This bookmark cannot be deleted.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("My Words", ((BookmarkData) rows.getAdapter().getItem(0)).sName);
		assertEquals("My Words", curList(1));
	}
}
