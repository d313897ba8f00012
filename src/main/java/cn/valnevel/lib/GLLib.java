package cn.valnevel.lib;

import android.graphics.Paint;
import android.util.Log;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game's canvas base. The thread started on it runs the loop: OnTick, then a repaint that
 * calls OnPaint (OnPaintPause while the canvas is hidden), about 15 frames a second, until the
 * MIDlet finishes. OnResume runs when the canvas is shown again after a hide. Touches go to the
 * touch buttons of cTouch while cTouch.EnableTouch is false.
 */
public abstract class GLLib extends Canvas implements Runnable
{
	/** One frame of the loop in milliseconds: 66 ms is about 15 frames a second. */
	public static final int FRAME_MS = 66;

	/** The Graphics of the frame being painted. */
	public static Graphics g;

	private static final Paint s_AlphaPaint = new Paint();

	private final MIDlet m_midlet;
	private volatile boolean m_hidden;

	public GLLib(Object application, Object display)
	{
		m_midlet = (MIDlet) application;
		((Display) display).setCurrent(this);
	}

	public abstract void OnTick() throws Exception;
	public abstract void OnPaint() throws Exception;
	public abstract void OnPaintPause() throws Exception;
	public abstract void OnResume();

	public void run()
	{
		while (!m_midlet.isFinishing() && !m_midlet.isDestroyed())
		{
			long start = System.currentTimeMillis();
			try
			{
				OnTick();
			}
			catch (Exception e)
			{
				Utils.Err("OnTick: " + Log.getStackTraceString(e));
			}
			repaint();
			serviceRepaints();

			long rest = FRAME_MS - (System.currentTimeMillis() - start);
			if (rest > 0)
			{
				try
				{
					Thread.sleep(rest);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}
	}

	protected void paint(Graphics gr)
	{
		g = gr;
		try
		{
			if (m_hidden)
				OnPaintPause();
			else
				OnPaint();
		}
		catch (Exception e)
		{
			// One bad frame is logged and the loop goes on with the next.
			Utils.Err("OnPaint: " + Log.getStackTraceString(e));
		}
	}

	protected void hideNotify()
	{
		m_hidden = true;
	}

	protected void showNotify()
	{
		if (m_hidden)
		{
			m_hidden = false;
			OnResume();
		}
	}

	// Declared here so that cTouch, in this package, can send a button's code to the canvas.
	protected void keyPressed(int keyCode)
	{
	}

	protected void keyReleased(int keyCode)
	{
	}

	// While cTouch.EnableTouch is false the menus' touch buttons take the touch.
	protected void pointerPressed(int x, int y)
	{
		if (!cTouch.EnableTouch)
			cTouch.pointerPressed(x, y);
	}

	protected void pointerReleased(int x, int y)
	{
		if (!cTouch.EnableTouch)
			cTouch.pointerReleased(x, y);
	}

	public static void SetColor(int rgb)
	{
		g.setColor(rgb);
	}

	public static void FillRect(int x, int y, int w, int h)
	{
		g.fillRect(x, y, w, h);
	}

	public static void SetClip(int x, int y, int w, int h)
	{
		g.setClip(x, y, w, h);
	}

	/** The colour, with its alpha, of the next AlphaRect_Draw: 0xBB000000 dims to black. */
	public static void AlphaRect_SetColor(int argb)
	{
		s_AlphaPaint.setColor(argb);
	}

	/** Blends the rectangle with the AlphaRect colour; the Graphics' own colour is left as it is. */
	public static void AlphaRect_Draw(Graphics gr, int x, int y, int w, int h)
	{
		gr.mCanvas.drawRect(x, y, x + w, y + h, s_AlphaPaint);
	}
}
