/*
 * Tests of MainActivity's Dictionary screen for words that arrive from outside it. launch calls
 * TestApp.install on the application, builds and resumes the activity with a given intent, and
 * drains the main looper. TestApp helpers then read the entry text and the web view's page. The
 * tests cover ACTION_SEND and ACTION_PROCESS_TEXT intents, a translation direction picked from the
 * text-selection menu, and the clipboard lookup. That lookup must run when the app returns to the
 * front, but not after a return from its own bookmark-list screen.
 */
package com.selvilia.transwhizengtchlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.WebView;

import com.selvilia.transwhizlibrary.MyEngine;
import com.selvilia.transwhizlibrary.R;
import com.selvilia.transwhizlibrary.TranswhizUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

/** Words that reach the Dictionary screen from outside: another app's intent, a selection in the entry, the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class OutsideWordTest {
	private static ActivityController<MainActivity> launch(Intent intent) throws Exception {
		TestApp.install(RuntimeEnvironment.getApplication());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// Work posted during setup runs only when the looper idles, so draining it here makes the
		// looked-up page ready before the caller asserts.
		ShadowLooper.idleMainLooper();
		return controller;
	}

	@Test
	public void textFromAnotherAppIsLookedUp() throws Exception {
		// The shared text has spaces around it; the entry must show the trimmed "apple", and the
		// page must contain its translation 蘋果. The static bInvokedByOtherApp flag must also be
		// set.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, " apple ");
		ActivityController<MainActivity> controller = launch(send);
		MainActivity activity = controller.get();
		assertTrue(TranswhizUtilities.bInvokedByOtherApp);
		assertEquals("apple", TestApp.text(activity, R.id.inputword));
		assertTrue(TestApp.page(activity.findViewById(R.id.webContent)).contains("蘋果"));

		// A second word reaches the running activity through newIntent as ACTION_PROCESS_TEXT,
		// read from EXTRA_PROCESS_TEXT, and replaces "apple" with "book" and its translation 書.
		controller.newIntent(new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "book"));
		ShadowLooper.idleMainLooper();
		assertEquals("book", TestApp.text(activity, R.id.inputword));
		assertTrue(TestApp.page(activity.findViewById(R.id.webContent)).contains("書"));
	}

	@Test
	public void selectionInTheEntryIsLookedUpInTheChosenDirection() throws Exception {
		MainActivity activity = TestApp.start();
		TestApp.click(activity, R.id.tabDictionary);
		TestApp.lookUp(activity, "apple");
		RoboMenu menu = new RoboMenu(activity);
		// The activity gets a fake selection mode whose menu is a RoboMenu, so the test can find
		// and click the "Chinese-English" item the activity puts there.
		activity.onActionModeStarted(new SelectionMode(menu));
		menu.findMenuItem("Chinese-English").click();
		WebView web = activity.findViewById(R.id.webContent);
		// Clicking the item asks the web view for the selection through JavaScript; the test
		// answers that callback with a JSON-quoted string, as evaluateJavascript delivers it. The
		// result must be direction 3, 蘋果 in the entry and "apple" on the page.
		shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"蘋果\"");
		ShadowLooper.idleMainLooper();
		assertEquals(3, MyEngine.m_iTransLang.intValue());
		assertEquals("蘋果", TestApp.text(activity, R.id.inputword));
		assertTrue(TestApp.page(activity.findViewById(R.id.webContent)).contains("apple"));
	}

	@Test
	public void clipboardIsLookedUpWhenTheAppComesBackToTheFront() throws Exception {
		ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
		MainActivity activity = controller.get();
		TestApp.click(activity, R.id.tabDictionary);
		TestApp.click(activity, R.id.btnSetting);
		View settings = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
		// Clipboard lookup is switched on in the settings dialog, found under the fragment tag
		// "dialog".
		settings.findViewById(R.id.switchLookupClipboard).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("", "book"));	// copied in another app
		// Pause, stop, restart, start and resume: the lifecycle a return to the front goes
		// through, via onRestart.
		controller.pause().stop().restart().start().resume();
		ShadowLooper.idleMainLooper();
		// The entry takes "book" while settings is still open; the page shows 書 only after the
		// back button closes the dialog.
		assertEquals("book", TestApp.text(activity, R.id.inputword));
		settings.findViewById(R.id.btnBack).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(TestApp.page(activity.findViewById(R.id.webContent)).contains("書"));

		// back from the app's own bookmark-list screen: not a return to the front
		clipboard.setPrimaryClip(ClipData.newPlainText("", "apple"));
		TestApp.click(activity, R.id.btnBookmarkSetting);
		Intent lists = shadowOf(activity).getNextStartedActivity();
		controller.pause().stop();
		// The result from the bookmark-list screen is delivered between stop and restart, as with
		// a real startActivityForResult return. The entry must keep "book" instead of the "apple"
		// now on the clipboard.
		shadowOf(activity).receiveResult(lists, android.app.Activity.RESULT_OK, new Intent());
		controller.restart().start().resume();
		ShadowLooper.idleMainLooper();
		assertEquals("book", TestApp.text(activity, R.id.inputword));
	}

	/** The text-selection action mode a web view starts, reduced to its menu. */
	private static class SelectionMode extends ActionMode {
		/**
		 * Handed in at construction and returned by getMenu; every other override does nothing or
		 * returns null, so only the items the activity adds here matter.
		 */
		private final Menu menu;

		SelectionMode(Menu menu) {
			this.menu = menu;
		}

		@Override public Menu getMenu() { return menu; }
		@Override public void setTitle(CharSequence title) {}
		@Override public void setTitle(int resId) {}
		@Override public void setSubtitle(CharSequence subtitle) {}
		@Override public void setSubtitle(int resId) {}
		@Override public void setCustomView(View view) {}
		@Override public void invalidate() {}
		@Override public void finish() {}
		@Override public CharSequence getTitle() { return null; }
		@Override public CharSequence getSubtitle() { return null; }
		@Override public View getCustomView() { return null; }
		@Override public MenuInflater getMenuInflater() { return null; }
	}
}
