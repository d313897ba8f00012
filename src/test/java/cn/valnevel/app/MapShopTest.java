package cn.valnevel.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.valnevel.app.Sanguodefense.SanguoMM;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import phone.Phone;
import phone.PhoneRunner;

/** The level map, the general selection, the shop and the MM billing's paid answer. */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi")
public class MapShopTest
{
	static final int PIECE = 0xFFB33718, POLE = 0xFF372513, STAR = 0xFFFED54D, PANEL = 0xFF3C2511, MINIMAP = 0xFF5F9542, TAB = 0xFFFFEC38, TIP = 0xFFFF5151, TIP_BOX = 0xFF9F2525;
	static final int[] RETURN = { 775, 455 }, SHOP = { 660, 68 }, CLOSE = { 707, 111 }, ATTACK = { 100, 385 };

	final Phone p = new Phone();
	Bitmap screen;

	/** Starts the game with levels 1..levels-1 won (saved as a win saves them) and gold bought, up to the level map. */
	void startOnMap(int levels, boolean guide, int gold) throws Exception
	{
		p.launch();
		assertTrue(p.waitFor(() -> GameCanvas.mainMenu != null, 10000));
		GameCanvas.isFirstGame = false;
		GameCanvas.isGuide = guide;
		GameCanvas.gameLevelNum = levels;
		GameCanvas.roleSum = LEVEL.arrLevel[levels - 1][4];
		for (int i = 0; i < levels - 1; i++)
			GameCanvas.LEVELSTAR[i] = 3 - i % 3;
		GameCanvas.HighScore_Save();
		MIDlet.instance.WriteSJ(gold, "BuyGold");
		assertTrue(tapUntil(400, 240, () -> zMainMenuTouch.PressAnyKeyPassed)); // the title
		assertTrue(tapUntil(400, 155, () -> GameCanvas.getState() == 5)); // Start
		assertTrue(state(zPlay.STATE_LEVEL));
		assertTrue(p.waitFor(() -> px(636, 444) == PIECE, 3000));
	}

	/** Taps (x, y) until c holds, for screens that take a tap only once they are ready. */
	boolean tapUntil(int x, int y, BooleanSupplier c) throws Exception
	{
		for (int i = 0; i < 10 && !c.getAsBoolean(); i++) {
			p.tap(x, y);
			p.waitFor(c, 1500);
		}
		return c.getAsBoolean();
	}

	int px(int x, int y)
	{
		if (screen == null) {
			View v = MIDlet.instance.getWindow().getDecorView();
			screen = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		}
		screen.eraseColor(0);
		MIDlet.instance.getWindow().getDecorView().draw(new Canvas(screen));
		return screen.getPixel(x, y);
	}

	void tap(int[] at) throws Exception
	{
		p.tap(at[0], at[1]);
	}

	boolean state(int s) throws Exception
	{
		return p.waitFor(() -> zPlay.GAMESTATE == s, 15000);
	}

	/** From the map: level 2's piece, Enter, selection with its slots prefilled, Attack, then the story is skipped. */
	void enterBattle2() throws Exception
	{
		p.tap(560, 405);
		p.tap(237, 360);
		assertTrue(state(zPlay.STATE_FIGHT));
		p.waitMs(500);
		tap(ATTACK);
		assertTrue(state(zPlay.STATE_DRAMA));
		p.tap(760, 40); // skip
		assertTrue(state(zPlay.STATE_PLAY));
	}

