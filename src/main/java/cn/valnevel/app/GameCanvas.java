/*
 * Runs the game as one canvas whose static fields hold all shared state. A packed state word picks
 * which screen paints, which handler gets key and pointer input, and what resuming does. SetState
 * runs the old screen's Leave hook, rebuilds the touch buttons, runs the new screen's Enter hook
 * and only then stores the new state. OnPaint clears the 800x480 frame, paints the current screen
 * and then the soft keys, while the early states chain forward to the main menu. Progress lives in
 * one record store entry, "SGTD", read by HighScore_Load and written by HighScore_Save.
 */
package cn.valnevel.app;

import cn.valnevel.io.zByteArrayStream;
import cn.valnevel.io.zRMS;
import cn.valnevel.lib.DevConfig;
import cn.valnevel.lib.GLLib;
import cn.valnevel.lib.cCP;
import cn.valnevel.lib.cMath;
import cn.valnevel.lib.cTouch;
import cn.valnevel.lib.zAnimNumber;
import cn.valnevel.lib.zAnimPlayer;
import cn.valnevel.lib.zFont;
import cn.valnevel.lib.zServiceAnim;
import cn.valnevel.lib.zServiceSprite;
import cn.valnevel.lib.zServiceText;
import cn.valnevel.lib.zSoundPlayer;
import cn.valnevel.lib.zSprite;

import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * GLLib delivers paint and input to OnPaint and to the key and pointer overrides below;
 * commandAction is needed by CommandListener and does nothing with any command.
 */
public class GameCanvas extends GLLib implements CommandListener{
	/**
	 * Progress fields that HighScore_Load restores and HighScore_Save writes in this order. With
	 * no record they default to guide on, first game on, level 1 and 3 for roleSum.
	 */
	public static boolean isGuide;
	public static boolean isFirstGame;
	public static int gameLevelNum;
	public static int roleSum;
	/**
	 * LEVELSTAR holds LEVELMAX ints, serialized one by one after gameLevelNum, so changing
	 * LEVELMAX changes the saved layout that HighScore_Load expects.
	 */
	public static final int LEVELMAX =20;
	public static int[] LEVELSTAR  = new int[LEVELMAX];
	/* Global Resource */
	public static GameMIDlet midlet;
	public static zMainMenuTouch mainMenu;
	public static zIGMTouch IGM;
	public static zPlay Play;	
	public static zSoundPlayer m_soundPlayer;
	/*************************************/

	/* Pause 暂停标记*/
	public static boolean s_Paused;

	/* LibID */
	public static int LibID;

	/* 声音开关 */
	public static boolean s_SoundOn = true;

	/**
	 * Selects which HighScores row HighScore_Enter checks LastScore against.
	 */
	public static int GameMode;

	public static final int COLOR_SK = 0x111111;
	public static final int RECT_OFFSET_X = 10;
	public static int SK_Y;

	public static int[] FONTS_PAL = { 0xffffff,
			0x000000,
			0xff0000,
			0x000000,
			0x00ff00,
			0x000000,
			0x00ffff,
			0x000000,
			0xffff00,
			0x000000,
			0xf0008e,
			0xFFFFFF,
			0xf26521,
			0x000000,
			0xFFFFFF,
			-1,
			0xff0000,
			-1,
			0x00ff00,
			-1,
			0x0000ff,
			-1,
			0xffff00,
			-1,
			0x800080,
			-1,
			0xf26521,
			-1,
			0x7f7f7f,
			0x000000,
			0x000000,
			0xFFFFFF,
			0xec008c,
			0xFFFFFF,
			0xf7941c,
			0x000000,
			0xf7941c,
			-1,
	};
    /**
     * One flag per achievement, plus the running totals that ACHIEVE_Paint draws as two bars; the
     * points bar is scaled against MaxPoints.
     */
    public static int MAX_ACHIEVE = 15;
    public static boolean isFinishAchieve[] = new boolean[MAX_ACHIEVE]; 
    public static final int MaxPoints=380; 	 
    public static int m_NowAchieveNum; 
    public static int m_NowAchievePoints;
	public static zAnimPlayer[] m_AnimChengJiu;	
	public static zAnimNumber m_AnimScore1;
	public static zAnimNumber m_AnimScore2;
	public static zAnimNumber m_AnimScore3;
	public static zAnimNumber m_AnimScore4;
	public static zAnimNumber m_AnimScore5;
	public int FPS = 0;
	public int FPS_COUNT = 0;
	public int FPSTime = 0;
	public static zFont MainFont;
	/**
	 * Four arrow players share one sprite, and the constructor sets each to the animation whose
	 * index matches its slot.
	 */
	public static zAnimPlayer[] Arrow = new zAnimPlayer[4];
	/**
	 * Cache for GetBGAnim: BG_IDX is the background row currently held in BG, or -1 when none is
	 * held.
	 */
	public static int BG_IDX = -1;
	public static zAnimPlayer BG;
	/**
	 * Returns the background for row idx of Const.BGNames and reuses BG when the row is unchanged.
	 * Otherwise it returns the old sprite to zServiceSprite and builds a player from the row's
	 * first entry, with the rest of the row as its images. A negative idx drops the cached player.
	 * Example: GetBGAnim(4) called twice builds once, and a later GetBGAnim(5) releases row 4's
	 * sprite first.
	 */
	public static zAnimPlayer GetBGAnim(int idx) {
		if ( idx == BG_IDX && BG != null)
			return BG;

		if ( idx >= 0 )
		{
			if (BG != null)
			{
				zServiceSprite.Put(BG.GetSprite(), true, true);
			}

			// Copies every entry after the first, so a row of 3 names gives 2 image names.
			String[] imgs = new String[ Const.BGNames[idx].length - 1 ] ;
			System.arraycopy(Const.BGNames[idx], 1, imgs, 0, imgs.length);
			BG = zServiceAnim.AnimCreate(Const.BGNames[idx][0],imgs);

			if (BG != null)
			{
				BG.SetAnim(0, 1);
			}
		}
		else
		{
			BG = null;
		}
		// Recorded even when creation returned null; because the reuse test also needs BG
		// non-null, a repeat call with the same idx tries to build again.
		BG_IDX = idx;
		return BG;
	}

	
	
