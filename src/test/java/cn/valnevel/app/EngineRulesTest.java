package cn.valnevel.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.valnevel.app.Sanguodefense.JoinGame;
import cn.valnevel.lib.GLLib;
import cn.valnevel.lib.cTouch;
import cn.valnevel.lib.zAnimPlayer;
import cn.valnevel.lib.zServiceAnim;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import phone.PhoneRunner;

/** The engine rules that the menus rest on: sprite timing and touch buttons. */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi")
public class EngineRulesTest
{
	private MIDlet m;

	@Before
	public void create()
	{
		// the MIDlet made, not started: the assets are there, the game's loop is not
		m = Robolectric.buildActivity(JoinGame.class).create().get();
	}

	/** SetAnim(a, n): n > 0 plays n times then is over on the last aframe; -1 loops; 0 holds; a new player is over. */
	@Test
	public void spriteTiming() throws Exception
	{
		// the title's press-any-key: animation 1 shows aframe 0 for 8 ticks, then aframe 1 for 6
		zAnimPlayer ap = zServiceAnim.AnimCreate("/splash.bmp", new String[] { "/splash.png", "/bgmain.png" });
		assertTrue("a new player is over", ap.IsAnimOver());
		ap.SetAnim(1, 2);
		for (int t = 1; t <= 28; t++) {
			assertFalse("tick " + t, ap.IsAnimOver());
			ap.Update();
			if (t == 7 || t == 14 || t == 21)
				assertEquals("tick " + t, 0, Shown(ap));
			if (t == 8 || t == 13 || t == 22)
				assertEquals("tick " + t, 1, Shown(ap));
		}
		assertTrue("over after two plays of 14 ticks", ap.IsAnimOver());
		for (int t = 0; t < 20; t++)
			ap.Update();
		assertTrue(ap.IsAnimOver());
		assertEquals("the last aframe stays", 1, Shown(ap));

		ap.SetAnim(1, -1);
		for (int t = 1; t <= 140; t++) {
			ap.Update();
			assertFalse(ap.IsAnimOver());
		}
		assertEquals("ten plays done, the eleventh begins", 0, Shown(ap));

		ap.SetAnim(1, 0);
		for (int t = 0; t < 20; t++)
			ap.Update();
		assertEquals("held on the first aframe", 0, Shown(ap));

		// frame box moved by the aframe's offset: the tutorial hand's second aframe is 4 px lower
		zAnimPlayer hand = zServiceAnim.AnimCreate("/clickhand.bmp", "/clickhand.png");
		assertArrayEquals(new int[] { -12, -10, 12, 10 }, hand.GetFrameRect(0, 0));
		assertArrayEquals(new int[] { -12, -6, 12, 14 }, hand.GetFrameRect(0, 1));
		// a main-menu button: its first frame holds its place on the screen
		zAnimPlayer start = zServiceAnim.AnimCreate(Const.MINames[0][0], Const.MINames[0][1]);
		assertArrayEquals(new int[] { 300, 130, 500, 182 }, start.GetFrameRect(0, 0));
	}

	/** A tap on a button presses and releases its code on TargetCanvas; the last added wins; ClearBtns; EnableTouch. */
	@Test
	public void touchButtons() throws Exception
	{
		Rec c = new Rec(m);
		cTouch.TargetCanvas = c;
		cTouch.EnableTouch = false;
		cTouch.ClearBtns();
		cTouch.AddBtn(800, 480, new int[] { 0, 0, 800, 480 }, 0, null, null, 48);	// the menus' full-screen button
		cTouch.AddBtn(800, 480, new int[] { 300, 130, 200, 52 }, 0, null, null, 0x81);
		cTouch.AddBtn(400, 240, new int[] { 150, 96, 100, 26 }, 0, null, null, 0x82);	// 800x480: 300,192,200,52
		cTouch.AddBtn(800, 480, new int[] { 450, 170, 100, 40 }, 0, null, null, -7);	// over 0x81 and 0x82

		assertEquals("p129 r129", c.Tap(300, 130));
		assertEquals("p48 r48", c.Tap(500, 150));	// right edge: outside
		assertEquals("p130 r130", c.Tap(310, 243));
		assertEquals("p48 r48", c.Tap(310, 244));
		assertEquals("p-7 r-7", c.Tap(460, 175));
		assertEquals("p-7 r-7", c.Tap(460, 200));
		assertEquals("p129 r129", c.Tap(440, 175));
		assertEquals("p48 r48", c.Tap(5, 5));

		cTouch.EnableTouch = true;	// the play screens take the touch themselves
		assertEquals("", c.Tap(400, 150));
		cTouch.EnableTouch = false;
		cTouch.ClearBtns();
		assertEquals("", c.Tap(400, 150));
	}

	/** Which aframe of the press-any-key animation shows: 0 the bright one, 1 the dark one. */
	private int Shown(zAnimPlayer ap) throws Exception
	{
		Image img = Image.createImage(320, 40, Bitmap.Config.ARGB_8888);
		ap.SetPos(160, 20);
		ap.Render(img.getGraphics());
		Bitmap sheet = BitmapFactory.decodeStream(m.getAssets().open("splash.png"));
		int px = img.mBitmap.getPixel(10, 20);
		return px == sheet.getPixel(10, 20) ? 0 : px == sheet.getPixel(332, 20) ? 1 : -1;
	}

	/** A canvas that writes down the keys it gets. */
	private static class Rec extends GLLib
	{
		private final StringBuilder m_keys = new StringBuilder();

		Rec(MIDlet m)
		{
			super(m, Display.getDisplay(m));
		}

		public void OnTick() {}
		public void OnPaint() {}
		public void OnPaintPause() {}
		public void OnResume() {}

		protected void keyPressed(int code)
		{
			m_keys.append(" p").append(code);
		}

		protected void keyReleased(int code)
		{
			m_keys.append(" r").append(code);
		}

		String Tap(int x, int y)
		{
			m_keys.setLength(0);
			pointerPressed(x, y);
			pointerReleased(x, y);
			return m_keys.toString().trim();
		}
	}
}
