package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import cn.valnevel.io.zRMS;
import cn.valnevel.lib.GLLib;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import phone.Phone;
import phone.PhoneRunner;

/** The battle's end and the progress kept for the next start, played on the phone. */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi")
public class EndTest
{
	static final int PIECE = 0xFFB33718;
	static final int[] NEXT = { 408, 401 }, LEVEL_MAP = { 211, 401 }, MAIN_MENU = { 598, 401 }, SKIP = { 760, 40 };

	Phone p = new Phone();

	void until(String what, BooleanSupplier c, long ms) throws Exception
	{
		assertTrue(what, p.waitFor(c, ms));
	}

	void tap(int[] at) throws Exception
	{
		p.tap(at[0], at[1]);
	}

	/** Taps (x, y) until c holds, for screens that take a tap only once they are ready. */
	void tapUntil(String what, int x, int y, BooleanSupplier c) throws Exception
	{
		for (int i = 0; i < 10 && !c.getAsBoolean(); i++) {
			p.tap(x, y);
			p.waitFor(c, 1500);
		}
		assertTrue(what, c.getAsBoolean());
	}

	int px(int x, int y)
	{
		View v = MIDlet.instance.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(x, y);
	}

	static boolean story(int chain)
	{
		return zPlay.GAMESTATE == zPlay.STATE_DRAMA && sgDrama.dramaState == chain;
	}

	/** Launches the app and passes the title to the main menu. */
	void launch() throws Exception
	{
		p.launch();
		until("the title", () -> GameCanvas.getState() == 4 && GLLib.g != null, 30000);
		tapUntil("the main menu", 400, 240, () -> zMainMenuTouch.PressAnyKeyPassed);
	}

	/** From the story that opens level 1, both stories skipped: the battle, its guide as the player leaves it. */
	sgWorld battle1() throws Exception
	{
		until("level 1's story", () -> story(sgDrama.GAME_FORWARD) && zPlay.myDrama.isDisplayText, 30000);
		tap(SKIP);
		until("the opening interlude", () -> story(sgDrama.GAME_CENTER1), 10000);
		tap(SKIP);
		until("the battle", () -> zPlay.GAMESTATE == zPlay.STATE_PLAY, 10000);
		sgWorld w = zPlay.myWorld;
		assertEquals(1, sgWorld.gameLevel);
		w.isGuide = false;
		w.isGuideUp = true;
		return w;
	}

	/** The world as the game leaves it when the last wave's last enemy is gone, with `left` life. */
	static void lastWaveGone(sgWorld w, int left) throws Exception
	{
		sgWorld.gameWave = LEVEL.arrLevel[0][5] + LEVEL.arrLevel[0][6] - 1;
		w.gameWaveCount = LEVEL.arrLevel[0][6];
		w.isRoad = false;
		Field i = sgWorld.class.getDeclaredField("enemyIndex"), n = sgWorld.class.getDeclaredField("enemySum");
		i.setAccessible(true);
		n.setAccessible(true);
		i.setInt(w, n.getInt(w));
		w.gameBaseLife = left;
	}

	static boolean yellow(int c)
	{
		return Color.red(c) > 230 && Color.green(c) > 190 && Color.blue(c) < 110;
	}