	/**
	 * Inverts its argument: setTouch(true) sets cTouch.EnableTouch to false and setTouch(false)
	 * sets it to true.
	 */
	public static void setTouch(boolean touch) {
		cTouch.EnableTouch = !touch;
	}
	public static zAnimPlayer[] AnimSK = new zAnimPlayer[2];

	public static boolean[] SKState = new boolean[2];// 软键盘状态,显示或隐藏
	public static String[] SKLabel = { "确定",	"返回"};// 软键盘按钮字符串

	/**
	 * Both setters replace the array instead of writing into it, so a reference held to the old
	 * array does not see the change.
	 */
	public static void SetSKLabel(String lsk, String rsk){
		SKLabel=new String[]{lsk,rsk};
	}
	public static void SetSK(boolean lsk, boolean rsk){
		SKState=new boolean[]{lsk,rsk};
	}

	/**
	 * Builds both soft-key players and their positions on the 800x480 layout. The right key sits
	 * half its frame width in from the right edge and half its frame height up from the bottom,
	 * and the left key sits at (400, 340). Example: a frame rect spanning 100 by 50 puts the right
	 * key at (750, 455).
	 */
	public static void InitSoftkey()
	{
		AnimSK[0] = zServiceAnim.AnimCreate("/skl.bmp", new String[]{"/sk.png"});
		AnimSK[1] = zServiceAnim.AnimCreate("/skr.bmp",  new String[]{"/sk.png"}) ;

		SKPos = new short[2][2];

		int[] RR = AnimSK[1].GetFrameRect(0, 0);
		SKPos[0][0] = 800 / 2;
		SKPos[1][0] = (short) (800 - ((RR[2] - RR[0]) >> 1));

		g.getFont().getHeight();
		SKPos[0][1] = 340;
		SKPos[1][1] = (short) (480 - ((RR[3] - RR[1]) >> 1));
		AnimSK[1].SetAnim(0, -1);

	}
	/**
	 * When SKPos is still null, builds the players and positions the way InitSoftkey does, without
	 * setting the right player's animation. It then renders each slot whose SKState flag is true.
	 * OnPaint calls it after every screen, so SetSK(false, false) hides both keys.
	 */
	public static void DrawSoftkey(Graphics g)
	{
		int[] _indexs = new int[]{0,1,};
		if (SKPos == null)
		{

			AnimSK[0] = zServiceAnim.AnimCreate("/skl.bmp", new String[]{"/sk.png"});
			AnimSK[1] = zServiceAnim.AnimCreate("/skr.bmp",  new String[]{"/sk.png"}) ;

			SKPos = new short[2][2];

			int[] RR = AnimSK[1].GetFrameRect(0, 0);
			SKPos[0][0] = 400;
			SKPos[1][0] = (short) (800 - ((RR[2] - RR[0]) >> 1));

			g.getFont().getHeight();
			SKPos[0][1] = 340;
			SKPos[1][1] = (short) (480 - ((RR[3] - RR[1]) >> 1));
		}

		for (int i = 0; i < _indexs.length; i++)
		{
			int _tempidx = _indexs[ i ];
			// _indexs maps the draw order to slots; with {0,1}, slot i is drawn at SKPos[i].
			if ( SKState[ _tempidx ] )
			{
				AnimSK[_tempidx].SetPos(SKPos[i][0], SKPos[i][1]);
				AnimSK[_tempidx].Render(g);
			}
		}
	}

	/**
	 * Soft-key positions as [slot][x or y], null until InitSoftkey or the first DrawSoftkey.
	 */
	public static short SKPos[][];

	/* Current Game State*/
	public static int s_GS_Donot_Direct_Use_This = 3;

	/**
	 * The state word keeps the screen in its low 16 bits and a sub-state above them; for example
	 * 0x20005 gives getState 5 and getStateSub 2. The initial 3 makes OnPaint go straight on
	 * toward the main menu.
	 */
	public static final int getStateSub() {
		return s_GS_Donot_Direct_Use_This >> 16;
	}
	public static final int getState() {
		return s_GS_Donot_Direct_Use_This & 0xFFFF;
	}
	/**
	 * Keeps the screen bits and replaces only the sub-state. SetState stores gs whole, so a screen
	 * change clears the sub-state unless gs carries one.
	 */
	public static final void setStateSub(int gs_sub) {
		s_GS_Donot_Direct_Use_This  =  ( s_GS_Donot_Direct_Use_This & 0xFFFF ) | (gs_sub << 16);
	}

