/*
 * Robolectric checks of the download path: an alarm receiver and a downloader service must both be
 * registered in the manifest, the receiver's onReceive must start that service, and the started
 * service must log a refusal under the tag "DownloaderService" and then stop itself.
 */
package com.selvilia.transwhizengtchlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.selvilia.transwhizlibrary.tool.SampleAlarmReceiver;
import com.selvilia.transwhizlibrary.tool.SampleDownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DownloaderServiceTest {

	@Test
	public void alarmReceiverStartsTheDeclaredDownloadService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Both are declared in the manifest (else NameNotFoundException).
		app.getPackageManager().getReceiverInfo(new ComponentName(app, SampleAlarmReceiver.class), 0);
		app.getPackageManager().getServiceInfo(new ComponentName(app, SampleDownloaderService.class), 0);

		new SampleAlarmReceiver().onReceive(app, new Intent());
		// Robolectric records a started service instead of running it, so the intent the receiver
		// sent can be read here; it is null if nothing was started.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SampleDownloaderService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void serviceIsRefusedByTheLicenceCheckAndStops() {
		Application app = RuntimeEnvironment.getApplication();
		// create() and then startCommand(0, 1) run onCreate and onStartCommand with flags 0 and
		// start id 1; the first log line under the tag must hold "refused".
		Service service = Robolectric.buildService(SampleDownloaderService.class,
				new Intent(app, SampleDownloaderService.class)).create().startCommand(0, 1).get();
		assertTrue(ShadowLog.getLogsForTag("DownloaderService").get(0).msg.contains("refused"));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
