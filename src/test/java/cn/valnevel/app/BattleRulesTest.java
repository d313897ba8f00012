package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import cn.valnevel.lib.GLLib;
import cn.valnevel.lib.zAnimPlayer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import phone.Phone;
import phone.PhoneRunner;

/**
 * The battle's rules, on sgWorld and its actors as the game builds them, in a launched game
 * (sounds, sprites and maps come from the app). The world is stepped by hand: update, then draw.
 */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi")
public class BattleRulesTest
{
	static final int[] ROLES = { 0, 1, 2, 3, 4, 5 };	// every general, one a panel slot (level 6 has six)
	final Graphics g = Image.createImage(800, 480, Bitmap.Config.ARGB_8888).getGraphics();

	static void launch() throws Exception
	{
		Phone p = new Phone();
		p.launch();
		assertTrue(p.waitFor(() -> GameCanvas.getState() == 4 && GLLib.g != null, 30000));
	}

	static sgEnemy enemy(sgWorld w, int type, int x, int y)
	{
		sgEnemy e = sgEnemy.createEnemy(w, type, x, y);
		w.enemylist.add(e);
		w.actorlist.add(e);
		return e;
	}

	static sgTower tower(sgWorld w, int type, int x, int y)
	{
		w.enemylist.clear();
		w.bulletlist.clear();
		return sgTower.createTower(w, type, x, y);
	}

	/** Updates the tower until it fires (at most its cooldown and two); the bullets it added. */
	static int fire(sgWorld w, sgTower t)
	{
		int n = w.bulletlist.size();
		for (int i = 0; i < t.towerAtcCool + 2 && w.bulletlist.size() == n; i++)
			t.update();
		return w.bulletlist.size() - n;
	}

	/** Plays the bullets until each has landed (damage lands when the hit animation ends). */
	void land(sgWorld w)
	{
		for (int i = 0; i < 300; i++)
			for (Object o : w.bulletlist) {
				sgBullet b = (sgBullet) o;
				b.update();
				b.draw(g);
			}
		for (Object o : w.bulletlist)
			assertFalse(((sgBullet) o).isLive);
	}

	static void drag(sgWorld w, int x1, int y1, int x2, int y2)
	{
		w.pointerPressed(x1, y1);
		w.pointerDragged(x2, y2);
		w.pointerReleased(x2, y2);
	}

	static boolean playing(sgWorld w, String anim) throws Exception
	{
		java.lang.reflect.Field f = sgWorld.class.getDeclaredField(anim);
		f.setAccessible(true);
		zAnimPlayer a = (zAnimPlayer) f.get(w);
		return a != null && !a.IsAnimOver();
	}