	/**
	 * Returns the previous screen, and getState still reports that old screen while the Enter hook
	 * runs. States with no hooks, such as 0 to 3 and 9, pass through both switches. Example:
	 * SetState(7) from the menu calls MainMenu_Leave, adds the one button for state 7, runs
	 * HighScore_Enter and returns 4.
	 */
	public static final int SetState(int gs)
	{
		int Old = getState();

		switch(Old)
		{
		case 4: // main menu
			MainMenu_Leave();
			break;
		case 5: // play
			Play_Leave();
			break;
		case 6: // summary
			Summary_Leave();
			break;
		case 7: // high score
			HighScore_Leave();
			break;		
		case 8: // loading
			Loading_Leave();
			break;
		case 10: // game over
			GameOver_Leave();
			break;		
		case 12: // achievements
			ACHIEVE_Leave();
			break;	
		case 13: // actor data
			ActorData_Leave();
			break;	
		default:
			break;
		}

		InitVirtualKey(gs);

		switch(gs)
		{
		case 4:
			MainMenu_Enter();
			break;
		case 5:
			Play_Enter();
			break;
		case 6:
			Summary_Enter();
			break;
		case 7:
			HighScore_Enter();
			break;
		case 8:
			Loading_Enter();
			break;
		case 10:
			GameOver_Enter();
			break;
		case 12:
			ACHIEVE_Enter();
			break;
		case 13:
			ActorData_Enter();
			break;
		default:
			break;
		}
		s_GS_Donot_Direct_Use_This = gs;
		return Old;
	}

	/**
	 * Builds the global resources before any screen runs. It registers this canvas as the touch
	 * target, creates the four arrow players, the bitmap font and the text pack and cache, sets
	 * EnableTouch to false through setTouch(true), and restores saved progress.
	 */
	public GameCanvas(Object application, Object display)
	{
		super(application, display);
		/* Init Global */
		cTouch.TargetCanvas = this;

		zSprite spr = zServiceSprite.Get("/arrow.bmp", new String[]{"/arrow.png"}, false);
		for (int i = 0; i < Arrow.length; i++)
		{
			Arrow[i] = zServiceAnim.AnimCreate(spr);
			Arrow[i].SetAnim(i, -1);
		}

		DevConfig.sprite_useBitmapFont = true;
		MainFont = new zFont("/jy.png", FONTS_PAL);	        
		MainFont.SetBitmapFontBorderHidden();
		zServiceText.LoadPack(0, 0);

		zServiceText.BuildCacheGlobal();

		setTouch(true);
		HighScore_Load();
	}    

	/**
	 * States 0 and 1 move on once cCP reports their screen finished. States 2 and 3 only pass
	 * through, reaching the menu at 4 over two frames. Play is the one screen updated from paint,
	 * drawn first and then advanced. State 9 ends the application.
	 */
	public void OnPaint() throws Exception
	{
		
		g.setColor(0x000000);
		g.fillRect(0, 0, 800, 480);

		switch(getState())
		{    		
		case 0: // sound check
			if (cCP.SoundOnOff_paint(g))
				SetState(1);
			break;
		case 1:
			if (cCP.Tiger_Paint(g))
				SetState(2);
			break;
		case 2:
			SetState(3);
			break;
		case 3:
			SetState(4);
			break;    			
		case 4:
			MainMenu_Paint(g);
			break;    			

		case 5:
			Play_Paint(g);
			Play_Update();
			break;

		case 6:
			Summary_Paint(g);
			break;

		case 7:
			HighScore_Paint(g);
			break;


		case 9: // exit
			GameMIDlet.s_this.destroyApp(true);
			break;


		case 8:
			Loading_Paint(g);
			break;



		case 10:
			GameOver_Paint(g);
			break;

		case 12:
			ACHIEVE_Paint(g);
			break;
		case 13: {
			ActorData_Paint(g);
			break;
		}

		default:
			break;
		}
		DrawSoftkey(g);
	}

	public void OnPaintPause() throws Exception{

	}


	public void OnTick() throws Exception{

	}



	public void commandAction(Command c, Displayable d)
	{

	}

	/**
	 * Restarts music on the menu and character screens when sound is on and a player exists, and
	 * hands the play screen to zPlay.onResume. Any other state does nothing.
	 */
	public void OnResume() {
		switch(getState()){
		case 4:
		case 13:
			if(m_soundPlayer!=null){
				if(s_SoundOn){
					m_soundPlayer.Play();
				}
			}
			
			break;
		case 5:
			zPlay.onResume();
			break;
		}

	}
	/**
	 * Stops the music whenever the canvas is hidden, whatever the state; OnResume decides whether
	 * it starts again.
	 */
	public void hideNotify() {
		super.hideNotify();
		if(m_soundPlayer!=null){
			m_soundPlayer.Stop();
		}
	}
	/************************************* MainMenu *************************************/

