package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import cn.valnevel.lib.GLLib;
import cn.valnevel.lib.Utils;
import cn.valnevel.lib.zAnimPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import phone.Phone;
import phone.PhoneRunner;

/** The first start, the story and a battle, played on the phone from the launcher. */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi")
public class BattleTest
{
	final Phone p = new Phone();
	View screen;

	/** Launches the app, passes the title and taps Start. */
	void start(Runnable progress) throws Exception
	{
		screen = p.launch().getWindow().getDecorView();
		assertTrue(p.waitFor(() -> GameCanvas.getState() == 4 && GLLib.g != null, 30000));
		p.tap(400, 240);
		assertTrue(p.waitFor(() -> zMainMenuTouch.PressAnyKeyPassed, 10000));
		progress.run();
		p.tap(400, 156);
	}

	void until(String what, java.util.function.BooleanSupplier c, long ms) throws Exception
	{
		assertTrue(what, p.waitFor(c, ms));
	}

	static boolean story(int chain)
	{
		return zPlay.GAMESTATE == zPlay.STATE_DRAMA && sgDrama.dramaState == chain;
	}

	static boolean playing(String anim) throws Exception
	{
		java.lang.reflect.Field f = sgWorld.class.getDeclaredField(anim);
		f.setAccessible(true);
		zAnimPlayer a = (zAnimPlayer) f.get(zPlay.myWorld);
		return a != null && !a.IsAnimOver();
	}

	/** An enemy (not a road arrow) that has walked from the camp along the road. */
	static sgEnemy walker(sgWorld w)
	{
		for (Object o : w.enemylist.toArray())
			if (!(o instanceof sgRoadArrow) && ((sgEnemy) o).objPosX > 300)
				return (sgEnemy) o;
		return null;
	}

