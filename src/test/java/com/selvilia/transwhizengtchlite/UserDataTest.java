/*
 * Robolectric tests of the Manage user data dialog: exporting behind the Plus Pack purchase, the
 * zip that export shares, and the About Plus Pack label. Each test starts a fresh MainActivity and
 * opens the dialog through the options menu, with purchases going through BillingStandIn. Its
 * purchased flag is static, so it is reset after every test.
 */
package com.selvilia.transwhizengtchlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.selvilia.transwhizlibrary.KnowPlusPackDialog;
import com.selvilia.transwhizlibrary.R;
import com.selvilia.transwhizlibrary.TranswhizUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import billing.BillingStandIn;

@RunWith(RobolectricTestRunner.class)
public class UserDataTest {
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		activity = TestApp.start();
	}

	@After
	public void tearDown() {
		// Clears the static purchase flag so a purchase in one test does not unlock export in the
		// next.
		BillingStandIn.setPurchasedForTest(false);
	}

	/** Opens the dialog from the main activity's options menu. */
	private View openUserData() {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// The first menu item must be Manage user data; the assert fails early if the menu order
		// changes.
		MenuItem item = menu.getItem(0);
		assertEquals("Manage user data", item.getTitle().toString());
		activity.onOptionsItemSelected(item);
		ShadowLooper.idleMainLooper();
		// The dialog is found by the tag dialog, and its view is where the export and about
		// controls live.
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
	}

	private void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void unpaidExportAsksToBuyAndTheFailedPurchaseKeepsItLocked() throws Exception {
		View dialog = openUserData();
		dialog.findViewById(R.id.btnExport).performClick();
		assertEquals("This function needs the Plus Pack. Buy it now?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Yes with no purchase shows the billing failure toast, and m_iAddValueVersion stays 0.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Not purchased: in-app billing is not available", ShadowToast.getTextOfLatestToast());
		assertEquals(0, TranswhizUtilities.m_iAddValueVersion);
		dialog.findViewById(R.id.btnExport).performClick();
		assertEquals("This function needs the Plus Pack. Buy it now?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No share chooser or other activity was started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void purchasedExportZipsTheUserDataAndSharesIt() throws Exception {
		View dialog = openUserData();
		// Set after the dialog is open, so the export still asks to buy, but yes now succeeds and
		// m_iAddValueVersion becomes 1.
		BillingStandIn.setPurchasedForTest(true);
		// As on a device, the app's external folder lies under the external storage root
		// (Robolectric keeps the two apart).
		ShadowEnvironment.setExternalStorageDirectory(activity.getExternalFilesDir(null).toPath().getParent().getParent().getParent());
		dialog.findViewById(R.id.btnExport).performClick();
		answer(DialogInterface.BUTTON_POSITIVE); // Buy now
		assertEquals(1, TranswhizUtilities.m_iAddValueVersion);

		dialog.findViewById(R.id.btnExport).performClick();
		answer(DialogInterface.BUTTON_POSITIVE); // export after its confirm
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The share goes through the app's file provider under the export path and names
		// userdata.twdata.
		assertTrue(uri.toString().startsWith("content://com.selvilia.transwhizengtchlite.fileprovider/export/"));
		assertTrue(uri.toString().endsWith("/userdata.twdata"));

		File zip = new File(activity.getExternalFilesDir(null), "userdata.twdata");
		List<String> names = new ArrayList<>();
		try (ZipFile file = new ZipFile(zip)) {
			file.stream().forEach(e -> names.add(e.getName()));
		}
		Collections.sort(names);
		List<String> expected = new ArrayList<>();
		// Every file name in the user database folder must appear as a zip entry and nothing else;
		// both lists are sorted because entry order need not match list() order.
		Collections.addAll(expected, new File(TranswhizUtilities.m_sUserDBPath).list());
		Collections.sort(expected);
		assertEquals(expected, names);
		assertTrue(names.contains("userdata.db"));
	}

	@Test
	public void aboutPlusPackShowsItsPageUntilThePackIsBought() throws Exception {
		View label = openUserData().findViewById(R.id.labelAboutPlusPack);
		assertEquals(View.VISIBLE, label.getVisibility());
		label.performClick();
		// Runs 200 ms of looper time so delayed posts from the tap run before the fragment is
		// looked for; findFirst().get() throws if none appeared.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		Fragment about = activity.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof KnowPlusPackDialog).findFirst().get();
		WebView web = about.getView().findViewById(R.id.LessonDetail);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("The Plus Pack is an add-on"));

		BillingStandIn.setPurchasedForTest(true);
		// Restarts with the purchase in place, so the new dialog hides the About Plus Pack label.
		activity = TestApp.start();
		assertEquals(View.GONE, openUserData().findViewById(R.id.labelAboutPlusPack).getVisibility());
	}
}