	private static void MainMenu_Enter()
	{

		// Reloads saved progress each time the menu opens. The music player is created once and
		// kept across screens, so later entries only call Play on it.
		HighScore_Load();
		if (mainMenu == null)
			mainMenu = new zMainMenuTouch();
		else
			mainMenu.MenuChange();
		mainMenu.Init();
		if(m_soundPlayer==null){
			m_soundPlayer = new zSoundPlayer();
			m_soundPlayer.Load("/bg.wav", 1);
		}
		if(s_SoundOn){
			m_soundPlayer.Play();
		}
		setTouch(true);
		SetSK(false, false);
	}
	/**
	 * Finalizes and drops the menu, so entering it again from another screen builds a fresh one.
	 */
	public static void MainMenu_Leave()
	{
		if (mainMenu != null)
		{
			mainMenu.Finalize();
			mainMenu = null;
		}
	}
	public static boolean MainMenu_Paint(Graphics g)
	{
		if (mainMenu != null)
			mainMenu.Draw(g);
		return false;
	}
	public static int MainMenu_Update()
	{
		return 0;
	}
    /****************************** Play  ********************************/
	private static void Play_Enter() {
		// Shows only the right soft key and keeps an existing zPlay instead of rebuilding it.
		// setTouch(false) makes EnableTouch true, so pointerPressed also forwards touches to Play.
		SetSK(false, true);
		if (Play == null) {
			Play = new zPlay();
		}
		if (IGM == null) {
			IGM = new zIGMTouch();
		}
		IGM.Init();
		setTouch(false);
	}

	/**
	 * Finalizes the in-game menu but keeps the IGM object for the next Play_Enter, while the play
	 * world is unloaded and dropped.
	 */
	public static void Play_Leave() {
		IGM.Finalize();
		if (Play != null) {
			Play.unload();
			Play = null;
		}
	}

	public static boolean Play_Paint(Graphics g) {
		if (Play != null) {
			Play.draw(g);
		}
		return false;
	}

	public static int Play_Update() {
		if (Play != null) {
			Play.update();
		}
		return 0;
	}
	/**
	 * The flag is read before the super call, so routing uses the touch mode and state as they
	 * were when the press arrived.
	 */
	public void pointerPressed(int x, int y)
	{
		// In play, a touch that the touch buttons take (EnableTouch false) is not the game's too: the
		// pause menu's corner button would close the menu and sgWorld's return button under it reopen it.
		boolean buttonsOnly = !cTouch.EnableTouch && getState() == 5;
		super.pointerPressed(x, y);
		if (buttonsOnly)
			return;
		switch(getState())
		{
		case 5:
			Play.pointerPressed(x,y);
			break;
		case 13:
			ActorData_pointerPressed(x,y);
			break;
		case 12:
			ACHIEVE_pointerPressed(x,y);
			break;
		}
	}

	/**
	 * Only the play screen receives releases, and drags below, after GLLib has handled them.
	 */
	public void pointerReleased(int x, int y){
		super.pointerReleased(x, y);
		switch(getState()){
		case 5:
			Play.pointerReleased(x,y);
			break;
		}
	}
	
	public void pointerDragged(int x, int y){
		super.pointerDragged(x, y);
		switch(getState()){
		case 5:
			Play.pointerDragged(x,y);
			break;
		}
	}
	
	
	/**
	 * Each key goes to GLLib first and then to the current screen. In state 0 the sound choice
	 * moves on to state 1. In state 9 both results 1 and 2 end with destroyApp, result 1 after the
	 * platform request, and any exception there is swallowed.
	 */
	public void keyPressed(int keycode)
	{
		super.keyPressed(keycode);
		 switch(getState())
		 { 
		case 12:
			ACHIEVE_keyPressed(keycode);
			break;
		case 0:
			if (cCP.SoundOnOff_Update(keycode))
				SetState(1);
			break;

		case 4:
			mainMenu.keyPressed(keycode);
			break;
		case 6:
			Summary_Keypressed(keycode);
			break;
		case 7:
			HighScore_keyPressed(keycode);
			break;
		case 10:
			GameOver_keyPressed(keycode);
			break;
		case 5:
			Play.keyPressed(keycode);
			break;
		 
		case 9:
			try {
				switch(cCP.MoreGame_Update(GameMIDlet.s_this, keycode))
				{
				case 1:
					GameMIDlet.s_this.platformRequest("%URL_MOREGAME%?%CPID%&%CONTENTID%");
				case 2:
					GameMIDlet.s_this.destroyApp(true);
					break;
				}
			} catch (Exception e){}
			break;
		}

		return;
	}
	
	public void keyReleased(int keycode)
	{
		super.keyReleased(keycode);
	}

	/**
	 * Clears every touch button, then adds one for the high-score and game-over screens: a 100x100
	 * area at (720, 430) on an 800x480 layout that sends key -7, which HighScore_keyPressed treats
	 * as back.
	 */
	public static void InitVirtualKey(int state)
	{
		cTouch.ClearBtns();
		switch(state)
		{
		case 7:
			cTouch.AddBtn(800, 480, new int[]{ 720, 430, 100, 100 }, 0, null, null, -7);
			break;
		case 10:
			cTouch.AddBtn(800, 480, new int[]{ 720, 430, 100, 100 }, 0, null, null, -7);
			break;
		default:
			break;
		}
	}

	
	/**
	 * Builds the 18 achievement players only once, player i on animation i, and keeps them across
	 * visits because ACHIEVE_Leave releases nothing.
	 */
	public static void ACHIEVE_Enter()
	{
		if (m_AnimChengJiu == null)
		{
			m_AnimChengJiu = new zAnimPlayer[ 18 ];
			for (int i = 0; i < m_AnimChengJiu.length; i++)
			{
				m_AnimChengJiu[i] = zServiceAnim.AnimCreate("/chengjiu.bmp", "/chengjiu.png");
				m_AnimChengJiu[i].SetAnim(i, -1);
			}
		}
	}

