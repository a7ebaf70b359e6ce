package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the Play APK-expansion downloader service, which is not rebuilt. There is no
 * licence server here, so its licence check always refuses: nothing is downloaded and a start
 * only stops the service again.
 */
public abstract class DownloaderService extends Service {

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// No Play licensing service answers here: the licence check refuses, nothing is downloaded.
		Log.w("DownloaderService", "licence check refused: no expansion files downloaded");
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding gives null, unlike the library's messenger binder.
		return null;
	}
}
