package cn.valnevel.lib;

import java.util.Vector;

/**
 * Touch buttons for the menus, in the 800x480 screen. A touch that starts on a button presses
 * its key code on TargetCanvas, and lifting the finger releases it. Where buttons overlap, the
 * one added last takes the touch. EnableTouch true leaves touches to the canvas itself.
 */
public class cTouch
{
	public static GLLib TargetCanvas;
	public static boolean EnableTouch;

	// each button: x, y, w, h, key code
	private static Vector s_Btns = new Vector();
	private static int s_PressedKey;
	private static boolean s_Pressed;

	/**
	 * Adds a button. rect is {x, y, w, h} on a refW x refH screen, scaled to 800x480. The buttons
	 * draw nothing, so the three arguments after rect (every caller passes 0, null, null) are
	 * not used.
	 */
	public static void AddBtn(int refW, int refH, int[] rect, int unusedType, Object unusedImage, Object unusedAnim, int keyCode)
	{
		s_Btns.addElement(new int[]{
				rect[0] * 800 / refW,
				rect[1] * 480 / refH,
				rect[2] * 800 / refW,
				rect[3] * 480 / refH,
				keyCode });
	}

	public static void ClearBtns()
	{
		s_Btns.removeAllElements();
	}

	public static boolean Math_PointInRect(int x, int y, int[] rect)
	{
		return cMath.Math_PointInRect(x, y, rect);
	}

	static void pointerPressed(int x, int y)
	{
		for (int i = s_Btns.size() - 1; i >= 0; i--)
		{
			int[] btn = (int[]) s_Btns.elementAt(i);
			if (cMath.Math_PointInRect(x, y, btn))
			{
				s_PressedKey = btn[4];
				s_Pressed = true;
				TargetCanvas.keyPressed(s_PressedKey);
				return;
			}
		}
	}

	static void pointerReleased(int x, int y)
	{
		if (s_Pressed)
		{
			s_Pressed = false;
			TargetCanvas.keyReleased(s_PressedKey);
		}
	}
}