	/**
	 * Draws background row 4, then two bars whose fill is the total scaled to 200 pixels. Example:
	 * 6 of 15 achievements fill 6*200/15 = 80 pixels, and 95 of 380 points fill 50. The two red
	 * rectangles are the page-turn areas.
	 */
	public static boolean ACHIEVE_Paint(Graphics g)
	{
		zAnimPlayer bg = GetBGAnim(4);
		bg.Update();
		bg.SetPos(400, 240);
		bg.Render(g);

		for (int i = m_Page * 5; i < (m_Page * 5 + 5); i++)
		{
			if ( i >= MAX_ACHIEVE ) break;
			boolean achieved = isFinishAchieve[ i ];

		}
		g.setColor(0xff0000);
		int barWidth = 200;
		g.drawString("已获得成就数",  70, 20, Graphics.TOP | Graphics.HCENTER);
		g.setColor(-1);
		//初始化现有成就进度
		g.drawRect(20, 40, barWidth, 40);
		
		g.setColor(0x00ffff);
		g.fillRect(20, 40, m_NowAchieveNum*barWidth/MAX_ACHIEVE, 40);
		g.setColor(0xff0000);
		g.drawString(m_NowAchieveNum+"/"+MAX_ACHIEVE, 70, 50, Graphics.TOP | Graphics.HCENTER);
		
		//显示现有成就点数
		g.setColor(0xff0000);
		g.drawString("已获得成就点数",  70, 100, Graphics.TOP | Graphics.HCENTER);
		g.setColor(-1);
		//初始化现有成就进度
		g.drawRect(20, 120, barWidth, 40);
		
		g.setColor(0x00ffff);
		g.fillRect(20, 120, m_NowAchievePoints*barWidth/MaxPoints, 40);
		g.setColor(0xff0000);
		g.drawString(m_NowAchievePoints+"/"+MaxPoints, 70, 130, Graphics.TOP | Graphics.HCENTER);
		
		
		
		
		g.setColor(0xff0000);
		//左翻页
		g.fillRect(30, 190, 80, 100);
		//右翻页
		g.fillRect(720, 190, 80, 100);
		return false;
	}

	/**
	 * Current achievement page, which ACHIEVE_keyPressed wraps between 0 and MAX_ACHIEVE / 6.
	 */
	public static int m_Page;

	
	/**
	 * Left keys (-3, 52) and right keys (-4, 54) step the page and wrap. With 15 achievements the
	 * last page is 15 / 6 = 2, so left from page 0 goes to 2 and right from 2 goes to 0. Either
	 * soft key returns to the menu.
	 */
	public static boolean ACHIEVE_keyPressed(int keycode)
	{
		switch(keycode)
		{
		case -3:
		case 52:
		{
			if ( m_Page > 0 )		m_Page--;
			else					m_Page = ( MAX_ACHIEVE / 6 );
			break;
		}

		case -4:
		case 54:
		{
			if ( m_Page < ( MAX_ACHIEVE / 6 ) )
				m_Page++;
			else
				m_Page = 0;
			break;
		}

		case -6:
		case -7:
			SetState(4);
			break;
		}
		return false;
	}

	/**
	 * Maps taps to keys: 160x40 strips at the bottom left and bottom right act as -6 and -7, and
	 * the red rectangles act as left and right. The tests run in order, so only the first match
	 * fires, and the key passes through this canvas's keyPressed, GLLib included.
	 */
	public void ACHIEVE_pointerPressed(int x, int y)
	{
		if (x >= 0 && x <= 160 && y >= 440 && y <= 480)
			keyPressed(-6);
		else
			if (x >= 640 && x <= 800 && y >=440 && y <= 480)
				keyPressed(-7);
			else
				if (x >= 30 && x <= 110 && y >= 190 && y <= 290)
					keyPressed(-3);
				else if (x >= 720 && x <= 800 && y >= 190 && y <= 290)
					keyPressed(-4);
	}

	public static void ACHIEVE_Leave()
	{

	}






	/****************************** Summary ********************************/



	private static void Summary_Enter() {

	}

	private static void Summary_Leave() {

	}

	public static boolean Summary_Paint(Graphics g) {
		return true;
	}
	private static void Summary_PaintString(int n, Graphics g) {
	}

	public static void Summary_Keypressed(int keycode)
	{
		return;
	}


	public static int Summary_Update()
	{
		return 0;
	}
	
	//角色信息
	public static final String[][] ActorImages = {                    
		{"/introduce1.bmp","/introduce1.png"},{"/introduce2.bmp","/introduce2.png"},{"/introduce3.bmp","/introduce3.png"},
		{"/introduce4.bmp","/introduce4.png"},{"/introduce5.bmp","/introduce5.png"},{"/introduce6.bmp","/introduce6.png"},
		{"/introduce7.bmp","/introduce7.png"},{"/introduce8.bmp","/introduce8.png"},{"/introduce9.bmp","/introduce9.png"},
	};
	