	/** Enemies and road arrows walk from the camp to the goal along each shipped map's turns. */
	@Test
	public void pathsAndTurns() throws Exception
	{
		launch();
		// the tile layer reads map 1 as shipped: camp, turns, goal, and the guide's three cells
		sgWorld w = new sgWorld(1, ROLES);
		assertEquals(20, w.m_widthInTile);
		assertEquals(12, w.m_heightInTile);
		assertEquals(sgWorld.TILE_START, w.getTile(8, 5));
		assertEquals(sgWorld.TILE_DOWN, w.getTile(16, 5));
		assertEquals(sgWorld.TILE_LEFT, w.getTile(16, 9));
		assertEquals(sgWorld.TILE_END, w.getTile(2, 9));
		assertEquals(sgWorld.TILE_COLLIDE, w.getTile(0, 0));
		for (int x = 12; x <= 14; x++)
			assertEquals(sgWorld.TILE_TOWER, w.getTile(x, 8));
		w.unload();

		for (int level = 1; level <= 15; level++) {
			w = new sgWorld(level, ROLES);
			int sx = 0, sy = 0;
			for (int x = 0; x < w.m_widthInTile; x++)
				for (int y = 0; y < w.m_heightInTile; y++)
					if (w.getTile(x, y) == sgWorld.TILE_START) {
						sx = x * sgWorld.TILE_W + sgWorld.TILE_W / 2;
						sy = y * sgWorld.TILE_H + sgWorld.TILE_H / 2;
					}
			if (w.InitAction[level - 1] == sgEnemy.ACTION_UP)
				sy -= sgWorld.TILE_H;
			for (int n = 0; n < 4; n++) {
				// three soldiers (their turns jitter) and a road arrow
				sgEnemy e = n < 3 ? sgEnemy.createEnemy(w, 0, sx, sy) : sgRoadArrow.createRoadArrow(w, 0, sx, sy);
				int life = w.gameBaseLife;
				int last = e.myAction;
				String turns = "" + last;
				for (int i = 0; i < 3000 && !e.objIsDie; i++) {
					e.update();
					int t = w.getTile(e.objPosX / sgWorld.TILE_W, e.objPosY / sgWorld.TILE_H);
					assertTrue("level " + level + " walker " + n + " off the road at " + e.objPosX + "," + e.objPosY,
							t >= sgWorld.TILE_MOVE && t <= sgWorld.TILE_RIGHT);
					if (e.myAction != last)
						turns += " " + (last = e.myAction);
				}
				assertTrue("level " + level + " walker " + n + " reaches the goal", e.objIsDie);
				assertEquals(sgWorld.TILE_END, w.getTile(e.objPosX / sgWorld.TILE_W, e.objPosY / sgWorld.TILE_H));
				if (n < 3) {
					// an enemy at the goal costs the base its attack in life
					assertEquals(life - e.objAtc, w.gameBaseLife);
					if (level == 1)
						assertEquals("right, down, left", "33 18 1", turns);
				}
			}
			w.unload();
		}

		// a wave: five road arrows walk first, then the row's enemies set out from the camp; a row
		// that names a banner shows it then
		w = new sgWorld(2, ROLES);
		for (int i = 0; i < 30; i++)
			w.draw(g);	// the fight's banner plays out
		sgWorld.gameWave = 6;	// level 2's fourth wave: banner 2
		java.util.Set<Object> arrows = new java.util.HashSet<Object>();
		for (int i = 0; i < 600 && w.isRoad; i++) {
			w.update();
			for (Object e : w.enemylist) {
				assertTrue(e instanceof sgRoadArrow);
				arrows.add(e);
			}
		}
		assertEquals(5, arrows.size());
		assertTrue(playing(w, "tujiHeadAnim"));
		for (int i = 0; i < 100 && w.enemylist.isEmpty(); i++)
			w.update();
		sgEnemy first = (sgEnemy) w.enemylist.get(0);
		assertEquals(CREATE_ENEMY.arrEnemy[6][1], first.objType);
		assertEquals(sgWorld.TILE_START, w.getTile(first.objPosX / sgWorld.TILE_W, first.objPosY / sgWorld.TILE_H));
	}

