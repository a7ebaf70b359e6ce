/*
 * Robolectric tests for three library classes. MyButtonAdapter shows list rows whose close button
 * deletes its row only after a confirm dialog. A lookup history written by Bookmark.SaveToFile
 * must be read back by LookupHistoryXMLHandler. TranswhizDatabaseHelper must copy the bundled word
 * database to the path held in the static MyEngine.m_sWordDBPath. Two helpers build adapter rows
 * and answer the latest alert dialog.
 */
package com.selvilia.transwhizengtchlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilia.transwhizlibrary.Bookmark;
import com.selvilia.transwhizlibrary.BookmarkItem;
import com.selvilia.transwhizlibrary.Constants;
import com.selvilia.transwhizlibrary.LookupHistoryXMLHandler;
import com.selvilia.transwhizlibrary.MyButtonAdapter;
import com.selvilia.transwhizlibrary.MyEngine;
import com.selvilia.transwhizlibrary.R;
import com.selvilia.transwhizlibrary.TranswhizDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class LibraryClassesTest {

	/**
	 * Keys match the adapter's from-array, so "source", "translation" and "close" bind to
	 * SourceItem, TransItem and btnItemClose in that order.
	 */
	private static HashMap<String, Object> row(String source, String translation) {
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("source", source);
		row.put("translation", translation);
		row.put("close", R.drawable.exit_delete);
		return row;
	}

	/**
	 * Running the main looper after the click lets any work the click posted there finish before
	 * the caller asserts.
	 */
	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void buttonAdapterShowsRowsAndCloseDeletesItsOwnRowAfterTheConfirm() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		rows.add(row("good", "好"));
		rows.add(row("apple", "蘋果"));
		MyButtonAdapter adapter = new MyButtonAdapter(activity, rows, R.layout.mybutton_list_item,
				new String[] {"source", "translation", "close"}, new int[] {R.id.SourceItem, R.id.TransItem, R.id.btnItemClose});
		ListView list = new ListView(activity);

		// A recycled row is bound to the second item: its close button deletes that item.
		View view = adapter.getView(1, adapter.getView(0, null, list), list);
		assertEquals("apple", ((TextView) view.findViewById(R.id.SourceItem)).getText().toString());
		assertEquals("蘋果", ((TextView) view.findViewById(R.id.TransItem)).getText().toString());
		// The first attempt is declined: the negative button must leave both rows in place and
		// bDataChanged unset.
		view.findViewById(R.id.btnItemClose).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, adapter.getCount());
		assertFalse(adapter.bDataChanged);

		// The second attempt shows the suretodeletethis message, and confirming removes "apple"
		// (position 1), leaving "good" alone at index 0 and setting bDataChanged.
		view.findViewById(R.id.btnItemClose).performClick();
		assertEquals(activity.getString(R.string.suretodeletethis), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, adapter.getCount());
		assertEquals("good", ((HashMap<?, ?>) adapter.getItem(0)).get("source"));
		assertTrue(adapter.bDataChanged);
	}

	@Test
	public void lookupHistoryHandlerReadsTheFileBookmarkSaves() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Bookmark history = new Bookmark();
		// "AT&T" and "<phone>" carry XML special characters, so they must survive escaping on save
		// and unescaping on parse unchanged.
		history.AddHistoryItem("AT&T", "", "<phone>", 0, 7);
		history.AddHistoryItem("apple", "", "fruit", 1, 12);
		String file = new File(context.getFilesDir(), "LookupHistory1.xml").getPath();
		history.SaveToFile(context, file);

		// The handler reads local names, as android.util.Xml.parse gives them; Robolectric has no
		// Expat, so the JDK's namespace-aware SAX parser stands in for it.
		LookupHistoryXMLHandler handler = new LookupHistoryXMLHandler();
		SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new File(file), handler);
		// Items come back newest first: "apple", added last, is at index 0 with record index 1,
		// and "AT&T" is at index 1 with record index 2, so iRecordIndex counts from 1 in list
		// order.
		ArrayList<BookmarkItem> items = handler.getBookmark().arrayItem;
		assertEquals(2, items.size());
		BookmarkItem newest = items.get(0), oldest = items.get(1);
		assertEquals("apple", newest.sWord);
		assertEquals(1, newest.iProDictIndex.intValue());
		assertEquals(12, newest.iItemNumber.intValue());
		assertEquals(1, newest.iRecordIndex.intValue());
		assertEquals("AT&T", oldest.sWord);
		assertEquals("<phone>", oldest.sTranslation);
		assertEquals(2, oldest.iRecordIndex.intValue());
	}

	@Test
	public void databaseHelperCopiesTheBundledWordDatabaseToItsPath() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The helper copies into whatever path m_sWordDBPath holds, so the parent directory is
		// created first and the static path is pointed at it.
		File target = new File(context.getFilesDir(), "words/" + Constants.WORDDB_NAME);
		target.getParentFile().mkdirs();
		MyEngine.m_sWordDBPath = target.getPath();
		try {
			TranswhizDatabaseHelper helper = new TranswhizDatabaseHelper(context);
			// checkDataBase must be false before the copy and true after it; reading rows from
			// ECDictionary1_NEW then shows a real database was written, not just a file.
			assertFalse(helper.checkDataBase());
			helper.createDataBase();
			assertTrue(helper.checkDataBase());
			SQLiteDatabase db = SQLiteDatabase.openDatabase(target.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			assertTrue(db.rawQuery("SELECT * FROM ECDictionary1_NEW", null).getCount() > 0);
			db.close();
		} finally {
			// m_sWordDBPath is static and outlives this test, so it is put back to
			// Constants.WORDDB_NAME even if an assertion fails.
			MyEngine.m_sWordDBPath = Constants.WORDDB_NAME;
		}
	}
}
