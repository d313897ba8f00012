package cn.valnevel.io;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.midlet.MIDlet;

/**
 * Named records, each a file of that name in the app's private storage.
 */
public class zRMS
{
	/** Replaces the record with data. */
	public static void Rms_Write(String name, byte[] data) throws IOException
	{
		OutputStream os = MIDlet.instance.openFileOutput(name, Context.MODE_PRIVATE);
		try
		{
			os.write(data);
		}
		finally
		{
			os.close();
		}
	}

	/** The record to read, or null when there is none. The caller closes it. */
	public static InputStream GetRmsInputStream(String name)
	{
		try
		{
			return MIDlet.instance.openFileInput(name);
		}
		catch (FileNotFoundException e)
		{
			return null;
		}
	}
}