	/**
	 * Life at 0 loses (nothing saved): Restart replays the level, Main menu leaves; the last
	 * wave cleared with 7 of 10 lives wins two stars, unlocks level 2 with a fourth general and
	 * saves; Next plays the story @5, then level 2's general selection.
	 */
	@Test
	public void battleEnds() throws Exception
	{
		launch();
		tapUntil("Start", 400, 155, () -> GameCanvas.getState() == 5);
		sgWorld w = battle1();
		w.gameBaseLife = 0; // the enemies at the camp took the last life
		until("the defeat", () -> w.isEnd && !w.isShowGameOver, 30000);
		assertFalse(w.isWin);
		assertEquals(0, w.starSum);
		assertNull("a defeat saves nothing", zRMS.GetRmsInputStream("SGTD"));
		assertEquals(1, GameCanvas.gameLevelNum);
		int title = px(270, 110), restart = px(385, 375);
		assertTrue(Color.blue(title) > Color.red(title)); // 失败, grey-blue
		assertTrue(Color.red(restart) > 200 && Color.green(restart) < 150 && Color.blue(restart) < 60); // 重来, orange
		assertFalse(yellow(px(305, 290)));

		tap(NEXT); // Restart
		until("the level replays", () -> !w.isEnd, 5000);
		assertEquals(LEVEL.arrLevel[0][3], w.gameBaseLife);
		assertEquals(LEVEL.arrLevel[0][1], w.gameMoney);
		assertEquals(LEVEL.arrLevel[0][5], sgWorld.gameWave);
		assertEquals(1, w.gameWaveCount);
		assertEquals(zPlay.STATE_PLAY, zPlay.GAMESTATE);

		w.isGuide = false; // a replay of level 1 replays its guide
		w.isGuideUp = true;
		w.gameBaseLife = 0;
		until("the defeat again", () -> w.isEnd && !w.isShowGameOver, 30000);
		tap(MAIN_MENU);
		until("the main menu", () -> GameCanvas.getState() == 4 && GameCanvas.Play == null, 5000);
		tapUntil("Start", 400, 155, () -> GameCanvas.getState() == 5);
		sgWorld w2 = battle1(); // still a first start: nothing was saved

		lastWaveGone(w2, 7);
		until("the victory", () -> w2.isEnd, 30000);
		assertTrue(w2.isWin);
		assertEquals(2, w2.starSum);
		assertEquals(2, GameCanvas.LEVELSTAR[0]);
		assertEquals(2, GameCanvas.gameLevelNum);
		assertEquals(LEVEL.arrLevel[1][4], GameCanvas.roleSum);
		assertNotNull("a victory saves", zRMS.GetRmsInputStream("SGTD"));
		until("two stars land", () -> !w2.isShowStar, 30000);
		int next = px(385, 375);
		assertTrue(Color.green(next) > Color.red(next) + 40); // 下一关, green
		assertTrue(yellow(px(305, 290)) && yellow(px(409, 290)));
		assertFalse(yellow(px(510, 290)));

		tap(NEXT);
		until("the story after the victory", () -> story(sgDrama.GAME_AFTER), 5000);
		tap(SKIP);
		until("level 2's general selection", () -> zPlay.GAMESTATE == zPlay.STATE_FIGHT, 15000);
		assertEquals(2, zPlay.instance.levelNumber);
		assertEquals(4, zPlay.instance.roleSum);
	}

	/**
	 * A victory with full life and bought gold; Level map shows level 2; the app starts
	 * anew on the same storage: its level map shows level 2 and level 1's three stars, and level 1
	 * starts with the bought gold.
	 */
	@Test
	public void progressKeptForTheNextStart() throws Exception
	{
		launch();
		tapUntil("Start", 400, 155, () -> GameCanvas.getState() == 5);
		sgWorld w = battle1();
		int bought = zPlay.buygoldnum[1];
		zPlay.BuyMoney(1); // the billing's paid answer for the second tier
		assertEquals(LEVEL.arrLevel[0][1] + bought, w.gameMoney);
		lastWaveGone(w, LEVEL.arrLevel[0][3]);
		until("the victory", () -> w.isEnd, 30000);
		until("three stars land", () -> !w.isShowStar, 40000);
		assertEquals(3, w.starSum);
		tap(LEVEL_MAP);
		until("the level map", () -> zPlay.GAMESTATE == zPlay.STATE_LEVEL, 10000);
		until("level 2's piece", () -> px(546, 405) == PIECE, 3000);

		// the app ends; a new process starts with the classes' first values, then the app
		MIDlet.instance.finish();
		until("the app ends", () -> p.finished(), 5000);
		until("its loop ends", () -> Thread.getAllStackTraces().values().stream().noneMatch(
				st -> Arrays.stream(st).anyMatch(e -> e.getClassName().equals(GLLib.class.getName()) && e.getMethodName().equals("run"))), 5000);
		GameCanvas.s_GS_Donot_Direct_Use_This = 3;
		GameCanvas.Play = null;
		GameCanvas.mainMenu = null;
		GameCanvas.IGM = null;
		GameCanvas.m_soundPlayer = null;
		zMainMenuTouch.PressAnyKeyPassed = false;
		GameCanvas.isFirstGame = GameCanvas.isGuide = false;
		GameCanvas.gameLevelNum = GameCanvas.roleSum = 0;
		Arrays.fill(GameCanvas.LEVELSTAR, 0);
		p = new Phone();
		launch();

		assertFalse(GameCanvas.isFirstGame);
		assertTrue("level 2's tutorial is still to come", GameCanvas.isGuide);
		assertEquals(2, GameCanvas.gameLevelNum);
		assertEquals(LEVEL.arrLevel[1][4], GameCanvas.roleSum);
		assertEquals(3, GameCanvas.LEVELSTAR[0]);
		tapUntil("Start", 400, 155, () -> GameCanvas.getState() == 5);
		until("the level map", () -> zPlay.GAMESTATE == zPlay.STATE_LEVEL, 15000);
		until("level 2's piece", () -> px(546, 405) == PIECE, 3000);
		assertFalse(px(473, 448) == PIECE);
		p.tap(650, 444); // level 1
		until("its three stars", () -> yellow(px(352, 212)) && yellow(px(405, 212)) && yellow(px(457, 212)), 3000);
		p.tap(237, 360); // Enter
		until("level 1's story", () -> story(sgDrama.GAME_FORWARD), 15000);
		assertEquals(LEVEL.arrLevel[0][1] + bought, zPlay.myWorld.gameMoney);
	}
}