	@Test
	public void levelMap() throws Exception
	{
		startOnMap(2, true, 480);
		// a piece on each unlocked level, the sword on the newest
		assertEquals(PIECE, px(636, 444));
		assertEquals(PIECE, px(546, 405));
		assertNotEquals(PIECE, px(473, 448));
		assertEquals(POLE, px(560, 360));
		assertNotEquals(POLE, px(650, 399));
		assertEquals(480, zPlay.buymoney);

		// a piece opens its panel: title, text, the stars earned
		p.tap(650, 444);
		zPlay play = GameCanvas.Play;
		assertTrue(play.isLevelInfo);
		assertEquals(3, play.levelStarNum);
		assertTrue(p.waitFor(() -> px(352, 212) == STAR && px(405, 212) == STAR && px(457, 212) == STAR, 3000));
		p.tap(560, 360); // Back
		assertFalse(play.isLevelInfo);
		p.tap(560, 405);
		assertTrue(play.isLevelInfo);
		assertTrue(p.waitFor(() -> px(352, 212) == PANEL, 3000)); // level 2 not won yet: no star
		p.tap(560, 360);

		// return: the main menu; Start again: the map
		tap(RETURN);
		assertEquals(4, GameCanvas.getState());
		assertTrue(tapUntil(400, 155, () -> GameCanvas.getState() == 5));
		assertTrue(state(zPlay.STATE_LEVEL));

		// Enter on level 1 goes straight to its story with generals 0-2
		p.tap(650, 444);
		p.tap(237, 360);
		assertTrue(state(zPlay.STATE_DRAMA));
		assertEquals(1, GameCanvas.Play.levelNumber);
		assertEquals(1, sgWorld.gameLevel);
		assertArrayEquals(new int[] { 0, 1, 2 }, zPlay.myWorld.roleList);
	}

	@Test
	public void generalSelection() throws Exception
	{
		startOnMap(4, true, 0); // five generals; level 2 has four slots
		p.tap(560, 405);
		p.tap(237, 360);
		assertTrue(state(zPlay.STATE_FIGHT));
		zPlay play = GameCanvas.Play;
		// the tutorial: dialogue, pick general 3 (no other), then each tab
		assertTrue(play.isGuide);
		assertEquals(3, play.selectCount);
		p.tap(400, 240);
		p.tap(320, 280); // general 0: not the one asked for
		assertEquals(1, play.guideIndex);
		p.tap(530, 280);
		assertEquals(2, play.guideIndex);
		assertEquals(4, play.selectCount);
		assertEquals(3, play.selectRoleId[3]);
		p.tap(400, 240);
		p.tap(100, 220); // Enemy info
		assertTrue(p.waitFor(() -> px(3, 220) == TAB, 3000));
		p.tap(400, 240);
		p.tap(100, 295); // Advisor: the minimap once the box has opened
		assertTrue(p.waitFor(() -> px(440, 370) == MINIMAP, 3000));
		p.tap(400, 240);
		assertEquals(7, play.guideIndex);

		// return: the map; the next visit has no tutorial and every slot filled
		tap(RETURN);
		assertTrue(state(zPlay.STATE_LEVEL));
		p.tap(560, 405);
		p.tap(237, 360);
		assertTrue(state(zPlay.STATE_FIGHT));
		assertFalse(play.isGuide);
		assertEquals(4, play.selectCount);
		assertTrue(p.waitFor(() -> px(3, 145) == TAB, 3000));
		p.tap(600, 280); // general 4, all slots full: nothing
		p.tap(390, 280); // general 1 again: its slot is freed, the later ones move up
		p.tap(670, 280); // general 5, not unlocked: nothing
		assertEquals(3, play.selectCount);
		assertArrayEquals(new int[] { 0, 2, 3 }, Arrays.copyOf(play.selectRoleId, 3));
		tap(ATTACK); // refused: the tips point at the empty slot (the fourth)
		assertTrue(p.waitFor(() -> px(533, 128) == TIP && px(250, 240) == TIP_BOX, 3000));
		assertNotEquals(TIP, px(456, 128));
		assertEquals(zPlay.STATE_FIGHT, zPlay.GAMESTATE);
		p.tap(600, 280); // general 4 fills the last slot
		assertEquals(4, play.selectCount);
		tap(ATTACK);
		assertTrue(state(zPlay.STATE_DRAMA));
		assertEquals(2, sgWorld.gameLevel);
		assertArrayEquals(new int[] { 0, 2, 3, 4 }, zPlay.myWorld.roleList);
	}

