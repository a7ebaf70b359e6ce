/*
 * Tests of the Pinyin tab on MainActivity. setUp starts the app, stops the static player and
 * recorder, registers a 500 ms clip for the file the tab plays, and opens the tab. Helpers read
 * the character table as text and pick sounds from the consonant and vowel dialogs. The tests
 * cover the table for chosen sounds and their survival across a tab switch, and reading one row
 * against its database sound. They also cover read-all counting clips and stopping, the record
 * permission flow, and playback of a recording.
 */
package com.selvilia.transwhizengtchlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilia.transwhizlibrary.Constants;
import com.selvilia.transwhizlibrary.R;
import com.selvilia.transwhizlibrary.TranswhizUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** The Pinyin tab: sound choice, the character table by tone, hearing, reading all, recording, playing back. */
@RunWith(RobolectricTestRunner.class)
public class PinyinTest {
	/**
	 * A fresh activity per test; static state in TranswhizUtilities outlives it, which is why
	 * setUp resets the player and recorder.
	 */
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		activity = TestApp.start();
		// the player and recorder are static: what one test left running must not reach the next
		TranswhizUtilities.stopAudio();
		TranswhizUtilities.StopRecord();
		addMedia("word_audio_file.mp3");
		TestApp.click(activity, R.id.tabPinyin);
	}

	private static void addMedia(String file) {
		// ShadowMediaPlayer needs info for each data source it plays; a 500 ms duration with 0
		// preparation delay makes IsPlayingAudio turn false after 500 ms of idle time.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TranswhizUtilities.FILE_PATH + file), new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	private ListView table() {
		return activity.findViewById(R.id.characterTable);
	}

	/** The table as shown: each visible header and row text, "|" after each. */
	private String tableText() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < table().getAdapter().getCount(); i++) {
			// Each position is inflated fresh with no convertView, so every row counts, not only
			// those on screen. Child 0 is the section header and later children are entry titles;
			// hidden children are skipped, so "bái|白|" is one header and one character.
			ViewGroup item = (ViewGroup) table().getAdapter().getView(i, null, table());
			for (int j = 0; j < item.getChildCount(); j++)
				if (item.getChildAt(j).getVisibility() == View.VISIBLE)
					sb.append(((TextView) item.getChildAt(j).findViewById(j == 0 ? R.id.list_item_section_text : R.id.list_item_entry_title)).getText()).append('|');
		}
		return sb.toString();
	}

	/** Opens the sound list of the button and taps the sound of that name. */
	private void pick(int button, String name) {
		TestApp.click(activity, button);
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		ListView sounds = dialog.getDialog().findViewById(R.id.myListView);
		// Every row whose "Title" equals the name is clicked, then TestApp.idle(0) is called
		// before the caller reads the screen.
		for (int i = 0; i < sounds.getAdapter().getCount(); i++)
			if (name.equals(((Map<?, ?>) sounds.getAdapter().getItem(i)).get("Title")))
				sounds.performItemClick(null, i, i);
		TestApp.idle(0);
	}

	@Test
	public void choosingSoundsShowsTheirCharactersByToneAndIsKept() throws Exception {
		// With no consonant chosen the headers carry the tone marks ā á ǎ à after a leading space,
		// and the fourth-tone section holds two characters, 愛 and 礙.
		assertEquals(" āi|哀| ái|癌| ǎi|矮| ài|愛|礙|", tableText());
		pick(R.id.btnConsonant, "b");
		assertEquals("bái|白|bǎi|百|bài|拜|", tableText());
		pick(R.id.btnVowel, "a");
		// 捌 is marked, so it stays out of the table
		assertEquals("bā|八|bá|拔|bǎ|把|bà|爸|ba|吧|", tableText());
		// h has no "ai": the vowel falls back to h's first one
		pick(R.id.btnVowel, "ai");
		pick(R.id.btnConsonant, "h");
		assertEquals("- a", TestApp.text(activity, R.id.labelCurVowel));
		assertEquals("hā|哈|", tableText());
		// Switching to Translate and back must keep consonant h, vowel a and the one-row table.
		TestApp.click(activity, R.id.tabTranslate);
		TestApp.click(activity, R.id.tabPinyin);
		assertEquals("- h", TestApp.text(activity, R.id.labelCurConsonant));
		assertEquals("hā|哈|", tableText());
	}

	@Test
	public void tappingARowReadsItsSyllableAndReopeningReadsNothing() throws Exception {
		// getChildAt indexes visible children, so subtracting getFirstVisiblePosition maps adapter
		// position 2 to its view. Position 2 is the third-tone " ǎi|矮|" row, which matches the
		// "ai3" sound queried below.
		table().performItemClick(table().getChildAt(2 - table().getFirstVisiblePosition()), 2, 2);
		assertTrue(TranswhizUtilities.IsPlayingAudio());
		byte[] sound;
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getExternalFilesDir(null) + "/" + Constants.DBPinyinTChInStorage, null, SQLiteDatabase.OPEN_READONLY);
				Cursor cur = db.rawQuery("SELECT data FROM pinyinbank WHERE ID = ?", new String[] {"ai3"})) {
			cur.moveToFirst();
			sound = cur.getBlob(0);
		}
		// The file the player was given must equal the pinyinbank blob for "ai3", so the tapped
		// row's sound comes from the database by syllable and tone.
		assertArrayEquals(sound, Files.readAllBytes(new File(TranswhizUtilities.FILE_PATH + "word_audio_file.mp3").toPath()));
		// 600 ms passes the 500 ms clip length, so the clip must have ended.
		TestApp.idle(600);
		assertFalse(TranswhizUtilities.IsPlayingAudio());
		// the kept row is selected again on return, not read aloud
		TestApp.click(activity, R.id.tabTranslate);
		TestApp.click(activity, R.id.tabPinyin);
		// 1200 ms is long enough for a queued reading to start and end, so nothing playing means
		// none was queued.
		TestApp.idle(1200);
		assertFalse(TranswhizUtilities.IsPlayingAudio());
	}

	@Test
	public void readAllReadsEveryRowThenStopsAtTheEnd() throws Exception {
		TestApp.click(activity, R.id.btnReadAll);
		// Rising edges of IsPlayingAudio are counted; the first clip is already playing after the
		// click, so the count starts at 1. The loop stops when btnRead is enabled again, capped at
		// 200 steps of 100 ms. Five clips match the five characters of the default table: 哀, 癌, 矮,
		// 愛, 礙.
		int clips = 1;
		boolean playing = true;
		for (int i = 0; i < 200 && !activity.findViewById(R.id.btnRead).isEnabled(); i++) {
			TestApp.idle(100);
			if (!playing && TranswhizUtilities.IsPlayingAudio())
				clips++;
			playing = TranswhizUtilities.IsPlayingAudio();
		}
		assertEquals(5, clips);
		TestApp.idle(3000);
		assertFalse(TranswhizUtilities.IsPlayingAudio());
		// Once reading ends, the keep-screen-on window flag must be cleared.
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void aSecondTapOnReadAllStopsIt() throws Exception {
		TestApp.click(activity, R.id.btnReadAll);
		TestApp.idle(600);
		// btnRead stays disabled while read-all runs.
		assertFalse(activity.findViewById(R.id.btnRead).isEnabled());
		// in the gap between two syllables
		TestApp.click(activity, R.id.btnReadAll);
		// The second tap must enable btnRead at once, and 3 s later no clip may be playing, so no
		// further syllable was started.
		assertTrue(activity.findViewById(R.id.btnRead).isEnabled());
		TestApp.idle(3000);
		assertFalse(TranswhizUtilities.IsPlayingAudio());
	}

	@Test
	public void recordsOnceThePermissionIsGrantedAndASecondTapStops() throws Exception {
		TestApp.click(activity, R.id.btnRecord);
		// Recording first shows an explanation dialog; only its positive button leads to the
		// runtime request with code 222 for RECORD_AUDIO.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle(0);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(222, request.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
		// The request alone must not start recording; the test grants the permission and delivers
		// onRequestPermissionsResult itself.
		assertFalse(TranswhizUtilities.isRecording);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		activity.onRequestPermissionsResult(222, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		assertTrue(TranswhizUtilities.isRecording);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.labelRecordTime).getVisibility());
		TestApp.click(activity, R.id.btnRecord);
		assertFalse(TranswhizUtilities.isRecording);
	}

	@Test
	public void playBackTellsThatNothingIsRecordedYetElsePlaysTheRecording() throws Exception {
		TestApp.click(activity, R.id.btnPlay);
		// With no recording file, play must show the NoRecordedFileKey toast and start no audio.
		assertEquals(activity.getString(R.string.NoRecordedFileKey), ShadowToast.getTextOfLatestToast());
		assertFalse(TranswhizUtilities.IsPlayingAudio());
		// what the recorder leaves behind
		Files.write(new File(TranswhizUtilities.FILE_PATH + "recorded_word_file.caf").toPath(), new byte[] {0});
		addMedia("recorded_word_file.caf");
		TestApp.click(activity, R.id.btnPlay);
		assertTrue(TranswhizUtilities.IsPlayingAudio());
		// btnRecord is disabled while the recording plays and enabled again once the 500 ms clip
		// ends.
		assertFalse(activity.findViewById(R.id.btnRecord).isEnabled());
		TestApp.idle(600);
		assertTrue(activity.findViewById(R.id.btnRecord).isEnabled());
	}
}
