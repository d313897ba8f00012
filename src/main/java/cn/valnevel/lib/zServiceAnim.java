package cn.valnevel.lib;

/**
 * Makes and destroys animation players on shared sprites (see zServiceSprite).
 */
public class zServiceAnim
{
	/** A player of the animation file with one image; null when the file cannot be read. */
	public static zAnimPlayer AnimCreate(String file, String image)
	{
		return AnimCreate(file, new String[]{ image });
	}

	/** A player of the animation file with its images; null when the file cannot be read. */
	public static zAnimPlayer AnimCreate(String file, String[] images)
	{
		zSprite spr = zServiceSprite.Get(file, images, false);
		if (spr == null)
			return null;
		return new zAnimPlayer(spr);
	}

	/** One more player on a sprite from zServiceSprite.Get. */
	public static zAnimPlayer AnimCreate(zSprite spr)
	{
		spr.m_refs++;
		return new zAnimPlayer(spr);
	}

	/** Lets the player's sprite go but keeps it loaded for the next player. */
	public static void AnimDestroy(zAnimPlayer player)
	{
		AnimDestroy(player, false, false);
	}

	/** Lets the player's sprite go; see zServiceSprite.Put for the flags. */
	public static void AnimDestroy(zAnimPlayer player, boolean release, boolean releaseImages)
	{
		if (player != null)
			zServiceSprite.Put(player.GetSprite(), release, releaseImages);
	}
}
