package com.selvilia.transwhizlibrary.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the download service's alarms and starts the service again.
 */
public class SampleAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A running service is not created again; it gets another onStartCommand call.
        context.startService(new Intent(context, SampleDownloaderService.class));
    }
}
