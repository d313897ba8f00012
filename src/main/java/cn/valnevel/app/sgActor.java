package cn.valnevel.app;

/**
 * An object with hit points and a side: towers and enemies.
 */
public class sgActor extends sgObject {
	public static final int ROLE_TOWER = 0;
	public static final int ROLE_ENEMY = 1;

	public int objHp;
	public int objMoney;
	public boolean objIsDie;
	public int actorType;
}
