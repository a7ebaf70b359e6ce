/*
 * Robolectric tests of translating on the Translate screen: unknown words kept, the direction
 * swap, clear and empty input, and runs cancelled mid-way. Each test starts a fresh MainActivity,
 * fills the source box, clicks Translate and polls the main looper until the result box changes.
 */
package com.selvilia.transwhizengtchlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;

import com.selvilia.transwhizlibrary.MyEngine;
import com.selvilia.transwhizlibrary.R;
import com.selvilia.transwhizlibrary.Translate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TranslateTest {
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		activity = TestApp.start();
	}

	@Test
	public void translatesKnownWordsAndKeepsUnknownOnes() throws Exception {
		TestApp.setText(activity, R.id.txtSrc, "good apple xyz");
		TestApp.click(activity, R.id.btnTrans);
		TestApp.waitFor(() -> TestApp.text(activity, R.id.txtTrans).length() > 0);
		// xyz has no entry and passes through unchanged, while good apple becomes 好蘋果 with no
		// space between the words.
		assertEquals("好蘋果 xyz", TestApp.text(activity, R.id.txtTrans));
		// a text ending in a lone carriage return
		TestApp.setText(activity, R.id.txtSrc, "good\r");
		TestApp.click(activity, R.id.btnTrans);
		// The box still holds the previous result, so the wait must match the exact text; a length
		// check would end at once.
		TestApp.waitFor(() -> TestApp.text(activity, R.id.txtTrans).equals("好\r"));
		assertEquals("好\r", TestApp.text(activity, R.id.txtTrans));
	}

	@Test
	public void swapsTheDirection() throws Exception {
		assertEquals(1, MyEngine.m_iTransLang.intValue());
		String title = MyEngine.m_sShortLangName;
		TestApp.click(activity, R.id.btnChangeLang);
		assertEquals(3, MyEngine.m_iTransLang.intValue());
		assertNotEquals(title, MyEngine.m_sShortLangName);
		TestApp.setText(activity, R.id.txtSrc, "蘋果");
		TestApp.click(activity, R.id.btnTrans);
		TestApp.waitFor(() -> TestApp.text(activity, R.id.txtTrans).length() > 0);
		assertEquals("apple", TestApp.text(activity, R.id.txtTrans));
	}

	@Test
	public void clearEmptiesBothBoxesAndEmptyInputTranslatesToNothing() throws Exception {
		TestApp.setText(activity, R.id.txtSrc, "good");
		TestApp.setText(activity, R.id.txtTrans, "好");
		TestApp.click(activity, R.id.btnClear);
		assertEquals("", TestApp.text(activity, R.id.txtSrc));
		assertEquals("", TestApp.text(activity, R.id.txtTrans));
		TestApp.click(activity, R.id.btnTrans);
		// The wait ends once the latest dialog has closed, and the empty source leaves the result
		// box empty.
		TestApp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", TestApp.text(activity, R.id.txtTrans));
	}

	@Test
	public void aCancelledTranslationRunsAloneAndMayEndOffScreen() throws Exception {
		// The 2000 NUL characters each become 'good apple. ' (12 characters), giving a
		// 24000-character source, so the run takes long enough to cancel.
		String text = new String(new char[2000]).replace("\0", "good apple. ");
		TestApp.setText(activity, R.id.txtSrc, text);
		TestApp.click(activity, R.id.btnTrans);
		TestApp.waitFor(() -> TestApp.text(activity, R.id.txtTrans).length() > 0);
		String translation = TestApp.text(activity, R.id.txtTrans);

		// The progress is cancelled and Translate tapped again while the first run goes on.
		TestApp.setText(activity, R.id.txtTrans, "");
		activity.findViewById(R.id.btnTrans).performClick();
		ShadowDialog.getLatestDialog().cancel();
		// The second tap comes while the first run may still be going; the assert below expects
		// one translation equal to the first, not a doubled or mixed one.
		activity.findViewById(R.id.btnTrans).performClick();
		TestApp.waitFor(() -> TestApp.text(activity, R.id.txtTrans).length() > 0);
		assertEquals(translation, TestApp.text(activity, R.id.txtTrans));

		// The progress is cancelled and the user goes to the Dictionary screen before the run ends.
		TestApp.setText(activity, R.id.txtSrc, "apple");
		activity.findViewById(R.id.btnTrans).performClick();
		ShadowDialog.getLatestDialog().cancel();
		activity.findViewById(R.id.tabDictionary).performClick();
		// progressThread is a private static field of Translate read by reflection; join lets the
		// worker finish after the screen changed, and the idle runs what it posted.
		Thread worker = ReflectionHelpers.getStaticField(Translate.class, "progressThread");
		worker.join();
		ShadowLooper.idleMainLooper();
	}
}
