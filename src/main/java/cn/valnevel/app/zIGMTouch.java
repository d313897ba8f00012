/*
 * Drives the in-game pause menu on the free touch menu base, which calls back here for the item
 * table, draw region, background, item and softkey drawing, and the chosen item's command. Button
 * animations are created lazily into a static cache keyed by sprite id. When an item's animation
 * finishes, OnDrawItem resets it, empties the menu stack and hides the menu. Commands resume the
 * level, unload the world for the level screen, or step back to game state 4.
 */
package cn.valnevel.app;

import cn.valnevel.lib.GLLib;
import cn.valnevel.lib.Utils;
import cn.valnevel.lib.cTouch;
import cn.valnevel.lib.zAnimPlayer;
import cn.valnevel.lib.zServiceAnim;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class zIGMTouch extends zFreeMenuTouch
{
	/* Menu definations
	 *  items structure:
	 * ITEM: LAYER - ITEM1 - ITEM2 - ITEM3
	 * 	Parent_ID, Dynamic_ID, New_ID, Flag(2R1S,1R,1S), Custom_Handle, Custom_DRAW(ANIAM_ID), CustomParam
	*/	
	public static int[][] MenuDefs =
	{
		//p,d,n,f,custom,dra,costom
		{  0,-1,19,0,0,1,0 }, //ROOT
			
		{  0,35,13,1,0,0,13 }, //Continue Game
		{  0,36,14,1,0,0,14 }, //Return Main Menu
		{  9,34, 7,1,0,0, 3 },
		{  3,34, 7,2,1,0, 3 },
		
		{  0,27,20,1,0,0,21 }, //Back To GAME
	};
	
	public static int[] MenuRsk =
	{ 
		0, 760, 460, 80, 40,
	};
	
	/**
	 * Filled by GetButtonAnim and read by OnItemSelectedPlay; kept apart from the main menu's
	 * cache, so each menu builds its own animations.
	 */
	public static Hashtable AniItems = new Hashtable();
		
	/**
	 * Negative ids and ids 37 and 4 give null and are not cached. Otherwise row sprID of
	 * Const.MINames supplies element 0 as the first argument and the remaining elements as an
	 * array. A failed creation is not cached, so it is tried again on the next call.
	 */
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
	
	public static int[]  Rect;
	
	/**
	 * Line size is copied from zMainMenuTouch, so that menu's constructor has to run first for
	 * these values to hold the button frame size.
	 */
	public zIGMTouch()
	{
		LINE_HEIGHT = zMainMenuTouch.LINE_HEIGHT;
		LINE_WIDTH = zMainMenuTouch.LINE_WIDTH;
		
		setMenuModeFree = false;
		LRSKRect = new int[]{ 775, 455, 100, 100 };
		// Rect is static, so each new instance replaces the region that every root id draws in.
		Rect = new int[]{ 400, 240, LINE_WIDTH, 290 };
	}
	
	public void OnInit()
	{		
		SetMenu(19);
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
		// Id 0 dims the whole screen with translucent black, 9 draws the background animation at
		// the screen centre, and other ids draw nothing.
		if(bg_id == 0)
		{
			GLLib.AlphaRect_SetColor(0xBB000000);
			GLLib.AlphaRect_Draw(g, 0, 0, 800, 480);
		}
		else if(bg_id == 9)
		{
			zAnimPlayer ap = GameCanvas.GetBGAnim(bg_id);
			if(ap != null)
			{
				ap.Update();
				ap.SetPos(400, 240);
				ap.Render(g);
			}
		}
	}
	public boolean OnDrawItem( Graphics g, int[] curItem , int x, int y, int loop)
	{
		zAnimPlayer ap = null;
		switch(curItem[IDX_ID])
		{
		case 5:// Sound On
		{
			if(GameCanvas.s_SoundOn)
				ap = GetButtonAnim(zMainMenuTouch.MI_SOUND_ON);
			else
				ap = GetButtonAnim(zMainMenuTouch.MI_SOUND_OFF);
		}
		break;
		default:
			ap = GetButtonAnim(curItem[IDX_SPRITE]);
		}
		if(ap != null)
		{
			// Rows with a nonzero column 4 are not drawn and report false.
			if(curItem[4] != 0)
				return false;
			ap.Update();				
			ap.SetPos(x, y);
			ap.Render(g);
			// The pressed animation has played: the item acts once, and the menu opens fresh.
			if(ap.IsAnimOver())
			{
				OnItemSelectedPlay(curItem, false);
				m_stackTop = 0;
				m_visible = false;
				return true;
			}
		}
		return false;
	}

	public void OnItemSelectedPlay(int[] Itemline, boolean focus)
	{
		zAnimPlayer ap = (zAnimPlayer) AniItems.get(new Integer(Itemline[IDX_SPRITE]));
		if(ap != null)
		{
			if(focus)
				ap.SetAnim(1, 1);
			else
				ap.SetAnim(0, -1);
		}
	}
	
	public void OnMenuChange()
	{
		
	}
	public boolean OnItemSelected(int[] Itemline)
	{
		Utils.Dbg("OnItemSelected");
		boolean OnlyLayer = false; 
		// Only command 21 returns true, after popping one menu level.
		switch(Itemline[IDX_CMD])
		{
			case 5:// Sound On
			{
				GameCanvas.s_SoundOn = !GameCanvas.s_SoundOn;
			}
			break;
			case 13:
			{
				//Continue Game
				cTouch.EnableTouch = true;
				zPlay.myWorld.setNextLevel(sgWorld.gameLevel);
				zPlay.setGameState(zPlay.STATE_PLAY);
			}
			break;
			case 14:
			{
				//Return Main Menu
				cTouch.EnableTouch = true;
				zPlay.setLoadingState(zPlay.STATE_LEVEL);
				zPlay.myWorld.unload();
			}
			break;
			case 21:
			{
				// Back To Game
				BackToParent();
				GameCanvas.SetState(4);
				OnlyLayer = true;
			}
			break;
		}
		return OnlyLayer ; 
	}
	
	public void OnDrawLRSK( boolean Isneed, Graphics g )
	{
		if (Isneed)
		{
			GameCanvas.AnimSK[1].SetPos(LRSKRect[0], LRSKRect[1]);
			GameCanvas.AnimSK[1].SetAnim(0, -1);
			GameCanvas.AnimSK[1].Render(g);
		}
	}
	
	public void Draw(Graphics g)
	{
		g.setClip(0, 0, 800, 480);
		if(!Inited)
		{
			Init();
		}
		super.Draw(g);	
	}
	
	public boolean keyPressed(int keycode)
	{
		// Every key, -7 included, is then passed to the base class; the result is always false.
		switch(keycode)
		{
		case -7:// right softkey
		{
			zPlay.setGameState(zPlay.STATE_PLAY);
			cTouch.EnableTouch = true;
		}
		break;
		}
		super.keyPressed(keycode);
		return false;
	}
	
	
	public void pointerPressed(int x, int y) 
	{
		// Only presses in the bottom-right corner, 650 to 800 by 380 to 480, react, and they hide
		// the menu; releases do nothing.
		if(x >= 650 && x <= 800 && y >= 380 && y <= 480)
		{
			ChangeVisible(false);
		}		
	}
	public void pointerReleased(int x, int y) 
	{
		
	}
	
	public void Finalize()
	{
	}
	public void Close()
	{
	}
	public void OnDestroyApp()
	{
		
	}
}
