/*
 * Launches the app the way the launcher would and lets the main looper run for about three
 * seconds. It then checks that the MIDlet, its canvas and the canvas loop's thread exist, that the
 * title state is reached with a single toast, and that a render of the window matches the asset
 * images at chosen pixels.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import cn.valnevel.app.Sanguodefense.JoinGame;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest
{
	/** The launcher's activity starts the MIDlet, its canvas and loop, and the title screen shows. */
	@Test
	public void startShowsTitle() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the package manifest, so the first assertion checks that
		// JoinGame is the launcher activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(JoinGame.class.getName(), launch.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(JoinGame.class, launch).setup().get();
		// Runs for about three seconds of wall-clock time rather than one idle pass, because the
		// canvas loop runs on its own thread and keeps posting paints to the main looper; each
		// idle() runs whatever has been posted so far.
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(1))
			shadowOf(Looper.getMainLooper()).idle();

		assertSame(a, MIDlet.instance);
		assertNotNull(GameMIDlet.s_canvas);
		boolean loop = false;
		// Scans every live thread's stack for a frame of GLLib.run, which proves only that some
		// thread is inside that method at this moment.
		for (StackTraceElement[] st : Thread.getAllStackTraces().values())
			for (StackTraceElement e : st)
				loop |= e.getClassName().equals("cn.valnevel.lib.GLLib") && e.getMethodName().equals("run");
		assertTrue("the canvas loop runs", loop);

		// the title: the main menu's state before its press-any-key screen is passed
		assertEquals(4, GameCanvas.getState());
		assertNotNull(GameCanvas.mainMenu);
		assertFalse(zMainMenuTouch.PressAnyKeyPassed);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("初始化结果"));
		assertEquals("the billing result, once", 1, ShadowToast.shownToastCount());

		// painted: the background, the logo at (120, 60), the press-any-key sprite (two looks) at (400, 448)
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// This compares pixels one-to-one, so it relies on the 800x480 mdpi window drawing the
		// 800x480 screen at scale 1.
		assertEquals(Asset(a, "background.png").getPixel(700, 400), b.getPixel(700, 400));
		// The logo is drawn at (120, 60), so logo pixel (20, 90) should land at (120+20, 60+90) =
		// (140, 150).
		assertEquals(Asset(a, "logo.png").getPixel(20, 90), b.getPixel(140, 150));
		Bitmap splash = Asset(a, "splash.png");
		int key = b.getPixel(250, 448);
		// The sprite shows one of two looks depending on the frame, so the window pixel must match
		// the same point in either look: (10, 20) or 322 pixels to the right at (332, 20).
		assertTrue(key == splash.getPixel(10, 20) || key == splash.getPixel(332, 20));
	}

	private static Bitmap Asset(Activity a, String name) throws Exception
	{
		return BitmapFactory.decodeStream(a.getAssets().open(name));
	}
}
