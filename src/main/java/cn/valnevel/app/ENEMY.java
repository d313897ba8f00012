package cn.valnevel.app;

/**
 * Enemies by type. Columns: hp, damage to the base, speed (px a tick), gold, unused, layer (0
 * ground, 1 assassins that only layer-2 towers reach), sprite (enemyN.bmp, 0..4), animation
 * pair (from 1: animations (pair-1)*2 and (pair-1)*2+1).
 */
public class ENEMY {
	public static final int[][] arrEnemy = {
		{40, 1, 5, 8, 0, 0, 0, 1},  // foot
		{30, 1, 7, 7, 0, 1, 1, 1},  // assassin
		{120, 2, 4, 14, 0, 0, 2, 1},  // chariot
		{220, 3, 3, 20, 0, 0, 3, 1},  // heavy
		{100, 1, 5, 9, 0, 0, 0, 2},  // foot+
		{80, 1, 7, 9, 0, 1, 1, 2},  // assassin+
		{320, 2, 4, 20, 0, 0, 2, 2},  // chariot+
		{550, 3, 3, 28, 0, 0, 3, 2},  // heavy+
		{240, 1, 6, 12, 0, 0, 0, 2},  // foot++
		{180, 1, 8, 12, 0, 1, 1, 2},  // assassin++
		{750, 2, 4, 30, 0, 0, 2, 2},  // chariot++
		{1200, 3, 3, 40, 0, 0, 3, 2},  // heavy++
		{1200, 3, 3, 60, 0, 0, 4, 1},  // general
		{2500, 5, 3, 100, 0, 0, 4, 2},  // great general
	};
}
