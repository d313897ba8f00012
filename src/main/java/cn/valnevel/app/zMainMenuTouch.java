/*
 * Runs the title screen: a press-any-key splash first, then a touch menu on the free menu base
 * with start, more, achievements and sound buttons. Draw moves sub-state 0 to 1, then shows the
 * logo and splash animation until the first key press sets PressAnyKeyPassed, after which the base
 * menu draws. Button animations are created lazily into a static cache keyed by sprite id, and in
 * free mode drawn items also register touch buttons with cTouch. Chosen commands switch canvas
 * states, toggle the music player or show a toast.
 */
package cn.valnevel.app;

import android.widget.Toast;

import cn.valnevel.lib.GLLib;
import cn.valnevel.lib.Utils;
import cn.valnevel.lib.cTouch;
import cn.valnevel.lib.zAnimPlayer;
import cn.valnevel.lib.zServiceAnim;
import cn.valnevel.lib.zServiceSprite;
import cn.valnevel.lib.zSprite;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public class zMainMenuTouch extends zFreeMenuTouch
{	
	/**
	 * The sound row names sprite 12; drawing and focus swap in 13 while sound is off.
	 */
	public static final int MI_SOUND_ON = 12;
	public static final int MI_SOUND_OFF = 13;
	
	/* ----- Menu Definations -----
	 * ITEM: LAYER - OLD_ID - ITEM1 - ITEM2 - ITEM3
	 * 	Parent_ID, Dynamic_ID, New_ID, Flag(2R1S,1R,1S), Custom_Handle, Custom_DRAW(ANIAM_ID), CustomParam */
	
	public static int[][] MenuDefs =
	{
		//p,d,n,f,custom,dra,costom
		{  0,-1, 1,0,0,1, 0 }, //ROOT
		
		{  7, 0, 2,1,0,1, 2 }, //START
		{  8, 1, 4,1,0,0, 4 }, //MORE
		
		{  0,37,22,1,0,0,22 },
		{  0,38,23,1,0,0,23 }, //Achievement tip
		{  0,12, 5,1,0,0, 5 }, //Sound ON
		{  9, 4, 7,1,0,0, 7 },
		{  3, 4, 8,2,1,0, 7 },
		{  0, 5,11,1,0,0,12 },
	};
	
	public static int[] MenuRsk =
	{ 
		0, 760, 460, 80, 40,
	};
	
	public static int[]  Rect;
	
	public static Hashtable AniItems = new Hashtable();
	public static zAnimPlayer GetButtonAnim(int sprID)
	{
		if(sprID < 0)
		{
			return null;
		}
		
		Integer id = new Integer(sprID);
		zAnimPlayer ap = (zAnimPlayer) AniItems.get(id);
		if(ap == null)
		{
			//string:module image prefix:anim  image prefix, anim count
			if(sprID == 37 || sprID == 4)
				return null;
			String[] subStrings = new String[Const.MINames[sprID].length - 1];			
			System.arraycopy(Const.MINames[sprID], 1, subStrings, 0, subStrings.length);
			ap = zServiceAnim.AnimCreate(Const.MINames[sprID][0], subStrings);
			if(ap != null)
			{
				AniItems.put(id, ap);
				ap.SetAnim(0, -1);
			}
		}
		return ap;
	}
	
	public zMainMenuTouch()
	{
		// A temporary animation for name row 0 is built only to measure frame 0 and is then
		// destroyed. Width is right minus left and height bottom minus top, e.g. a frame rect of
		// {-100,-20,100,20} gives a 200 by 40 line.
		zAnimPlayer ap = zServiceAnim.AnimCreate(Const.MINames[0][0], Const.MINames[0][1]);
		ap.SetAnim(0, -1);			
		// Line size is taken from the first button frame
		FrameRect = ap.GetFrameRect(0, 0);
		LINE_HEIGHT = FrameRect[3] - FrameRect[1];
		LINE_WIDTH = FrameRect[2] - FrameRect[0];
		zServiceAnim.AnimDestroy(ap);
		
		LRSKRect = new int[]{ 775, 455, 120, 48 };
		
		Rect = new int[]{ 400, 240, LINE_WIDTH, 380 };
		setMenuModeV = true;
	}
	
	public void OnInit()
	{		
		GameCanvas.InitSoftkey();
		SetMenu(1);
		
		// Splashes are built only before the splash screen is passed; both share one sprite and
		// Splashes[i] plays anim i, though only Splashes[1] is drawn.
		if(!PressAnyKeyPassed)
		{
			zSprite spr = zServiceSprite.Get("/splash.bmp", new String[]{ "/splash.png", "/bgmain.png" }, false);
			for(int i = 0; i < Splashes.length; i++)
			{
				Splashes[i] = zServiceAnim.AnimCreate(spr);
				Splashes[i].SetAnim(i, -1);
			}
		}
		
		// If loading the background throws, neither image is set and the next OnInit tries again;
		// if only the logo fails, it stays null and the draw code skips it.
		if (_bg == null) 
		{
			try {
				_bg = Image.createImage("background.png");
				Logo = Image.createImage("logo.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	public int[][] OnGetDefines()
	{
		return MenuDefs;
	}
	public int[] OnGetDrawRegion(int rootid)
	{
		return Rect;
	}
	public void OnDrawBackground(Graphics g, int bg_id)
	{
		GLLib.SetColor(0);
		GLLib.FillRect(0,0,800,480);
		GameCanvas.GetBGAnim(bg_id);
		if (_bg != null)  g.drawImage(_bg,0,0,0);
	}
	public boolean  OnDrawItem(Graphics g, int[] curItem , int x, int y, int loop)
	{
		// Under root 9 no item is drawn.
		switch(m_rootID)
		{
		case 9:
			return false;
		default:
			break;
		}
		zAnimPlayer ap = null;
		switch(curItem[IDX_ID])
		{
		case 5:// Sound On
		{
			if(GameCanvas.s_SoundOn)
				ap = GetButtonAnim(MI_SOUND_ON);
			else
				ap = GetButtonAnim(MI_SOUND_OFF);
		}
		break;
		default:
			ap = GetButtonAnim(curItem[IDX_SPRITE]);
		}
		if(ap != null)
		{
			if (curItem[4] != 0)
				return false;

			ap.Update();
			ap.SetPos(x, y);
			// The touch rectangle's origin sums the offsets of animation frame 0 and its first
			// module, and its size is frame 0's width and height.
			int _x = ap.GetSprite().GetAFramesOX(0) + ap.GetSprite().GetFModuleOX(0);
			int _y = ap.GetSprite().GetAFramesOY(0) + ap.GetSprite().GetFModuleOY(0);
			// Registration stops once menunum reaches ThisItemsCount; the button's key value is
			// loop combined with FINALKEYVAL by bitwise or.
			if (setMenuModeFree && menunum<ThisItemsCount) {
				menunum++;
				cTouch.AddBtn(
						800,
						480,
						new int[] {
								_x,
								_y,
								ap.GetSprite().GetFrameWidth(0),
								ap.GetSprite().GetFrameHeight(0),
						}, 0, null, null, loop | FINALKEYVAL);				
			}
			ap.Render(g);
			if (ap.IsAnimOver ())return true ; 
		}
		return false;
	}
	
	public void OnMenuChange()
	{
		
	}
	public boolean OnItemSelected(int[] Itemline)
	{
		Utils.Dbg("OnItemSelected");
		OnItemSelectedPlay(Itemline, false);
		boolean OnlyLayer = false; 
		// Commands 2, 4 and 12 switch the canvas to states 5, 13 and 9; command 5 flips the sound
		// flag and starts or stops the player to match. The result is always false.
		switch (Itemline[IDX_CMD]) {
		case 2: {
			GameCanvas.SetState(5);
		}
			break;
		case 4: {
			GameCanvas.SetState(13);
		}
			break;
		case 5:// Sound On
		{
			GameCanvas.s_SoundOn = !GameCanvas.s_SoundOn;
			if (GameCanvas.s_SoundOn) {
				GameCanvas.m_soundPlayer.Play();
			} else {
				GameCanvas.m_soundPlayer.Stop();
			}
		}
			break;
		case 12:
		{
			GameCanvas.SetState(9);
		}
			break;

		case 23:// achievements still locked tip
		{
				Toast.makeText(GameMIDlet.s_this, "通过第四关之后才能解锁成就系统哦~",
						Toast.LENGTH_LONG).show();

		}
			break;
		}

		return OnlyLayer;
	}
	
	public void OnDrawLRSK( boolean Isneed, Graphics g )
	{
		if (Isneed)
		{
			GameCanvas.AnimSK[1].SetPos(LRSKRect[0], LRSKRect[1]);
			GameCanvas.AnimSK[1].Update();
			GameCanvas.AnimSK[1].Render(g);
		}
	}
	public static zAnimPlayer[] Splashes = new zAnimPlayer[2];
	public static boolean PressAnyKeyPassed = false;
	private static int[] AnyKey_TargetPos = new int[]{ 400, 438 + 10 };
	static Image _bg = null, Logo = null;

	public void Draw(Graphics g)
	{
		int stateSub = GameCanvas.getStateSub();
		switch(stateSub)
		{
		case 0:
			{			
					GameCanvas.setStateSub(1);
				break;
			}
		case 1:
			{
				if(!PressAnyKeyPassed)
				{
					DrawPressAnyKey(g);
				}
				else
					DrawNormal(g);
			}
			break;
		}	
	}
	/**
	 * The background ignores the id passed here. The logo sits at 15% of the clip width, e.g. x
	 * 120 for an 800-wide clip.
	 */
	private void DrawPressAnyKey(Graphics g) 
	{
		OnDrawBackground(g, 6);
		if (!PressAnyKeyPassed) {
			float x = 0.15f * g.getClipWidth();
			if (Logo != null)  g.drawImage(Logo,(int)x,60,0);
			
			Splashes[1].SetPos(AnyKey_TargetPos[0], AnyKey_TargetPos[1]);
			Splashes[1].Update();
			Splashes[1].Render(g);
		}
	}
	private void DrawNormal(Graphics g)
	{
		super.Draw(g);
	}

	/**
	 * The first key press only dismisses the splash and is not forwarded; later keys go to the
	 * base menu.
	 */
	public boolean keyPressed(int keycode)
	{
		if(!PressAnyKeyPassed)
		{
			PressAnyKeyPassed = true;
		}
		else
			super.keyPressed(keycode);
		return false;
	}

	public void Finalize()
	{
	}
	
	public void OnDestroyApp()
	{
		try {
			GameMIDlet.s_this.destroyApp(true);
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void OnItemSelectedPlay(int[] Itemline, boolean focus) {
		{
			// Negative sprite ids are ignored. While sound is off, the sound item's animation is
			// looked up under MI_SOUND_OFF, the sprite OnDrawItem draws in that case.
			if(Itemline[IDX_SPRITE] >= 0)
			{
				Integer id = new Integer(Itemline[IDX_SPRITE]);
				if (Itemline[IDX_SPRITE] == MI_SOUND_ON && !GameCanvas.s_SoundOn)
					id = MI_SOUND_OFF;
				zAnimPlayer ap = (zAnimPlayer) AniItems.get(id);
				if(ap != null)
				{
					if(focus)
						ap.SetAnim(1, 1);
					else
						ap.SetAnim(0, -1);
				}
			}
		}
		
	}
}
