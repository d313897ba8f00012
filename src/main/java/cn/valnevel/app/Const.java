package cn.valnevel.app;

/**
 * Resource names and math tables.
 */
public class Const
{
	/** Background sprites by id: the animation file, then its images. */
	public static final String[][] BGNames = {
		{ "/bg.bmp", "/bg.png" },
		{ "/bg.bmp", "/bg.png" },
		{ "/bg.bmp", "/bg.png" },
		{ "/bg.bmp", "/bg.png" },
		{ "/bg.bmp", "/bg.png" },
		{ "/bg.bmp", "/bg.png" },
		{ "/bg.bmp", "/bg.png" },
		{ "/bg.bmp", "/bg.png" },
		{ "/bg.bmp", "/bg.png" },
		{ "/bg.bmp", "/bg.png" },
	};

	/** Menu item sprites by id: the animation file, then its images. */
	public static final String[][] MINames = {
		{ "/mi_start.bmp", "/menu.png" }, // 0 main menu: start
		{ "/mi_more.bmp", "/menu.png" }, // 1 main menu: introductions
		null, null, null,
		{ "/mi_exit.bmp", "/menu.png" }, // 5 main menu: exit
		null, null, null, null, null, null,
		{ "/mi_soundon.bmp", "/menu.png" }, // 12 main menu: sound on
		{ "/mi_soundoff.bmp", "/menu.png" }, // 13 main menu: sound off
		null, null, null, null, null, null, null, null, null, null, null, null, null,
		{ "/mi_tomenu.bmp", "/menu.png" }, // 27 pause menu: main menu
		null, null, null, null, null, null,
		{ "/mi_help.bmp", "/menu.png" }, // 34 pause menu: help (FindSelectIdx never selects it)
		{ "/mi_continue.bmp", "/menu.png" }, // 35 pause menu: continue
		{ "/mi_tomap.bmp", "/menu.png" }, // 36 pause menu: level map
		null,
		{ "/mi_achieve.bmp", "/menu.png" }, // 38 main menu: achievements (locked)
	};

	/** cos of 0..90 degrees, fixed point with 8 fraction bits. */
	public static final int[] costable = {
		256, 256, 256, 256, 255, 255, 255, 254, 254, 253, 252, 251, 250, 249, 248, 247,
		246, 245, 243, 242, 241, 239, 237, 236, 234, 232, 230, 228, 226, 224, 222, 219,
		217, 215, 212, 210, 207, 204, 202, 199, 196, 193, 190, 187, 184, 181, 178, 175,
		171, 168, 165, 161, 158, 154, 150, 147, 143, 139, 136, 132, 128, 124, 120, 116,
		112, 108, 104, 100, 96, 92, 88, 83, 79, 75, 71, 66, 62, 58, 53, 49,
		44, 40, 36, 31, 27, 22, 18, 13, 9, 4, 0,
	};

	/** Integer square roots of 0..255. */
	public static final int[] sqrttable = {
		0, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3,
		4, 4, 4, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5,
		5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
		6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
		8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
		8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9,
		9, 9, 9, 9, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
		10, 10, 10, 10, 10, 10, 10, 10, 10, 11, 11, 11, 11, 11, 11, 11,
		11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11,
		12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
		12, 12, 12, 12, 12, 12, 12, 12, 12, 13, 13, 13, 13, 13, 13, 13,
		13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13,
		13, 13, 13, 13, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14,
		14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14,
		14, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15,
		15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15,
	};
}
