/*
 * Models a defensive tower placed at a world position: createTower reads its stats from the
 * Tools.getTower row for its id, charges its price to the world's gold and to a persisted
 * "BuyGold" record, then loads its sprite, level-star and level-up animations. Each update ticks
 * an attack cooldown; once it expires, the tower scans the world's enemy list and asks the world
 * to spawn up to actNum bullets at enemies in range and on a matching layer. UpTower swaps every
 * stat for those of the row named by towerUpId. draw renders the three animations shifted by the
 * world's scroll offset, and unload releases them.
 */
package cn.valnevel.app;

import cn.valnevel.lib.cMath;
import cn.valnevel.lib.zAnimPlayer;
import cn.valnevel.lib.zServiceAnim;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class sgTower extends sgActor implements sgObjectStandard {

	public static final int TOWER_STAND = 0;

	public static final int TOWER_LIUBEI = 0;
	public static final int TOWER_ATC = 1;
	public static final int TOWER_BULLET = 2;//远程
	public static final int TOWER_GUANYU = 3;
	public static final int TOWER_ZHANGFEI = 6;
	public static final int TOWER_XUSHU = 9;
	public static final int TOWER_ZHUGELIANG = 15;
	public static final int TOWER_ZHANGJIAO = 12;

	public static final int RADIUSUP = 200;//升级范围
	public static final int MIGHTUP = 50;//升级攻击力
	public static final int CDTIMEUP = 2;//升级CD时间
	/**
	 * These are exactly the ids that initFight has a sprite for; a tower's objType must be one of
	 * them, because initFight reads m_AnimTower right after its switch.
	 */
	public static final int[] TOWERID = {TOWER_LIUBEI, TOWER_GUANYU, TOWER_ZHANGFEI, TOWER_XUSHU, TOWER_ZHUGELIANG, TOWER_ZHANGJIAO};

	public int towerRange;//范围
	private int nowcdTime;//攻击间隔

	public int towerAtcAdd;//强化加攻击
	private int towerEffTime;//效果时间

	public float cdUP;//冷却时间增加效果
	public int towerAtcCool;//攻击冷却
	public int radiusUP;//攻击范围
	public int mightUP;//攻击力
	public int annexMight;//附加伤害
	public int towerMap;//进攻层
	public int towerAtcEff;//攻击效果
	public String towerName;//名字
	public int sellG;//卖的价格
	public int towerUpPrice;//升级价格
	public int towerNowLevel;//当前等级
	private zAnimPlayer lvAnim;//等级星
	private zAnimPlayer m_AnimTower;//角色
	private zAnimPlayer levelUpAnim;//升级特效

	/**
	 * Row index of the next tower type, which UpTower uses as the source of the upgraded stats.
	 */
	private int towerUpId;//后继塔id
	private int isTowerUpLvl;//是否达到升级
	public int actNum;

	public sgWorld myWorld = null;
	public sgEnemy myEnemy = null;
	public sgBullet myBullet = null;
	public boolean isFocus = true;
	private byte level = 1;
	
	/**
	 * init must run before initFight, since initFight switches on the objType that init sets and
	 * shows the star for towerNowLevel.
	 */
	public static sgTower createTower(sgWorld world,int id, int x, int y){
		sgTower t = new sgTower();
		t.init(world,id, x, y);
		t.initFight();
		return t;
	}
	
	public void init(sgWorld world,int id, int x, int y) {
		this.myWorld = world;
		this.objType = id;
		this.objPosX = x;
		this.objPosY = y;
		this.actorType = ROLE_TOWER;
		this.towerAtcCool = Tools.getTower(objType, 2);
		this.objAtc = Tools.getTower(objType, 3);
		this.objMoney = Tools.getTower(objType, 0);
		this.towerRange = Tools.getTower(objType, 4);
		this.actNum = Tools.getTower(objType, 5);
		this.towerMap = Tools.getTower(objType, 6);
		this.towerAtcEff = Tools.getTower(objType, 7);
		this.towerAtcAdd = Tools.getTower(objType, 8);
		this.towerEffTime = Tools.getTower(objType, 9);
		this.towerUpPrice = Tools.getTower(objType, 10);
		this.isTowerUpLvl= Tools.getTower(objType, 12);
		this.towerUpId = Tools.getTower(objType, 11);
		this.towerName = TOWER.strName[objType];
		this.towerNowLevel = 1;
		this.nowcdTime = towerAtcCool;
		
		// Any positive persisted BuyGold balance is reduced by the price and floored at zero: 300
		// with a price of 120 is stored as 180, and with a price of 400 as 0. A zero or negative
		// balance is left untouched.
		int buymoney = MIDlet.instance.ReadSJ("BuyGold");
		if(buymoney > 0){
			buymoney -= objMoney;
			if(buymoney <= 0)
				MIDlet.instance.WriteSJ(0, "BuyGold");
			else
				MIDlet.instance.WriteSJ(buymoney, "BuyGold");
		}
		// The world's gold is charged in every case; no balance check is made here.
		myWorld.gameMoney -= objMoney;
		// Resale value is a quarter of the price, rounded down: 120 gives 30, and 7 gives 1.
		this.sellG = objMoney >> 2;
	}

	public void initFight()
	{
		switch (objType) {
		case TOWER_LIUBEI:
			m_AnimTower = zServiceAnim.AnimCreate("/tower0.bmp", "/tower0.png");
			break;
		case TOWER_GUANYU:
			m_AnimTower = zServiceAnim.AnimCreate("/tower1.bmp", "/tower1.png");
			break;
		case TOWER_ZHANGFEI:
			m_AnimTower = zServiceAnim.AnimCreate("/tower2.bmp", "/tower2.png");
			break;
		case TOWER_XUSHU:
			m_AnimTower = zServiceAnim.AnimCreate("/tower3.bmp", "/tower3.png");
			break;
		case TOWER_ZHUGELIANG:
			m_AnimTower = zServiceAnim.AnimCreate("/tower4.bmp", "/tower4.png");
			break;
		case TOWER_ZHANGJIAO:
			m_AnimTower = zServiceAnim.AnimCreate("/tower5.bmp", "/tower5.png");
			break;
		}
		
		// Width and height come from the first frame of animation 0, whose rect is read as left,
		// top, right, bottom; bullets later start objHeight/2 above the tower's position.
		int[] rc = m_AnimTower.GetFrameRect(0, 0);
		objWidth = rc[2] - rc[0];
		objHeight = rc[3] - rc[1];
		m_AnimTower.SetAnim(TOWER_STAND, 1);
		lvAnim = zServiceAnim.AnimCreate("/levelstar.bmp", "/levelstar.png");
		// The star animation index is the level minus one, so level 1 shows animation 0.
		lvAnim.SetAnim((towerNowLevel-1) , 0);
		// Created only once, so calling initFight again keeps the existing effect. Starting it
		// here plays it on placement, and draw shows it only until it finishes.
		if(levelUpAnim == null){
			levelUpAnim = zServiceAnim.AnimCreate("/leveluptexiao.bmp", "/leveluptexiao.png");
			levelUpAnim.SetAnim(0, 1);
		}
	}

	
	/**
	 * Maps a request to an animation index. Request 0 keeps the facing of the current animation (0
	 * or 2 give 0, 1 or 3 give 1, anything else 0). Request 1 picks the attack pose and request 2
	 * the bullet animation, both facing myEnemy: an enemy with greater x gives 3 or 6, any other
	 * gives 2 or 5, so y never changes the result. With no myEnemy the result is 0.
	 */
	public int getAnimAction(int mtype) {
		int actionType = 0;
		switch (mtype) {
		case 0://站岗
			int action = m_AnimTower.GetAnim();
			switch (action) {
			case 0:
			case 2:
				actionType = 0;
				break;
			case 1:
			case 3:
				actionType = 1;
				break;
			}
			break;
		case 1://攻击播放
			if (myEnemy != null) {
				if (myEnemy.objPosX > objPosX) {
					actionType = 3;
				} else if (myEnemy.objPosX <= objPosX) {
					actionType = 2;
				} else if (myEnemy.objPosY > objPosY) {
					actionType = 2;
				} else
					actionType = 2;
			}
			break;
		case 2://子弹播放
			if (myEnemy != null) {
				if (myEnemy.objPosX > objPosX) {
					actionType = 6;
				} else if (myEnemy.objPosX <= objPosX) {
					actionType = 5;
				} else if (myEnemy.objPosY > objPosY) {
					actionType = 5;
				} else
					actionType = 5;
			}
			break;
		}
		return actionType;
	}

	
	/**
	 * Only credits the resale value; this method does not remove the tower.
	 */
	public void onSell() {
		myWorld.gameMoney+=sellG;
	}
	/**
	 * True when column 12 of the current row is non-zero.
	 */
	public boolean isUpTower(){
		return isTowerUpLvl != 0;
	}
	public void UpTower(){
		// Unlike init, the persisted BuyGold is reduced by the current objMoney rather than the
		// upgrade price, and a zero or negative stored value is rewritten as 0.
		int buymoney = MIDlet.instance.ReadSJ("BuyGold");
		if(buymoney > 0){
			buymoney -= objMoney;
		}
		if(buymoney <= 0)
			MIDlet.instance.WriteSJ(0, "BuyGold");
		else
			MIDlet.instance.WriteSJ(buymoney, "BuyGold");
		// Charged before towerUpPrice is reloaded below, so the price paid is the one for the
		// current level.
		myWorld.gameMoney -= towerUpPrice;
		
		// Every read below still uses the old towerUpId as its row; towerUpId is overwritten last
		// so that all stats come from the same row. objType is unchanged, so the sprite, hit sound
		// and bullet type stay those of the original tower.
		this.towerAtcCool = Tools.getTower(towerUpId, 2);
		this.objAtc = Tools.getTower(towerUpId, 3);
		this.objMoney = Tools.getTower(towerUpId, 0);
		this.towerRange = Tools.getTower(towerUpId, 4);
		this.actNum = Tools.getTower(towerUpId, 5);
		this.towerMap = Tools.getTower(towerUpId, 6);
		this.towerAtcEff = Tools.getTower(towerUpId, 7);
		this.towerAtcAdd = Tools.getTower(towerUpId, 8);
		this.towerEffTime = Tools.getTower(towerUpId, 9);
		this.towerUpPrice = Tools.getTower(towerUpId, 10);
		this.isTowerUpLvl= Tools.getTower(towerUpId, 12);
		this.towerName = TOWER.strName[towerUpId];
		this.towerUpId = Tools.getTower(towerUpId, 11);
		
		// The star advances with the level and the level-up effect restarts; resale becomes a
		// quarter of the new row's price.
		this.towerNowLevel++;
		lvAnim.SetAnim((towerNowLevel-1) , 0);
		levelUpAnim.SetAnim(0, 1);
		this.sellG = objMoney >> 2;
	}
	
	public void update() {
		// Restarts the standing animation, keeping its facing, whenever the current one finishes.
		if (m_AnimTower.IsAnimOver()) {//动画播完
			m_AnimTower.SetAnim(getAnimAction(0), -1);
		}

		// After a volley the counter is 0; the next four updates of a tower with towerAtcCool 3
		// raise it to 4, and the fifth fires, so volleys come every towerAtcCool+2 updates. The
		// first volley comes on the second update. While myWorld.isRoad is true the counter stays
		// expired and fires on the first update after it clears.
		if (nowcdTime <= towerAtcCool) {
			nowcdTime++;
		}else if(!myWorld.isRoad){
			nowcdTime=0;
			Vector e_vec=myWorld.enemylist;

			int actCount = 0;
			for(int i=0;i<e_vec.size();i++)
			{
				sgEnemy en=(sgEnemy)e_vec.elementAt(i);
				// Enemies flagged isPlayGold are skipped.
				if(!en.isPlayGold)
				{
					int x0 = this.objPosX;
					int y0 = this.objPosY;
					int x1 = en.objPosX;
					int y1 = en.objPosY;
					// Euclidean distance through an integer square root, compared inclusively
					// against towerRange.
					int r = cMath.Math_Sqrt((x0 - x1) * (x0 - x1) + (y0 - y1)
							* (y0 - y1));
					if (r <= towerRange) {
						// A towerMap above 1 targets enemies on any layer; otherwise only enemies
						// whose enemyMoveLayer equals towerMap are hit. An in-range enemy on
						// another layer clears myEnemy.
						if(towerMap > 1){
							myEnemy=en;
							actCount++;
							// Caps the volley at actNum bullets. The enemy that exceeds the cap is
							// still left in myEnemy, and an actNum of 0 fires nothing.
							if(actCount > actNum)
								return;
							
							// The sound and attack animation happen once per volley, facing the
							// first target.
							if(actCount == 1){
								myWorld.playHitSound(objType);
								m_AnimTower.SetAnim(getAnimAction(1), 1);
							}
							// Bullets start half the tower's height above its position, and their
							// animation faces the enemy just stored in myEnemy.
							myWorld.addBullet(en,objType,objPosX,objPosY-(objHeight>>1),getAnimAction(2),objAtc,towerAtcEff,towerAtcAdd,towerEffTime);
						}else if(towerMap == en.enemyMoveLayer){
							myEnemy=en;
							actCount++;
							if(actCount > actNum)
								return;
							
							if(actCount == 1){
								myWorld.playHitSound(objType);
								m_AnimTower.SetAnim(getAnimAction(1), 1);
							}
							myWorld.addBullet(en,objType,objPosX,objPosY-(objHeight>>1),getAnimAction(2),objAtc,towerAtcEff,towerAtcAdd,towerEffTime);
						}else
							myEnemy=null;
					}
				}
			}
		}
	}
	/**
	 * Fires one bullet at the given enemy outside the cooldown cycle. The bullet animation still
	 * faces myEnemy rather than this enemy, and a null enemy does nothing.
	 */
	public void addBullet(sgEnemy enemy){
		if(enemy!=null)
			myWorld.addBullet(enemy,objType,objPosX,objPosY-(objHeight>>1),getAnimAction(2),objAtc,towerAtcEff,towerAtcAdd,towerEffTime);
	}
	
	
	/**
	 * Each draw call advances the animations by one step, so their speed follows the draw rate;
	 * the star sits objHeight above the tower's position.
	 */
	public void draw(Graphics g) {
		m_AnimTower.SetPos(objPosX - myWorld.screenX, objPosY - myWorld.screenY);
		m_AnimTower.Update();
		m_AnimTower.Render(g);
		
		lvAnim.SetPos(objPosX - myWorld.screenX, objPosY - myWorld.screenY - objHeight);
		lvAnim.Update();
		lvAnim.Render(g);
		
		if(!levelUpAnim.IsAnimOver()){
			levelUpAnim.SetPos(objPosX - myWorld.screenX, objPosY - myWorld.screenY);
			levelUpAnim.Update();
			levelUpAnim.Render(g);
		}
	}

	/**
	 * Nulling each field after destroying it makes a repeated call skip that animation.
	 */
	public void unload(){
		if(m_AnimTower!= null){
			zServiceAnim.AnimDestroy(m_AnimTower, true, true);
			m_AnimTower = null;
		}
		if(lvAnim!= null){
			zServiceAnim.AnimDestroy(lvAnim, true, true);
			lvAnim = null;
		}
		if(levelUpAnim!= null){
			zServiceAnim.AnimDestroy(levelUpAnim, true, true);
			levelUpAnim = null;
		}
	}
}