	/** Towers fire at enemies in range, per layer and target count; bullets fly or hit; effects; kills pay. */
	@Test
	public void towersBulletsAndEffects() throws Exception
	{
		launch();
		sgWorld w = new sgWorld(6, ROLES);

		// range: Liu Bei (170, one target, every layer) at cell (4,4) passes over an enemy at 180
		sgTower liu = tower(w, sgTower.TOWER_LIUBEI, 288, 288);
		enemy(w, 0, 288 + 180, 288);
		sgEnemy near = enemy(w, 0, 288 + 160, 288);
		for (int i = 0; i < 30; i++)
			liu.update();
		assertEquals("no shot while the road arrows walk", 0, w.bulletlist.size());
		w.isRoad = false;
		assertEquals(1, fire(w, liu));
		assertSame(near, liu.myEnemy);
		// his bullet flies 14 a step towards it, and does its 10 when the hit has played
		sgBullet b = (sgBullet) w.bulletlist.get(0);
		int x0 = b.objPosX;
		b.update();
		assertFalse(b.isHit);
		assertEquals(x0 + 14, b.objPosX, 2);
		land(w);
		assertEquals(40 - 10, near.objHp);

		// a kill pays the enemy's gold
		int money = w.gameMoney;
		near.objHp = 5;
		assertEquals(1, fire(w, liu));
		land(w);
		assertTrue(near.isPlayGold);
		assertEquals(money + ENEMY.arrEnemy[0][3], w.gameMoney);

		// layers: Guan Yu (ground only) leaves an assassin, hits a soldier at once (no flight)
		sgTower guan = tower(w, sgTower.TOWER_GUANYU, 288, 288);
		sgEnemy assassin = enemy(w, 1, 288 + 50, 288);
		assertEquals(0, fire(w, guan));
		sgEnemy foot = enemy(w, 0, 288 + 60, 288);
		assertEquals(1, fire(w, guan));
		assertTrue(((sgBullet) w.bulletlist.get(0)).isHit);
		land(w);
		assertEquals(40 - 26, foot.objHp);
		assertEquals(30, assassin.objHp);

		// targets: Zhang Jiao (every layer, 3 targets) shoots 3 of 4 assassins in range
		sgTower zhang = tower(w, sgTower.TOWER_ZHANGJIAO, 288, 288);
		for (int i = 1; i <= 4; i++)
			enemy(w, 1, 288 + 45 * i, 288);
		assertEquals(3, fire(w, zhang));

		// ice: Xu Shu's hit slows a soldier on the road from 5 to 4 a step for 45 steps
		sgTower xu = tower(w, sgTower.TOWER_XUSHU, 288, 288);
		sgEnemy slow = enemy(w, 0, 320, 224);
		assertEquals(1, fire(w, xu));
		land(w);
		assertEquals(40 - 8, slow.objHp);
		x0 = slow.objPosX;
		for (int i = 0; i < 45; i++)
			slow.update();
		assertEquals(x0 + 45 * 4, slow.objPosX);
		slow.update();
		assertEquals(x0 + 45 * 4 + 5, slow.objPosX);

		// fire and thunder: a burn of 4 (Zhang Fei) or 8 (Zhang Jiao) each 20 steps, for 60 steps
		int[][] burns = { { sgTower.TOWER_ZHANGFEI, 14, 4 }, { sgTower.TOWER_ZHANGJIAO, 18, 8 } };
		for (int[] burn : burns) {
			sgTower t = tower(w, burn[0], 288, 288);
			sgEnemy heavy = enemy(w, 3, 320, 224);
			assertEquals(1, fire(w, t));
			land(w);
			int hp = 220 - burn[1];
			assertEquals(hp, heavy.objHp);
			for (int i = 1; i <= 100; i++) {
				heavy.update();
				if (i == 19 || i == 20 || i == 60 || i == 100)
					assertEquals("step " + i, hp - Math.min(i / 20, 3) * burn[2], heavy.objHp);
			}
		}
	}

