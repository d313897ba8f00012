/*
 * Moves a path marker drawn from the lujing sheet along the world's direction tiles. It takes one
 * 32-pixel step per update and switches its arrow animation at each turn until it reaches the
 * destination, where it sets objIsDie. It extends sgEnemy but declares its own myAction and
 * myWorld and overrides every method it uses, so sgEnemy's stats, effects and gold logic are never
 * set up for it. init must run before initFight.
 */
package cn.valnevel.app;

import cn.valnevel.lib.zAnimPlayer;
import cn.valnevel.lib.zServiceAnim;

import javax.microedition.lcdui.Graphics;

public class sgRoadArrow extends sgEnemy{
	
	public static final int A_HCENTER = 240;
	public static final int A_VCENTER = 15;
	public static final int A_OFFSET = -1; 
	
	public static final int ACTION_UP = 16;
	public static final int ACTION_DOWN = 18;
	public static final int ACTION_NONE = 17;
	public static final int ACTION_LEFT = 1;
	public static final int ACTION_RIGHT = 33;
	
    /**
     * Hides sgEnemy.myAction; the methods overridden here all read this field and this myWorld.
     */
    public int myAction;   									
	public zAnimPlayer roadArrowAnim;

	public sgWorld myWorld;

	/**
	 * 创造移动的物体对象(路标)
	 * 
	 */
	
	public static sgRoadArrow createRoadArrow(sgWorld world,int roadArrowType, int poX, int poY) {
		sgRoadArrow tempRoadArrow = new sgRoadArrow();
		tempRoadArrow.init(world,roadArrowType, poX, poY);
		tempRoadArrow.initFight();
		return tempRoadArrow;
	}
	
	
	public void init(sgWorld world,int roadArrowType, int poX, int poY) {
		this.objType = roadArrowType;
		this.myWorld = world;
		this.objPosX = poX;
		this.objPosY = poY;
		this.objSpeed = 32;   //路标速度固定为32
		this.myAction = this.myWorld.InitAction[sgWorld.gameLevel - 1];
	}
	
	public void initFight () {
		if ( roadArrowAnim==null ) {
			roadArrowAnim = zServiceAnim.AnimCreate("/lujing.bmp", "/lujing.png");
		}
		
		//获得动画的实际尺寸，测试动画帧的实际大小
		int rr[] = roadArrowAnim.GetFrameRect(0, 0);
		this.objWidth = rr[2] - rr[0];
		this.objHeight = rr[3] - rr[1];
		
		// The sheet has four animations per objType, in the order up, down, left, right, so
		// objType 1 facing left uses 6.
		switch ( myAction ) {
		case ACTION_UP:
			roadArrowAnim.SetAnim(this.objType*4+0, -1);//向上
			break;
		case ACTION_DOWN:
			roadArrowAnim.SetAnim(this.objType*4+1, -1);//向下
			break;
		case ACTION_LEFT:
			roadArrowAnim.SetAnim(this.objType*4+2, -1);//向左
			break;
		case ACTION_RIGHT:
			roadArrowAnim.SetAnim(this.objType*4+3, -1);//向右
			break;
		}
	}
	
	public int getActionX() {
		return ((myAction & 0xf0) >> 4) - 1;
	}
	
	public int getActionY() {
		return (myAction & 0x0f) - 1;
	}
	
	/**
	 * Probes half the sprite's width or height on the side the marker came from. Unlike enemies,
	 * both vertical and horizontal turns switch the arrow animation, and only when it differs.
	 */
	public final void findWay() {
		int x = 0, y = 0;
		switch (this.myAction) {
		case ACTION_LEFT:
			x = this.objPosX + objWidth / 2;
			y = this.objPosY;
			break;

		case ACTION_UP:
			x = this.objPosX;
			y = this.objPosY + objHeight / 2;
			break;
		case ACTION_DOWN:
			x = this.objPosX;
			y = this.objPosY - objHeight / 2;
			break;
		case ACTION_RIGHT:
			x = this.objPosX - objWidth / 2;
			y = this.objPosY;
			break;
		}
		int col = x / sgWorld.TILE_W;
		int row = y / sgWorld.TILE_H;
		switch (myWorld.getTile(col, row)) {
		case sgWorld.TILE_UP:
			this.myAction = ACTION_UP;
			if (roadArrowAnim.GetAnim() != this.objType * 4 + 0)
				roadArrowAnim.SetAnim(this.objType * 4 + 0, -1);
			break;
		case sgWorld.TILE_DOWN:
			this.myAction = ACTION_DOWN;
			if (roadArrowAnim.GetAnim() != this.objType * 4 + 1)
				roadArrowAnim.SetAnim(this.objType * 4 + 1, -1);
			break;
		case sgWorld.TILE_RIGHT:
			this.myAction = ACTION_RIGHT;
			if (roadArrowAnim.GetAnim() != this.objType * 4 + 3)
				roadArrowAnim.SetAnim(this.objType * 4 + 3, -1);
			break;
		case sgWorld.TILE_LEFT:
			this.myAction = ACTION_LEFT;
			if (roadArrowAnim.GetAnim() != this.objType * 4 + 2)
				roadArrowAnim.SetAnim(this.objType * 4 + 2, -1);
			break;
		}
	}
	
	public void update() {
		if ( this.objIsDie )return ;
		// Each tick moves a full 32 pixels in the current direction.
		objPosX += getActionX() * objSpeed;
		objPosY += getActionY() * objSpeed;
		//每次移动都找路
		this.findWay();
        if ( this.myWorld.isDestination(objPosX, objPosY) )//发现是目的点
        {
            this.objIsDie = true;
        }
	}
	public void draw(Graphics g) {
		//动画绘图
		roadArrowAnim.SetPos(objPosX - this.myWorld.screenX, objPosY - this.myWorld.screenY);
		roadArrowAnim.Update();
		roadArrowAnim.Render(g);
	}
	/**
	 * 释放。
	 */
	public void unload() {
		// 释放动画精灵工具宝例
		if ( roadArrowAnim!=null ) {
			zServiceAnim.AnimDestroy(roadArrowAnim, true, true);
			roadArrowAnim = null;
		}
	}

}
