/*
 * Runs one cast of a sweeping skill. createSkill charges its cost, copies the current enemy list
 * and builds the caster, projectile and two rows of explosion animations. While the world has no
 * jinengHeadAnim, update slides the projectile 30 pixels left per tick and hits each copied enemy
 * within 192 pixels once. draw renders the caster, the projectile and a growing trail of
 * explosions. draw sets isEnd when the projectile passes its left limit, which stops the damage in
 * update, and update hands the skill to destroySkill once the last started explosion finishes.
 */
package cn.valnevel.app;

import cn.valnevel.lib.cMath;
import cn.valnevel.lib.zAnimPlayer;
import cn.valnevel.lib.zServiceAnim;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class sgSkill extends sgTower implements sgObjectStandard{
	public int nowcdTime;
	
	/**
	 * The only type for which initFight builds animations.
	 */
	public static final int TYPE_ZHUGELIANG = 15;
	public int skillCdTime;
	
	public int skillRange;//范围
	public int skillWidth;
	public int skillHeight;
	zAnimPlayer actorAnimPlayer;
	zAnimPlayer skillAnimPlayer;
	public int skillStartX;
	public int skillStartY;
	zAnimPlayer[] boomAnimPlayers;
	zAnimPlayer[] boomAnimPlayers2;
	public int boomCount;
	
	/**
	 * The enemy list copied in init; each enemy is removed from it once hit.
	 */
	Vector e_vec ;//范围目标点
	public boolean isEnd;
	/**------------------------------------------------------
	 * 功能:创造技能对象
	 *------------------------------------------------------*/
	public static sgSkill createSkill(sgWorld world,int type,  int posX, int posY
			) {
		sgSkill tempSkill = new sgSkill();
		tempSkill.init(world,type, posX, posY);
		tempSkill.initFight();
		return tempSkill;
	}
    /**------------------------------------------------------
     * 功能:初始化属性。
     *------------------------------------------------------*/
	public void init(sgWorld world,int tempSkillType, int posX, int posY
			) {
		this.myWorld = world;
		this.objType = tempSkillType;
		this.objPosX = posX;
		this.objPosY = posY;
		this.skillRange = Tools.getTower(objType, 4);
		this.skillCdTime = Tools.getTower(objType, 1);
		this.towerAtcCool = Tools.getTower(objType, 2);//攻速
		this.objAtc = Tools.getTower(objType, 3);
		this.objMoney = Tools.getTower(objType, 0);
		
		this.towerRange = Tools.getTower(objType, 4);
		this.actNum = Tools.getTower(objType, 5);
		this.towerMap = Tools.getTower(objType, 6);
		this.towerAtcEff = Tools.getTower(objType, 7);
		this.towerAtcAdd = Tools.getTower(objType, 8);
		this.towerUpPrice = Tools.getTower(objType, 10);
		
		// Vector.clone gives a separate list, so removing hit enemies here leaves the world's list
		// as it is, and enemies added later are not in it.
		this.e_vec = (Vector) myWorld.enemylist.clone();//复制敌方对象。

		this.boomCount = 0;
		this.isEnd = false;
		// The cost is taken from the stored BuyGold balance as well as from game money. A result
		// of zero or less, or a balance already at zero or less, is written back as 0; 500 stored
		// with a cost of 200 writes 300.
		int buymoney = MIDlet.instance.ReadSJ("BuyGold");//存储的商店金钱
		if ( buymoney>0 )
			buymoney = buymoney - this.objMoney;
		if ( buymoney<=0 ) {
			//余额为0，直接清零
			MIDlet.instance.WriteSJ(0, "BuyGold");
		}
		else {
			MIDlet.instance.WriteSJ(buymoney, "BuyGold");
		}
		this.myWorld.gameMoney -= this.objMoney;
	}
    /**------------------------------------------------------
     * 功能:初始化游戏。
     *------------------------------------------------------*/
	public void initFight () {
		//注意检查Bmp和Png是不是一样
		switch ( this.objType ) {
		// Both arrays get 30 players on animation 4. draw uses every fourth player of the second
		// array and every second player of the first.
		case TYPE_ZHUGELIANG:
			actorAnimPlayer = zServiceAnim.AnimCreate("/tower4.bmp", "/tower4.png");
			actorAnimPlayer.SetAnim(0, 1);

			skillAnimPlayer = zServiceAnim.AnimCreate("/tower4.bmp", "/tower4.png");
			skillAnimPlayer.SetAnim(1, -1);
			
			boomAnimPlayers2 = new zAnimPlayer[30];
			boomAnimPlayers = new zAnimPlayer[30];
			for ( int i=0; i<30; i++) {
				boomAnimPlayers[i] = zServiceAnim.AnimCreate("/tower4.bmp", "/tower4.png");
				boomAnimPlayers[i].SetAnim(4, 1);

				boomAnimPlayers2[i] = zServiceAnim.AnimCreate("/tower4.bmp", "/tower4.png");
				boomAnimPlayers2[i].SetAnim(4, 1);
			}
			break;
		}
		// Caster size comes from animation 0, frame 0; projectile size comes from animation 1,
		// frame 0.
		int rect[] = this.actorAnimPlayer.GetFrameRect(0, 0);
		this.objWidth = rect[2] - rect[0];
		this.objHeight = rect[3] - rect[1];
		
		rect = this.skillAnimPlayer.GetFrameRect(1, 0);
		skillWidth = rect[2] - rect[0];
		skillHeight = rect[3] - rect[1];
		
		// The projectile starts one skill width to the right of the anchor and one skill height
		// above it.
		skillStartX = this.objPosX + this.skillWidth ;
		skillStartY = this.objPosY - this.skillHeight ;
	}
    
    /**------------------------------------------------------
     * 功能:更新逻辑。
     *------------------------------------------------------*/
	public void update() {
		// Nothing moves while the world's jinengHeadAnim is present; draw skips the same case.
		if ( myWorld.jinengHeadAnim==null ) {
			this.skillStartX -= 30;//往左走
			// Rounds the last started index down to a multiple of 4, the last one that draw's
			// step-4 loop plays: boomCount 10 gives 9 & ~3 = 8. Once that explosion ends, the
			// skill goes to destroySkill.
			if ( this.boomAnimPlayers2[Math.max(this.boomCount - 1, 0) & ~3].IsAnimOver() ) {
				myWorld.destroySkill(this);
			}
			if ( !this.isEnd ) {//烟雾
				this.boomCount ++;
				// boomCount is capped at 29, so draw's loops never read past the 30 players.
				if ( boomCount>=this.boomAnimPlayers.length-1 ) {
					this.boomCount = this.boomAnimPlayers.length-1;
				}

				int len = e_vec.size();//范围点个数
				for ( int i=0; i<len; i++ ) {
					sgEnemy en = (sgEnemy)e_vec.elementAt(i);
					if ( en != null ) {//有点
						int x0 = this.skillStartX;
						// The hit point is the projectile's bottom edge at its current x.
						int y0 = this.skillStartY + this.skillHeight;
						
						int x1 = en.objPosX;
						int y1 = en.objPosY;
						
						// Radius test: an enemy 96 pixels across and 128 down is at 160 and is
						// hit; one 120 across and 160 down is at 200 and is missed.
						if ( cMath.Math_Sqrt( (x0 - x1)*(x0 - x1) + (y0 - y1)*(y0 - y1)) <= 192 ) {
							if ( en.objHp>0){
								en.onHit( this.objAtc);
								//将此敌人从攻击列表里移除
								this.e_vec.removeElementAt(i);
								len = e_vec.size();
								i--;
							}
						}
					}
				}
			}
		}
	}
    /**------------------------------------------------------
     * 功能:贴图。
     *------------------------------------------------------*/
	public void draw (Graphics g) {
		if ( this.myWorld.jinengHeadAnim!=null ) {//有技能头像不画
			return ;
		}

		if ( !this.actorAnimPlayer.IsAnimOver() ) {
			this.actorAnimPlayer.SetPos(
					this.objPosX - this.myWorld.screenX, this.objPosY - this.myWorld.screenY);
			this.actorAnimPlayer.Update();
			this.actorAnimPlayer.Render(g);
		}
		
		// Once the projectile's x drops below objPosX minus half the skill width, it is no longer
		// drawn and isEnd is set, which ends damage and trail growth in update.
		if ( this.skillStartX>=this.objPosX - (this.skillWidth>>1) ) {
			this.skillAnimPlayer.SetPos(
					this.skillStartX - this.myWorld.screenX, this.skillStartY - this.myWorld.screenY);
			this.skillAnimPlayer.Update();
			this.skillAnimPlayer.Render(g);
		}
		else {
			this.isEnd = true;
		}
		
		// Second row: every fourth player, placed 30 pixels further left per index from objPosX
		// plus half the skill width, so i = 4 sits 120 pixels left of i = 0.
		for ( int i=0; i<this.boomCount; i+=4 ) {
			if ( !this.boomAnimPlayers2[i].IsAnimOver() ) {
				this.boomAnimPlayers2[i].SetPos(
						this.objPosX+(this.skillWidth>>1)-i*30 - myWorld.screenX, this.objPosY- myWorld.screenY);
				this.boomAnimPlayers2[i].Update();
				this.boomAnimPlayers2[i].Render(g);
			}
		}
		
		// First row: every second player. The -30 and -(i-5)*30 terms put i = 0 at 120 pixels
		// right of the second row's start, and each drawn player moves 60 pixels left.
		for ( int i=0; i<this.boomCount; i+=2 ) {
			if ( !this.boomAnimPlayers[i].IsAnimOver() ) {
				this.boomAnimPlayers[i].SetPos(
						this.objPosX+(this.skillWidth>>1)-30-(i-5)*30 - myWorld.screenX, this.objPosY- myWorld.screenY);
				this.boomAnimPlayers[i].Update();
				this.boomAnimPlayers[i].Render(g);
			}
		}
	}
	/**
	 * 释放。
	 */
	public void unload () {
		if ( this.actorAnimPlayer!=null ) {
			zServiceAnim.AnimDestroy(this.actorAnimPlayer, true, true);
			this.actorAnimPlayer = null;
		}
		if ( this.skillAnimPlayer!=null ) {
			zServiceAnim.AnimDestroy(this.skillAnimPlayer, true, true);
			this.skillAnimPlayer = null;
		}
		for ( int i=0; i<30; i++ ) {
			if ( this.boomAnimPlayers!=null ) {
				zServiceAnim.AnimDestroy(this.boomAnimPlayers[i], true, true);
				this.boomAnimPlayers[i] = null;
			}
			
			if ( this.boomAnimPlayers2!=null ) {
				zServiceAnim.AnimDestroy(this.boomAnimPlayers2[i], true, true);
				this.boomAnimPlayers2[i] = null;
			}
		}
	}

}