	/**
	 * bgAnimPlayer is the page being shown and nextBgAnimPlayer the page sliding out. imageIndex
	 * picks the ActorImages row, moveDistance is the slide left to run in pixels, and
	 * leftRightMove sets its direction.
	 */
	private static zAnimPlayer bgAnimPlayer ,nextBgAnimPlayer;
	private static int imageIndex;
	private static boolean leftRightMove;
	private static int moveDistance;
	private static zAnimPlayer[] arrowAnimPlayer;
	private static zSoundPlayer clickSound;
	public static final int ACTORDATA_RECT_RSK = 0;
	public static final int ACTORDATA_RECT_LEFT = 1;
	public static final int ACTORDATA_RECT_RIGHT = 2;
	/**
	 * Tap areas indexed by the ACTORDATA_RECT_ constants and tested with cTouch.Math_PointInRect;
	 * ActorData_Enter places each arrow 40 pixels right of and below its area's first two values.
	 */
	public static final int[][] ACTORDATA_RECT ={
        /** RSK*/
        {750,430,50,50},
        /** 向左箭头*/
        {20,120,80,80},
        /**向右箭头*/
        {700,120,80,80},
    	};
	/**
	 * Starts on row 0 with no slide running. The page players are built only when null, which is
	 * the case after ActorData_Leave. The arrow array is replaced on each entry, so its null test
	 * always creates both arrows, slot i on animation i*2. The click sound is kept once loaded.
	 */
	public static void ActorData_Enter(){
		SetSK(false, true);
		imageIndex = 0;
		leftRightMove = false;
		moveDistance = 0;
		if(bgAnimPlayer == null){
			bgAnimPlayer = zServiceAnim.AnimCreate(ActorImages[imageIndex][0],ActorImages[imageIndex][1]);
			bgAnimPlayer.SetAnim(0, 1);	
			bgAnimPlayer.SetPos(400, 240);
		}
		if(nextBgAnimPlayer == null){
			nextBgAnimPlayer = zServiceAnim.AnimCreate(ActorImages[imageIndex][0],ActorImages[imageIndex][1]);
			nextBgAnimPlayer.SetAnim(0, 1);
			nextBgAnimPlayer.SetPos(400, 240);
		}
		arrowAnimPlayer = new zAnimPlayer[2];
		for (int i = 0; i < arrowAnimPlayer.length; i++) {
			if(arrowAnimPlayer[i] == null){
				arrowAnimPlayer[i] = zServiceAnim.AnimCreate("/arrow.bmp", "/arrow.png");
				arrowAnimPlayer[i].SetAnim(i*2, -1);
				arrowAnimPlayer[i].SetPos(ACTORDATA_RECT[i+1][0] + 40,ACTORDATA_RECT[i+1][1] + 40);
			}
		}
		if(clickSound == null){
			clickSound = new zSoundPlayer();
			clickSound.Load("/click.wav", 1);
		}
		setTouch(false);
	}
	
	/**
	 * Destroys both page players and the arrows and unloads the click sound, so the next entry
	 * rebuilds them.
	 */
	public static void ActorData_Leave(){
		if(bgAnimPlayer != null){
			zServiceAnim.AnimDestroy(bgAnimPlayer, true, true);
			bgAnimPlayer = null;
		}
	
		if(nextBgAnimPlayer != null){
			zServiceAnim.AnimDestroy(nextBgAnimPlayer, true, true);
			nextBgAnimPlayer = null;
		}
		for (int i = 0; i < arrowAnimPlayer.length; i++) {
			if(arrowAnimPlayer[i] != null){
				zServiceAnim.AnimDestroy(arrowAnimPlayer[i], true, true);
				arrowAnimPlayer[i] = null;
			}
		}	
		if(clickSound != null){
			clickSound.Unload();
			clickSound = null;
		}
	}
	
	public static void ActorData_Paint(Graphics g){
		// On a left slide the new page moves from x = -400 to 400 while the old one moves from 400
		// to 1200. On a right slide the new page comes in from 1200 and the old one leaves toward
		// -400. Example: at moveDistance 500 on a left slide, the new page is at -100 and the old
		// one at 700.
		if(leftRightMove){
			nextBgAnimPlayer .SetPos(1200 - moveDistance , 240);
			bgAnimPlayer.SetPos(400 - moveDistance, 240);
		}else{
			nextBgAnimPlayer.SetPos(moveDistance - 400, 240);
			bgAnimPlayer.SetPos(moveDistance + 400, 240);
		}
		nextBgAnimPlayer.Update();
		nextBgAnimPlayer.Render(g);
		bgAnimPlayer.Update();
		bgAnimPlayer.Render(g);
		for (int i = 0; i < arrowAnimPlayer.length; i++) {
			arrowAnimPlayer[i].Update();
			arrowAnimPlayer[i].Render(g);
		}
		// The step comes after drawing, so a slide from 800 takes 27 frames: 800 - 27*30 would be
		// -10 and is clamped to 0.
		moveDistance -= 30;
		if(moveDistance <= 0){
			moveDistance = 0;
		}
	}
	
	public static void ActorData_keyPressed(int keyCode){
		
	}
	
