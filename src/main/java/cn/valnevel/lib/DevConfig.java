package cn.valnevel.lib;

/**
 * Build switches of the engine.
 */
public class DevConfig
{
	/** zFont draws with the font file given to it when true, with the system font when false. */
	public static boolean sprite_useBitmapFont;
}
