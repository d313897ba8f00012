package cn.valnevel.app;

/**
 * Anchor and touch rectangles {x, y, rx, ry, w, h}; only Tools' unused helpers read it.
 */
public class A_XY {
	public static final int[][] xys = {};
}