	/**
	 * Arrow taps are ignored while a slide runs (moveDistance above 0). An accepted tap wraps
	 * imageIndex over the nine rows and destroys the previous outgoing page. The current page
	 * becomes the outgoing one and the new page is built where ActorData_Paint starts it. Example:
	 * left from row 0 shows row 8.
	 */
	public static void ActorData_pointerPressed(int x,int y){
		//RSK
		if(cTouch.Math_PointInRect(x, y, ACTORDATA_RECT[ACTORDATA_RECT_RSK])){
       	 if(s_SoundOn){
         	 clickSound.Play(1);
         }
        	GameCanvas.SetState(4);
		}
		//left arrow
		if(cTouch.Math_PointInRect(x, y, ACTORDATA_RECT[ACTORDATA_RECT_LEFT])){
			if(moveDistance > 0){
				return;
			}
			if(s_SoundOn){
				clickSound.Play(1);
			}
			imageIndex -- ;
			if(imageIndex < 0){
				imageIndex = ActorImages.length - 1;
			}
			leftRightMove = true;
			moveDistance = 800;
			zServiceAnim.AnimDestroy(nextBgAnimPlayer, true, true);
			nextBgAnimPlayer = bgAnimPlayer;		
			bgAnimPlayer = zServiceAnim.AnimCreate(ActorImages[imageIndex][0],ActorImages[imageIndex][1]);
			bgAnimPlayer.SetAnim(0, 1);	
			// -400 matches the left-slide start of 400 - 800 in ActorData_Paint.
			bgAnimPlayer.SetPos(0 - 400, 240);
		}
		//right arrow
		if(cTouch.Math_PointInRect(x, y, ACTORDATA_RECT[ACTORDATA_RECT_RIGHT])){
			if(moveDistance > 0){
				return;
			}
			if(s_SoundOn){
				clickSound.Play(1);
			}
			imageIndex ++ ;
			if(imageIndex > ActorImages.length - 1){
				imageIndex = 0;
			}
			leftRightMove = false;
			moveDistance = 800;
			zServiceAnim.AnimDestroy(nextBgAnimPlayer, true, true);
			nextBgAnimPlayer = bgAnimPlayer;		
			bgAnimPlayer = zServiceAnim.AnimCreate(ActorImages[imageIndex][0],ActorImages[imageIndex][1]);
			bgAnimPlayer.SetAnim(0, 1);	
			// 1200 matches the right-slide start of 800 + 400 in ActorData_Paint.
			bgAnimPlayer.SetPos(1200, 240);
		}
	}

	
	public static void GameOver_Enter()
	{
	}

	public static boolean GameOver_Paint(Graphics g)
	{
		return false;
	}

	public static boolean GameOver_keyPressed(int keycode)
	{
		return false;
	}

	
	public static boolean GameOver_Leave()
	{
		return false;
	}


