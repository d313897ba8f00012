// Stands in for the J2ME-on-Android layer (javax.microedition), which cannot be had here.
package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import javax.microedition.midlet.MIDlet;

/**
 * The screen is an 800x480 bitmap. repaint() posts paint() to the main thread, which draws into
 * the bitmap and then redraws the view that shows it scaled to the window; serviceRepaints() waits
 * until that paint is done (at most a second, not at all once the activity is finishing). Touches
 * come back in 800x480; keys come as Android key codes (back is 4).
 */
public abstract class Canvas extends Displayable
{
	private static final int W = 800;
	private static final int H = 480;

	private MIDlet m_midlet;
	private Bitmap m_screen;
	private Graphics m_g;
	private View m_view;
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private final Object m_lock = new Object();
	private boolean m_pending;
	private final Runnable m_paint = new Runnable() {
		public void run() {
			PaintNow();
		}
	};

	public int getWidth()
	{
		return W;
	}

	public int getHeight()
	{
		return H;
	}

	protected abstract void paint(Graphics g);

	protected void keyPressed(int keyCode) {}
	protected void keyReleased(int keyCode) {}
	protected void pointerPressed(int x, int y) {}
	protected void pointerDragged(int x, int y) {}
	protected void pointerReleased(int x, int y) {}
	protected void showNotify() {}
	protected void hideNotify() {}

	public final void repaint()
	{
		synchronized (m_lock) {
			if (m_pending)
				return;
			m_pending = true;
		}
		m_handler.post(m_paint);
	}

	public final void serviceRepaints()
	{
		if (Looper.myLooper() == Looper.getMainLooper()) {
			synchronized (m_lock) {
				if (!m_pending)
					return;
			}
			m_handler.removeCallbacks(m_paint);
			PaintNow();
			return;
		}
		long end = System.currentTimeMillis() + 1000;
		synchronized (m_lock) {
			while (m_pending && !Gone()) {
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return;
				try {
					m_lock.wait(Math.min(left, 10));
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private boolean Gone()
	{
		return m_midlet != null && (m_midlet.isFinishing() || m_midlet.isDestroyed());
	}

	private void PaintNow()
	{
		try {
			if (m_view != null && !m_midlet.isDestroyed()) {
				m_g.mCanvas.restoreToCount(1);
				m_g.setColor(0);
				m_g.setClip(0, 0, W, H);
				paint(m_g);
				m_view.invalidate();
			}
		} finally {
			synchronized (m_lock) {
				m_pending = false;
				m_lock.notifyAll();
			}
		}
	}

	/** Display.setCurrent, on the main thread: the view goes into the activity. */
	void show(MIDlet midlet)
	{
		if (m_view == null) {
			m_midlet = midlet;
			m_screen = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
			m_g = new Graphics(m_screen);
			m_view = new Screen(midlet);
		}
		if (m_view.getParent() == null)
			midlet.setContentView(m_view);
	}

	private class Screen extends View
	{
		private final Rect m_src = new Rect(0, 0, W, H);
		private final Rect m_dst = new Rect();
		private final Paint m_filter = new Paint(Paint.FILTER_BITMAP_FLAG);

		Screen(Context context)
		{
			super(context);
			setFocusable(true);
			setFocusableInTouchMode(true);
		}

		protected void onDraw(android.graphics.Canvas c)
		{
			m_dst.set(0, 0, getWidth(), getHeight());
			c.drawBitmap(m_screen, m_src, m_dst, m_filter);
		}

		public boolean onTouchEvent(MotionEvent e)
		{
			int x = (int) (e.getX() * W / Math.max(1, getWidth()));
			int y = (int) (e.getY() * H / Math.max(1, getHeight()));
			switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				pointerPressed(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				pointerDragged(x, y);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pointerReleased(x, y);
				break;
			}
			return true;
		}

		public boolean onKeyDown(int code, KeyEvent e)
		{
			if (e.getRepeatCount() == 0)
				keyPressed(code);
			return true;
		}

		public boolean onKeyUp(int code, KeyEvent e)
		{
			keyReleased(code);
			return true;
		}
	}
}
