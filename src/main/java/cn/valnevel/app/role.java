package cn.valnevel.app;

/**
 * Speakers' names in the stories, indexed by role id (0 is the narrator). A speaker's portrait is
 * sgDrama.IMAGENAME[id - 1].
 */
public class role {
	public static final String[] catalog = {
		"旁白", "刘备", "关羽", "张飞", "徐庶", "探马", "程远志", "吕布", "曹操", "诸葛亮", "夏侯惇", "张角"
	};
}