	/**
	 * Uses the same "SGTD" record as HighScore_Save and HighScore_Load: the play data is the
	 * progress that HighScore_Save writes there.
	 */
	public static void playData_Save()
	{
		HighScore_Save();
	}
	public static void playData_Load()
	{
		try
		{
			InputStream IS = zRMS.GetRmsInputStream("SGTD");  

			if (IS != null)
			{
				zByteArrayStream bas = new zByteArrayStream(IS);
				IS.close();
			}
		}
		catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Reads fields in the order HighScore_Save writes them: two booleans, roleSum, gameLevelNum,
	 * then LEVELMAX level ints. If no stream comes back or a read throws, the four defaults apply.
	 * LEVELSTAR is not reset, so it keeps whatever values were read before the failure.
	 */
	public static void HighScore_Load()
	{
		boolean _Loaded = false;
		try
		{
			InputStream IS = zRMS.GetRmsInputStream("SGTD");  
			if (IS != null)
			{
				zByteArrayStream bas = new zByteArrayStream(IS);
				IS.close();
				isFirstGame = bas.GetBoolean();
				isGuide = bas.GetBoolean();
				roleSum = bas.GetInt();
				gameLevelNum = bas.GetInt();
				for (int i = 0; i < LEVELMAX; i++)
				{
					LEVELSTAR[ i ] = bas.GetInt();
				}
				_Loaded = true;
			}
		}
		catch(Exception e){e.printStackTrace();}
		if ( !_Loaded )
		{
			isGuide = true;
			isFirstGame = true;
			gameLevelNum = 1;
			roleSum = 3;
		}
	}

	/**
	 * Writes the whole fixed 128-byte buffer, so the record has the same length whatever the
	 * values; an exception is only printed.
	 */
	public static void HighScore_Save()
	{
		try
		{		
			byte[] data = new byte[128];
			zByteArrayStream bas = new zByteArrayStream(data);
			bas.SetBoolean(isFirstGame);
			bas.SetBoolean(isGuide);
			bas.SetInt( roleSum );
			bas.SetInt( gameLevelNum );
			for (int i = 0; i < LEVELMAX; i++)
			{
				bas.SetInt( LEVELSTAR[ i ] );
			}
			zRMS.Rms_Write("SGTD", data);
		}
		catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Puts Score into row mode at the first entry it strictly beats, shifts lower entries down
	 * one, drops the last, calls HighScore_Save and returns the place. A score that beats nothing,
	 * or only ties, returns -1. Example: {900, 500, 300, 0, 0} with 500 becomes {900, 500, 500,
	 * 300, 0} and returns 2.
	 */
	public static int HighScoreCheck(int mode, int Score)
	{		
		boolean Inserted = false;
		int[] scorelist = HighScores[mode];
		HighScore_SelfIndex =  -1;
		HighScore_SelfMode  =  -1;
		HighScore_ListMode  =  mode;		
		for(int i = 0; i < scorelist.length; i++)
		{
			if(Score > scorelist[i])
			{
				int lenToCopy = scorelist.length - (i + 1);
				if (lenToCopy > 0)
					System.arraycopy(scorelist, i , scorelist, i + 1,lenToCopy);
				scorelist[i] = Score;
				HighScore_Save();
				Inserted = true;

				HighScore_SelfIndex =  i;
				HighScore_SelfMode  =  mode;
				return i;
			}

		}
		if (Inserted)
			return  HighScore_SelfIndex;
		else
			return -1;
	}	

	/***********************************************
	 *  
	 * 				High Score
	 * 
	 ***********************************************/

	public static final int HighScore_Margin_X             = 5;
	public static final int TOP_COUNT =5;
	/**
	 * HighScore_Paint reveals one more line every 12 frames, up to TOP_COUNT lines.
	 */
	public static final int HighScore_MoreLine_By_Frame    = 12;
	public static int           HighScore_Paint_Count;
	public static int[][]            HighScores              ;
	public static   String[][]          HighScoresDate          ;
	/**
	 * Score from the last game. HighScore_Enter inserts it only when it is above 0, and
	 * HighScore_Leave sets it to -1.
	 */
	public static  int          LastScore                  = 0;
	public static  int          HighScoreTitle_Y           = -1;
	/**
	 * Only ListRect[0] is read, as the x of the date column.
	 */
	public static int[]         ListRect                   = new int[4];
	public static int           HighScore_ListMode         = 0;
	public static  int          HighScore_SelfIndex        = -1;
	public static  int          HighScore_SelfMode         = 0;

	public static int[]         LRSKRect;
	/**
	 * Also resets the reveal counter and puts the right soft key area at (760, 440).
	 */
	public static void HighScore_Enter()
	{
		HighScore_SelfIndex = -1;//最后添加至排行版的index
		HighScore_Load();
		if (LastScore > 0)
		{
			HighScoreCheck(GameMode, LastScore);
		}
		HighScore_Paint_Count = 0;
		SetSK(false, true);
		LRSKRect =new int[]{ 760, 440, 100, 100 };
	}

	/**
	 * Setting LastScore to -1 stops a later visit from inserting the same score again.
	 */
	private static void HighScore_Leave()
	{
		LastScore = -1;
		m_AnimScore1.Clean();
		m_AnimScore2.Clean();
		m_AnimScore3.Clean();
		m_AnimScore4.Clean();
		m_AnimScore5.Clean();
	}
	public static boolean HighScore_Paint(Graphics g)
	{
		zAnimPlayer bg = GetBGAnim(5);
		if (bg != null)
		{
			bg.Update();
			bg.SetPos(400, 240);
			bg.Render(g);
		}


		// The right soft key is drawn here at LRSKRect, on top of DrawSoftkey's own pass.
		AnimSK[1].SetPos(LRSKRect[0], LRSKRect[1]);
		AnimSK[1].SetAnim(0, -1);
		AnimSK[1].Render(g);
		

		int _curY = 110;
		int lineHeight = ( g.getFont().getHeight() << 1 ) + 15;
		int real_maxline = (HighScore_Paint_Count /
				HighScore_MoreLine_By_Frame);
		int maxline = real_maxline;
		if (real_maxline > TOP_COUNT)
		{
			maxline = TOP_COUNT;
		}
		for (int i = 0; i <maxline; i ++ )
		{
			g.setColor(0x000000);
			// A missing date is replaced in the array itself, so later frames skip this step.
			if(HighScoresDate[HighScore_ListMode][i]==null)
				HighScoresDate[HighScore_ListMode][i]="";
			m_AnimScore2.SetText(HighScoresDate[HighScore_ListMode][i]);
			m_AnimScore2.Draw(g, ListRect[0], _curY, Graphics.HCENTER | Graphics.BOTTOM);
			// Red marks the line HighScoreCheck inserted, only while the row it went into is
			// shown.
			if ( ( i == HighScore_SelfIndex ) && ( HighScore_SelfMode == HighScore_ListMode)   )
			{				
				MainFont.SetSystemFontColor( 0xff0000 );
			}
			else
			{
				MainFont.SetSystemFontColor(0x000000);
			}

			int _score = HighScores[HighScore_ListMode][i];

			// the newest revealed line rolls a random number as an animation
			if (i == real_maxline - 1)
			{
				_score = cMath.Math_Rand(0, 10000);
			}
			m_AnimScore3.SetText(String.valueOf(_score));
			m_AnimScore3.Draw(g, 400, _curY, Graphics.HCENTER | Graphics.BOTTOM);

			_curY += lineHeight;
		}


		HighScore_Paint_Count++;
		return false;
	}

	/**
	 * Right and left keys move between HighScores rows, clamped rather than wrapped, and restart
	 * the reveal; -7 returns to the menu.
	 */
	public static boolean HighScore_keyPressed(int keycode)
	{
		switch(keycode)
		{
		case -7:
			SetSK(false, true);
			GameCanvas.SetState(4);
			break;

		case -4:
		case 54:
			HighScore_Paint_Count = 0;
			HighScore_ListMode = Math.min(HighScore_ListMode + 1, HighScores.length - 1);
			break;
		case -3:
		case 52:
			HighScore_Paint_Count = 0;
			HighScore_ListMode = Math.max(HighScore_ListMode - 1, 0);
			break;
		}

		return false;
	}


	public static int HighScore_Update()
	{
		return 0;
	}




	/****************************** Loading ********************************/



	private static void Loading_Enter() {}

	private static void Loading_Leave() {}

	public static int _target_GS;
	public static void StartLoading(int Target_GS){
	}

	public static boolean Loading_Paint(Graphics g)
	{

		return false;
	}
	public static int Loading_Update(){
		return 0;
	}


}
