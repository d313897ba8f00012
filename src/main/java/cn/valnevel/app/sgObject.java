package cn.valnevel.app;

/**
 * Fields shared by everything placed in the world. Positions are world pixels.
 */
public class sgObject {
	public int objType;
	public int objPosX;
	public int objPosY;
	public int objWidth;
	public int objHeight;
	public int objSpeed;
	public int objAtc;
	public int objDirection;
}
