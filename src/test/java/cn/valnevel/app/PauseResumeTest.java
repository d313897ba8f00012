package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;

import cn.valnevel.lib.cTouch;
import cn.valnevel.lib.zSoundPlayer;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import phone.Phone;
import phone.PhoneRunner;

/** The pause menu, and leaving the app and coming back. */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi")
public class PauseResumeTest
{
	// the battle's return button, under the pause menu's corner button (key -7)
	static final int CORNER_X = 775, CORNER_Y = 455;
	// the pause menu's rows at x 400: Continue, Return (level map), Help, Back (main menu)
	static final int CONTINUE = 131, TO_MAP = 203, HELP = 275, TO_MENU = 347;

	final Phone p = new Phone();
	int startButton;

	/** Launches with level 2 unlocked and the guides done, and passes the title. */
	void toMainMenu() throws Exception
	{
		p.launch();
		assertTrue(p.waitFor(() -> GameCanvas.mainMenu != null, 10000));
		GameCanvas.isFirstGame = false;
		GameCanvas.isGuide = false;
		GameCanvas.gameLevelNum = 2;
		GameCanvas.roleSum = LEVEL.arrLevel[1][4];
		GameCanvas.HighScore_Save();
		p.waitMs(1000);
		p.tap(400, 240);
		assertTrue(p.waitFor(() -> zMainMenuTouch.PressAnyKeyPassed, 5000));
		p.waitMs(500);
		startButton = px(320, 155);
	}

	/** Start: the level map; then the battle. */
	void toBattle() throws Exception
	{
		p.tap(400, 155);
		assertTrue(state(zPlay.STATE_LEVEL));
		p.waitMs(300);
		mapToBattle();
	}

	/** Level 2's piece on the map, Enter, Attack, the story skipped: the battle, its enemies coming. */
	void mapToBattle() throws Exception
	{
		p.tap(560, 405);
		p.tap(237, 360);
		assertTrue(state(zPlay.STATE_FIGHT));
		p.waitMs(500);
		p.tap(100, 385);
		assertTrue(state(zPlay.STATE_DRAMA));
		for (int i = 0; i < 5 && zPlay.GAMESTATE != zPlay.STATE_PLAY; i++) {
			p.tap(760, 40);
			p.waitMs(500);
		}
		assertTrue(state(zPlay.STATE_PLAY));
		assertTrue(p.waitFor(() -> battle().length() > 0, 10000));
	}

	boolean state(int s) throws Exception
	{
		return p.waitFor(() -> GameCanvas.Play != null && zPlay.GAMESTATE == s, 15000);
	}

	/** Where the enemies and road arrows are: it changes while the battle runs. */
	static String battle()
	{
		StringBuilder s = new StringBuilder();
		for (Object o : zPlay.myWorld.enemylist.toArray())
			s.append(((sgObject) o).objPosX).append(',').append(((sgObject) o).objPosY).append(' ');
		return s.toString();
	}

	static int px(int x, int y)
	{
		View v = MIDlet.instance.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(x, y);
	}

	static int lum(int c)
	{
		return Color.red(c) + Color.green(c) + Color.blue(c);
	}

