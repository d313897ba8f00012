package cn.valnevel.app;

import cn.valnevel.lib.cMath;

/**
 * Static readers over the data tables. Indexes are not checked, so a row or column out of range
 * throws ArrayIndexOutOfBoundsException.
 */
public class Tools {
	
	/**
	 * 读取关卡数据 arrLevel
	 * 
	 * @param row int 行
	 * @param col int 列
	 * @return 相应的数据
	 */
	public static int getLevel(int row, int col) {
		return LEVEL.arrLevel[row][col];
	}
	
	/**
	 * 读取塔数据 arrTower
	 * 
	 * @param row int 行
	 * @param col int 列
	 * @return 相应的数据
	 */
	public static int getTower(int row, int col) {
		return TOWER.arrTower[row][col];
	}
	
	/**
	 * 读取怪物数据 arrEnemy
	 * 
	 * @param row int 行
	 * @param col int 列
	 * @return 相应的数据
	 */
	public static int getEnemy(int row, int col) {
		return ENEMY.arrEnemy[row][col];
	}
	
	/**
	 * 读取关卡生成怪物数据 arrEnemy
	 * 
	 * @param row int 行
	 * @param col int 列
	 * @return 相应的数据
	 */
	public static int getCreateEnemy(int row, int col) {
		return CREATE_ENEMY.arrEnemy[row][col];
	}
	
	/**
	 * 读取技能数据 arrSkill
	 * 
	 * @param row int 行
	 * @param col int 列
	 * @return 相应的数据
	 */
	public static int getSkill(int row, int col) {
		return SKILL_DATA.arrSkill[row][col];
	}

	/**
	 * 从 自定义坐标表A_XY 读锚点信息
	 * 
	 * @param itemIndex 索引
	 * @return int[2] = { x, y }
	 */
	public static int[] getAnchorXY(int itemIndex) {
		// Returns a fresh array, so callers may change it without touching A_XY.
		int[] xy = new int[2];
		int[] info = A_XY.xys[itemIndex];

		xy[0] = info[0];
		xy[1] = info[1];

		return xy;
	}
	
	/**
	 * 从 自定义坐标表A_XY 读矩形坐标信息
	 * 
	 * @param itemIndex 索引
	 * @return int[4] = { x1, y1, x2, y2 }
	 */
	public static int[] getTouchXY(int itemIndex) {
		// Reads xys[2..5] as x, y, w, h.
		int[] info = A_XY.xys[itemIndex];

		int x = info[2];
		int y = info[3];
		int w = info[4];
		int h = info[5];

		// Corners are inclusive: x 10 with w 5 gives x2 14.
		return new int[]{ x, y, x + w - 1, y + h - 1 };
	}
	
	/**
	 * 从 自定义坐标表A_XY 读矩形范围信息
	 * 
	 * @param itemIndex 索引
	 * @return int[4] = { x, y, w, h }
	 */
	public static int[] getTouchRect(int itemIndex) {
		int[] info = A_XY.xys[itemIndex];

		int x = info[2];
		int y = info[3];
		int w = info[4];
		int h = info[5];

		return new int[]{ x, y, w, h };
	}
	
	/**
	 * 从 [a, b) 范围内不重复地随机取 n 个数
	 * 
	 * @param a (左值)
	 * @param b (右值)
	 * @param n (取的数量)
	 * @return int[] result, 参数不合法时为 null
	 */
	public static int[] getRandomValues(int a, int b, int n) {
		// Needs 0 < n <= b - a; for example, a 2 and b 5 allow up to three values.
		if (b - a < n || n <= 0) {
			return null;
		}
		
		int[] result = new int[n];
		
		int length = b - a;
		int[] src = new int[b - a];
		
		// 让 src 的元素依次为 a 到 b - 1
		for (int i = 0; i < length; i++) {
			src[i] = a + i;
		}
			
		/*
		* 在前 length 个中取 1 个数，在前 length - 1 个数中取 1 个数
		* 依次取完
		* */
		for(int i = 0; i < n; i++) {
			// The first length - i slots always hold the values not yet taken, so no value
			// repeats.
			int random = cMath.Math_Rand(0, length - i);
			result[i] = src[random];
			src[random] = src[length - i - 1]; // 用未被取到的末尾元素填补被取走的位置
		}
		
		return result;
	}
}
