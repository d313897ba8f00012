package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import cn.valnevel.lib.zAnimPlayer;
import cn.valnevel.lib.zSoundPlayer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;
import phone.PhoneRunner;

/** The main menu, the general introductions, sound and exit, driven by touch. */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuTest
{
	// menu item sprites (Const.MINames): start, more, achievements, sound on, sound off, exit
	private static final int START = 0, MORE = 1, ACHIEVE = 38, SOUND_ON = zMainMenuTouch.MI_SOUND_ON, SOUND_OFF = zMainMenuTouch.MI_SOUND_OFF, EXIT = 5;

	private final Phone p = new Phone();
	private Activity a;

	/** A tap passes the title; five buttons where their sprites put them; beside them nothing; Achievements is locked. */
	@Test
	public void mainMenu() throws Exception
	{
		toMenu();
		for (int id : new int[] { START, MORE, ACHIEVE, SOUND_ON, EXIT })
			assertTrue("button " + id + " shows its sprite in place", p.waitFor(() -> Shows(id), 10000));

		int toasts = ShadowToast.shownToastCount();
		zMainMenuTouch menu = GameCanvas.mainMenu;
		p.Touch(MotionEvent.ACTION_DOWN, 150, 60);	// beside the buttons
		for (Object ap : zMainMenuTouch.AniItems.values())
			assertEquals("no item pressed", 0, ((zAnimPlayer) ap).GetAnim());
		p.Touch(MotionEvent.ACTION_UP, 150, 60);
		p.waitMs(500);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertSame(menu, GameCanvas.mainMenu);

		// the pressed animation plays first, then the item acts: a Toast, and nothing else changes
		int[] b = Button(ACHIEVE);
		p.Touch(MotionEvent.ACTION_DOWN, b[0], b[1]);
		zAnimPlayer ap = zMainMenuTouch.GetButtonAnim(ACHIEVE);
		assertEquals(1, ap.GetAnim());
		assertFalse(ap.IsAnimOver());
		assertEquals(toasts, ShadowToast.shownToastCount());
		p.Touch(MotionEvent.ACTION_UP, b[0], b[1]);
		assertTrue(p.waitFor(() -> ShadowToast.shownToastCount() > toasts, 10000));
		assertEquals("通过第四关之后才能解锁成就系统哦~", ShadowToast.getTextOfLatestToast());
		p.waitMs(300);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(4, GameCanvas.getState());
		assertSame(menu, GameCanvas.mainMenu);
		assertTrue(GameCanvas.s_SoundOn);
		assertEquals(0, ap.GetAnim());
		assertTrue(p.waitFor(() -> Shows(ACHIEVE), 10000));
	}

	/** Nine portraits slide with the arrows, wrapping; taps during a slide are ignored; return opens the menu. */
	@Test
	public void introductions() throws Exception
	{
		toMenu();
		Tap(MORE);
		assertTrue(p.waitFor(() -> GameCanvas.getState() == 13, 10000));
		Portrait(1);
		p.tap(740, 160);
		p.tap(740, 160);	// during the slide: ignored
		Portrait(2);
		p.tap(60, 160);
		Portrait(1);
		p.tap(60, 160);
		Portrait(9);
		p.tap(740, 160);
		Portrait(1);

		p.tap(775, 455);
		assertTrue(p.waitFor(() -> GameCanvas.getState() == 4, 10000));
		assertTrue("the menu opens on its buttons, not the title", p.waitFor(() -> Shows(START) && Shows(EXIT), 10000));
		assertTrue(zMainMenuTouch.PressAnyKeyPassed);
	}

	/** The toggle's look follows the state, the menu music stops and starts again, other sounds obey it. */
	@Test
	public void sound() throws Exception
	{
		toMenu();
		assertTrue(Playing(GameCanvas.m_soundPlayer));
		int[] b = Button(SOUND_ON);
		p.Touch(MotionEvent.ACTION_DOWN, b[0], b[1]);
		assertEquals(1, zMainMenuTouch.GetButtonAnim(SOUND_ON).GetAnim());
		assertTrue(GameCanvas.s_SoundOn);
		p.Touch(MotionEvent.ACTION_UP, b[0], b[1]);
		assertTrue(p.waitFor(() -> !GameCanvas.s_SoundOn, 10000));
		assertFalse(Playing(GameCanvas.m_soundPlayer));
		assertTrue(p.waitFor(() -> Shows(SOUND_OFF), 10000));

		// silent elsewhere: the introductions' click, and the menu music when the menu opens again
		Tap(MORE);
		assertTrue(p.waitFor(() -> GameCanvas.getState() == 13, 10000));
		p.tap(740, 160);
		assertFalse(Playing((zSoundPlayer) Get(GameCanvas.class, null, "clickSound")));
		p.tap(775, 455);
		assertTrue(p.waitFor(() -> GameCanvas.getState() == 4 && Shows(SOUND_OFF), 10000));
		assertFalse(Playing(GameCanvas.m_soundPlayer));

		Tap(SOUND_OFF);
		assertTrue(p.waitFor(() -> GameCanvas.s_SoundOn && Shows(SOUND_ON), 10000));
		assertTrue(Playing(GameCanvas.m_soundPlayer));
		Tap(MORE);
		assertTrue(p.waitFor(() -> GameCanvas.getState() == 13, 10000));
		p.tap(740, 160);
		assertTrue(Playing((zSoundPlayer) Get(GameCanvas.class, null, "clickSound")));
	}

	/** Exit destroys the MIDlet, the activity finishes and the loop stops. */
	@Test
	public void exit() throws Exception
	{
		toMenu();
		Tap(EXIT);
		assertTrue(p.waitFor(p::finished, 10000));
		assertTrue(a.isFinishing());
		assertNull(GameMIDlet.s_canvas);
		assertTrue("the loop stops", p.waitFor(() -> !Looping(), 10000));
	}

	/** Starts the game as the phone does and passes the title screen with a tap. */
	private void toMenu() throws Exception
	{
		a = p.launch();
		assertTrue(p.waitFor(() -> GameCanvas.getState() == 4 && GameCanvas.mainMenu != null, 10000));
		p.tap(400, 240);
		assertTrue(zMainMenuTouch.PressAnyKeyPassed);
	}

	private void Tap(int id) throws Exception
	{
		int[] b = Button(id);
		p.tap(b[0], b[1]);
	}

	/** The centre of a menu item's button, and a point of its idle sprite's fill: {cx, cy, x, y, colour}. */
	private int[] Button(int id) throws IOException
	{
		// first module "M img x y w h", first frame "F m ox oy": the frame sits at (ox, oy)
		Scanner s = new Scanner(a.getAssets().open(Const.MINames[id][0].substring(1)), "UTF-8");
		int[] m = { 0, 0, 0, 0, 0 }, f = { 0, 0, 0 };
		for (boolean mDone = false, fDone = false; !(mDone && fDone); ) {
			String[] w = s.nextLine().trim().split("\\s+");
			int[] to = w[0].equals("M") && !mDone ? m : w[0].equals("F") && !fDone ? f : null;
			for (int i = 0; to != null && i < to.length; i++)
				to[i] = Integer.parseInt(w[i + 1]);
			mDone |= to == m;
			fDone |= to == f;
		}
		Bitmap img = BitmapFactory.decodeStream(a.getAssets().open(Const.MINames[id][1].substring(1)));
		return new int[] { f[1] + m[3] / 2, f[2] + m[4] / 2, f[1] + 12, f[2] + 26, img.getPixel(m[1] + 12, m[2] + 26) };
	}

	private boolean Shows(int id)
	{
		try {
			int[] b = Button(id);
			return Screen().getPixel(b[2], b[3]) == b[4];
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until the slide has ended on portrait n and checks that the screen shows it. */
	private void Portrait(int n) throws Exception
	{
		assertTrue("portrait " + n, p.waitFor(() -> (Integer) Get(GameCanvas.class, null, "moveDistance") == 0
				&& (Integer) Get(GameCanvas.class, null, "imageIndex") == n - 1, 10000));
		// the portrait's 640x420 image is centred on the screen
		Bitmap img = BitmapFactory.decodeStream(a.getAssets().open("introduce" + n + ".png"));
		assertTrue(p.waitFor(() -> Screen().getPixel(120, 90) == img.getPixel(40, 60), 10000));
	}

	private Bitmap Screen()
	{
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	private static boolean Playing(zSoundPlayer s)
	{
		MediaPlayer mp = (MediaPlayer) Get(zSoundPlayer.class, s, "m_player");
		return mp != null && mp.isPlaying();
	}

	private static boolean Looping()
	{
		for (StackTraceElement[] st : Thread.getAllStackTraces().values())
			for (StackTraceElement e : st)
				if (e.getClassName().equals("cn.valnevel.lib.GLLib") && e.getMethodName().equals("run"))
					return true;
		return false;
	}

	private static Object Get(Class<?> c, Object o, String name)
	{
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
