package cn.valnevel.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.valnevel.app.Sanguodefense.JoinGame;
import cn.valnevel.io.zByteArrayStream;
import cn.valnevel.io.zRMS;
import cn.valnevel.lib.zAnimPlayer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import phone.PhoneRunner;

/** The rules the battle's end and the saved progress rest on. */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi")
public class ProgressRulesTest
{
	/**
	 * Every level plays its CREATE_ENEMY rows in order (five road arrows, then the row's enemies),
	 * on its own map, and is won exactly when its last wave is cleared; the stars come from the
	 * life left (3 full, 2 above half, else 1), the next level opens and the generals grow.
	 */
	@Test
	public void wavesInOrderThenWinWithStarsFromLife() throws Exception
	{
		Robolectric.buildActivity(JoinGame.class).create(); // the MIDlet and its storage, no canvas
		Field banner = sgWorld.class.getDeclaredField("startFightAnim");
		banner.setAccessible(true);
		for (int level = 1; level <= 15; level++) {
			int[] row = LEVEL.arrLevel[level - 1];
			int life = row[3], first = row[5], waves = row[6];
			int[] roles = new int[row[4]];
			for (int i = 0; i < roles.length; i++)
				roles[i] = i;
			sgWorld w = new sgWorld(level, roles);
			w.isFirst = false; // level 1: past its opening story and guide
			w.isGuide = false;
			w.isGuideUp = true;
			int left = new int[] { life, life / 2 + 1, life / 2, 1 }[level % 4];
			w.gameBaseLife = left;

			List<String> want = new ArrayList<String>(), seen = new ArrayList<String>();
			for (int r = first; r < first + waves; r++) {
				for (int i = 0; i < 5; i++)
					want.add(r + ":arrow");
				for (int i = 1; i < CREATE_ENEMY.arrEnemy[r].length - 1; i++)
					want.add(r + ":" + CREATE_ENEMY.arrEnemy[r][i]);
			}
			// the opening banner plays out (draw() updates it) before the first wave
			for (zAnimPlayer a = (zAnimPlayer) banner.get(w); !a.IsAnimOver(); )
				a.Update();
			Set<Object> known = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
			for (int tick = 0; !w.isEnd && tick < 20000; tick++) {
				w.update();
				for (Object o : new ArrayList<Object>(w.enemylist)) {
					if (!known.add(o))
						continue;
					seen.add(sgWorld.gameWave + ":" + (o instanceof sgRoadArrow ? "arrow" : "" + ((sgEnemy) o).objType));
					if (!(o instanceof sgRoadArrow))
						((sgEnemy) o).objIsDie = true; // a tower's kill; arrows walk the road to the camp
				}
			}
			assertEquals("level " + level, want, seen);
			assertTrue("level " + level + " ends", w.isEnd);
			assertTrue("level " + level + " won", w.isWin);
			assertEquals("wave counter at its end", waves, w.gameWaveCount);
			assertEquals("arrows cost no life", left, w.gameBaseLife);
			int stars = left == life ? 3 : 2 * left > life ? 2 : 1; // above half
			assertEquals("level " + level + " with " + left + "/" + life, stars, w.starSum);
			assertEquals(stars, GameCanvas.LEVELSTAR[level - 1]);
			assertEquals(Math.min(level + 1, 15), GameCanvas.gameLevelNum);
			assertEquals(LEVEL.arrLevel[Math.min(level, 14)][4], GameCanvas.roleSum);
			w.unload();
		}
		// a replay of level 4 (won above with full life) with one life left keeps its three stars
		sgWorld w = new sgWorld(4, new int[] { 0, 1, 2, 3, 4 });
		w.gameBaseLife = 1;
		w.initGameOver(true);
		assertEquals(1, w.starSum);
		assertEquals(3, GameCanvas.LEVELSTAR[3]);
		assertEquals(15, GameCanvas.gameLevelNum);
	}

	/**
	 * The record "SGTD": none on a fresh install (zRMS gives null, HighScore_Load its defaults:
	 * first game, guide on, level 1, three generals); what HighScore_Save writes, in
	 * zByteArrayStream's form (a byte a boolean, four big-endian bytes an int), HighScore_Load
	 * reads back, and a later save replaces it.
	 */
	@Test
	public void savedRecordRoundTripAndFreshDefaults() throws Exception
	{
		byte[] b = new byte[14];
		zByteArrayStream out = new zByteArrayStream(b);
		out.SetBoolean(true);
		out.SetBoolean(false);
		out.SetInt(-2);
		out.SetInt(0x01020304);
		out.SetInt(Integer.MIN_VALUE);
		assertArrayEquals(new byte[] { 1, 0, -1, -1, -1, -2, 1, 2, 3, 4, -128, 0, 0, 0 }, b);
		zByteArrayStream in = new zByteArrayStream(new ByteArrayInputStream(b));
		assertTrue(in.GetBoolean());
		assertFalse(in.GetBoolean());
		assertEquals(-2, in.GetInt());
		assertEquals(0x01020304, in.GetInt());
		assertEquals(Integer.MIN_VALUE, in.GetInt());

		Robolectric.buildActivity(JoinGame.class).create(); // the MIDlet and its storage, no canvas
		assertNull(zRMS.GetRmsInputStream("SGTD"));
		GameCanvas.HighScore_Load();
		assertTrue(GameCanvas.isFirstGame);
		assertTrue(GameCanvas.isGuide);
		assertEquals(1, GameCanvas.gameLevelNum);
		assertEquals(3, GameCanvas.roleSum);
		assertArrayEquals(new int[GameCanvas.LEVELMAX], GameCanvas.LEVELSTAR);

		int[] stars = new int[GameCanvas.LEVELMAX];
		for (int i = 0; i < 14; i++)
			stars[i] = 1 + i % 3;
		for (int level = 7; level <= 8; level++) {
			GameCanvas.isFirstGame = false;
			GameCanvas.isGuide = false;
			GameCanvas.roleSum = 5;
			GameCanvas.gameLevelNum = level;
			System.arraycopy(stars, 0, GameCanvas.LEVELSTAR, 0, stars.length);
			GameCanvas.HighScore_Save();
			GameCanvas.isFirstGame = GameCanvas.isGuide = true;
			GameCanvas.roleSum = GameCanvas.gameLevelNum = 0;
			java.util.Arrays.fill(GameCanvas.LEVELSTAR, 0);
			GameCanvas.HighScore_Load();
			assertFalse(GameCanvas.isFirstGame);
			assertFalse(GameCanvas.isGuide);
			assertEquals(5, GameCanvas.roleSum);
			assertEquals(level, GameCanvas.gameLevelNum);
			assertArrayEquals(stars, GameCanvas.LEVELSTAR);
		}
		InputStream is = zRMS.GetRmsInputStream("SGTD");
		assertNotNull(is);
		zByteArrayStream r = new zByteArrayStream(is);
		is.close();
		assertFalse(r.GetBoolean());
		assertFalse(r.GetBoolean());
		assertEquals(5, r.GetInt());
		assertEquals(8, r.GetInt());
		for (int i = 0; i < GameCanvas.LEVELMAX; i++)
			assertEquals(stars[i], r.GetInt());
	}
}
