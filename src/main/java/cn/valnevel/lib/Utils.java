package cn.valnevel.lib;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

/**
 * Logging and resources. Resources are the app's assets, named as in J2ME with or without the
 * leading '/'.
 */
public class Utils
{
	public static final String TAG = "valnevel";

	public static void Dbg(String msg)
	{
		Log.d(TAG, msg);
	}

	public static void Err(String msg)
	{
		Log.e(TAG, msg);
	}

	/** The whole resource, or null when there is none. */
	public static byte[] GetBin(String name)
	{
		if (name.startsWith("/"))
			name = name.substring(1);
		InputStream is = null;
		try
		{
			is = MIDlet.instance.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toByteArray();
		}
		catch (Exception e)
		{
			Err("no resource " + name);
			return null;
		}
		finally
		{
			if (is != null)
			{
				try { is.close(); } catch (Exception e) {}
			}
		}
	}

	/**
	 * The resource as a stream already in memory, so that one read gets the whole of it; null when
	 * there is none.
	 */
	public static InputStream getResourceAsStream(String name)
	{
		byte[] data = GetBin(name);
		if (data == null)
			return null;
		return new ByteArrayInputStream(data);
	}
}
