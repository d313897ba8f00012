package cn.valnevel.lib;

import cn.valnevel.app.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The soft keys, and the small screens before and after the game: the sound question, the logo
 * and the more-games question. On each, the left soft key says yes and the right one no.
 */
public class cCP
{
	/** The logo shows for 30 frames, about two seconds. */
	public static final int LOGO_FRAMES = 30;

	private static int s_LeftSoftKey = -6;
	private static int s_RightSoftKey = -7;
	private static boolean s_SoundAnswered;
	private static int s_LogoFrames;
	private static Image s_Logo;

	/** The key codes of the left and right soft keys. */
	public static void SetKeyValue(int[] softKeys)
	{
		s_LeftSoftKey = softKeys[0];
		s_RightSoftKey = softKeys[1];
	}

	/** Asks whether to play sound; true once it has been answered. */
	public static boolean SoundOnOff_paint(Graphics g)
	{
		if (s_SoundAnswered)
			return true;
		g.setColor(0xFFFFFF);
		g.drawString("开启声音?", 400, 220, Graphics.TOP | Graphics.HCENTER);
		g.drawString("是", 10, 470, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("否", 790, 470, Graphics.BOTTOM | Graphics.RIGHT);
		return false;
	}

	/** The answer to the sound question: true once a soft key has answered it. */
	public static boolean SoundOnOff_Update(int key)
	{
		if (key == s_LeftSoftKey || key == s_RightSoftKey)
		{
			GameMIDlet.SetSoundOnOff(key == s_LeftSoftKey);
			s_SoundAnswered = true;
		}
		return s_SoundAnswered;
	}

	/** Shows the logo for LOGO_FRAMES frames; true when done. */
	public static boolean Tiger_Paint(Graphics g)
	{
		if (s_LogoFrames == 0)
		{
			try
			{
				s_Logo = Image.createImage("logo.png");
			}
			catch (Exception e)
			{
				Utils.Err("no logo.png");
			}
		}
		if (s_Logo != null)
			g.drawImage(s_Logo, 400, 240, Graphics.VCENTER | Graphics.HCENTER);
		if (++s_LogoFrames < LOGO_FRAMES)
			return false;
		s_Logo = null;
		return true;
	}

	/** The more-games question: 1 to visit (left soft key), 2 to leave (right), 0 for other keys. */
	public static int MoreGame_Update(MIDlet midlet, int key)
	{
		if (key == s_LeftSoftKey)
			return 1;
		if (key == s_RightSoftKey)
			return 2;
		return 0;
	}
}
