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
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import cn.valnevel.app.Sanguodefense.JoinGame;

import java.util.HashSet;
import java.util.Set;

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
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(JoinGame.class.getName(), launch.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(JoinGame.class, launch).setup().get();
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(1))
			shadowOf(Looper.getMainLooper()).idle();

		assertSame(a, MIDlet.instance);
		assertNotNull(GameMIDlet.s_canvas);
		boolean loop = false;
		for (StackTraceElement[] st : Thread.getAllStackTraces().values())
			for (StackTraceElement e : st)
				loop |= e.getClassName().equals("cn.valnevel.lib.GLLib") && e.getMethodName().equals("run");
		assertTrue("the canvas loop runs", loop);

		// the title: the main menu's state before its press-any-key screen is passed
		assertEquals(4, GameCanvas.getState());
		assertNotNull(GameCanvas.mainMenu);
		assertFalse(zMainMenuTouch.PressAnyKeyPassed);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("初始化结果"));

		// painted: the window shows more than a plain colour
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		Set<Integer> colours = new HashSet<Integer>();
		for (int y = 0; y < b.getHeight(); y += 20)
			for (int x = 0; x < b.getWidth(); x += 20)
				colours.add(b.getPixel(x, y));
		assertTrue(colours.size() > 2);
	}
}
