package cn.valnevel.lib;

import android.graphics.Paint;
import android.graphics.Typeface;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game's font. With DevConfig.sprite_useBitmapFont set when it is made, it draws with the
 * font file (a TrueType font in the assets), else with the system font; each has its colour.
 * Both colours start as the palette's first.
 */
public class zFont
{
	public static final int TEXT_SIZE = 20;

	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final boolean m_useFile;
	private int m_bitmapColor;
	private int m_systemColor;

	public zFont(String file, int[] palette)
	{
		m_useFile = DevConfig.sprite_useBitmapFont;
		Typeface face = Typeface.DEFAULT;
		if (m_useFile)
		{
			String name = file.startsWith("/") ? file.substring(1) : file;
			try
			{
				face = Typeface.createFromAsset(MIDlet.instance.getAssets(), name);
			}
			catch (Exception e)
			{
				Utils.Err("no font " + name);
			}
		}
		m_paint.setTypeface(face);
		m_paint.setTextSize(TEXT_SIZE);
		m_bitmapColor = palette[0];
		m_systemColor = palette[0];
	}

	/** The colour (0xRRGGBB) of the text drawn with the font file. */
	public void SetBitmapFontColor(int rgb)
	{
		m_bitmapColor = rgb;
	}

	/** The colour (0xRRGGBB) of the text drawn with the system font. */
	public void SetSystemFontColor(int rgb)
	{
		m_systemColor = rgb;
	}

	/** The font file's glyphs are drawn without a border, so there is none to hide. */
	public void SetBitmapFontBorderHidden()
	{
	}

	/**
	 * The text with line breaks put in so that no line is wider than width; its own '\n' stay.
	 * Lines break between any two characters (the texts are Chinese); a character wider than
	 * width gets a line of its own.
	 */
	public String TextFitToFixedWidth(String text, int width)
	{
		StringBuffer out = new StringBuffer(text.length() + 8);
		float lineW = 0;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '\n')
			{
				out.append(c);
				lineW = 0;
				continue;
			}
			float cw = m_paint.measureText(text, i, i + 1);
			if (lineW > 0 && lineW + cw > width)
			{
				out.append('\n');
				lineW = 0;
			}
			out.append(c);
			lineW += cw;
		}
		return out.toString();
	}

	/**
	 * Draws the text, one line per '\n', placed by anchor (Graphics' HCENTER or RIGHT, VCENTER,
	 * BOTTOM or BASELINE; 0 is TOP | LEFT) around (x, y).
	 */
	public void DrawString(Graphics g, String text, int x, int y, int anchor)
	{
		String[] lines = text.split("\n");
		Paint.FontMetrics fm = m_paint.getFontMetrics();
		float lineH = m_paint.getFontSpacing();
		float top = y;
		if ((anchor & Graphics.BOTTOM) != 0)
			top = y - lineH * lines.length;
		else if ((anchor & Graphics.VCENTER) != 0)
			top = y - lineH * lines.length / 2;
		else if ((anchor & Graphics.BASELINE) != 0)
			top = y + fm.ascent;
		m_paint.setColor(0xFF000000 | (m_useFile ? m_bitmapColor : m_systemColor));
		for (int i = 0; i < lines.length; i++)
		{
			float px = x;
			if ((anchor & Graphics.HCENTER) != 0)
				px = x - m_paint.measureText(lines[i]) / 2;
			else if ((anchor & Graphics.RIGHT) != 0)
				px = x - m_paint.measureText(lines[i]);
			g.mCanvas.drawText(lines[i], px, top + lineH * i - fm.ascent, m_paint);
		}
	}
}
