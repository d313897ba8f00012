/*
 * Runs one level of a tile-based tower-defence game: it loads the level's tile grid and art,
 * spawns waves of road arrows and enemies from the start tile, lets the player drag towers from a
 * side panel onto tower tiles, and draws everything at an adjustable zoom. The map and actors are
 * painted into an offscreen image through that image's own Graphics, then drawn onto the screen
 * through a scaling Matrix, while the HUD, panel, guide and end screens go straight onto the
 * caller's Graphics. setNextLevel must run before update, draw or any pointer handler, because it
 * builds the lists, grids, animations and sounds they use; the constructor calls it, and it is
 * called again to retry a level. pointerPressed, pointerDragged and pointerReleased share towerId,
 * touchX, touchY, currentX, currentY and isCurrent to carry a tower placement from press to
 * release. Map and screen positions are converted with screenX, screenY and scale.
 */
package cn.valnevel.app;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import cn.valnevel.lib.GLLib;
import cn.valnevel.lib.Utils;
import cn.valnevel.lib.cMath;
import cn.valnevel.lib.cTouch;
import cn.valnevel.lib.zAnimNumber;
import cn.valnevel.lib.zAnimPlayer;
import cn.valnevel.lib.zServiceAnim;
import cn.valnevel.lib.zSoundPlayer;
import cn.valnevel.lib.zSprite;
import cn.valnevel.lib.zTileLayer;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class sgWorld extends sgObject implements sgObjectStandard{

	// 砖块的尺寸(注意：砖块必须是正方形)
	public static final int TILE_W	= 64;
	/**
	 * Tiles are square, so pixel-to-tile conversion is a division by 64 on either axis: x 200
	 * falls in column 3, and a tile's centre is column * 64 + 32.
	 */
	public static final int TILE_H	= 64;

	// 地图最小的尺寸
	public static final int WIDTH_IN_TILE			= 13;
	/**
	 * 13 * 64 = 832 and 8 * 64 = 512 pixels, just over the 800 by 480 view; dbgPaintPhy uses these
	 * counts to bound the tiles it outlines.
	 */
	public static final int HEIGHT_IN_TILE			= 8;

	// 当前图块的类型
	public static byte TILE_CURRENT					= 0;
	
	// 砖块的阻挡类型
	public static final byte TILE_COLLIDE			= 0;
	/**
	 * Tile values of layer 0 of m_phylayer. Enemies walk on TILE_MOVE and the four direction
	 * tiles, findStartAndEnd locates TILE_START and TILE_END, towers may only be placed on
	 * TILE_TOWER, and the role-4 skill only on the walkable tiles.
	 */
	public static final byte TILE_MOVE				= 1;
	public static final byte TILE_START				= 2;
	public static final byte TILE_END				= 3;
	public static final byte TILE_UP				= 4;
	public static final byte TILE_LEFT				= 5;
	public static final byte TILE_DOWN				= 6;
	public static final byte TILE_RIGHT				= 7;
	public static final byte TILE_TOWER				= 8;
	
	//缩放比例（百分比）
	private static final int proportion = 63;
	private static final float MaxScale = 100;
	
	//游戏关卡
	public static int gameLevel;
	//示敌信息
	private static final String[][] tujiImages = {
		{"/tuji_bg01.png", "/tuji_bg02.png", "/tuji_head01.png"},
		{"/tuji_bg01.png", "/tuji_bg02.png", "/tuji_head02.png"},
		{"/tuji_bg01.png", "/tuji_bg02.png", "/tuji_head03.png"},
		{"/tuji_bg01.png", "/tuji_bg02.png", "/tuji_head04.png"}
	};
	//技能信息
	private static final String[][] jinengImages = {
		{"/jineng_bg1.png", "/jineng_head1.png"},
	};
	
	/**
	 * Row indices into POINTERRECT for the touch tests in pointerPressed and pointerDragged.
	 */
	public static final int POINTERRECT_RSK		= 0;
	public static final int POINTERRECT_UPTOWER = 1;
	public static final int POINTERRECT_ZOOM = 2;
	public static final int POINTERRECT_DEFLATION = 3;
	public static final int POINTERRECT_PAUSEGAME = 4;
	public static final int POINTERRECT_SOUND = 5;
	public static final int POINTERRECT_LEVEL = 6;
	public static final int POINTERRECT_RESTART = 7;
	public static final int POINTERRECT_BACKMAIN = 8;
	/**
	 * Each row is passed to a point-in-rect test. Read as x, y, width, height, row 6 spans
	 * 126..296 by 370..430, centred on where initGameOver places the level button (211, 401); rows
	 * 7 and 8 likewise surround the restart and back buttons at x 408 and 598.
	 */
	public static final int[][] POINTERRECT = new int[][]{
		{750, 430, 50, 50},	
		{250, 380, 50, 100},
		{0, 75, 50, 50},
		{0, 150, 50, 50},
		{480, 0, 80, 80},
		{570, 0, 80, 80},
		{126, 370, 170, 60},
		{358, 352, 100, 100},
		{513, 370, 170, 60}
	};
	
	/**
	 * Holds road arrows as well as enemies; update ends a wave phase only once this list is empty,
	 * so arrows must leave it too.
	 */
	public Vector enemylist;//敌人集合
	public Vector towerlist;//炮塔集合
	/**
	 * Live bullets; update moves dead ones into tempBulletList, from which addBullet reuses them
	 * by type.
	 */
	public Vector bulletlist;//子弹集合
	public Vector tempBulletList;//子弹缓存集合
	/**
	 * Every tower, skill and enemy, arrows included, also sits here so draw can paint them
	 * together in objPosY order; additions and removals must keep it in step with the other lists.
	 */
	public Vector actorlist;//演员集合
	
	/**
	 * Static, so it holds the last loaded map; setNextLevel replaces it on every load.
	 */
	public static zTileLayer m_phylayer = null;			// 物理层对象
	
	public static int gameScore;
	public int gameMoney;
	public int gameBaseLife;
	/**
	 * Row index into CREATE_ENEMY.arrEnemy and Tools.getCreateEnemy; it starts at the level's
	 * column 5 value and rises by one per finished wave.
	 */
	public static int gameWave;
	public static int gameWaveSum;
	/**
	 * Wave number shown in the HUD as gameWaveCount/gameWaveSum, starting at 1.
	 */
	public int gameWaveCount;
	/**
	 * Spawn state for the current phase: enemyIndex counts spawned entries, enemySum is the phase
	 * total, enemyTime the ticks left before the next spawn.
	 */
	private int enemyIndex;
	private int enemySum;
	private int enemyTime;
	public boolean isStart;
	/**
	 * True while the wave is sending road arrows, false while it sends enemies.
	 */
	public boolean isRoad;
	public boolean isEnd;
	public boolean isWin;
	/**
	 * Start and end points in map pixels, filled in by findStartAndEnd.
	 */
	private int m_StartX;
	private int m_StartY;
	private int m_EndX;
	private int m_EndY;
	public int m_widthInTile;			// 横向砖块个数
	public int m_heightInTile;			// 纵向砖块个数
	/**
	 * Map size in pixels, the tile counts times 64.
	 */
	public int m_MapWidth;
	public int m_MapHeight;
	public int[][] m_mapData = null;
	public static boolean gamePause = false;
	/**
	 * Scroll offset in unscaled map pixels: a map point appears on screen at (mapX - screenX) *
	 * scale / 100.
	 */
	public int screenX = 0;
	public int screenY = 0;
	public boolean isLockScreen;
	/**
	 * Upper scroll limits, recomputed whenever scale changes; pointerDragged clamps screenX and
	 * screenY to 0..MAXSCRW and 0..MAXSCRH.
	 */
	public int MAXSCRW;
	public int MAXSCRH;
	/**
	 * Lets the start sound play once per load; draw clears it after the first play.
	 */
	private boolean isPlaySound;
	
	/**
	 * Map-pixel point under the finger while a tower is being dragged, reset to -1 when it is
	 * dropped.
	 */
	public int touchX = -1;
	public int touchY = -1;
	
	/**
	 * Panel slot being dragged, or -1. It indexes roleList, towerMoney and towerCoolCount, not
	 * tower types; putTower and putSkill read it, so it must still be set when addTower runs.
	 */
	public int towerId = -1;
	/**
	 * True while a tower is being dragged: draw then shows build highlights and the preview, and
	 * DrawTowerPanel slides the other slots aside.
	 */
	public boolean isCurrent;
	/**
	 * Offscreen image as large as the map. The world is drawn into it through the Graphics taken
	 * from it, then drawn to the screen through Transform, so world drawing stays in unscaled
	 * pixels.
	 */
	private Image img ;
	private Graphics g = null;
	private zAnimPlayer m_AnimMap;
	private zAnimPlayer[] m_AnimTower;
	private zAnimPlayer bingyingAnim;
	
	public int selectTowerNum;
	public int selectTowerX;
	public int selectTowerY;
	private Matrix Transform = new Matrix();
	/**
	 * Zoom in percent, kept between proportion (63) and 100; most conversions use scale / 100f.
	 */
	private int scale = 60;
	/**
	 * Per panel slot, filled from Tools.getTower in setNextLevel: price, cooldown length, and
	 * ticks left, where 0 means ready.
	 */
	public int[] towerMoney;//炮塔钱
	public int[] towerCoolTime;//炮塔冷却时间
	public int[] towerCoolCount;//炮塔冷却计数
	private zAnimPlayer[] towerHead;
	/**
	 * Preview position in unscaled offscreen pixels relative to the scroll; currentRange is the
	 * range used to size the preview's range sprite.
	 */
	public int currentX;
	public int currentY;
	public int currentRange;
	/**
	 * 选择塔
	 */
	int panelTowerMoveX;//选择塔偏移量
	/**
	 * Slot last picked; DrawTowerPanel keeps it in place while the others slide by
	 * panelTowerMoveX.
	 */
	int panelTowerId;//选择塔ID
	private zAnimPlayer uiAnim;
	private zAnimPlayer cdNumberAnim;
	private zAnimPlayer noMoneyAnim;
	private zAnimPlayer towerInfoAnim;
	/**
	 * Price of the last attempted purchase or upgrade, set by addTower and upLevel.
	 */
	public int towerPrice;
	private zAnimPlayer sellUpAnimPlayer;
	/**
	 * Map position where the sell popup is drawn, set by sellTower.
	 */
	private int goldX;
	private int goldY;
	private zAnimPlayer goldAnimPlayer;
	private zAnimNumber goldNumber;
	private zAnimPlayer adornAnim;
	int adornMoveX;
	int adornMoveY;
	int adornX;
	int adornY;
	private zAnimPlayer buildAnim;
	private zAnimPlayer startFightAnim;
	private zAnimPlayer tujiHeadAnim;
	private zAnimPlayer tujiTitleAnim;
	zAnimPlayer guideCurrentAnim;
	zAnimPlayer guideHandAnim;
	zAnimPlayer guideTextAnim;
	private zAnimPlayer fanweiAnim;
	
	public final byte ACTION_NORMAL 		= 0;
	//DAD--drag and drop
	public final byte ACTION_DRAG_SCREEN = 1;
	public final byte ACTION_DRAG_TOWER 	= 2;
	public final byte ACTION_LV_TOWER 	= 3;
	public int screenPressX;
	public int screenPressY;
	
	public byte gameAction;
	public int[] arrActor;
	boolean isGuide;
	int guideIndex;
	boolean isFirst = true;
	boolean isGuideUp;
	
	/**
	 * All loading happens in setNextLevel; doStart then sets the first spawn delay from the
	 * starting wave row.
	 */
	public sgWorld(int level, int[] role) {
		gameLevel = level;
		roleList = role;
		gamePause = false;
		setNextLevel(gameLevel);
		doStart();
	}
	
	/**
	 * Resets per-run state from row gameLevel - 1 of the level table, so levels are numbered from
	 * 1. Column 1 is starting money, 3 base life, 4 how many panel slots, 5 the first wave row and
	 * 6 how many waves.
	 */
	@Override
	public void initFight() {
		
		gameMoney = Tools.getLevel(gameLevel - 1, 1);
		// Gold bought earlier, stored under the key BuyGold, is added on top of the level's
		// starting money on every load.
		int buymoney = MIDlet.instance.ReadSJ("BuyGold");
		gameMoney += buymoney;
		
		gameBaseLife = Tools.getLevel(gameLevel - 1, 3);
		selectTowerNum = Tools.getLevel(gameLevel - 1, 4);
		gameWave = Tools.getLevel(gameLevel - 1, 5);
		gameWaveSum = Tools.getLevel(gameLevel - 1, 6);
		// Each wave starts with the road-arrow phase; enemySum of 5 is the number of arrows.
		isRoad = true;
		//怪的总数
		enemySum = 5;
		//出怪时间
		enemyTime = 10;
		gameWaveCount = 1;
		enemyIndex = 0;
		enemylist = new Vector();
		enemylist.clear();
		towerlist = new Vector();
		towerlist.clear();
		bulletlist = new Vector();
		bulletlist.clear();
		tempBulletList = new Vector();
		tempBulletList.clear();
		actorlist = new Vector();
		actorlist.clear();
		
		
	}
	

	/**
	 * Loads or reloads a level: called by the constructor and again to retry after a loss. Players
	 * that do not depend on the level are created only when null and kept across reloads, while
	 * the map art, tower art, sound pool and grids are rebuilt.
	 */
	public void setNextLevel(int level){
		// Runs first so the lists exist before anything below uses them; towerId is reset here too
		// so no drag carries over.
		initFight();
		hold = null;
		gamePause = false;
		showTowerPanel = true;
		isCurrent = false;
		towerId = -1;
		// 初始化数据结构等
		m_phylayer = new zTileLayer();
		// Tile set sized to the 800 by 480 view with 64 px tiles.
		m_phylayer.Tileset_Init(1, 800, 480, TILE_W, TILE_H);
	
		String url = "/maps/map"+ level + "_size";
		String url2 = "/maps/map"+ level + "_data";
		byte[] m_pMapSize = Utils.GetBin(url);
		byte[] m_pAttr = Utils.GetBin(url2);
		
		// Only layer 0 is loaded; every tile query in this class reads layer 0.
		m_phylayer.Tileset_LoadLayer(0, m_pMapSize, m_pAttr, null, null, false, 16, 2, 2);
		
		m_widthInTile = m_phylayer.Tileset_GetLayerTileCountWidth(0);
		m_heightInTile = m_phylayer.Tileset_GetLayerTileCountHeight(0);
		m_mapData = new int[m_widthInTile][m_heightInTile];
		
		m_MapWidth = m_widthInTile * TILE_W;
		m_MapHeight = m_heightInTile * TILE_H;
		// A fresh occupancy grid, so a reload starts with no tiles marked as built on.
		being = new boolean[m_widthInTile][m_heightInTile];
		// Needs the tile layer and the tile counts above, so it must stay after them.
		findStartAndEnd();
		
		
		// Column 2 of the level row picks the map art.
		int mapID = Tools.getLevel(gameLevel - 1, 2);
		zServiceAnim.AnimDestroy(m_AnimMap, true, true);
		m_AnimMap = zServiceAnim.AnimCreate("/map"+mapID+".bmp", 
				new String[]{
						"/map"+mapID+"_01.png", 
						"/map"+mapID+"_02.png", 
						"/map"+mapID+"_03.png",
						"/map"+mapID+"_04.png",
						"/map"+mapID+"_05.png",
						"/map"+mapID+"_06.png",
						"/map"+mapID+"_07.png",
						"/map"+mapID+"_08.png",
						"/map"+mapID+"_09.png",
												});
		m_AnimMap.SetAnim(0, -1);
		
		// The previous load's tower art is destroyed before the arrays are replaced; on the first
		// call m_AnimTower is null and the loop does nothing.
		for (int i = 0; m_AnimTower != null && i < m_AnimTower.length; i++) {
			zServiceAnim.AnimDestroy(m_AnimTower[i], true, true);
			zServiceAnim.AnimDestroy(towerHead[i], true, true);
		}
		m_AnimTower = new zAnimPlayer[selectTowerNum];
		towerHead = new zAnimPlayer[selectTowerNum];
		
		towerMoney = new int[selectTowerNum]; 
		towerCoolTime = new int[selectTowerNum]; 
		towerCoolCount = new int[selectTowerNum]; 
		// Slot i shows role roleList[i], so roleList needs at least selectTowerNum entries. The
		// head uses frame roleList[i] when ready and roleList[i] + 6 when greyed, see
		// DrawTowerPanel.
		for (int i = 0; i < m_AnimTower.length; i++) {
			towerHead[i] = zServiceAnim.AnimCreate("/smallhead.bmp", "/smallhead.png");
			towerHead[i].SetAnim(roleList[i], -1);
			m_AnimTower[i] = zServiceAnim.AnimCreate("/tower" + roleList[i] + ".bmp", "/tower" + roleList[i] + ".png");
			m_AnimTower[i].SetAnim(0, -1);
			// Tools.getTower columns: 0 is price and 1 cooldown ticks; column 4, the range, is
			// read when a drag starts. Cooldowns start at 0, so every slot is ready when a level
			// begins.
			towerMoney[i] = Tools.getTower(sgTower.TOWERID[roleList[i]], 0);
			towerCoolTime[i] = Tools.getTower(sgTower.TOWERID[roleList[i]], 1);
			towerCoolCount[i] = 0;
		}
		// From here on each player is built once and reused by later loads; startFightAnim is the
		// one rewound each time.
		if (goldAnimPlayer == null) {
			goldAnimPlayer = zServiceAnim.AnimCreate("/number2.bmp", "/number2.png");
		}
		goldX = 0;
		goldY = 0;
		if (goldNumber == null) {
			goldNumber = new zAnimNumber(
					"/number2.bmp",
					"/number2.png",
					"0123456789", 2, 18, 23);
		}
		if (bingyingAnim == null) {
			bingyingAnim = zServiceAnim.AnimCreate("/bingying.bmp", "/bingying.png");
		}
		if (fanweiAnim == null) {
			fanweiAnim = zServiceAnim.AnimCreate("/fanwei.bmp", 
					new String[]{
					"/fanwei_g.png", 
					"/fanwei_r.png", 
			});
		}
		if (uiAnim == null) {
			uiAnim = zServiceAnim.AnimCreate("/ui.bmp", "/ui.png");
		}
		if (uiNumberAnim == null) {
			uiNumberAnim = zServiceAnim.AnimCreate("/number.bmp", "/number.png");
		}
		if (cdNumberAnim == null) {
			cdNumberAnim = zServiceAnim.AnimCreate("/number3.bmp", "/number3.png");
		}
		if (towerInfoAnim == null) {
			towerInfoAnim = zServiceAnim.AnimCreate("/info.bmp", "/info.png");
		}
		if (sellUpAnimPlayer == null) {
			sellUpAnimPlayer = zServiceAnim.AnimCreate("/sellup.bmp", "/sellup.png");
		}
		if (adornAnim == null) {
			adornAnim = zServiceAnim.AnimCreate("/flowerleaves.bmp", "/flowerleaves.png");
		}
		if (buildAnim == null) {
			buildAnim = zServiceAnim.AnimCreate("/buildtexiao.bmp", "/buildtexiao.png");
			buildAnim.SetAnim(0, -1);
		}
		if (startFightAnim == null) {
			startFightAnim = zServiceAnim.AnimCreate("/startfight.bmp", 
					new String[]{
					"/startfight.png", 
					"/startfight0.png", 
					"/startfight1.png", 
			});
		}
		// Rewinds the intro; until it ends, update and the pointer handlers do nothing unless the
		// guide is on.
		startFightAnim.SetAnim(0, 1);
		startFightAnim.SetPos(0, 0);
		if (noMoneyAnim == null) {
			noMoneyAnim = zServiceAnim.AnimCreate("/tips1.bmp", "/tips1.png");
		}
		
		
		if (playSound == null) {
			playSound = new zSoundPlayer();
			playSound.Load("/play.wav", 1);
		}
		if (sellSound == null) {
			sellSound = new zSoundPlayer();
			sellSound.Load("/sell.wav", 1);
		}
		if (winSound == null) {
			winSound = new zSoundPlayer();
			winSound.Load("/win.wav", 1);
		}
		if (loseSound == null) {
			loseSound = new zSoundPlayer();
			loseSound.Load("/lose.wav", 1);
		}
		if (lastSound == null) {
			lastSound = new zSoundPlayer();
			lastSound.Load("/last.wav", 1);
		}
		if (upSound == null) {
			upSound = new zSoundPlayer();
			upSound.Load("/build.wav", 1);
		}
		if (buildSound == null) {
			buildSound = new zSoundPlayer();
			buildSound.Load("/build.wav", 1);
		}
		if (clickSound == null) {
			clickSound = new zSoundPlayer();
			clickSound.Load("/click.wav", 1);
		}
		// The pool is released and rebuilt on each load, so the sample ids below are only valid
		// for the pool created here.
		if (soundPool != null) {
			soundPool.release();
		}
		soundPool = null;
		soundPool = new SoundPool(50, AudioManager.STREAM_MUSIC, 100);
			AssetFileDescriptor afd = null;
			// One try block covers every sample: if opening one file throws, the samples after it
			// are not loaded, their id fields keep earlier values, and the failure is only logged.
			try {
				afd = GameMIDlet.s_this.getAssets().openFd("act_liubei.ogg");
				liubeiAct = soundPool.load(afd, 1);
				afd.close();
				afd = GameMIDlet.s_this.getAssets().openFd("liubei.ogg");
				liubeiHit = soundPool.load(afd, 1);
				afd.close();
				
				afd = GameMIDlet.s_this.getAssets().openFd("act_guanyu.ogg");
				guanyuAct = soundPool.load(afd, 1);
				afd.close();
				afd = GameMIDlet.s_this.getAssets().openFd("guanyu.ogg");
				guanyuHit = soundPool.load(afd, 1);
				afd.close();
				
				afd = GameMIDlet.s_this.getAssets().openFd("act_zhangfei.ogg");
				zhangfeiAct = soundPool.load(afd, 1);
				afd.close();
				afd = GameMIDlet.s_this.getAssets().openFd("zhangfei.ogg");
				zhangfeiHit = soundPool.load(afd, 1);
				afd.close();
				afd = GameMIDlet.s_this.getAssets().openFd("act_xushu.ogg");
				xushuAct = soundPool.load(afd, 1);
				afd.close();
				afd = GameMIDlet.s_this.getAssets().openFd("xushu.ogg");
				xushuHit = soundPool.load(afd, 1);
				afd.close();
				afd = GameMIDlet.s_this.getAssets().openFd("act_zhangjiao.ogg");
				zhangjiaoAct = soundPool.load(afd, 1);
				afd.close();
				afd = GameMIDlet.s_this.getAssets().openFd("zhangjiao.ogg");
				zhangjiaoHit = soundPool.load(afd, 1);
				afd.close();
				afd = GameMIDlet.s_this.getAssets().openFd("star.ogg");
				star = soundPool.load(afd, 1);
				afd.close();
				afd = GameMIDlet.s_this.getAssets().openFd("skill_wushuang.wav");
				zhugeliangAct = soundPool.load(afd, 1);
				afd.close();
				afd = GameMIDlet.s_this.getAssets().openFd("base.wav");
				baseAct = soundPool.load(afd, 1);
				afd.close();
			} catch (IOException e) {
				Log.i("I", e.getMessage() + "");
	        }
		// Scroll starts at the top-left corner, except for level 1 below.
		screenX = 0;
		screenY = 0;
	
		isPlaySound = true;
		
		
		selectTowerX = 750;
		selectTowerY = 60;
		
		//初始化数学函数
		cMath.Math_Init(Const.costable, Const.sqrttable);
		
		scale = proportion;
		
		// Scroll limits at the minimum zoom. For a 30 by 12 tile map (1920 by 768 px): 1920 * 0.63
		// = 1209.6, minus 800 gives 409.6, times 1.37 gives 561; the height gives (483.84 - 480) *
		// 1.37, cast to 5.
		MAXSCRW = (int)((m_MapWidth * (scale / 100f) - 800) * (2 - scale / 100f));
		MAXSCRH = (int)((m_MapHeight * (scale / 100f) - 480) * (2 - scale / 100f));
		
		// Made once at the first loaded map's size and kept for later loads.
		if (img == null) {
			img = Image.createImage(m_MapWidth, m_MapHeight, Bitmap.Config.RGB_565);
			g = img.getGraphics();
		}
		
		Transform.setScale(scale / 100f, scale / 100f);
		isGuide = false;
		// Level 1 runs the tutorial: the view starts at the bottom of the map and the three guide
		// players start at step 0.
		if (level == 1) {
			screenY = MAXSCRH;
			guideCurrentAnim = zServiceAnim.AnimCreate("/teach.bmp", "/teach.png");
			guideCurrentAnim.SetAnim(0, -1);
			
			guideHandAnim = zServiceAnim.AnimCreate("/teach.bmp", "/teach.png");
			guideHandAnim.SetAnim(1, -1);
			
			guideTextAnim = zServiceAnim.AnimCreate("/teach.bmp", "/teach.png");
			guideTextAnim.SetAnim(3, -1);

			isGuide = true;
			isGuideUp = false;
			guideIndex = 0;
		}
		
		// Clears the end-of-level state so DrawGameOver replays its intro and stars on the next
		// ending.
		isEnd = false;
		isWin = false;
		isShowGameOver = true;
		starCount = 0;
		isShowStar = true;
	}
	
	private zSoundPlayer upSound;
	private zSoundPlayer loseSound;
	private zSoundPlayer lastSound;
	private zSoundPlayer buildSound;
	private zSoundPlayer sellSound;
	public SoundPool soundPool;
	public int liubeiAct;
	public int guanyuAct;
	public int zhangfeiAct;
	public int xushuAct;
	public int zhangjiaoAct;
	public int liubeiHit;
	public int guanyuHit;
	public int zhangfeiHit;
	public int xushuHit;
	public int zhangjiaoHit;
	public int star;
	public int zhugeliangAct;
	public int baseAct;
	private zSoundPlayer playSound;
	private zSoundPlayer winSound;
	private zSoundPlayer clickSound;
	public zAnimPlayer jinengHeadAnim;
	public zAnimPlayer jinengTitleAnim;
	private zAnimPlayer gameOverBgAnim;
	private zAnimPlayer gameOverTitle;
	private zAnimPlayer gameOverLevel;
	private zAnimPlayer gameOverRestartAnim;
	private zAnimPlayer gameOverBackMainAnim;
	private zAnimPlayer gameOverStarAnim;
	public zAnimPlayer uiNumberAnim;
	/**
	 * 初始化显示游戏结束
	 */
	public final void initGameOver(boolean isWin) {
		// On a win it unlocks the next level (at most 15), raises the number of unlocked roles,
		// records the best star rating and saves; on either outcome it builds the end-screen
		// players, whose frames depend on the result.
		if (isWin) {
			if (GameCanvas.gameLevelNum < gameLevel + 1) {
				GameCanvas.gameLevelNum = gameLevel + 1;
				if (GameCanvas.gameLevelNum >= 15) {
					GameCanvas.gameLevelNum = 15;
				}
			}
			// Column 4 of the newly unlocked level's row gives its slot count, which becomes the
			// number of roles available if larger.
			if (GameCanvas.roleSum < Tools.getLevel(GameCanvas.gameLevelNum - 1, 4)) {
				GameCanvas.roleSum = Tools.getLevel(GameCanvas.gameLevelNum - 1, 4);
				
			}
			
			// Stars by base life kept. With a starting life of 10: 10 left gives 3, 6 gives 2 (6 >
			// 5), and 5 or fewer gives 1.
			int lifeSum = Tools.getLevel(gameLevel - 1, 3);
			if (lifeSum == gameBaseLife) {
				starSum = 3;
			}else if (gameBaseLife > lifeSum / 2) {
				starSum = 2;
			}else {
				starSum = 1;
			}
			// Only a better result replaces the stored rating.
			if (GameCanvas.LEVELSTAR[gameLevel - 1] < starSum) {
				GameCanvas.LEVELSTAR[gameLevel - 1] = starSum;
			}
			
			GameCanvas.HighScore_Save();
		}
		// Each end-screen player is created once; their frames are chosen again below on every
		// call.
		if (gameOverBgAnim == null) {
			gameOverBgAnim = zServiceAnim.AnimCreate("/pass.bmp", 
					new String[]{
					"/pass_bg1.png", 
					"/pass_bg2.png", 
			});
			gameOverBgAnim.SetAnim(0, -1);
			gameOverBgAnim.SetPos(404, 253);
			
		}
		if (gameOverTitle == null) {
			gameOverTitle = zServiceAnim.AnimCreate("/pass.bmp", 
					new String[]{
					"/pass_bg1.png", 
					"/pass_bg2.png", 
			});
			gameOverTitle.SetPos(405, 110);
		}
		// Frame 2 for a win and 1 for a loss; the restart button likewise uses frame 10 or 3.
		if (isWin) {
			gameOverTitle.SetAnim(2, -1);
		}else {
			gameOverTitle.SetAnim(1, -1);
		}
		if (gameOverLevel == null) {
			gameOverLevel = zServiceAnim.AnimCreate("/pass.bmp", 
					new String[]{
					"/pass_bg1.png", 
					"/pass_bg2.png", 
			});
			gameOverLevel.SetPos(211, 401);
		}
		gameOverLevel.SetAnim(5, -1);
		if (gameOverRestartAnim == null) {
			gameOverRestartAnim = zServiceAnim.AnimCreate("/pass.bmp", 
					new String[]{
					"/pass_bg1.png", 
					"/pass_bg2.png", 
			});
			gameOverRestartAnim.SetPos(408, 401);
		}
		if (isWin) {
			gameOverRestartAnim.SetAnim(10, -1);
		}else {
			gameOverRestartAnim.SetAnim(3, -1);
		}
		if (gameOverBackMainAnim == null) {
			gameOverBackMainAnim = zServiceAnim.AnimCreate("/pass.bmp", 
					new String[]{
					"/pass_bg1.png", 
					"/pass_bg2.png", 
			});
			gameOverBackMainAnim.SetPos(598, 401);
		}
		gameOverBackMainAnim.SetAnim(7, -1);
		if (gameOverStarAnim == null) {
			gameOverStarAnim = zServiceAnim.AnimCreate("/pass.bmp", 
					new String[]{
					"/pass_bg1.png", 
					"/pass_bg2.png", 
			});
			gameOverStarAnim.SetAnim(9, -1);
		}
		
	}

	public final int getTile(int x, int y){
		// Coordinates off the map return -1 instead of reaching the tile layer.
		if ((x < 0) || (x >= m_widthInTile) || (y < 0) || (y >= m_heightInTile)){
			return -1;
		}
		return m_phylayer.Tileset_GetTile(0, x, y);
	}
	
	/**
	 * Scans every tile; if a map had several start or end tiles, the last one in column order
	 * wins. The start is the tile centre and the end the middle of its bottom edge, e.g. an end
	 * tile at column 12, row 3 gives (800, 256).
	 */
	public void findStartAndEnd() {
		for (int i = 0; i < m_widthInTile; i++) {
			for (int j = 0; j < m_heightInTile; j++) {
				if(m_phylayer.Tileset_GetTile(0, i, j) == TILE_START) {
					m_StartX = i * TILE_W + TILE_W / 2; 
					m_StartY = j * TILE_H + TILE_H / 2; 
				}
				if(m_phylayer.Tileset_GetTile(0, i, j) == TILE_END) {
					m_EndX = i * TILE_W + TILE_W / 2; 
					m_EndY = j * TILE_H + TILE_H; 
				}
			} 
		}
	}

	/**
	 * Takes map pixels rather than tile indices, and reads the layer without getTile's bounds
	 * check.
	 */
	public boolean isDestination(int x, int y){
		return (m_phylayer.Tileset_GetTile(0, x / TILE_W, y / TILE_H) == TILE_END);
	}
	
	/**
	 * Takes tile indices; getTile returns -1 off the map, so those positions never count as
	 * buildable.
	 */
	private boolean isAdd(int x, int y){
		return (getTile(x, y) == TILE_TOWER);
	}
	
	/**
	 * Registers a new tower in both lists, marks its tile as built on, and starts the cooldown of
	 * slot towerId; a null tower is ignored.
	 */
	public void putTower(sgTower t) {
		if (t != null) {
			if (GameCanvas.s_SoundOn) {
				buildSound.Play(1);
			}
			// Marking the tile makes properPutTheMap refuse it and lets pointerPressed select the
			// tower there.
			being[t.objPosX / TILE_W][t.objPosY / TILE_H] = true;
			towerlist.add(t);
			actorlist.add(t);
			towerCoolCount[towerId] = towerCoolTime[towerId];
		}
	}
	/**
	 * Like putTower but without marking a tile, so skills never block building or take part in
	 * tile-based selection.
	 */
	public void putSkill(sgSkill t) {
		if (t != null) {
			if (GameCanvas.s_SoundOn) {
				lastSound.Play(1);
			}
			towerlist.add(t);
			actorlist.add(t);
			towerCoolCount[towerId] = towerCoolTime[towerId];
		}
	}

	/**
	 * Tower whose info and sell/upgrade buttons are shown while its isFocus is set.
	 */
	public sgTower hold = null;
	/**
	 * Only clears the flag; hold still refers to the tower.
	 */
	public final void cancelAllFocus() {
		if (hold != null) {
			hold.isFocus = false;
		}
	}
	/**
	 * Selects the first tower whose centre lies in tile x, y, if that tile is marked as built on.
	 * Only the upper bounds are tested, so x and y must not be negative.
	 */
	public void setHold(int x, int y) {
		
		if ((y > being[0].length - 1) || (x > being.length - 1) || !being[x][y])
			return;
		
		for (int i = 0; i < towerlist.size(); i++) {
			sgTower t = (sgTower) towerlist.elementAt(i);
			if(t.objPosY / TILE_H == y && t.objPosX / TILE_W == x) {
				hold = t;
				hold.isFocus = true; 
				setHoldInfoPos();
				
				break;
			}
		}
	}
	
	/**
	 * Touch rectangles of the sell and upgrade buttons in screen pixels; only the first two
	 * entries change.
	 */
	public int[] sellPos = new int[]{0, 0, 50, 50};
	public int[] upPos = new int[]{0, 0, 50, 50};
	/**
	 * Places the info panel and the sell/upgrade buttons around the selected tower, in screen
	 * pixels after zoom, so they stay on screen near edges. For a tower at map x 96 with no scroll
	 * and scale 63, tx = 60; with range 150 the scaled range is 94, so tx <= 94 picks the
	 * left-edge layouts.
	 */
	public void setHoldInfoPos() {
		int tx = (int)((hold.objPosX - screenX) * (scale / 100f));
		int ty = (int)((hold.objPosY - (hold.objHeight >> 1) - screenY) * (scale / 100f));
		int towRange = (int) (hold.towerRange * (scale / 100f));
		// A tower in the lower left moves the info panel to the right half, so it does not cover
		// the tower.
		if (tx <= 350 && ty >= 230) {
			infoStartX = 450;
			infoStartY = 280;
		}else {
			infoStartX = 0;
			infoStartY = 280;
		}
		// Left edge, right edge (720 - range) or middle; each splits again into top, bottom or
		// middle by the same scaled range, with the top test in the middle column widened by 50.
		if (tx <= towRange) {
			if (ty <= towRange) {
				sellPos[0] = tx -20;
				sellPos[1] = ty + 50;
				upPos[0] = tx + 30;
				upPos[1] = ty;
			}else if (ty >= 480 - towRange) {
				sellPos[0] = tx -20;
				sellPos[1] = ty -80;
				upPos[0] = tx + 30;
				upPos[1] = ty;
			}else {
				sellPos[0] = tx + 20;
				sellPos[1] = ty - 60;
				upPos[0] = tx + 20;
				upPos[1] = ty + 40;
			}
		}else if (tx >= 720 - towRange) {
			if (ty <= towRange) {
				sellPos[0] = tx -70;
				sellPos[1] = ty;
				upPos[0] = tx - 20;
				upPos[1] = ty + 50;
			}else if (ty >= 480 - towRange) {
				sellPos[0] = tx -70;
				sellPos[1] = ty;
				upPos[0] = tx - 20;
				upPos[1] = ty - 80;
			}else {
				sellPos[0] = tx -60;
				sellPos[1] = ty - 60;
				upPos[0] = tx - 60;
				upPos[1] = ty + 40;
			}
		}else{
			if (ty <= towRange + 50) {
				sellPos[0] = tx -60;
				sellPos[1] = ty + 40;
				upPos[0] = tx + 20;
				upPos[1] = ty + 40;
			}else if (ty >= 480 - towRange) {
				sellPos[0] = tx -60;
				sellPos[1] = ty - 60;
				upPos[0] = tx + 20;
				upPos[1] = ty - 60;
			}else {
				sellPos[0] = tx - 60;
				sellPos[1] = ty - 60;
				upPos[0] = tx + 20;
				upPos[1] = ty - 60;
			}
		}
	}
	
	/**
	 * 出售防御塔
	 * @param tower
	 */
	public void sellTower(sgTower tower) {
		// Selling plays the sound, drops the focus, lets the tower run onSell, removes it from
		// both lists, frees its tile and starts the gold popup with the tower's sellG value;
		// unload comes last, after its position and sellG have been read.
		if (tower != null) {
			if (GameCanvas.s_SoundOn) {
				sellSound.Play(1);
			}
			cancelAllFocus();
			tower.onSell();
			towerlist.removeElement(tower);
			actorlist.removeElement(tower);
			
			being[tower.objPosX / TILE_W][tower.objPosY / TILE_H] = false;
			
			goldAnimPlayer.SetAnim(0, 1);
			goldNumber.SetText(tower.sellG + "", 1);
			goldX = tower.objPosX;
			goldY = tower.objPosY;
			tower.unload();
			
		}
	}
	/**
	 * Removes a finished skill; its tile was never marked, so no grid update is needed.
	 */
	public void destroySkill(sgSkill tower) {
		if (tower != null) {
			towerlist.removeElement(tower);
			actorlist.removeElement(tower);
			tower.unload();
		}
	}

	/**
	 * 升级
	 * @param tower
	 */
	public void upLevel(sgTower tower){
		// Shows the no-money tip and a click when the upgrade price is above gameMoney; otherwise
		// the tower upgrades itself through UpTower.
		if (tower != null) {
			towerPrice = tower.towerUpPrice;
			if (gameMoney < towerPrice) {
				noMoneyAnim.SetAnim(0, 1);
				if (GameCanvas.s_SoundOn) {
					clickSound.Play(1);
				}
			}else {
				if (GameCanvas.s_SoundOn) {
					upSound.Play(1);
				}
				tower.UpTower();
			}
		}
	}
	/**
	 * id is a role id from roleList, not a slot. Price comes from Tools.getTower column 0; if
	 * affordable, role 4 is placed as a skill on a walkable tile and any other role as a tower on
	 * a free TILE_TOWER tile, and a drop elsewhere does nothing.
	 */
	public void addTower(int id, int x, int y){
		towerPrice = Tools.getTower(sgTower.TOWERID[id], 0);
		if (gameMoney < towerPrice) {
			noMoneyAnim.SetAnim(0, 1);
		}else {
			int rr[] = properPutTheMap(x, y);
			int xx = rr[0], yy = rr[1];
			switch (id) {
			// The skill snaps the raw touch point to its tile centre here instead of using
			// properPutTheMap, which only accepts tower tiles.
			case 4:
				int w = x / TILE_W;
				int h = y / TILE_H;
				int tile = m_phylayer.Tileset_GetTile(0, w, h);
				switch (tile) {
				case TILE_RIGHT:
				case TILE_UP:
				case TILE_LEFT:
				case TILE_DOWN:
				case TILE_MOVE:
					putSkill(sgSkill.createSkill(this, sgTower.TOWERID[id], w * TILE_W + TILE_W / 2, h * TILE_H + TILE_H / 2));
					
					if (jinengHeadAnim == null) {
						jinengHeadAnim = zServiceAnim.AnimCreate("/jineng1.bmp", jinengImages[0]);
						jinengHeadAnim.SetAnim(0, 1);
					}
					if (jinengTitleAnim == null) {
						jinengTitleAnim = zServiceAnim.AnimCreate("/jineng1.bmp", jinengImages[0]);
						jinengTitleAnim.SetAnim(1, 1);
					}
					break;
				default:
					break;
				}
				break;
			default:
				// properPutTheMap returns 0, 0 for a refused drop; a real centre is at least 32 on
				// each axis, so this test cannot reject a valid tile.
				if (xx != 0 && yy != 0) {
					putTower(sgTower.createTower(this, sgTower.TOWERID[id], xx, yy));
					// Tutorial steps 2 and 3 move the hand to the next panel slot, 80 px lower
					// each step; step 4 ends the placement part and hands off to a drama scene.
					if (isGuide) {
						switch (guideIndex) {
						case 2:
						case 3:
							guideIndex++;
							cancelAllFocus();
							guideHandAnim.SetPos(selectTowerX - 80, selectTowerY + (guideIndex - 2) * 80);
							break;
						case 4:
							guideCurrentAnim.SetAnim(6, -1);
							guideIndex++;
							isGuide = false;
							zPlay.setGameState(zPlay.STATE_DRAMA);
							zPlay.myDrama.setNowDrama(sgDrama.GAME_CENTER2);
							cancelAllFocus();
							break;
						}
					}
				}
				break;
			}
				
		}
	}
	
	/**
	 * Sets the delay before the first spawn from the current wave row, replacing the 10 that
	 * initFight set.
	 */
	public void doStart(){
		isStart = true;
		//出怪时间
		enemyTime = Tools.getCreateEnemy(gameWave, 0);
	}
	
	public void createEnemy(){
	}
	
	/**
	 * 添加敌人
	 * @param type
	 */
	private void addEnemy(int type) {
		// Spawns at the start tile, or one tile higher when this level's first move is up; a null
		// result from sgEnemy.createEnemy is skipped.
		sgEnemy enemy;
		
		if(InitAction[gameLevel - 1] == sgEnemy.ACTION_UP) {
			enemy = sgEnemy.createEnemy(this, type, m_StartX, m_StartY - TILE_H);
		}else {
			enemy = sgEnemy.createEnemy(this, type, m_StartX, m_StartY);
		}
		if (enemy != null) {
			enemylist.add(enemy);
			actorlist.add(enemy);
		}
	}
	
	/**
	 * 添加路上指引
	 * @param type
	 */
	private void addRoadArrow(int type){
		// Same placement as addEnemy, but the arrow is kept in enemylist, so it is updated,
		// removed and counted toward the end of the road phase like an enemy.
		sgRoadArrow arrow;
		
		if(InitAction[gameLevel - 1] == sgEnemy.ACTION_UP) {
			arrow = sgRoadArrow.createRoadArrow(this, type, m_StartX, m_StartY - TILE_H);
		}else {
			arrow = sgRoadArrow.createRoadArrow(this, type, m_StartX, m_StartY);
		}
		if (arrow != null) {
			enemylist.add(arrow);
			actorlist.add(arrow);
		}
	}
	
	/**
	 * 添加子弹，优先复用缓存中同类型的子弹
	 */
	public void addBullet(sgEnemy enemy, int type, int x, int y, int plane, int atc, int buff, int buffAdd, int buffTime){
		// Takes the first pooled bullet of the same type and reinitialises it; if none matches, a
		// new one is created, so the pool only holds types that were once live.
		sgBullet bullet = null;
		int tempSize = tempBulletList.size();
		if (tempSize > 0) {
			for (int i = 0; i < tempSize; i++) {
				sgBullet t = (sgBullet) tempBulletList.elementAt(i);
				if (t.objType == type) {
					bullet = t;
					tempBulletList.remove(t);
					break;
				}
			}
		}
		if (bullet == null) {
			bullet = sgBullet.createBullet(this, enemy, type, x, y, plane, atc, buff, buffAdd, buffTime);
		}else {
			bullet.init(this, enemy, type, x, y, plane, atc, buff, buffAdd, buffTime);
		}
		
		
		// Types BULLET_1, BULLET_2 and BULLET_4 call setAtc straight after setup; other types do
		// not.
		switch (type) {
		case sgBullet.BULLET_1:
		case sgBullet.BULLET_2:
		case sgBullet.BULLET_4:
			bullet.setAtc();
			break;
		default:
			break;
		}
		bulletlist.add(bullet);
	}
	
	
	
	int dragX;
	int dragY;
	/**
	 * Initial move direction per level, read at gameLevel - 1; it has 15 entries, matching the cap
	 * on unlocked levels.
	 */
	public int[] InitAction = new int[]{
		sgEnemy.ACTION_RIGHT,
		sgEnemy.ACTION_RIGHT,
		sgEnemy.ACTION_LEFT,
		sgEnemy.ACTION_RIGHT,
		sgEnemy.ACTION_LEFT,
		sgEnemy.ACTION_RIGHT,
		sgEnemy.ACTION_LEFT,
		sgEnemy.ACTION_RIGHT,
		sgEnemy.ACTION_LEFT,
		sgEnemy.ACTION_RIGHT,
		sgEnemy.ACTION_LEFT,
		sgEnemy.ACTION_RIGHT,
		sgEnemy.ACTION_LEFT,
		sgEnemy.ACTION_RIGHT,
		sgEnemy.ACTION_RIGHT,
	};
	/**
	 * Converts a map-pixel point to the centre of its tile when that tile is TILE_TOWER and not
	 * built on, else returns 0, 0. Example: (200, 100) is tile 3, 1 and becomes (224, 96) if
	 * buildable.
	 */
	private int[] properPutTheMap(int x, int y) {
		int[] retXY = new int[2];
		
		int xx = x / TILE_W;
		int yy = y / TILE_H;
		if (isAdd(xx, yy) && !being[xx][yy]) {
			xx = xx * TILE_W + TILE_W / 2 ;
			yy = yy * TILE_H + TILE_H / 2 ;
		}else {
			xx = 0;
			yy = 0;
		}
		retXY[0] = xx;
		retXY[1] = yy;
		
		return retXY;
	}
	
	/**
	 * Indexed [column][row]; true where a tower stands. Sized to the map in setNextLevel.
	 */
	public boolean[][] being;//判断在该位置是否存在
	
	/**
	 * One game tick. While the guide runs, the intro plays or the level is over, nothing advances;
	 * otherwise, in order: loss check, panel cooldowns, spawning and wave switching, then enemies,
	 * towers and bullets.
	 */
	@Override
	public void update() {
		
		// In level 1, once the placement tutorial is done and money reaches 100, the upgrade
		// tutorial starts: zoom and scroll are reset to the bottom-left view and the tower on tile
		// 13, 8 is selected, if there is one.
		if (gameLevel == 1 && !isGuide && !isGuideUp && gameMoney >= 100) {
			isGuide = true;
			isGuideUp = true;
			
			scale = proportion;
			MAXSCRW = (int)((m_MapWidth * (scale / 100f) - 800) * (2 - scale / 100f));
			MAXSCRH = (int)((m_MapHeight * (scale / 100f) - 480) * (2 - scale / 100f));
			
			screenY = MAXSCRH;
			screenX = 0;
			Transform.setScale(scale / 100f, scale / 100f);
			
			setHold(13, 8);
			
			zPlay.setGameState(zPlay.STATE_DRAMA);
			zPlay.myDrama.setNowDrama(sgDrama.GAME_CENTER3);
		}else {
			// Everything below waits for the intro and is skipped once isEnd is set.
			if (!isGuide && startFightAnim.IsAnimOver() && !isEnd) {
				// When base life is 0 or below the level is lost; starSum 0 makes DrawGameOver
				// show no stars.
				if (gameBaseLife <= 0) {
					if (GameCanvas.s_SoundOn) {
						loseSound.Play(1);
					}
					initGameOver(false);
					isEnd = true;
					isWin = false;
					starSum = 0;
				}else {
					
					// Each slot's cooldown falls by one per tick and stops at 0, which
					// DrawTowerPanel and pointerPressed treat as ready.
					for (int i = 0, len = towerCoolCount.length; i < len; i++) {
						if (towerCoolCount[i] > 0) {
							towerCoolCount[i]--;
							if (towerCoolCount[i] <= 0) {
								towerCoolCount[i] = 0;
							}
						}
					}
					
					if (enemyTime > 0){
						enemyTime--;
					} else if(enemyIndex < enemySum) {
						// Arrows do not reset enemyTime, so all five come out on five consecutive
						// ticks once the delay runs out.
						if (isRoad) {
							addRoadArrow(enemyIndex);
							enemyIndex++;
						}else {
							// enemyIndex + 1 because index 0 of the row is not an enemy type; each
							// enemy then restarts the delay from the wave row.
							addEnemy(CREATE_ENEMY.arrEnemy[gameWave][enemyIndex + 1]);
							enemyIndex++;
							enemyTime = Tools.getCreateEnemy(gameWave, 0);
						}
						
					}else if (enemyIndex >= enemySum && enemylist.size() <= 0) {
						// Each wave runs in two phases. While isRoad is true, five road arrows
						// spawn on consecutive ticks, because enemyTime is not reset between them.
						// When they have all left enemylist the phase flips to real enemies. When
						// those are gone it flips back and the wave number advances.
						isRoad = !isRoad;
						// Switching back to arrows means the enemy phase of this wave is over.
						if (isRoad) {
							
							gameWave++;
							gameWaveCount++;
							enemySum = 5;
							enemyTime = 10;
							
						}else {
							// Layout of a row of arrEnemy[gameWave]: index 0 is not read here,
							// indices 1 to length - 2 are enemy types spawned in order, and the
							// last entry picks the warning banner. A row of length 7 gives 5
							// enemies and a banner id at index 6. An id of 0 or less shows no
							// banner.
							int length = CREATE_ENEMY.arrEnemy[gameWave].length;
							enemySum = length - 2;
							enemyTime = Tools.getCreateEnemy(gameWave, 0);
							// A banner id n picks tujiImages[n - 1], so the last value of a row
							// must be 0 or less, or 1 to 4 to match its four rows.
							int tujiId = CREATE_ENEMY.arrEnemy[gameWave][length - 1];
							
							if (tujiId > 0) {
								
								if (GameCanvas.s_SoundOn) {
									lastSound.Play(1);
								}
								// Only created when none is showing; draw destroys them once the
								// head animation ends.
								if (tujiHeadAnim == null) {
									tujiHeadAnim = zServiceAnim.AnimCreate("/tuji" + tujiId + ".bmp", tujiImages[tujiId - 1]);
									tujiHeadAnim.SetAnim(0, 1);
								}
								if (tujiTitleAnim == null) {
									tujiTitleAnim = zServiceAnim.AnimCreate("/tuji" + tujiId + ".bmp", tujiImages[tujiId - 1]);
									tujiTitleAnim.SetAnim(1, 1);
								}
							}
						}
						// Restarts the spawn count for the phase just switched to.
						enemyIndex = 0;
						
						
						// The level is won once gameWave has moved past the starting row by
						// gameWaveSum: starting at row 3 with 10 waves it ends when gameWave
						// reaches 13. gameWaveCount is stepped back to undo the increment above,
						// so the HUD stops at the last wave.
						if (gameWave >= Tools.getLevel(gameLevel - 1, 5) + gameWaveSum) {
							if (GameCanvas.s_SoundOn) {
								winSound.Play(1);
							}
							gameWaveCount--;
							isEnd = true;
							isWin = true;
							initGameOver(true);
						}
					}
				
					
					// Dead enemies are removed from both lists and unloaded; i is stepped back
					// because removal shifts the next element into slot i.
					if(enemylist.size() != 0) {
						for (int i = 0; i < enemylist.size(); i++) {
							sgEnemy enemy = (sgEnemy) enemylist.elementAt(i);
							if (!enemy.objIsDie) {
								enemy.update();
							}else {
								enemylist.removeElement(enemy);
								actorlist.removeElement(enemy);
								enemy.unload();
								i--;
							}
						}
					}
					
					if(towerlist.size() != 0) {
						for (int i = 0; i < towerlist.size(); i++) {
							sgTower tower = (sgTower) towerlist.elementAt(i);
							tower.update();
						}
					}
					
					
					// Dead bullets move to the pool with the same index step-back; the pool is
					// what addBullet draws from.
					if(bulletlist.size() != 0) {
						for (int i = 0; i < bulletlist.size(); i++) {
							sgBullet bullet = (sgBullet) bulletlist.elementAt(i);
							if (bullet.isLive) {
								bullet.update();
							}else {
								bulletlist.removeElement(bullet);
								tempBulletList.add(bullet);
								i--;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 绘制地图缩略图
	 * @param g
	 */
	public void DrawSmallMap(Graphics g) {
		// Minimap at 6 px per tile, drawn from (5, 15): every tile becomes a filled square
		// coloured by its type, then the visible area is outlined and enemies and towers are
		// marked.
		for (int i = 0; i < m_heightInTile; i++) {
			for (int j = 0; j < m_widthInTile; j++) {
				int tile = m_phylayer.Tileset_GetTile(0, j, i);
				int color = 0;
				
				if (tile == TILE_COLLIDE) {
					color = 0xBB88FF88;
				}else if (tile == TILE_MOVE) {
					color = 0xBB8888FF;
				}else if (tile == TILE_START) {
					color = 0xBBFFFF00;
				}else if (tile == TILE_END) {
					color = 0xBBFF00FF;
				}else if (tile == TILE_UP) {
					color = 0xBB8888FF;
				}else if (tile == TILE_LEFT) {
					color = 0xBB8888FF;
				}else if (tile == TILE_DOWN) {
					color = 0xBB8888FF;
				}else if (tile == TILE_RIGHT) {
					color = 0xBB8888FF;
				}else if (tile == TILE_TOWER) {
					color = 0xBB88FF88;
				}else if (tile == 9) {
					color = 0xBB000000;
				}
				g.setARGBColor(color);
				g.fillRect(5+j*6, 15+i*6, 6, 6);
			}
		}
		
		//绘制屏幕缩略图
		int smallMapX = cMath.F2I(screenX * cMath.I2F(6) / TILE_W) + 5;
		// Map pixels scale by 6/64. With screenX 128 the outline starts at 128 * 6 / 64 + 5 = 17,
		// and the 800 by 480 view becomes 75 by 45.
		int smallMapY = cMath.F2I(screenY * cMath.I2F(6) / TILE_H) + 15;
		int smallScreenW = cMath.F2I(cMath.I2F(6) * 800 / TILE_W);
		int smallScreenH = cMath.F2I(cMath.I2F(6) * 480 / TILE_H);
		
		g.setARGBColor(0xBBFF0000);
		g.drawRect(smallMapX, smallMapY, smallScreenW, smallScreenH);
		
		//绘制敌人
		for (int i = 0; i < enemylist.size(); i++) {
			sgEnemy enemy = (sgEnemy) enemylist.elementAt(i);
			// Enemies are shifted by half a tile so a centre maps to the top-left of its tile's
			// square before the 1 px inset.
			int x = enemy.objPosX - TILE_W / 2;
			int y = enemy.objPosY - TILE_H / 2;
			
			x = cMath.F2I(cMath.I2F(6) * x / TILE_W) + 5;
			y = cMath.F2I(cMath.I2F(6) * y / TILE_H) + 15;
			g.setARGBColor(0xBBFF0000);
			g.fillRect(x+1, y+1, 4, 4);
		}
		//绘制炮塔
		for (int i = 0; i < towerlist.size(); i++) {
			sgTower tower = (sgTower) towerlist.elementAt(i);
			// Towers are drawn in their tile's square, inset by 1 px.
			int x = tower.objPosX / TILE_W;
			int y = tower.objPosY / TILE_H;
			g.setARGBColor(0xBB0000FF);
			g.fillRect(5+x*6+1, 15+y*6+1, 4, 4);
		}
	}
	
	/**
	 * 绘制塔的属性
	 * @param g
	 */
	public void DrawTowerInfo(Graphics g) { 
		// Requires hold to be set; draw only calls this when hold has focus. towerX, towerY is the
		// tower on screen after zoom, where the range sprite is centred.
		int towerX = (int) ((hold.objPosX - screenX) * (scale / 100f));
		int towerY = (int) ((hold.objPosY - screenY) * (scale / 100f));
		
		int rr[] = towerInfoAnim.GetFrameRect(0, 0);
		towerInfoAnim.SetAnim(0, 0);
		// rr holds left, top, right, bottom, and the subtraction binds before the shift, so this
		// adds half the frame's width and height to infoStartX, infoStartY.
		towerInfoAnim.SetPos(infoStartX + (rr[2] - rr[0] >> 1), infoStartY + (rr[3] - rr[1] >> 1));//将其居中
		towerInfoAnim.Render(g);
		// Portrait frame 1..5 by tower type; any other type keeps frame 0 and renders the
		// background again.
		switch (hold.objType) {
		case sgTower.TOWER_LIUBEI:
			towerInfoAnim.SetAnim(1, 0);
			break;
		case sgTower.TOWER_GUANYU:
			towerInfoAnim.SetAnim(2, 0);
			break;
		case sgTower.TOWER_ZHANGFEI:
			towerInfoAnim.SetAnim(3, 0);
			break;
		case sgTower.TOWER_XUSHU:
			towerInfoAnim.SetAnim(4, 0);
			break;
		case sgTower.TOWER_ZHANGJIAO:
			towerInfoAnim.SetAnim(5, 0);
			break;
		default:
			break;
		}
		towerInfoAnim.SetPos(infoStartX + 110 + 20, infoStartY + 65);
		towerInfoAnim.Render(g);
		//攻击力
		DrawDigit(g, towerInfoAnim, hold.objAtc + "", 20, infoStartX + 110 + 15, infoStartY + 95);
		//攻击范围
		DrawDigit(g, towerInfoAnim, hold.towerRange + "", 20, infoStartX + 110 + 15, infoStartY + 114);
		//攻击间隔
		DrawDigit(g, towerInfoAnim, hold.towerAtcCool + "", 20, infoStartX + 110 + 15, infoStartY + 133);
		//等级
		DrawDigit(g, towerInfoAnim, hold.towerNowLevel + "", 10, infoStartX + 110 + 110, infoStartY + 105);
		
		int towerBuff = hold.towerAtcEff; 
		if (towerBuff > 0) {
			// Buff values from 1 upward map to frames 7 upward; 0 draws no buff icon.
			towerInfoAnim.SetAnim(towerBuff - 1 + 7, 0);
			towerInfoAnim.SetPos(infoStartX + 90 + 80, infoStartY + 150);
			towerInfoAnim.Render(g);
		}
		
		fanweiAnim.SetAnim(0, 0);
		g.mCanvas.save();
		// The range sprite is scaled by range * zoom / 500 about the tower; a range of 150 at
		// scale 63 gives about 0.19. save and restore keep the scale from reaching later drawing.
		g.mCanvas.scale(hold.towerRange * (scale / 100f) / 500, hold.towerRange * (scale / 100f) / 500, towerX, towerY);
		
		fanweiAnim.SetPos(towerX, towerY);
		fanweiAnim.Update();
		fanweiAnim.Render(g);
		g.mCanvas.restore();
		
		// The sell button is hidden in level 1 until the upgrade tutorial has begun, matching the
		// sell guard in pointerPressed.
		if (gameLevel != 1 || isGuideUp) {
			sellUpAnimPlayer.SetAnim(0, 0);
			sellUpAnimPlayer.SetPos(sellPos[0] + 20, sellPos[1] + 20);
			sellUpAnimPlayer.Render(g);
			DrawDigit(g, towerInfoAnim, hold.sellG + "", 20, sellPos[0] + 20, sellPos[1] + 40);
		}
		int price = hold.towerUpPrice;
		
		// Upgrade button frame 1 when affordable, 2 when not, and 3 without a price when isUpTower
		// is false.
		if (hold.isUpTower()) {
			if (price <= gameMoney) {
				sellUpAnimPlayer.SetAnim(1, 0);
				sellUpAnimPlayer.SetPos(upPos[0] + 20, upPos[1] + 20);
				sellUpAnimPlayer.Render(g);
				DrawDigit(g, towerInfoAnim, price + "", 20, upPos[0] + 20, upPos[1] + 40);
			}else {
				sellUpAnimPlayer.SetAnim(2, 0);
				sellUpAnimPlayer.SetPos(upPos[0] + 20, upPos[1] + 20);
				sellUpAnimPlayer.Render(g);
				DrawDigit(g, towerInfoAnim, price + "", 20, upPos[0] + 20, upPos[1] + 40);
			}
		}else {
			sellUpAnimPlayer.SetAnim(3, 0);
			sellUpAnimPlayer.SetPos(upPos[0] + 20, upPos[1] + 20);
			sellUpAnimPlayer.Render(g);
		}
		
		
	}

	
	/**
	 * HUD drawn unscaled: wave progress, money, base life, the two zoom icons on the left, and
	 * pause and sound toggles whose frames follow the current state.
	 */
	public void DrawUI(Graphics g) {
		uiAnim.SetAnim(11, 0);
		uiAnim.SetPos(330, 28);
		uiAnim.Render(g);
		uiAnim.SetAnim(8, 0);
		uiAnim.SetPos(50, 30);
		uiAnim.Render(g);
		// Frame 0 as the digit base makes DrawDigit use frames 0..9 of uiNumberAnim for digits and
		// frame 10 for the slash.
		DrawDigit(g, uiNumberAnim, gameWaveCount + "/" + gameWaveSum, 0, 140, 30);
		uiAnim.SetAnim(0, 0);
		uiAnim.SetPos(220, 30);
		uiAnim.Render(g);
		DrawDigit(g, uiNumberAnim, gameMoney + "", 0, 295, 30);
		uiAnim.SetAnim(1, 0);
		uiAnim.SetPos(380, 30);
		uiAnim.Render(g);
		DrawDigit(g, uiNumberAnim, gameBaseLife + "", 0, 430, 30);
		
		uiAnim.SetAnim(10, 0);
		uiAnim.SetPos(30, 100);
		uiAnim.Render(g);
		
		
		uiAnim.SetAnim(9, 0);
		uiAnim.SetPos(30, 175);
		uiAnim.Render(g);
		
		if (gamePause) {
			uiAnim.SetAnim(6, 0);
		}else {
			uiAnim.SetAnim(7, 0);
		}
		
		uiAnim.SetPos(510, 30);
		uiAnim.Render(g);
		
		if (GameCanvas.s_SoundOn) {
			uiAnim.SetAnim(4, 0);
		}else {
			uiAnim.SetAnim(5, 0);
		}
		uiAnim.SetPos(600, 30);
		uiAnim.Render(g);
		
		
	}
	
	/**
	 * 绘制物理层
	 * @param g
	 */
	public void dbgPaintPhy(Graphics g) {
		// Debug outline of the physics tiles in view, each inset by 1 px and coloured by tile
		// type. Column tx + _w and row i + _h are read, and the loops stop at the map's right or
		// bottom edge.
		int color = 0;
		int _w = screenX / TILE_W;
		int _h = screenY / TILE_H;
		for (int tx = 0; tx < _w + WIDTH_IN_TILE; tx++) {
			if (tx + _w >= m_widthInTile) {
				break;
			}
			if (tx + _w < 0) {
				continue;
			}
			for (int i = 0; i < _h + HEIGHT_IN_TILE; i++) {
				
				int xx = tx * TILE_W;
				int yy = i * TILE_H;
				
				if (i + _h >= m_heightInTile) {
					break;
				}
				if (i + _h < 0) {
					continue;
				}
				
				int tile = m_phylayer.Tileset_GetTile(0, tx + _w, i + _h);
				if (tile == TILE_COLLIDE) {
					color = 0x0088ff88;
				}else if (tile == TILE_MOVE) {
					color = 0x008888ff;
				}else if (tile == TILE_START) {
					color = 0x00ffff00;
				}else if (tile == TILE_END) {
					color = 0x00ff00ff;
				}else if (tile == TILE_UP) {
					color = 0x0000FFFF;
				}else if (tile == TILE_LEFT) {
					color = 0x00FFFFFF;
				}else if (tile == TILE_DOWN) {
					color = 0x000000FF;
				}else if (tile == TILE_RIGHT) {
					color = 0x0000FF00;
				}else if (tile == TILE_TOWER) {
					color = 0x00ff0000;
				}else if (tile == 9) {
					color = 0x00000000;
				}
				g.setColor(color);
				g.drawRect(_w * TILE_W + xx - screenX + 1, _h * TILE_H + yy -screenY + 1, TILE_W - 2, TILE_H - 2);
				
			}
		}
	}
	
	/**
	 * The map art is drawn at minus the scroll, so map pixel 0, 0 lands at -screenX, -screenY.
	 */
	public void drawMap(Graphics g) {
		m_AnimMap.SetPos(0 - screenX, 0 - screenY);
		m_AnimMap.Update();
		m_AnimMap.Render(g);
	}
	/**
	 * Paints the map, actors, bullets and both end-point markers into the offscreen image, then
	 * draws it scaled onto g1, without the overlays that draw adds.
	 */
	public void drawBg(Graphics g1) {
		drawMap(g);
		
		if(actorlist.size() != 0) {
			arrActor = new int[actorlist.size()];
			for (int i = 0; i < arrActor.length; i++) {
				arrActor[i] = ((sgActor) actorlist.elementAt(i)).objPosY;
			}
			// Indices of actorlist in the order cMath.Math_QuickSortIndices gives for their
			// objPosY, so overlapping actors stack by vertical position.
			arrActor = cMath.Math_QuickSortIndices(arrActor);
			for (int i = 0; i < actorlist.size(); i++) {//绘制怪和炮塔
				sgObjectStandard object = (sgObjectStandard) actorlist.elementAt(arrActor[i]);
				object.draw(g);
			}
		}
		
		for (int i = 0; i < bulletlist.size(); i++) {//绘制子弹
			sgBullet bullet = (sgBullet) bulletlist.elementAt(i);
			if (bullet.getIsLive()) {
				bullet.draw(g);
			}
		}
		
		bingyingAnim.SetAnim(0, 0);
		bingyingAnim.SetPos(m_StartX - screenX, m_StartY - screenY);
		bingyingAnim.Render(g);
		bingyingAnim.SetAnim(1, 0);
		bingyingAnim.SetPos(m_EndX - screenX, m_EndY - screenY);
		bingyingAnim.Render(g);
	
		//缩放
		g1.mCanvas.drawBitmap(img.mBitmap, Transform, null);
		
	}
	/**
	 * Frame render. On the first call in level 1 it only switches to the opening drama. Otherwise
	 * it paints the world into the offscreen image, draws it through Transform, then adds the
	 * unscaled overlays in stacking order: tower info, panel, HUD, guide, intro, tips, end screen
	 * and banners.
	 */
	@Override
	public void draw(Graphics g1) {
		if (isFirst && gameLevel == 1) {
			isFirst = false;
			zPlay.setGameState(zPlay.STATE_DRAMA);
			zPlay.myDrama.setNowDrama(sgDrama.GAME_CENTER1);
			return;
		}
		
		// Clears a fixed 1000 by 600 area so space outside the scaled map stays blank.
		g1.setColor(0);
		g1.fillRect(0, 0, 1000, 600);
		drawMap(g);
		// While dragging, highlights every tile the held role may use, picks the range sprite
		// frame by whether the tile under touchX, touchY takes a tower, and draws the tower
		// preview at currentX, currentY.
		if(isCurrent) {
			int[] rr = properPutTheMap(touchX, touchY);
			buildAnim.Update();
			for (int i = 0; i < m_heightInTile; i++) {
				for (int j = 0; j < m_widthInTile; j++) {
					// Role 4 is the skill and highlights walkable tiles; other roles highlight
					// free tower tiles.
					if (roleList[towerId] != 4) {
						if (isAdd(j, i) && !being[j][i]) {
							buildAnim.SetPos(j * TILE_W - screenX + TILE_W/2, i * TILE_H - screenY + TILE_H /2);
							buildAnim.Render(g);
						}
					}else {
						int tile = m_phylayer.Tileset_GetTile(0, j, i);
						switch (tile) {
						case TILE_RIGHT:
						case TILE_UP:
						case TILE_LEFT:
						case TILE_DOWN:
						case TILE_MOVE:
							buildAnim.SetPos(j * TILE_W - screenX + TILE_W/2, i * TILE_H - screenY + TILE_H /2);
							buildAnim.Render(g);
							break;
						}
					}
				}
			}
			// Frame 0 for a valid tower tile and frame 1 otherwise; role 4 goes through the same
			// tower test.
			if (rr[0] != 0 && rr[1] != 0) {
				fanweiAnim.SetAnim(0, 0);
			}else {
				fanweiAnim.SetAnim(1, 0);
			}
			g.mCanvas.save();
			// A range of 150 gives a scale of 0.3 about the preview; this is in unscaled offscreen
			// pixels, unlike DrawTowerInfo, which applies zoom itself.
			g.mCanvas.scale(currentRange / 500f, currentRange / 500f, currentX, currentY);
			
			fanweiAnim.SetPos(currentX, currentY);
			fanweiAnim.Update();
			fanweiAnim.Render(g);
			g.mCanvas.restore();
			
			m_AnimTower[towerId].SetPos(currentX, currentY);
			m_AnimTower[towerId].Update();
			m_AnimTower[towerId].Render(g);
			
		}
	
		if(actorlist.size() != 0) {
			arrActor = new int[actorlist.size()];
			for (int i = 0; i < arrActor.length; i++) {
				arrActor[i] = ((sgActor) actorlist.elementAt(i)).objPosY;
			}
			arrActor = cMath.Math_QuickSortIndices(arrActor);
			for (int i = 0; i < actorlist.size(); i++) {//绘制怪和炮塔
				sgObjectStandard object = (sgObjectStandard) actorlist.elementAt(arrActor[i]);
				object.draw(g);
			}
		}
		
		for (int i = 0; i < bulletlist.size(); i++) {//绘制子弹
			sgBullet bullet = (sgBullet) bulletlist.elementAt(i);
			if (bullet.getIsLive()) {
				bullet.draw(g);
			}
		}
		
		bingyingAnim.SetAnim(0, 0);
		bingyingAnim.SetPos(m_StartX - screenX, m_StartY - screenY);
		bingyingAnim.Render(g);
		bingyingAnim.SetAnim(1, 0);
		bingyingAnim.SetPos(m_EndX - screenX, m_EndY - screenY);
		bingyingAnim.Render(g);
		
		// The sell popup plays once from sellTower and is drawn at goldX, goldY relative to the
		// scroll.
		if (!goldAnimPlayer.IsAnimOver()) {
			goldAnimPlayer.SetPos(goldX + 10 - screenX, goldY - screenY);
			goldAnimPlayer.Update();
			goldAnimPlayer.Render(g);
			goldNumber.Draw(g, goldX + 15 - screenX, goldY - screenY, 0);
		}
		
		//缩放
		g1.mCanvas.drawBitmap(img.mBitmap, Transform, null);
		
		// Overlays from here are drawn on g1 after the scaled world, so zoom does not apply to
		// them.
		if (hold != null && hold.isFocus) {
			DrawTowerInfo(g1);
		}
		DrawTowerPanel(g1);
		DrawUI(g1);
		if (isGuide) {
			DrawGuide(g1);
		}
		// The start sound plays once per load, on the first frame the intro is drawn with sound
		// on.
		if (!startFightAnim.IsAnimOver() && !isGuide) {
			if (isPlaySound && GameCanvas.s_SoundOn) {
				playSound.Play(1);
				isPlaySound = false;
			}
			startFightAnim.Update();
			startFightAnim.Render(g1);
		}
		
		if (!noMoneyAnim.IsAnimOver()) {
			noMoneyAnim.SetPos(400, 240);
			noMoneyAnim.Update();
			noMoneyAnim.Render(g1);
		}
		
		if (isEnd) {
			DrawGameOver(g1);
			
		}
		// A banner lives until its head animation finishes; then both players are destroyed and
		// set to null so update can create new ones for a later wave.
		if (tujiHeadAnim != null) {
			
			if (tujiHeadAnim.IsAnimOver()) {
				zServiceAnim.AnimDestroy(tujiHeadAnim, true, true);
				tujiHeadAnim = null;
				zServiceAnim.AnimDestroy(tujiTitleAnim, true, true);
				tujiTitleAnim = null;
			}else {
				tujiTitleAnim.SetPos(400, 160);
				tujiTitleAnim.Update();
				tujiTitleAnim.Render(g1);
				tujiHeadAnim.SetPos(400, 290);
				tujiHeadAnim.Update();
				tujiHeadAnim.Render(g1);
			}
			
		}
		// The skill banner works the same way; addTower creates it for role 4.
		if (jinengHeadAnim != null) {
			
			if (jinengHeadAnim.IsAnimOver()) {
				zServiceAnim.AnimDestroy(jinengHeadAnim, true, true);
				jinengHeadAnim = null;
				zServiceAnim.AnimDestroy(jinengTitleAnim, true, true);
				jinengTitleAnim = null;
			}else {
				jinengTitleAnim.SetPos(400, 160);
				jinengTitleAnim.Update();
				jinengTitleAnim.Render(g1);
				jinengHeadAnim.SetPos(400, 290);
				jinengHeadAnim.Update();
				jinengHeadAnim.Render(g1);
			}
			
		}
	}
	
	/**
	 * Draws the tutorial step given by guideIndex. Steps 0 and 1 point at fixed map places scaled
	 * by zoom; steps 2..4 mark the panel slot and target tile for the current step; step 5 points
	 * at the upgrade button.
	 */
	public void DrawGuide(Graphics g) {
		switch (guideIndex) {
		case 0://定立
			
			guideCurrentAnim.SetPos((int)(160 * (scale / 100f)), (int)(544 * (scale / 100f)));
			guideCurrentAnim.Update();
			guideCurrentAnim.Render(g);
			
			guideHandAnim.SetPos((int)(384 * (scale / 100f)), (int)(576 * (scale / 100f)));
			guideHandAnim.Update();
			guideHandAnim.Render(g);
			
			guideTextAnim.SetPos(400, 240);
			guideTextAnim.Update();
			guideTextAnim.Render(g);
			break;
		case 1://拖动第一个贴
			guideCurrentAnim.SetPos((int)(736 * (scale / 100f)), (int)(416 * (scale / 100f)));
			guideCurrentAnim.Update();
			guideCurrentAnim.Render(g);
			
			guideHandAnim.SetPos((int)(512 * (scale / 100f)), (int)(448 * (scale / 100f)));
			guideHandAnim.Update();
			guideHandAnim.Render(g);
			
			guideTextAnim.SetPos(400, 240);
			guideTextAnim.Update();
			guideTextAnim.Render(g);
			break;
		case 2:
		case 3:
		case 4:
			guideCurrentAnim.Update();
			guideCurrentAnim.SetPos(selectTowerX + 25, selectTowerY + (guideIndex - 2) * 60);
			guideCurrentAnim.Render(g);
			
			// Step s marks tile column 12 + s - 2 on the row at 576: for step 3 the tile centre is
			// (13 * 64 + 32) * 0.63 = 544 at scale 63, drawn 20 px higher.
			guideCurrentAnim.SetPos((int)(((guideIndex - 2 + 12) * TILE_W + TILE_W / 2) * (scale / 100f)), (int)(576 * (scale / 100f)) - 20);
			guideCurrentAnim.Render(g);
			
			guideHandAnim.Update();
			guideHandAnim.Render(g);
			guideTextAnim.Update();
			guideTextAnim.Render(g);
			//调整三个不同的点
			break;
		case 5:
			// upPos was filled in by setHoldInfoPos for the tower that update selected.
			guideCurrentAnim.SetPos(upPos[0] + 20, upPos[1] + 20);
			guideCurrentAnim.Update();
			guideCurrentAnim.Render(g);
			
			guideHandAnim.SetPos(upPos[0] -80, upPos[1] + 20);
			guideHandAnim.Update();
			guideHandAnim.Render(g);
			break;
		}
		
	}
	int panelRectWidth;
	int panelRectHeight;
	public boolean showTowerPanel;
	/**
	 * Draws the side panel of slots at selectTowerX, selectTowerY, 60 px apart. While a drag is
	 * active every slot except the picked one slides right by up to 60 px, 6 px per frame, and
	 * slides back afterwards.
	 */
	public void DrawTowerPanel(Graphics g) {
		if (isCurrent) {
			
			panelTowerMoveX = panelTowerMoveX + 6;
			panelRectWidth = panelRectWidth + 8;
			panelRectHeight  = panelRectHeight + 15;
			
			if (panelTowerMoveX >= 60) {
				panelTowerMoveX = 60;
			}
			if (panelRectWidth >= 80) {
				panelRectWidth = 80;
			}
			if (panelRectHeight >= 150) {
				panelRectHeight = 150;
			}
			
		}else {
			panelTowerMoveX = panelTowerMoveX - 6;
			panelRectWidth = panelRectWidth - 8;
			panelRectHeight  = panelRectHeight - 15;
			if (panelTowerMoveX <= 0) {
				panelTowerMoveX = 0;
			}
			if (panelRectWidth <= 0) {
				panelRectWidth = 0;
			}
			if (panelRectHeight <= 0) {
				panelRectHeight = 0;
			}
		}
		
			for (int i = 0; i < selectTowerNum; i++) {
				int cd = 0;
				if (towerMoney[i] <= gameMoney && towerCoolCount[i] == 0) {
					towerHead[i].SetAnim(roleList[i], 0);
				}else {
					// Percentage of the cooldown already passed: cool time 100 with 25 ticks left
					// gives 75. A slot that is only too expensive has 0 ticks left and computes
					// 100, but the figure is drawn only while ticks remain.
					cd = (int) (((1.0f * (towerCoolTime[i] - towerCoolCount[i])) / towerCoolTime[i]) * 100) ;
					// Frames offset by 6 are the greyed heads.
					towerHead[i].SetAnim(roleList[i] + 6, 0);
				}
				if (panelTowerId == i) {
					towerHead[i].SetPos(selectTowerX + 25, selectTowerY + i * 60);
					towerHead[i].Update();
					towerHead[i].Render(g);
					
					DrawDigit(g, towerInfoAnim, towerMoney[i] + "", 20, selectTowerX + 25, selectTowerY + i * 60 + 15);
					
					if (towerCoolCount[i] > 0) {
						DrawDigit(g, cdNumberAnim, cd + "%", 0, selectTowerX + 25, selectTowerY + i * 60 - 15);
					}
				}else {
					towerHead[i].SetPos(selectTowerX + 25 + panelTowerMoveX, selectTowerY + i * 60);
					towerHead[i].Update();
					towerHead[i].Render(g);
					
					DrawDigit(g, towerInfoAnim, towerMoney[i] + "", 20, selectTowerX + 25 + panelTowerMoveX, selectTowerY + i * 60 + 15);
					
					if (towerCoolCount[i] > 0) {
						DrawDigit(g, cdNumberAnim, cd + "%", 0, selectTowerX + 25 + panelTowerMoveX, selectTowerY + i * 60 - 15);
					}
				}
				
			}
			
		}
	
	
	/**
	 * End-screen animation state; the intro values are restored after each intro finishes.
	 */
	boolean isShowGameOver = true; 
	int gameOverAngle = 72;
	float gameOverScale = 0.05f;
	int starCount = 0;
	int starSum = 3; 
	boolean isShowStar = true;
	float starScale = 2;
	/**
	 * Plays the end screen: first the panel spins and grows, then the earned stars land one by
	 * one, each shrinking from double size; stars already landed are redrawn every frame.
	 */
	public void DrawGameOver(Graphics g) {
		int[] rr = gameOverBgAnim.GetPos();
		if(isShowGameOver){
			
			
			// 72 degrees and 0.05 scale per frame: five frames make a full turn, and scale reaches
			// 1 after about 19 frames.
			gameOverAngle += 72;
			gameOverScale += 0.05f;
			
			g.mCanvas.save();
			g.mCanvas.rotate(gameOverAngle, rr[0], rr[1]);
			g.mCanvas.scale(gameOverScale, gameOverScale, rr[0], rr[1]);
		}
		gameOverBgAnim.Update();
		gameOverBgAnim.Render(g);
		
		gameOverTitle.Update();
		gameOverTitle.Render(g);
		gameOverLevel.Update();
		gameOverLevel.Render(g);
		gameOverRestartAnim.Update();
		gameOverRestartAnim.Render(g);
		gameOverBackMainAnim.Update();
		gameOverBackMainAnim.Render(g);
		
		if(isShowGameOver){
			g.mCanvas.restore();
		
			
			// After the intro, angle and scale return to their starting values so a later ending
			// can replay it.
			if (gameOverScale >= 1f) {
				isShowGameOver = false;
				
				gameOverAngle = 72;
				gameOverScale = 0.05f;
			}
		}
		
		// Stops once starSum stars have landed; with starSum 0 on a loss no star is drawn.
		if (starCount == starSum) {
			isShowStar = false;
		}
		if (!isShowGameOver && isShowStar) {
			
			starScale -= 0.05f;
			
			g.mCanvas.save();
			g.mCanvas.scale(starScale, starScale, starPos[starCount][0], starPos[starCount][1]);
			
			gameOverStarAnim.SetPos(starPos[starCount][0], starPos[starCount][1]);
			gameOverStarAnim.Render(g);
			
			g.mCanvas.restore();
			
			// Each star takes 20 frames to shrink from 2 to 1, then counts as landed and plays the
			// star sample from soundPool.
			if (starScale <= 1) {
				starScale = 2;
				starCount++;
				if (GameCanvas.s_SoundOn) {
					soundPool.play(this.star, 1, 1, 0, 0, 1);
				}
			}
		}
		gameOverStarAnim.Update();
		for (int i = 0; i < starCount; i++) {
			
			gameOverStarAnim.SetPos(starPos[i][0], starPos[i][1]);
			gameOverStarAnim.Render(g);
		}
		
	}
	/**
	 * Screen centres of up to three stars; starCount indexes it, so starSum must stay at most 3.
	 */
	static final int[][] starPos = new int[][]{
		{305, 290},
		{409, 290},
		{510, 290},
	};
	

	/**
	 * Releases the players, sounds and sample pool that setNextLevel, initGameOver and the banners
	 * created, after unloading and removing every enemy with an index step-back.
	 */
	@Override
	public void unload() {
		if (m_AnimMap != null) {
			zServiceAnim.AnimDestroy(m_AnimMap, true, true);
			m_AnimMap = null;
		}
		if (enemylist.size() != 0) {
			for (int i = 0; i < enemylist.size(); i++) {
				sgEnemy enemy = (sgEnemy) enemylist.elementAt(i);
				enemy.unload();
				enemylist.removeElement(enemy);
				i--;
			}
		}
		if (m_AnimTower != null) {
			for (int i = 0; i < m_AnimTower.length; i++) {
				if (m_AnimTower[i] != null) {
					zServiceAnim.AnimDestroy(m_AnimTower[i], true, true);
					m_AnimTower[i] = null;
					zServiceAnim.AnimDestroy(towerHead[i], true, true);
				}
			}
			m_AnimTower = null;
			towerHead = null;
		}
		if (tujiTitleAnim != null) {
			zServiceAnim.AnimDestroy(tujiTitleAnim, true, true);
			tujiTitleAnim = null;
		}
		if (tujiHeadAnim != null) {
			zServiceAnim.AnimDestroy(tujiHeadAnim, true, true);
			tujiHeadAnim = null;
		}
		if (jinengTitleAnim != null) {
			zServiceAnim.AnimDestroy(jinengTitleAnim, true, true);
			jinengTitleAnim = null;
		}
		if (jinengHeadAnim != null) {
			zServiceAnim.AnimDestroy(jinengHeadAnim, true, true);
			jinengHeadAnim = null;
		}
		
		if (goldAnimPlayer != null) {
			zServiceAnim.AnimDestroy(goldAnimPlayer, true, true);
			goldAnimPlayer = null;
		}
		if (goldNumber != null) {
			goldNumber.Clean();
			goldNumber = null;
		}
		if (bingyingAnim != null) {
			zServiceAnim.AnimDestroy(bingyingAnim, true, true);
			bingyingAnim = null;
		}
		if (uiAnim != null) {
			zServiceAnim.AnimDestroy(uiAnim, true, true);
			uiAnim = null;
		}
		if (uiNumberAnim != null) {
			zServiceAnim.AnimDestroy(uiNumberAnim, true, true);
			uiNumberAnim = null;
		}
		if (cdNumberAnim != null) {
			zServiceAnim.AnimDestroy(cdNumberAnim, true, true);
		}
		if (noMoneyAnim != null) {
			zServiceAnim.AnimDestroy(noMoneyAnim, true, true);
			noMoneyAnim = null;
		}
		if (towerInfoAnim != null) {
			zServiceAnim.AnimDestroy(towerInfoAnim, true, true);
			towerInfoAnim = null;
		}
		if (sellUpAnimPlayer != null) {
			zServiceAnim.AnimDestroy(sellUpAnimPlayer, true, true);
			sellUpAnimPlayer = null;
		}
		
		
		if (guideCurrentAnim != null) {
			zServiceAnim.AnimDestroy(guideCurrentAnim, true, true);
			guideCurrentAnim = null;
		}
		if (guideHandAnim != null) {
			zServiceAnim.AnimDestroy(guideHandAnim, true, true);
			guideHandAnim = null;
		}
		if (buildAnim != null) {
			zServiceAnim.AnimDestroy(buildAnim, true, true);
			buildAnim = null;
		}
		if (guideTextAnim != null) {
			zServiceAnim.AnimDestroy(guideTextAnim, true, true);
			guideTextAnim = null;
		}
		if (fanweiAnim != null) {
			zServiceAnim.AnimDestroy(fanweiAnim, true, true);
			fanweiAnim = null;
		}
		if (startFightAnim != null) {
			zServiceAnim.AnimDestroy(startFightAnim, true, true);
			startFightAnim = null;
		}
		if (gameOverBgAnim != null) {
			zServiceAnim.AnimDestroy(gameOverBgAnim, true, true);
			gameOverBgAnim = null;
		}
		if (gameOverBackMainAnim != null) {
			zServiceAnim.AnimDestroy(gameOverBackMainAnim, true, true);
			gameOverBackMainAnim = null;
		}
		if (gameOverLevel != null) {
			zServiceAnim.AnimDestroy(gameOverLevel, true, true);
			gameOverLevel = null;
		}
		if (gameOverRestartAnim != null) {
			zServiceAnim.AnimDestroy(gameOverRestartAnim, true, true);
			gameOverRestartAnim = null;
		}
		if (gameOverStarAnim != null) {
			zServiceAnim.AnimDestroy(gameOverStarAnim, true, true);
			gameOverStarAnim = null;
		}
		if (gameOverTitle != null) {
			zServiceAnim.AnimDestroy(gameOverTitle, true, true);
			gameOverTitle = null;
		}
		
		
		if (sellSound != null) {
			sellSound.Unload();
		}
		
		if (winSound != null) {
			winSound.Unload();
			winSound = null;
		}
		if (loseSound != null) {
			loseSound.Unload();
			loseSound = null;
		}
		if (lastSound != null) {
			lastSound.Unload();
			lastSound = null;
		}
		if (upSound != null) {
			upSound.Unload();
			upSound = null;
		}
		if (buildSound != null) {
			buildSound.Unload();
			buildSound = null;
		}
		if (clickSound != null) {
			clickSound.Unload();
			clickSound = null;
		}
		if (playSound != null) {
			playSound.Unload();
			playSound = null;
		}
		// Unloads the listed samples, then releases the pool.
		if (soundPool != null) {
			soundPool.unload(liubeiAct);
			soundPool.unload(guanyuAct);
			soundPool.unload(zhangfeiAct);
			soundPool.unload(xushuAct);
			soundPool.unload(zhangjiaoAct);
			
			soundPool.unload(liubeiHit);
			soundPool.unload(guanyuHit);
			soundPool.unload(zhangfeiHit);
			soundPool.unload(xushuHit);
			soundPool.unload(zhangjiaoHit);
			
			soundPool.unload(star);
			soundPool.release();
			soundPool = null;
		}
		
		if (img != null) {
			img = null;
		}
		
	}
	
	
	/**
	 * Attack sample for a tower type at volume 0.3; other types play nothing, and nothing plays
	 * while sound is off.
	 */
	public void playActSound(int type) {
		if (GameCanvas.s_SoundOn) {
			float volume = 0.3f;
			switch (type) {
			case sgTower.TOWER_LIUBEI:
				soundPool.play(liubeiAct, volume, volume, 0, 0, 1);
				break;
			case sgTower.TOWER_GUANYU:
				soundPool.play(guanyuAct, volume, volume, 0, 0, 1);
				break;
			case sgTower.TOWER_ZHANGFEI:
				soundPool.play(zhangfeiAct, volume, volume, 0, 0, 1);
				break;
			case sgTower.TOWER_XUSHU:
				soundPool.play(xushuAct, volume, volume, 0, 0, 1);
				break;
			case sgTower.TOWER_ZHANGJIAO:
				soundPool.play(zhangjiaoAct, volume, volume, 0, 0, 1);
				break;
			}
		}
		
	}
	/**
	 * Hit sample at volume 0.9, with the same type mapping as playActSound.
	 */
	public void playHitSound(int type) {
		if (GameCanvas.s_SoundOn) {
			float volume = 0.9f;
			switch (type) {
			case sgTower.TOWER_LIUBEI:
				soundPool.play(liubeiHit, volume, volume, 0, 0, 1);
				break;
			case sgTower.TOWER_GUANYU:
				soundPool.play(guanyuHit, volume, volume, 0, 0, 1);
				break;
			case sgTower.TOWER_ZHANGFEI:
				soundPool.play(zhangfeiHit, volume, volume, 0, 0, 1);
				break;
			case sgTower.TOWER_XUSHU:
				soundPool.play(xushuHit, volume, volume, 0, 0, 1);
				break;
			case sgTower.TOWER_ZHANGJIAO:
				soundPool.play(zhangjiaoHit, volume, volume, 0, 0, 1);
				break;
			}
		}
		
	}
	
	public int[] roleList;
	/**
	 * Draws chSum centred on x using frames of player: digits use digit_0 + n, '/' and '%' both
	 * use frame 10, 'f' and 'l' use frame 0, and any other character takes no space and is
	 * skipped. Every digit takes the width of frame digit_0; the others take their own frame
	 * width.
	 */
	public static void DrawDigit(Graphics g, zAnimPlayer player, String chSum, int digit_0, int x, int y)
	{
		zSprite spr	= player.GetSprite();

		int[] rect	= player.GetFrameRect(digit_0, 0);
		int  dw		= rect[2] - rect[0];

		// deltaXArr keeps each glyph's width plus the total in its last slot; aIndexArr keeps the
		// frame per character, -1 for skipped ones.
		int[] deltaXArr = new int[chSum.length() + 1];
		int[] aIndexArr = new int[chSum.length()];
		for (int i = 0, len = deltaXArr.length - 1; i < len; i++) {
			char ch = chSum.charAt(i);
			int aIndex = -1;
			int w = 0;
			if (ch >= '0' && ch <= '9') {
				aIndex = digit_0 + ch - '0';
				w = dw;
			}else if (ch == '/') {
				aIndex = 10;
				rect = player.GetFrameRect(aIndex, 0);
				w = rect[2] - rect[0];
			}else if (ch == '%') {
				aIndex = 10;
				rect = player.GetFrameRect(aIndex, 0);
				w = rect[2] - rect[0];
			}else if (ch == 'f'){
				aIndex = 0;
				rect = player.GetFrameRect(aIndex, 0);
				w = rect[2] - rect[0];
			}else if (ch == 'l'){
				aIndex = 0;
				rect = player.GetFrameRect(aIndex, 0);
				w = rect[2] - rect[0];
			}
			aIndexArr[i] = aIndex;
			deltaXArr[i] = w;
			deltaXArr[len] = deltaXArr[len] + w;
		}
		
		// With digit_0 0 each gap shrinks by 2 px. For 25 with 18 px digits: total 36, start x -
		// 18, first centre x - 10, second x + 6, 16 px apart.
		int offset	= (digit_0 == 0)? -1: 0;
		int curX	= x - (deltaXArr[deltaXArr.length - 1]>>1);

		for (int i = 0, len = deltaXArr.length - 1; i < len; i++) {
			if (aIndexArr[i] < 0) {
				continue;
			}
			curX += offset + (deltaXArr[i]>>1);
			spr.PaintAFrame(g, aIndexArr[i], 0, curX, y, 0);
			if (i < len -1) {
				curX += (deltaXArr[i]>>1) + offset;
			}
		}
	}
	
	public void keyPressed(int keyCode) {
	}

	public void keyReleased(int keyCode) {
	}
	
	/**
	 * Turns a screen coordinate into unscaled offscreen pixels by dividing by the zoom factor
	 * through cMath's I2F and F2I; at 0.63, 315 becomes about 500.
	 */
	public int getScalePos(int xy, float scaleFactor) {
		return cMath.F2I((int)(cMath.I2F(xy) / scaleFactor));
		
	}

	/**
	 * Handles a touch in screen pixels. Touches outside 800 by 480, or during the intro when no
	 * guide runs, are ignored. Tests run in a fixed order and the first match wins: shop icon,
	 * end-screen buttons, menu, pause, sound, guide step, zoom in, zoom out, then the selected
	 * tower's buttons, the panel and the map.
	 */
	public void pointerPressed(int x, int y) {
		if (x >= 800 || y >= 480) {
			return;
		}
		if (!startFightAnim.IsAnimOver() && !isGuide) {
			return;
		}
		
		int scaleX = getScalePos(x, scale / 100f);
		int scaleY = getScalePos(y, scale / 100f);
		// Panel hit test: rows are 60 px tall and start 30 px above selectTowerY, so each slot's
		// row is centred on its head. A touch at (780, 130) gives 30 and 100, so row 1;
		// towerPanelX must be positive, so the column starts at selectTowerX.
		int towerPanelX = x - selectTowerX;
		int towerPanelY = (y - selectTowerY) + 30;
		int j = towerPanelX / 60;
		int i = towerPanelY / 60;
		screenPressX = scaleX;
		screenPressY = scaleY;
		
		
		// The shop icon is a 43 px square whose corner sits at 80% of GLLib.g's clip width and 10%
		// of its clip height.
		int _x = (int) ( GLLib.g.getClipWidth() * 0.8f);
		int _y = (int) ( GLLib.g.getClipHeight() * 0.1f);
		if (x >= _x && y >= _y && x <= _x + 43 && y <= _y + 43) {
			zPlay.setGameState(zPlay.STATE_SHOP);
		}else if (isEnd && !isShowGameOver) {
			// End-screen buttons only respond after the spin intro. Restart after a win goes on
			// through the after-level drama; after a loss it reloads the same level in place.
			if (cTouch.Math_PointInRect(x, y, POINTERRECT[POINTERRECT_LEVEL])) {
				zPlay.setLoadingState(zPlay.STATE_LEVEL);
			}
			if (cTouch.Math_PointInRect(x, y, POINTERRECT[POINTERRECT_RESTART])) {
				if (isWin) {
					zPlay.isEnterNext = true;
					zPlay.setGameState(zPlay.STATE_DRAMA);
					zPlay.myDrama.setNowDrama(sgDrama.GAME_AFTER);
				}else {
					setNextLevel(gameLevel);
				}
			}
			if (cTouch.Math_PointInRect(x, y, POINTERRECT[POINTERRECT_BACKMAIN])) {
				GameCanvas.IGM.Close();
				GameCanvas.IGM.Finalize();
				GameCanvas.SetState(4);
			}
			
		}else if (cMath.Math_PointInRect(x, y, POINTERRECT[POINTERRECT_RSK])) {
			if (GameCanvas.s_SoundOn) {
				clickSound.Play(1);
			}
			GameCanvas.IGM.ChangeVisible(true);
			zPlay.setGameState(zPlay.STATE_IGM);
			cTouch.EnableTouch = false;
			
		}else if (cMath.Math_PointInRect(x, y, POINTERRECT[POINTERRECT_PAUSEGAME])) {
			if (GameCanvas.s_SoundOn) {
				clickSound.Play(1);
			}
			gamePause = !gamePause;
		}else if (cMath.Math_PointInRect(x, y, POINTERRECT[POINTERRECT_SOUND])) {
			GameCanvas.s_SoundOn = !GameCanvas.s_SoundOn;
			if (GameCanvas.s_SoundOn) {
				clickSound.Play(1);
			}
			
		}else if (isGuide) {
			// Guide steps 0 and 1 advance on any touch; steps 2..4 only accept the slot that
			// matches the step, and step 5 only the upgrade button of the selected tower, which
			// ends the guide.
			switch (guideIndex) {
			case 0://定立
				guideIndex++;
				guideTextAnim.SetAnim(4, -1);
				guideHandAnim.SetAnim(2, -1);
				break;
			case 1://拖动第一个贴
				guideIndex++;
				guideCurrentAnim.SetAnim(6, -1);
				guideTextAnim.SetAnim(5, -1);
				guideHandAnim.SetAnim(2, -1);
				guideHandAnim.SetPos(selectTowerX - 80, selectTowerY + (guideIndex - 2) * 80);
				break;
			case 2:
			case 3:
			case 4:
				// i == guideIndex - 2 allows slot 0 at step 2, slot 1 at step 3 and slot 2 at step
				// 4; price and cooldown are not checked in this step.
				if (i == guideIndex - 2 && towerPanelX > 0 && towerPanelY > 0) {
					isLockScreen = true;
					towerId = i;
					panelTowerId = towerId;
					currentRange = Tools.getTower(sgTower.TOWERID[roleList[i]], 4) ;
					touchX = screenX + scaleX;
					touchY = screenY + scaleY;
					currentX = scaleX;
					currentY = scaleY;
					isCurrent = true;
				}
				break;
			case 5://点击爆点确定
				if (cMath.Math_PointInRect(x, y, upPos) && hold.isUpTower()){
					upLevel(hold);
					isGuide = false;
				}
				break;
			}
			
		}else if (cMath.Math_PointInRect(x, y, POINTERRECT[POINTERRECT_ZOOM])) {
			if (GameCanvas.s_SoundOn) {
				clickSound.Play(1);
			}
			isZoom = true;
		}else if (cMath.Math_PointInRect(x, y, POINTERRECT[POINTERRECT_DEFLATION])) {
			if (GameCanvas.s_SoundOn) {
				clickSound.Play(1);
			}
			isDeflation = true;
		}else {
			// The focused tower's buttons come before the panel and the map. The sell button does
			// nothing in level 1 until the upgrade tutorial has begun, and after a sale the touch
			// carries on to the tests below; a touch on the upgrade button always returns.
			if(hold != null && hold.isFocus){
				if(cMath.Math_PointInRect(x, y, sellPos)) {
					if (gameLevel == 1 && !isGuideUp) {
						return;
					}
					sellTower(hold);
				}
				if(cMath.Math_PointInRect(x, y, upPos)) {
					if (hold.isUpTower()) {
						upLevel(hold);
						return;
					}
					if (GameCanvas.s_SoundOn) {
						clickSound.Play(1);
					}
					return;
				}
			}
			
			// A slot starts a drag only if affordable and off cooldown; otherwise the tip shows
			// when money is short, a click plays, and towerId goes back to -1.
			if(showTowerPanel && i < selectTowerNum && towerPanelX > 0 && towerPanelY > 0){//选择要添加的贴
				isLockScreen = true;
				
				towerId = i;
				if (towerMoney[towerId] <= gameMoney  && towerCoolCount[towerId] == 0) {
					// Column 4 of Tools.getTower gives the range for the preview's range sprite;
					// touchX, touchY start at the press point in map pixels.
					currentRange = Tools.getTower(sgTower.TOWERID[roleList[i]], 4) ;
					touchX = screenX + scaleX;
					touchY = screenY + scaleY;
					panelTowerId = towerId;
					currentX = scaleX;
					currentY = scaleY;
					isCurrent = true;
				}else {
					
					if (towerMoney[towerId] > gameMoney) {
						noMoneyAnim.SetAnim(0, 1);
					}
					if (GameCanvas.s_SoundOn) {
						clickSound.Play(1);
					}
					towerId = -1;
				}
			}else if(being[(screenX + scaleX) / TILE_W][(screenY + scaleY) / TILE_H]){
				// A touch on a built tile selects that tower; isLockScreen stops the drag from
				// scrolling the map until release.
				isLockScreen = true;
				int w = (screenX + scaleX) / TILE_W;
				int h = (screenY + scaleY) / TILE_H;
				cancelAllFocus();
				setHold(w, h);
				
			}else if (!isLockScreen){
				// Touching free map while scrolling is allowed drops the selection.
				cancelAllFocus();
			}
		}
		
			
	}

	boolean isZoom;
	boolean isDeflation;
	int infoStartX = 0;
	int infoStartY = 280;
	/**
	 * Ends a drag. With the guide on, steps 2..4 place the tower only if the finger lifts over
	 * that step's target tile; otherwise any held slot is dropped at the release point, where
	 * addTower decides if it can be built. towerId is cleared only after addTower, which needs it
	 * for the cooldown.
	 */
	public void pointerReleased(int x, int y) { 
		if ((!startFightAnim.IsAnimOver() && !isGuide) || isEnd) {//创建人物没有结束，就暂时不能动
			return;
		}
		int scaleX = getScalePos(x, scale / 100f);
		int scaleY = getScalePos(y, scale / 100f);
		
		if (isGuide) {
			switch (guideIndex) {
			case 2:
			case 3:
			case 4:
				if (towerId >= 0){
					touchX = screenX + scaleX;//预加防御塔坐标
					touchY = screenY + scaleY;
					isCurrent = false;
					// Target tile in screen pixels: column 12 + step - 2 at map y 544, one zoomed
					// tile wide and high, raised by 10 px.
					if (cTouch.Math_PointInRect(x, y, new int[]{(int)((guideIndex - 2 + 12) * TILE_W * (scale / 100f)), (int)(544 * (scale / 100f)) - 10, (int) (scale * TILE_W / 100f), (int) (scale * TILE_H / 100f)})) {
						addTower(roleList[towerId], touchX, touchY);
					}
					towerId = -1;
					
					touchX = -1;
					touchY = -1;
				}
				break;
			}
			
		}else {
			isZoom = false;
			isDeflation = false;
			
			if(towerId >= 0){
				touchX = screenX + scaleX;//预加防御塔坐标
				touchY = screenY + scaleY;
				isCurrent = false;
				addTower(roleList[towerId], touchX, touchY);
				towerId = -1;
				
				touchX = -1;
				touchY = -1;
			}
			
			// Releasing frees the map for scrolling again.
			isLockScreen = false;
		}
		
	}
	
	/**
	 * Changes the zoom by step percent, kept within proportion..100.
	 */
	public void scaleScreen(int step) {
		// scale is clamped to proportion..100; only a step that lands inside the range rescales
		// the scroll limits and Transform and pulls the scroll back within them. From 63, +1 gives
		// 64 with new limits, while -1 is clamped back to 63.
		scale += step;
		if(scale > 100) {
			scale = 100;
		}else if(scale < proportion) {
			scale = proportion;
		}else {
			MAXSCRW = (int)((int)(m_MapWidth * (scale / 100f) - 800) * (2 - scale / 100f));
			MAXSCRH = (int)((int)(m_MapHeight * (scale / 100f) - 480) * (2 - scale / 100f));
			
			Transform.setScale(scale / 100f, scale / 100f);
			screenX = Math.min(screenX, MAXSCRW);
			screenY = Math.min(screenY, MAXSCRH);
		}
	}
	
	/**
	 * Handles a drag in screen pixels. In the guide it only moves the tower preview. Otherwise it
	 * zooms while the finger stays on a pressed zoom button, keeps the tower info placed, moves
	 * the preview when a slot is held, or else scrolls the map unless isLockScreen is set.
	 */
	public void pointerDragged(int x, int y) {
		if ((!startFightAnim.IsAnimOver() && !isGuide) || isEnd) {
			return;
		}
		int xx = 0, yy = 0;
		
		int scaleX = getScalePos(x, scale / 100f);
		int scaleY = getScalePos(y, scale / 100f);
		
		if (isGuide) {
			switch (guideIndex) {
			case 2:
			case 3:
			case 4:
				if (towerId >= 0){
					touchX = screenX + scaleX;//预加防御塔坐标
					touchY = screenY + scaleY; 
					
					xx = touchX / TILE_W;
					yy = touchY / TILE_H;
					// The preview snaps to the tile centre when the tile takes a tower and the
					// role is not 4; otherwise it follows the finger.
					if (isAdd(xx, yy) && !being[xx][yy] && roleList[towerId] != 4) {
						xx = xx * TILE_W + TILE_W / 2 - screenX;
						yy = yy * TILE_H + TILE_H / 2 - screenY;
					}else {
						xx = scaleX;
						yy = scaleY;
					}
					currentX = xx;
					currentY = yy;
				}
				break;
			}
			
		}else {
		
			// Zoom changes one percent per drag event while the finger stays on the button; the
			// touch is then converted again at the new zoom.
			if (cMath.Math_PointInRect(x, y, POINTERRECT[POINTERRECT_ZOOM]) && isZoom) {
				scaleScreen(1);
				scaleX = getScalePos(x, scale / 100f);
				scaleY = getScalePos(y, scale / 100f);
			}
			if (cMath.Math_PointInRect(x, y, POINTERRECT[POINTERRECT_DEFLATION]) && isDeflation) {
				scaleScreen(-1);
				scaleX = getScalePos(x, scale / 100f);
				scaleY = getScalePos(y, scale / 100f);
			}
			
			if(hold != null && hold.isFocus){
				setHoldInfoPos();
			}
			if(towerId >= 0){
				
				touchX = screenX + scaleX;//预加防御塔坐标
				touchY = screenY + scaleY; 
				
				xx = touchX / TILE_W;
				yy = touchY / TILE_H;
				// Same snapping rule as the guide branch above.
				if (isAdd(xx, yy) && !being[xx][yy] && roleList[towerId] != 4) {
					xx = xx * TILE_W + TILE_W / 2 - screenX;
					yy = yy * TILE_H + TILE_H / 2 - screenY;
				}else {
					xx = scaleX;
					yy = scaleY;
				}
				currentX = xx;
				currentY = yy;
				
			}else if (!isLockScreen){
				// Scrolls by how far the finger moved since the last event, in unscaled pixels: a
				// move of 63 screen pixels at scale 63 shifts the view by 100 map pixels.
				dragX = scaleX - screenPressX;
				dragY = scaleY - screenPressY;
				screenPressX = scaleX;
				screenPressY = scaleY;
				screenX -= dragX;
				screenY -= dragY;
				//限制在世界范围内
				if (screenX <= 0) {
					// Clamped to 0..MAXSCRW and 0..MAXSCRH.
					screenX = 0;
				}else if(screenX >= MAXSCRW) {
					screenX = MAXSCRW;
				}
				
				if (screenY <= 0) {
					screenY = 0;
				}else if(screenY >= MAXSCRH) {
					screenY = MAXSCRH; 
				}
			}
		}
		
	}
	
}