	@Test
	public void shopUnpaid() throws Exception
	{
		startOnMap(3, false, 0);
		tap(SHOP);
		assertEquals(zPlay.STATE_SHOP, zPlay.GAMESTATE);
		for (int i = 0; i < 10; i++) {
			tier(i);
			assertEquals(i, zPlay.payid);
			assertEquals(zPlay.STATE_SHOP, zPlay.GAMESTATE);
		}
		assertEquals(0, MIDlet.instance.ReadSJ("BuyGold"));
		assertEquals(0, zPlay.buymoney);
		tap(CLOSE);
		assertEquals(zPlay.STATE_LEVEL, zPlay.GAMESTATE);

		// from the battle, and back to it
		enterBattle2();
		sgWorld w = zPlay.myWorld;
		assertEquals(240, w.gameMoney);
		assertTrue(tapUntil(SHOP[0], SHOP[1], () -> zPlay.GAMESTATE == zPlay.STATE_SHOP));
		tier(1);
		assertEquals(1, zPlay.payid);
		assertEquals(240, w.gameMoney);
		assertEquals(0, MIDlet.instance.ReadSJ("BuyGold"));
		tap(CLOSE);
		assertEquals(zPlay.STATE_PLAY, zPlay.GAMESTATE);
	}

	/** A paid answer, delivered here alone, credits the chosen tier's gold. */
	@Test
	public void paidAnswerCreditsGold() throws Exception
	{
		startOnMap(3, false, 0);
		int shown = px(493, 40);
		tap(SHOP);
		tier(1); // 220 gold
		assertEquals(0, MIDlet.instance.ReadSJ("BuyGold"));
		HashMap<String, String> paid = new HashMap<String, String>();
		paid.put("TradeID", "T-1");
		SanguoMM.mListener.onBillingFinish(102, paid);
		assertEquals(220, MIDlet.instance.ReadSJ("BuyGold"));
		tap(CLOSE);
		assertTrue(p.waitFor(() -> px(493, 40) != shown, 3000)); // the map shows it

		// the next battle's money; spent when a tower is built
		enterBattle2();
		sgWorld w = zPlay.myWorld;
		assertEquals(240 + 220, w.gameMoney);
		int[] cell = towerCell(w);
		// the battle takes taps once its opening banner is over: the shop opens then
		assertTrue(tapUntil(SHOP[0], SHOP[1], () -> zPlay.GAMESTATE == zPlay.STATE_SHOP));
		tap(CLOSE);
		p.drag(775, 60, cell[0], cell[1]); // general 0 (50 gold) onto a tower cell
		assertEquals(1, w.towerlist.size());
		assertEquals(170, MIDlet.instance.ReadSJ("BuyGold"));
		assertEquals(410, w.gameMoney);
		// a second purchase, in the battle, adds to what is left
		tap(SHOP);
		tier(0); // 10 gold
		SanguoMM.mListener.onBillingFinish(102, paid);
		assertEquals(180, MIDlet.instance.ReadSJ("BuyGold"));
		assertEquals(420, w.gameMoney);
		tap(CLOSE);
		cell = towerCell(w);
		p.drag(775, 120, cell[0], cell[1]); // general 1 (60 gold)
		assertEquals(120, MIDlet.instance.ReadSJ("BuyGold"));
		// back on the map (the pause menu's Return), what is left is shown
		tap(RETURN);
		p.tap(400, 203);
		assertTrue(state(zPlay.STATE_LEVEL));
		assertEquals(120, zPlay.buymoney);
	}

	/** Taps the buy button of tier i (0..9) in the open shop. */
	void tier(int i) throws Exception
	{
		int[] r = GameCanvas.Play.pointpos[i];
		p.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
	}

	/** The screen point of a free tower cell of w's map, clear of the buttons. */
	static int[] towerCell(sgWorld w) throws Exception
	{
		Field f = sgWorld.class.getDeclaredField("scale");
		f.setAccessible(true);
		float k = f.getInt(w) / 100f;
		for (int ty = 0; ; ty++)
			for (int tx = 0; tx < 20; tx++) {
				int x = (int) ((tx * sgWorld.TILE_W + sgWorld.TILE_W / 2 - w.screenX) * k);
				int y = (int) ((ty * sgWorld.TILE_H + sgWorld.TILE_H / 2 - w.screenY) * k);
				if (sgWorld.m_phylayer.Tileset_GetTile(0, tx, ty) == sgWorld.TILE_TOWER && !w.being[tx][ty]
						&& x > 80 && x < 700 && y > 120 && y < 440)
					return new int[] { x, y };
			}
	}
}