	/** Placing costs gold and starts the slot's cooldown; refusals; upgrade and sell; the sweep; banners. */
	@Test
	public void moneyCooldownsUpgradeSellAndSweep() throws Exception
	{
		launch();
		sgWorld w = new sgWorld(6, ROLES);
		for (int i = 0; i < 30; i++)
			w.draw(g);	// the fight's banner plays out; touches count after it
		// level 6 at zoom 63 from (0,0): cell (c,r) is at screen (c*64+32)*0.63, (r*64+32)*0.63
		int money = w.gameMoney;
		drag(w, 775, 60, 181, 181);	// slot 0, Liu Bei, onto cell (4,4)
		assertEquals(1, w.towerlist.size());
		assertTrue(w.being[4][4]);
		assertEquals(money - 50, w.gameMoney);
		assertEquals(TOWER.arrTower[0][1], w.towerCoolCount[0]);
		drag(w, 775, 60, 262, 181);	// again, onto (6,4): the slot is cooling down
		assertEquals(1, w.towerlist.size());
		for (int i = 0; i < TOWER.arrTower[0][1]; i++)
			w.update();
		assertEquals(0, w.towerCoolCount[0]);
		drag(w, 775, 60, 262, 181);
		assertEquals(2, w.towerlist.size());
		money -= 100;
		assertEquals(money, w.gameMoney);
		drag(w, 775, 120, 181, 181);	// Guan Yu onto the busy cell,
		drag(w, 775, 120, 181, 141);	// and onto the road: both refused
		assertEquals(2, w.towerlist.size());
		assertEquals(money, w.gameMoney);
		w.gameMoney = 40;	// too little for Guan Yu (60): the tip, nothing picked
		w.pointerPressed(775, 120);
		assertTrue(playing(w, "noMoneyAnim"));
		assertEquals(-1, w.towerId);
		w.pointerReleased(775, 120);

		// a tap on a tower opens its panel; upgrade to level 3, then no further; sell for a quarter
		sgTower liu = (sgTower) w.towerlist.get(0);
		w.gameMoney = 500;
		w.pointerPressed(181, 181);
		w.pointerReleased(181, 181);
		assertSame(liu, w.hold);
		assertTrue(liu.isFocus);
		for (int level = 2; level <= 4; level++) {
			w.pointerPressed(w.upPos[0] + 25, w.upPos[1] + 25);
			w.pointerReleased(w.upPos[0] + 25, w.upPos[1] + 25);
		}
		assertEquals(3, liu.towerNowLevel);
		assertFalse(liu.isUpTower());
		assertEquals(500 - 60 - 90, w.gameMoney);
		assertEquals(TOWER.arrTower[2][3], liu.objAtc);
		assertEquals(TOWER.arrTower[2][4], liu.towerRange);
		assertEquals(TOWER.arrTower[2][5], liu.actNum);
		w.pointerPressed(w.sellPos[0] + 25, w.sellPos[1] + 25);
		w.pointerReleased(w.sellPos[0] + 25, w.sellPos[1] + 25);
		assertEquals(350 + 200 / 4, w.gameMoney);
		assertFalse(w.towerlist.contains(liu));
		assertFalse(w.being[4][4]);
		for (int i = 0; i < 25; i++)
			w.draw(g);	// the last tip has gone
		assertFalse(playing(w, "noMoneyAnim"));
		w.gameMoney = 10;	// too little to upgrade the other: the tip, no change
		sgTower other = (sgTower) w.towerlist.get(0);
		w.pointerPressed(262, 181);
		w.pointerReleased(262, 181);
		w.pointerPressed(w.upPos[0] + 25, w.upPos[1] + 25);
		assertTrue(playing(w, "noMoneyAnim"));
		assertEquals(1, other.towerNowLevel);
		assertEquals(10, w.gameMoney);
		w.pointerReleased(w.upPos[0] + 25, w.upPos[1] + 25);

		// Zhuge Liang (slot 4) goes on the road only; his sweep hits each enemy near it once, then
		// leaves, with the view scrolled right as well
		w.gameMoney = 500;
		sgEnemy a = enemy(w, 7, 672, 224), b = enemy(w, 7, 736, 224), far = enemy(w, 7, 1250, 224);
		sgEnemy left = enemy(w, 7, 320, 224);
		drag(w, 775, 300, 343, 181);	// onto tower cell (8,4): refused
		assertEquals(1, w.towerlist.size());
		assertEquals(500, w.gameMoney);
		drag(w, 600, 400, 200, 400);	// pan
		int sx = w.screenX;
		assertTrue(sx > 200);
		drag(w, 775, 300, (672 - sx) * 63 / 100, 141);	// onto the road at (10,3)
		assertEquals(2, w.towerlist.size());
		assertTrue(w.towerlist.get(1) instanceof sgSkill);
		assertEquals(350, w.gameMoney);
		assertEquals(TOWER.arrTower[15][1], w.towerCoolCount[4]);
		assertNotNull(w.jinengHeadAnim);
		for (int i = 0; i < 100 && w.towerlist.size() == 2; i++) {
			w.update();
			w.draw(g);
		}
		assertEquals("the sweep is over and leaves", 1, w.towerlist.size());
		assertEquals(550 - 300, a.objHp);
		assertEquals(550 - 300, b.objHp);
		assertEquals(550, far.objHp);
		assertEquals(550, left.objHp);

	}
}
