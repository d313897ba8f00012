package cn.valnevel.lib;

import java.util.Hashtable;

/**
 * Loaded sprites, one per animation file and image list, shared and counted: every Get and every
 * player made on the sprite holds it, every Put lets one hold go.
 */
public class zServiceSprite
{
	private static Hashtable s_Sprites = new Hashtable();

	private static String Key(String file, String[] images)
	{
		StringBuffer key = new StringBuffer(file);
		for (int i = 0; i < images.length; i++)
			key.append('|').append(images[i]);
		return key.toString();
	}

	/**
	 * The sprite of the file with these images, loaded on the first call; null when the file
	 * cannot be read. Every caller passes false as the last argument, which asks for nothing more.
	 */
	public static zSprite Get(String file, String[] images, boolean unused)
	{
		String key = Key(file, images);
		zSprite spr = (zSprite) s_Sprites.get(key);
		if (spr == null)
		{
			spr = zSprite.Load(file, images);
			if (spr == null)
				return null;
			s_Sprites.put(key, spr);
		}
		spr.m_refs++;
		return spr;
	}

	/**
	 * Lets one hold of the sprite go. When none is left and release is true, the sprite is
	 * forgotten, so the next Get reads it again. Its images go with it to the garbage collector,
	 * so releaseImages asks for nothing more.
	 */
	public static void Put(zSprite spr, boolean release, boolean releaseImages)
	{
		if (spr == null)
			return;
		if (--spr.m_refs <= 0 && release)
		{
			spr.m_refs = 0;
			s_Sprites.values().remove(spr);
		}
	}
}
