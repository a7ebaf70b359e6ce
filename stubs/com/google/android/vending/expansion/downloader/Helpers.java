package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Small replacement for the Play APK-expansion downloader library's Helpers (not rebuilt): only
 * the folder where the app's expansion files are kept.
 */
public class Helpers {

	// The app's expansion (OBB) folder on shared storage, Android/obb/<package>, without a trailing "/".
	public static String getSaveFilePath(Context ctx) {
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + ctx.getPackageName()).getPath();
	}
}
