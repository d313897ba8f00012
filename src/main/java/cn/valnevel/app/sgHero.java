/*
 * A placeholder hero actor: its initFight, update, draw and unload are all empty, so it meets
 * sgObjectStandard without any state or behavior of its own.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Graphics;

public class sgHero  extends sgActor implements sgObjectStandard{

    /**------------------------------------------------------
     * 功能:初始化游戏。
     *------------------------------------------------------*/
	public void initFight () {

	}
    /**------------------------------------------------------
     * 功能:更新逻辑。
     *------------------------------------------------------*/
	public void update() {

	}
    /**------------------------------------------------------
     * 功能:贴图。
     *------------------------------------------------------*/
	public void draw (Graphics g) {

	}
	/**
	 * 释放。
	 */
	public void unload() {

	}
}
