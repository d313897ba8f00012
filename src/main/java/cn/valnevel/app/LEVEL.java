package cn.valnevel.app;

/**
 * Levels 1..15, one row each (row = level - 1): number, starting money, map art id (mapN.bmp),
 * base life, general slots, first wave row in CREATE_ENEMY, wave count.
 */
public class LEVEL {
	public static final int[][] arrLevel = {
		{1, 220, 1, 10, 3, 0, 3},
		{2, 240, 2, 10, 4, 3, 4},
		{3, 260, 3, 10, 4, 7, 5},
		{4, 300, 4, 12, 5, 12, 5},
		{5, 320, 5, 12, 5, 17, 6},
		{6, 360, 6, 15, 6, 23, 6},
		{7, 380, 7, 15, 6, 29, 7},
		{8, 420, 8, 15, 6, 36, 7},
		{9, 460, 9, 15, 6, 43, 8},
		{10, 500, 10, 18, 6, 51, 8},
		{11, 550, 11, 18, 6, 59, 8},
		{12, 600, 12, 18, 6, 67, 9},
		{13, 650, 13, 20, 6, 76, 9},
		{14, 700, 14, 20, 6, 85, 10},
		{15, 760, 15, 20, 6, 95, 10},
	};
}
