package com.selvilia.transwhizlibrary.tool;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Expansion file download service; it supplies the alarm receiver class, the salt and the public
 * key to DownloaderService.
 */
public class SampleDownloaderService extends DownloaderService {
    // You must use the public key belonging to your publisher account
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    // You should also modify this salt
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0
    };



    @Override
    public String getAlarmReceiverClassName() {
        // Alarms from the base service are delivered to this receiver class.
        return SampleAlarmReceiver.class.getName();
    }


    @Override
    public byte[] getSALT() {
        return SALT;
    }


    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }
}
