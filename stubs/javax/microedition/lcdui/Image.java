// Stands in for the J2ME-on-Android layer (javax.microedition), which cannot be had here.
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

public class Image
{
	public Bitmap mBitmap;

	private Image(Bitmap bitmap)
	{
		mBitmap = bitmap;
	}

	/** An image from the assets; a leading '/' is dropped. */
	public static Image createImage(String name) throws IOException
	{
		if (name.startsWith("/"))
			name = name.substring(1);
		InputStream in = MIDlet.instance.getAssets().open(name);
		try {
			Bitmap b = BitmapFactory.decodeStream(in);
			if (b == null)
				throw new IOException("not an image: " + name);
			return new Image(b);
		} finally {
			in.close();
		}
	}

	public static Image createImage(int w, int h, Bitmap.Config config)
	{
		return new Image(Bitmap.createBitmap(w, h, config));
	}

	public Graphics getGraphics()
	{
		return new Graphics(mBitmap);
	}

	public int getWidth()
	{
		return mBitmap.getWidth();
	}

	public int getHeight()
	{
		return mBitmap.getHeight();
	}
}
