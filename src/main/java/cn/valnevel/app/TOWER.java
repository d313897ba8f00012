package cn.valnevel.app;

/**
 * Towers by id: bases 0 (Liu Bei), 3 (Guan Yu), 6 (Zhang Fei), 9 (Xu Shu), 12 (Zhang Jiao) and 15
 * (Zhuge Liang, a one-shot sweep), each followed by its two upgrades. Columns: price, build
 * cooldown (ticks), attack cooldown (ticks), attack, range (px), targets per volley, layer (2 hits
 * every enemy, otherwise only enemies of that layer), effect (0 none, 1 ice, 2 fire, 3 thunder),
 * effect amount (ice: speed taken off; fire, thunder: damage every 20 ticks), effect time (ticks),
 * upgrade price, upgrade id, can upgrade (1 yes).
 */
public class TOWER {
	public static final int[][] arrTower = {
		{50, 45, 10, 10, 170, 1, 2, 0, 0, 0, 60, 1, 1},  // 刘备 level 1
		{110, 45, 9, 18, 185, 1, 2, 0, 0, 0, 90, 2, 1},  // 刘备 level 2
		{200, 45, 8, 30, 200, 2, 2, 0, 0, 0, 0, 2, 0},  // 刘备 level 3
		{60, 60, 16, 26, 140, 1, 0, 0, 0, 0, 80, 4, 1},  // 关羽 level 1
		{140, 60, 15, 44, 150, 1, 0, 0, 0, 0, 110, 5, 1},  // 关羽 level 2
		{250, 60, 14, 70, 160, 2, 0, 0, 0, 0, 0, 5, 0},  // 关羽 level 3
		{70, 60, 18, 14, 150, 2, 0, 2, 4, 60, 90, 7, 1},  // 张飞 level 1
		{160, 60, 16, 22, 160, 3, 0, 2, 6, 80, 120, 8, 1},  // 张飞 level 2
		{280, 60, 14, 34, 170, 3, 0, 2, 10, 100, 0, 8, 0},  // 张飞 level 3
		{80, 60, 14, 8, 190, 1, 2, 1, 1, 45, 90, 10, 1},  // 徐庶 level 1
		{170, 60, 12, 14, 200, 2, 2, 1, 1, 60, 120, 11, 1},  // 徐庶 level 2
		{290, 60, 10, 22, 220, 3, 2, 1, 2, 75, 0, 11, 0},  // 徐庶 level 3
		{120, 90, 22, 18, 200, 3, 2, 3, 8, 60, 140, 13, 1},  // 张角 level 1
		{260, 90, 20, 28, 210, 4, 2, 3, 12, 80, 180, 14, 1},  // 张角 level 2
		{440, 90, 18, 42, 230, 5, 2, 3, 18, 100, 0, 14, 0},  // 张角 level 3
		{150, 450, 0, 300, 192, 0, 2, 0, 0, 0, 0, 16, 0},  // 诸葛亮 level 1
		{150, 450, 0, 300, 192, 0, 2, 0, 0, 0, 0, 17, 0},  // 诸葛亮 level 2
		{150, 450, 0, 300, 192, 0, 2, 0, 0, 0, 0, 17, 0},  // 诸葛亮 level 3
	};

	public static final String[] strName = {
		"刘备", "刘备", "刘备", "关羽", "关羽", "关羽", "张飞", "张飞", "张飞", "徐庶", "徐庶", "徐庶", "张角", "张角", "张角", "诸葛亮", "诸葛亮", "诸葛亮"
	};
}