	/** The menu music (GameCanvas.m_soundPlayer's player) is playing. */
	static boolean musicOn()
	{
		try {
			Field f = zSoundPlayer.class.getDeclaredField("m_player");
			f.setAccessible(true);
			MediaPlayer m = (MediaPlayer) f.get(GameCanvas.m_soundPlayer);
			return m != null && m.isPlaying();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The return button in battle opens the pause menu; each item acts once per tap. */
	@Test
	public void pauseMenu() throws Exception
	{
		toMainMenu();
		toBattle();
		int money = zPlay.myWorld.gameMoney, ground = lum(px(20, 300));

		// the menu over the dimmed battle, with touch buttons; the battle is still
		p.tap(CORNER_X, CORNER_Y);
		assertEquals(zPlay.STATE_IGM, zPlay.GAMESTATE);
		assertTrue(GameCanvas.IGM.m_visible);
		assertFalse(cTouch.EnableTouch);
		assertTrue(lum(px(20, 300)) * 2 < ground);
		assertTrue(lum(px(320, CONTINUE)) > 2 * lum(px(20, 300)));
		String still = battle();
		p.waitMs(1500);
		assertEquals(still, battle());

		// the corner button closes it (the same tap does not reopen it) and the battle goes on
		p.tap(CORNER_X, CORNER_Y);
		assertEquals(zPlay.STATE_PLAY, zPlay.GAMESTATE);
		assertFalse(GameCanvas.IGM.m_visible);
		assertTrue(p.waitFor(() -> !battle().equals(still), 5000));

		// Continue replays the level from its start
		p.tap(CORNER_X, CORNER_Y);
		zPlay.myWorld.gameMoney = 1;
		p.tap(400, CONTINUE);
		assertTrue(state(zPlay.STATE_PLAY));
		assertEquals(money, zPlay.myWorld.gameMoney);
		assertTrue(cTouch.EnableTouch);
		assertTrue(p.waitFor(() -> battle().length() > 0, 10000)); // the start animation is over

		// the menu opens fresh: nothing acts untapped; Help never acts
		p.tap(CORNER_X, CORNER_Y);
		p.tap(400, HELP);
		p.waitMs(1000);
		assertEquals(zPlay.STATE_IGM, zPlay.GAMESTATE);
		assertTrue(GameCanvas.IGM.m_visible);

		// Return: the level map, which takes touches again
		p.tap(400, TO_MAP);
		assertTrue(state(zPlay.STATE_LEVEL));
		p.waitMs(300);
		mapToBattle();

		// Back: the main menu, shown
		p.tap(CORNER_X, CORNER_Y);
		p.tap(400, TO_MENU);
		assertTrue(p.waitFor(() -> GameCanvas.getState() == 4 && px(320, 155) == startButton, 5000));
	}

	/** Hidden, the music stops; back on the menus it plays; back in a battle, the pause menu holds it. */
	@Test
	public void leaveAndComeBack() throws Exception
	{
		toMainMenu();
		assertTrue(p.waitFor(PauseResumeTest::musicOn, 3000));
		p.pause();
		assertFalse(musicOn());
		p.resume();
		assertTrue(p.waitFor(PauseResumeTest::musicOn, 3000));

		// the general introductions
		p.tap(400, 218);
		assertTrue(p.waitFor(() -> GameCanvas.getState() == 13, 5000));
		p.pause();
		assertFalse(musicOn());
		p.resume();
		assertTrue(p.waitFor(PauseResumeTest::musicOn, 3000));

		// with the sound off it stays off
		p.tap(CORNER_X, CORNER_Y);
		assertTrue(p.waitFor(() -> GameCanvas.getState() == 4 && px(320, 155) == startButton, 5000));
		p.tap(400, 342);
		assertTrue(p.waitFor(() -> !GameCanvas.s_SoundOn, 3000));
		p.pause();
		p.resume();
		p.waitMs(1000);
		assertFalse(musicOn());
		p.tap(400, 342);
		assertTrue(p.waitFor(() -> GameCanvas.s_SoundOn, 3000));

		// a battle: still while hidden; coming back opens the pause menu, which holds it until closed
		toBattle();
		p.pause();
		String still = battle();
		p.waitMs(1000);
		p.resume();
		assertEquals(zPlay.STATE_IGM, zPlay.GAMESTATE);
		assertTrue(GameCanvas.IGM.m_visible);
		assertFalse(cTouch.EnableTouch);
		p.waitMs(1500);
		assertEquals(still, battle());
		p.tap(CORNER_X, CORNER_Y);
		assertEquals(zPlay.STATE_PLAY, zPlay.GAMESTATE);
		assertTrue(p.waitFor(() -> !battle().equals(still), 5000));
	}
}
