// Stands in for the J2ME-on-Android layer (javax.microedition), which cannot be had here.
package javax.microedition.lcdui;

import android.graphics.Paint;

/** The one font: the system's, 24 px. */
public class Font
{
	static final Font s_default = new Font();
	final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Font()
	{
		m_paint.setTextSize(24);
	}

	public int getHeight()
	{
		Paint.FontMetricsInt fm = m_paint.getFontMetricsInt();
		return fm.descent - fm.ascent;
	}
}
