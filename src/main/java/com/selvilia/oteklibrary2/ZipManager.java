package com.selvilia.oteklibrary2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes files into one zip archive, each entry named by its file name.
 */
public class ZipManager
{
	private static final int BUFFER_SIZE = 8192;

	public void zip(File[] files, String zipFilePath) throws IOException
	{
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFilePath)));
		try
		{
			byte[] buffer = new byte[BUFFER_SIZE];
			for (File file : files)
			{
				FileInputStream in = new FileInputStream(file);
				try
				{
					out.putNextEntry(new ZipEntry(file.getName()));
					int iCount;
					while ((iCount = in.read(buffer)) > 0)
						out.write(buffer, 0, iCount);
					out.closeEntry();
				}
				finally
				{
					in.close();
				}
			}
		}
		finally
		{
			out.close();
		}
	}
}
