package cn.valnevel.lib;

import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite: its images and its ".bmp" animation file, a UTF-8 text with one record a line (blank
 * lines and lines starting with '#' are skipped; ids count from 0 per kind in order):
 * <pre>
 * M img x y w h                 module: rectangle (x, y, w, h) of image number img
 * F m ox oy [m ox oy ...]       frame: modules drawn with their top-left at (ox, oy) from the anchor
 * A f t ox oy [f t ox oy ...]   animation: aframes, each showing frame f for t ticks, moved by (ox, oy)
 * </pre>
 */
public class zSprite
{
	private static final Paint s_Paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	private Image[] m_images;
	private int[][] m_modules;	// img, x, y, w, h
	private int[][] m_frames;	// m, ox, oy, ...
	private int[][] m_anims;	// f, t, ox, oy, ...
	private int[][] m_frameRects;	// x1, y1, x2, y2 of each frame around the anchor

	// players and zServiceSprite.Get callers that hold this sprite
	int m_refs;

	/** Reads the animation file; null when it cannot be read. Missing images draw nothing. */
	static zSprite Load(String file, String[] images)
	{
		byte[] data = Utils.GetBin(file);
		if (data == null)
			return null;
		zSprite spr = new zSprite();
		try
		{
			spr.Parse(new String(data, "UTF-8"));
		}
		catch (Exception e)
		{
			Utils.Err("bad sprite " + file + ": " + e);
			return null;
		}
		spr.m_images = new Image[images.length];
		for (int i = 0; i < images.length; i++)
		{
			try
			{
				spr.m_images[i] = Image.createImage(images[i]);
			}
			catch (Exception e)
			{
				Utils.Err("no image " + images[i]);
			}
		}
		return spr;
	}

	private void Parse(String text)
	{
		Vector modules = new Vector(), frames = new Vector(), anims = new Vector();
		String[] lines = text.split("\r?\n");
		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i].trim();
			if (line.length() == 0 || line.charAt(0) == '#')
				continue;
			String[] f = line.split("\\s+");
			int[] v = new int[f.length - 1];
			for (int k = 0; k < v.length; k++)
				v[k] = Integer.parseInt(f[k + 1]);
			if (f[0].equals("M") && v.length == 5)
				modules.addElement(v);
			else if (f[0].equals("F") && v.length % 3 == 0)
				frames.addElement(v);
			else if (f[0].equals("A") && v.length % 4 == 0)
				anims.addElement(v);
			else
				throw new IllegalArgumentException("line " + (i + 1) + ": " + line);
		}
		m_modules = new int[modules.size()][];
		modules.copyInto(m_modules);
		m_frames = new int[frames.size()][];
		frames.copyInto(m_frames);
		m_anims = new int[anims.size()][];
		anims.copyInto(m_anims);

		m_frameRects = new int[m_frames.length][];
		for (int f = 0; f < m_frames.length; f++)
		{
			int[] fr = m_frames[f];
			int[] r = new int[4];
			for (int k = 0; k < fr.length; k += 3)
			{
				int[] m = m_modules[fr[k]];
				int x1 = fr[k + 1], y1 = fr[k + 2], x2 = x1 + m[3], y2 = y1 + m[4];
				if (k == 0 || x1 < r[0]) r[0] = x1;
				if (k == 0 || y1 < r[1]) r[1] = y1;
				if (k == 0 || x2 > r[2]) r[2] = x2;
				if (k == 0 || y2 > r[3]) r[3] = y2;
			}
			m_frameRects[f] = r;
		}
	}

	int GetAFrames(int anim)
	{
		return m_anims[anim].length / 4;
	}

	/** How many ticks aframe af of animation anim shows; at least 1. */
	int GetAFrameTime(int anim, int af)
	{
		return Math.max(1, m_anims[anim][af * 4 + 1]);
	}

	/** Offset of the first aframe of the animation. */
	public int GetAFramesOX(int anim)
	{
		return m_anims[anim][2];
	}

	public int GetAFramesOY(int anim)
	{
		return m_anims[anim][3];
	}

	/** Offset of the first module of the frame. */
	public int GetFModuleOX(int frame)
	{
		return m_frames[frame][1];
	}

	public int GetFModuleOY(int frame)
	{
		return m_frames[frame][2];
	}

	public int GetFrameWidth(int frame)
	{
		return m_frameRects[frame][2] - m_frameRects[frame][0];
	}

	public int GetFrameHeight(int frame)
	{
		return m_frameRects[frame][3] - m_frameRects[frame][1];
	}

	/** {x1, y1, x2, y2}: the box of aframe af of the animation (frame box moved by the aframe's offset) around the anchor. */
	public int[] GetFrameRect(int anim, int af)
	{
		int[] a = m_anims[anim];
		int[] r = m_frameRects[a[af * 4]];
		int ox = a[af * 4 + 2], oy = a[af * 4 + 3];
		return new int[]{ r[0] + ox, r[1] + oy, r[2] + ox, r[3] + oy };
	}

	/** Draws aframe af of the animation with its anchor at (x, y). Every caller passes flags 0 (no flip). */
	public void PaintAFrame(Graphics g, int anim, int af, int x, int y, int flags)
	{
		int[] a = m_anims[anim];
		PaintFrame(g, a[af * 4], x + a[af * 4 + 2], y + a[af * 4 + 3]);
	}

	private void PaintFrame(Graphics g, int frame, int x, int y)
	{
		int[] fr = m_frames[frame];
		for (int k = 0; k < fr.length; k += 3)
		{
			int[] m = m_modules[fr[k]];
			Image img = m[0] < m_images.length ? m_images[m[0]] : null;
			if (img == null)
				continue;
			int dx = x + fr[k + 1], dy = y + fr[k + 2];
			g.mCanvas.drawBitmap(img.mBitmap,
					new Rect(m[1], m[2], m[1] + m[3], m[2] + m[4]),
					new Rect(dx, dy, dx + m[3], dy + m[4]), s_Paint);
		}
	}
}
