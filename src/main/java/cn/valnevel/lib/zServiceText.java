package cn.valnevel.lib;

/**
 * Text packs: pack p in language l is the asset "text{p}_{l}.txt", UTF-8, one text a line.
 */
public class zServiceText
{
	private static byte[] s_PackData;
	private static String[] s_Texts;

	/** Reads the pack's asset; the texts are built from it by BuildCacheGlobal. */
	public static void LoadPack(int pack, int language)
	{
		s_PackData = Utils.GetBin("text" + pack + "_" + language + ".txt");
	}

	/** Splits the loaded pack into its texts, kept until the next pack is built. */
	public static void BuildCacheGlobal()
	{
		if (s_PackData == null)
			return;
		try
		{
			s_Texts = new String(s_PackData, "UTF-8").split("\r?\n");
		}
		catch (Exception e)
		{
			Utils.Err("bad text pack: " + e);
		}
		s_PackData = null;
	}
}