	int pixel(int x, int y)
	{
		Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(b));
		return b.getPixel(x, y);
	}

	/** Story @1, the opening interlude, the guide's three towers, @3, and at 100 gold the upgrade guide. */
	@Test
	public void firstStart() throws Exception
	{
		start(() -> {});
		until("a fresh install opens level 1's story", () -> story(sgDrama.GAME_FORWARD) && zPlay.myDrama.isDisplayText, 30000);
		p.tap(760, 40);	// skip
		until("the battle opens with the interlude @2", () -> story(sgDrama.GAME_CENTER1), 10000);
		sgWorld w = zPlay.myWorld;
		assertEquals(1, sgWorld.gameLevel);
		p.tap(760, 40);
		until("the guide", () -> zPlay.GAMESTATE == zPlay.STATE_PLAY && w.isGuide && w.guideIndex == 0, 10000);
		p.tap(400, 300);
		p.tap(400, 300);
		assertEquals(2, w.guideIndex);
		// drag the first, second and third generals onto the marked cells (12,8), (13,8), (14,8)
		for (int i = 0; i < 3; i++)
			p.drag(775, 60 + 60 * i, 503 + 41 * i, 345);
		until("the interlude @3", () -> story(sgDrama.GAME_CENTER2), 5000);
		assertEquals(3, w.towerlist.size());
		for (int i = 0; i < 3; i++) {
			sgTower t = (sgTower) w.towerlist.get(i);
			assertEquals(sgTower.TOWERID[i], t.objType);
			assertEquals(12 + i, t.objPosX / sgWorld.TILE_W);
			assertEquals(8, t.objPosY / sgWorld.TILE_H);
		}
		assertEquals(220 - 50 - 60 - 70, w.gameMoney);
		p.tap(760, 40);
		// the first wave is fought; its kills bring the gold to 100, and the upgrade guide's story @4
		until("the upgrade guide's story @4", () -> story(sgDrama.GAME_CENTER3), 240000);
		assertTrue(w.gameMoney >= 100);
		p.tap(760, 40);
		until("the upgrade guide", () -> zPlay.GAMESTATE == zPlay.STATE_PLAY && w.isGuide, 10000);
		assertEquals(5, w.guideIndex);
		sgTower guan = (sgTower) w.towerlist.get(1);
		assertSame(guan, w.hold);
		assertTrue(guan.isFocus);
		int money = w.gameMoney;
		p.tap(w.upPos[0] + 25, w.upPos[1] + 25);
		assertEquals(2, guan.towerNowLevel);
		assertFalse(w.isGuide);
		assertEquals(money - TOWER.arrTower[3][10], w.gameMoney);
	}

	/** Level 1's story: the box grows, letters come one by one, a tap shows the line, the next moves on, portraits slide in, skip leaves. */
	@Test
	public void story() throws Exception
	{
		start(() -> {});
		String[] lines = new String(Utils.GetBin("/level1.sg"), "UTF-8").split("\r\n");
		until("the story @1", () -> story(sgDrama.GAME_FORWARD), 30000);
		sgDrama d = zPlay.myDrama;
		until("the box grows", () -> d.boxScale > 0.3f && d.boxScale < 0.9f, 10000);
		int corner = Color.green(pixel(40, 440));	// the map's grass, as the narration starts to darken it
		assertTrue(corner > 40);
		p.tap(400, 300);	// before any text: the first line stays
		until("the text starts", () -> d.isDisplayText && d.textIndex > 0, 10000);
		int shown = d.textIndex;
		until("one letter after another", () -> d.textIndex > shown, 5000);
		assertTrue(d.textIndex < d.textString.length());
		assertEquals(lines[1].split(" ")[3], d.textString.replace("\n", ""));
		p.tap(400, 300);
		assertEquals("a tap shows the whole line", d.textString.length(), d.textIndex);
		until("the narration darkens the map", () -> Color.green(pixel(40, 440)) < corner / 3, 10000);
		int portrait = pixel(700, 300);
		p.tap(400, 300);
		assertEquals(0, d.textIndex);
		// the next line's speaker (the scout, on the right) slides in, then its box and text
		int x = d.rightRoleX;
		until("the portrait slides in", () -> d.rightRoleX < x, 5000);
		until("the next line", () -> d.isDisplayText, 10000);
		assertEquals(lines[2].split(" ")[3], d.textString.replace("\n", ""));
		assertNotEquals(portrait, pixel(700, 300));
		p.tap(760, 40);
		until("skip leaves the story for the battle", () -> !story(sgDrama.GAME_FORWARD), 5000);
		until("whose first frame opens the interlude @2", () -> story(sgDrama.GAME_CENTER1), 5000);
	}

	/** A battle on level 2 as a returning player starts it, with Zhuge Liang chosen. */
	@Test
	public void battle() throws Exception
	{
		start(() -> {
			GameCanvas.isFirstGame = false;	// the progress of a player who has won level 1
			GameCanvas.isGuide = false;
			GameCanvas.gameLevelNum = 2;
			GameCanvas.roleSum = 5;
		});
		until("the level map", () -> GameCanvas.Play != null && zPlay.GAMESTATE == zPlay.STATE_LEVEL, 30000);
		p.tap(560, 405);	// level 2
		p.tap(240, 360);	// enter
		until("the generals", () -> zPlay.GAMESTATE == zPlay.STATE_FIGHT, 10000);
		p.waitMs(500);
		p.tap(530, 280);	// Xu Shu out,
		p.tap(600, 280);	// Zhuge Liang in
		p.tap(100, 380);	// attack
		until("the story", () -> story(sgDrama.GAME_FORWARD), 10000);
		p.tap(760, 40);
		sgWorld w = zPlay.myWorld;
		until("road arrows walk first", () -> w.enemylist.size() > 0, 20000);
		assertTrue(w.enemylist.get(0) instanceof sgRoadArrow);
		assertEquals(240, w.gameMoney);

		p.tap(520, 40);	// pause: the world stands while we build
		assertTrue(sgWorld.gamePause);
		p.drag(775, 60, 181, 181);	// Liu Bei onto cell (4,4)
		assertEquals(1, w.towerlist.size());
		sgTower liu = (sgTower) w.towerlist.get(0);
		assertEquals(4, liu.objPosX / sgWorld.TILE_W);
		assertEquals(190, w.gameMoney);
		assertEquals(TOWER.arrTower[0][1], w.towerCoolCount[0]);
		p.drag(775, 60, 262, 181);	// his slot cools down
		p.drag(775, 120, 181, 181);	// a busy cell
		p.drag(775, 120, 181, 141);	// the road
		assertEquals(1, w.towerlist.size());
		assertEquals(190, w.gameMoney);
		int map = pixel(150, 400);
		p.tap(181, 181);	// his panel
		assertSame(liu, w.hold);
		assertTrue(liu.isFocus);
		assertNotEquals(map, pixel(150, 400));
		p.tap(w.upPos[0] + 25, w.upPos[1] + 25);
		assertEquals(2, liu.towerNowLevel);
		assertEquals(130, w.gameMoney);
		p.tap(w.sellPos[0] + 25, w.sellPos[1] + 25);
		assertFalse(w.towerlist.contains(liu));
		assertEquals(130 + TOWER.arrTower[1][0] / 4, w.gameMoney);
		p.tap(520, 40);
		assertFalse(sgWorld.gamePause);

		// the wave's enemies leave the camp and walk the road; pause stops them
		until("an enemy on its way", () -> walker(w) != null, 60000);
		sgEnemy e = walker(w);
		p.tap(520, 40);
		int ex = e.objPosX, ey = e.objPosY;
		p.waitMs(1000);
		assertEquals(ex, e.objPosX);
		// Zhuge Liang's sweep on the road where the enemy stands: it costs 150 and kills it
		int money = w.gameMoney;
		p.drag(775, 240, (ex - w.screenX) * 63 / 100, (ey - w.screenY) * 63 / 100);
		assertTrue(w.towerlist.get(0) instanceof sgSkill);
		assertEquals(money - 150, w.gameMoney);
		p.tap(520, 40);
		until("the sweep kills it, and the kill pays", () -> e.isPlayGold && w.gameMoney > money - 150, 10000);
		until("the sweep leaves", () -> w.towerlist.isEmpty(), 10000);
		// too little gold: the tip
		p.tap(775, 240);
		assertTrue(playing("noMoneyAnim"));

		// the sound button; zoom in by holding "+"; pan by dragging the map
		p.tap(610, 40);
		assertFalse(GameCanvas.s_SoundOn);
		p.tap(610, 40);
		assertTrue(GameCanvas.s_SoundOn);
		int maxX = w.MAXSCRW;
		p.drag(25, 100, 30, 105);
		assertTrue(w.MAXSCRW > maxX);
		p.drag(400, 300, 300, 250);
		assertTrue(w.screenX > 0 && w.screenY > 0);
	}
}
