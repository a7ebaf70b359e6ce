package com.selvilia.oteklibrary2;

import android.app.Activity;
import android.content.Context;

import com.selvilia.transwhizlibrary.TranswhizLib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileLib
{
	private Activity m_Activity;

	public FileLib(Activity activity)
	{
		m_Activity = activity;
	}

	/**
	 * The app's external files folder, without a trailing "/"; "" if storage is removed or on any
	 * exception.
	 */
	public static String getExternalDataFileDir(Context context)
	{
		return new TranswhizLib(context).getExternalDataFileDir(context);
	}

	/**
	 * Whole UTF-8 text of a file in the assets; "" if it can't be read.
	 */
	public String readAllTextFromFileInAssets(String sFileName)
	{
		try {
			InputStream in = m_Activity.getAssets().open(sFileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int iCount;
			while ((iCount = in.read(buffer)) > 0)
				out.write(buffer, 0, iCount);
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}
