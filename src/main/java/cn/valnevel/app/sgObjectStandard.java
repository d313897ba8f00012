package cn.valnevel.app;

import javax.microedition.lcdui.Graphics;

/**
 * The life cycle shared by the world, its actors, the story and the play screen.
 */
public interface sgObjectStandard {
	void initFight();

	void update();

	void draw(Graphics g);

	void unload();
}
