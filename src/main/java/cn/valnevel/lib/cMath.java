package cn.valnevel.lib;

import java.util.Random;

/**
 * Random numbers, fixed point (8 fraction bits), integer square root and small geometry.
 */
public class cMath
{
	public static final int FIXED_SHIFT = 8;

	private static Random s_Random = new Random();
	private static int[] s_SqrtTable;

	public static void Math_RandSetSeed(long seed)
	{
		s_Random.setSeed(seed);
	}

	/** A random number in [a, b); a when the range is empty. */
	public static int Math_Rand(int a, int b)
	{
		if (b <= a)
			return a;
		return a + s_Random.nextInt(b - a);
	}

	public static int I2F(int i)
	{
		return i << FIXED_SHIFT;
	}

	public static int F2I(int f)
	{
		return f >> FIXED_SHIFT;
	}

	/**
	 * Keeps the square-root table (isqrt of 0..255) for Math_Sqrt. Nothing here asks for a
	 * cosine, so the cos table is not kept.
	 */
	public static void Math_Init(int[] costable, int[] sqrttable)
	{
		s_SqrtTable = sqrttable;
	}

	/** The integer square root, rounded down; 0 for negative numbers. */
	public static int Math_Sqrt(int n)
	{
		if (n <= 0)
			return 0;
		if (s_SqrtTable != null && n < s_SqrtTable.length)
			return s_SqrtTable[n];
		int r = (int) Math.sqrt(n);
		// the double may land one off for large n
		while ((long) r * r > n)
			r--;
		while ((long) (r + 1) * (r + 1) <= n)
			r++;
		return r;
	}

	/** True when (x, y) lies in rect {x, y, w, h}: left and top edges in, right and bottom out. */
	public static boolean Math_PointInRect(int x, int y, int[] rect)
	{
		return x >= rect[0] && x < rect[0] + rect[2]
			&& y >= rect[1] && y < rect[1] + rect[3];
	}

	/**
	 * The indices of values in ascending order of value; equal values keep their order. For
	 * example {30, 10, 20} gives {1, 2, 0}.
	 */
	public static int[] Math_QuickSortIndices(int[] values)
	{
		int n = values.length;
		int[] idx = new int[n];
		for (int i = 0; i < n; i++)
		{
			// insertion: stable, and the lists here are short
			int j = i;
			while (j > 0 && values[idx[j - 1]] > values[i])
			{
				idx[j] = idx[j - 1];
				j--;
			}
			idx[j] = i;
		}
		return idx;
	}
}
