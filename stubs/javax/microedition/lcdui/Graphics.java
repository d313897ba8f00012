// Stands in for the J2ME-on-Android layer (javax.microedition), which cannot be had here.
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Region;

/** Draws on an android.graphics.Canvas (mCanvas) over a bitmap. */
public class Graphics
{
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	public android.graphics.Canvas mCanvas;

	private final Paint m_paint = new Paint();
	private final Paint m_text = new Paint(Font.s_default.m_paint);
	private int m_clipW;
	private int m_clipH;

	Graphics(Bitmap bitmap)
	{
		mCanvas = new android.graphics.Canvas(bitmap);
		m_paint.setAntiAlias(false);
		setColor(0);
		setClip(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	public void setColor(int rgb)
	{
		setARGBColor(0xff000000 | rgb);
	}

	public void setARGBColor(int argb)
	{
		m_paint.setColor(argb);
		m_text.setColor(argb);
	}

	public void fillRect(int x, int y, int w, int h)
	{
		m_paint.setStyle(Paint.Style.FILL);
		mCanvas.drawRect(x, y, x + w, y + h, m_paint);
	}

	public void drawRect(int x, int y, int w, int h)
	{
		// a one-pixel outline through the pixel centres, w+1 by h+1 pixels as in J2ME
		m_paint.setStyle(Paint.Style.STROKE);
		mCanvas.drawRect(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f, m_paint);
	}

	public void drawString(String s, int x, int y, int anchor)
	{
		Paint.FontMetricsInt fm = m_text.getFontMetricsInt();
		if ((anchor & HCENTER) != 0)
			x -= (int) m_text.measureText(s) / 2;
		else if ((anchor & RIGHT) != 0)
			x -= (int) m_text.measureText(s);
		// Unlike MIDP, which throws IllegalArgumentException for VCENTER in drawString, this stub
		// accepts it and centres the text on the font's ascent and descent.
		if ((anchor & BOTTOM) != 0)
			y -= fm.descent;
		else if ((anchor & VCENTER) != 0)
			y -= (fm.ascent + fm.descent) / 2;
		else if ((anchor & BASELINE) == 0)
			y -= fm.ascent;
		mCanvas.drawText(s, x, y, m_text);
	}

	public void drawImage(Image img, int x, int y, int anchor)
	{
		if ((anchor & HCENTER) != 0)
			x -= img.getWidth() / 2;
		else if ((anchor & RIGHT) != 0)
			x -= img.getWidth();
		// Unlike MIDP, which throws IllegalArgumentException for a BASELINE anchor in drawImage,
		// this stub does not check the anchor, and any unrecognised bits are treated as top-left.
		if ((anchor & VCENTER) != 0)
			y -= img.getHeight() / 2;
		else if ((anchor & BOTTOM) != 0)
			y -= img.getHeight();
		mCanvas.drawBitmap(img.mBitmap, x, y, null);
	}

	/** Replaces the clip, as J2ME does (Android's clipRect would only narrow it). */
	public void setClip(int x, int y, int w, int h)
	{
		mCanvas.clipRect(x, y, x + w, y + h, Region.Op.REPLACE);
		m_clipW = w;
		m_clipH = h;
	}

	public int getClipWidth()
	{
		return m_clipW;
	}

	public int getClipHeight()
	{
		return m_clipH;
	}

	public Font getFont()
	{
		return Font.s_default;
	}
}
