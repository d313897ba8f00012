package cn.valnevel.lib;

import javax.microedition.lcdui.Graphics;

/**
 * Plays the animations of a sprite at a position. One Update is one tick: aframe k of the
 * animation shows for its t ticks, then the next one. SetAnim(a, n): n > 0 plays the animation n
 * times, then it is over and holds its last aframe; n = -1 loops forever; n = 0 holds the first
 * aframe (and counts as over, as a new player does).
 */
public class zAnimPlayer
{
	private zSprite m_sprite;
	private int m_anim;
	private int m_aframe;
	private int m_tick;	// ticks the current aframe has shown
	private int m_loops;	// plays still to go, -1 for ever
	private boolean m_over = true;
	private int m_x, m_y;

	zAnimPlayer(zSprite spr)
	{
		m_sprite = spr;
	}

	public void SetAnim(int anim, int loops)
	{
		m_anim = anim;
		m_aframe = 0;
		m_tick = 0;
		m_loops = loops;
		m_over = (loops == 0);
	}

	public int GetAnim()
	{
		return m_anim;
	}

	public boolean IsAnimOver()
	{
		return m_over;
	}

	public void SetPos(int x, int y)
	{
		m_x = x;
		m_y = y;
	}

	/** {x, y} */
	public int[] GetPos()
	{
		return new int[]{ m_x, m_y };
	}

	public zSprite GetSprite()
	{
		return m_sprite;
	}

	public void Update()
	{
		if (m_over || m_sprite.GetAFrames(m_anim) == 0)
			return;
		if (++m_tick < m_sprite.GetAFrameTime(m_anim, m_aframe))
			return;
		m_tick = 0;
		if (++m_aframe < m_sprite.GetAFrames(m_anim))
			return;
		if (m_loops > 0)
			m_loops--;
		if (m_loops == 0)
		{
			m_aframe--;
			m_over = true;
		}
		else
		{
			m_aframe = 0;
		}
	}

	public void Render(Graphics g)
	{
		if (m_aframe < m_sprite.GetAFrames(m_anim))
			m_sprite.PaintAFrame(g, m_anim, m_aframe, m_x, m_y, 0);
	}

	public int[] GetFrameRect(int anim, int af)
	{
		return m_sprite.GetFrameRect(anim, af);
	}
}
