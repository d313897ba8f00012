package cn.valnevel.lib;

import javax.microedition.lcdui.Graphics;

/**
 * A text of characters drawn with a sprite's animations, such as the gold numbers that pop up:
 * character i of chars is animation firstAnim + i, drawn with its anchor at the top-left of a
 * charW x charH cell; the text's cells stand side by side. Characters not in chars leave an
 * empty cell.
 */
public class zAnimNumber
{
	private zSprite m_sprite;
	private String m_chars;
	private int m_firstAnim;
	private int m_charW, m_charH;
	private zAnimPlayer[] m_players = new zAnimPlayer[0];

	public zAnimNumber(String file, String image, String chars, int firstAnim, int charW, int charH)
	{
		m_sprite = zServiceSprite.Get(file, new String[]{ image }, false);
		m_chars = chars;
		m_firstAnim = firstAnim;
		m_charW = charW;
		m_charH = charH;
	}

	/** Shows the text standing still (each character holds its animation's first aframe). */
	public void SetText(String text)
	{
		SetText(text, 0);
	}

	/** Shows the text; each character plays its animation loops times (-1 for ever), as zAnimPlayer.SetAnim. */
	public void SetText(String text, int loops)
	{
		m_players = new zAnimPlayer[text.length()];
		if (m_sprite == null)
			return;
		for (int i = 0; i < m_players.length; i++)
		{
			int c = m_chars.indexOf(text.charAt(i));
			if (c >= 0)
			{
				m_players[i] = new zAnimPlayer(m_sprite);
				m_players[i].SetAnim(m_firstAnim + c, loops);
			}
		}
	}

	/** Draws the text at (x, y) by anchor (Graphics' HCENTER, RIGHT, VCENTER, BOTTOM; 0 is top-left), one tick on. */
	public void Draw(Graphics g, int x, int y, int anchor)
	{
		int w = m_charW * m_players.length;
		if ((anchor & Graphics.HCENTER) != 0)
			x -= w >> 1;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= w;
		if ((anchor & Graphics.VCENTER) != 0)
			y -= m_charH >> 1;
		else if ((anchor & Graphics.BOTTOM) != 0)
			y -= m_charH;
		for (int i = 0; i < m_players.length; i++)
		{
			if (m_players[i] == null)
				continue;
			m_players[i].SetPos(x + i * m_charW, y);
			m_players[i].Update();
			m_players[i].Render(g);
		}
	}

	/** Lets the sprite go; the number draws nothing after this. */
	public void Clean()
	{
		zServiceSprite.Put(m_sprite, true, true);
		m_sprite = null;
		m_players = new zAnimPlayer[0];
	}
}
