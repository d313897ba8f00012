/*
 * Runs one enemy that walks the level path. createEnemy loads its stats from Tools.getEnemy and
 * its animations. Each update then applies burn, shock and slow effects, moves the enemy along the
 * world's direction tiles through findWay, and takes base life when it reaches the destination.
 * Damage arrives through the two onHit overloads: when HP reaches zero the kill money is paid at
 * once and the enemy switches to a floating gold display. draw renders the walker, its effect
 * overlays and a health bar, and it sets objIsDie only after the gold animation ends.
 */
package cn.valnevel.app;

import cn.valnevel.lib.cMath;
import cn.valnevel.lib.zAnimNumber;
import cn.valnevel.lib.zAnimPlayer;
import cn.valnevel.lib.zServiceAnim;

import javax.microedition.lcdui.Graphics;

public class sgEnemy extends sgActor implements sgObjectStandard{
	
	public static final int A_HCENTER = 240;
	public static final int A_VCENTER = 15;
	public static final int A_OFFSET = -1; 
	
	//敌人的类型
	public static final int ENEMY_INFANTRY		= 		0;//敌方步兵
	public static final int ENEMY_NINJA 		=   	1;//敌方忍者
	public static final int ENEMY_CHARIOT 		=   	2;//敌方战车
	public static final int ENEMY_FIGHTER 		=   	3;//敌方战斗大撵
	public static final int ENEMY_INFANTRY_1	=		4;
	public static final int ENEMY_NINJA_1 		=   	5;
	public static final int ENEMY_CHARIOT_1 	=		6;
	public static final int ENEMY_FIGHTER_1 	=	    7;
	public static final int ENEMY_INFANTRY_2	=		8;
	public static final int ENEMY_NINJA_2 		=   	9;
	public static final int ENEMY_CHARIOT_2 	=		10;
	public static final int ENEMY_FIGHTER_2 	=	    11;	
	
    public int myAction;
    public int imageId;
	private int m_MaxHP;
    private zAnimPlayer m_AnimEnemy;
	public sgWorld myWorld;
	public int enemyMoveLayer;

	/**
	 * Effect codes: code c is always stored at index c - 1 of the per-effect arrays, so ice uses
	 * slot 0, fire slot 1 and thunder slot 2.
	 */
	private static final int ICE_BUFF = 1;
	private static final int FIRE_BUFF = 2;
	private static final int THUNDER_BUFF = 3;
	private static final int MAX_BUFF = 3;
	
	/**
	 * Row i holds the bmp/png pair for the overlay of slot i, so the row order must follow the
	 * effect codes.
	 */
	private static final String BUFFIMAGE[][] = {
		{"/ice.bmp", "/ice.png"},
		{"/fire.bmp", "/fire.png"},
		{"/thunder.bmp", "/thunder.png"},
	};
	
	//攻击buff
	private int buff[];
	//攻击buff
	private int buffAdd[];
	//攻击buff
	private int buffTime[];
	//攻击buff计数
	private int buffCount[];
	//buff动画精灵对象
	private zAnimPlayer m_buffPlayer[];
	
	//定义几个常用动画
	private zAnimPlayer goldAnimPlayer;
	/**
	 * Set once HP falls to zero. From then on update does nothing, and draw shows the gold reward
	 * instead of the enemy.
	 */
	public boolean isPlayGold;
	private zAnimNumber goldNumber;
	
	//敌兵行军帧动画
	public int animId;
	/**
	 * Directions are packed as (dx+1)<<4 | (dy+1). For example 33 is 0x21, which gives dx = 1 and
	 * dy = 0, and 17 means no movement.
	 */
	public static final int ACTION_UP = 16;
	public static final int ACTION_DOWN = 18;
	public static final int ACTION_NONE = 17;
	public static final int ACTION_LEFT = 1;
	public static final int ACTION_RIGHT = 33;

	//buff
	private int debuff;
	
	/**
	 * 创造敌人对象
	 * 
	 */
	
	public static sgEnemy createEnemy(sgWorld world,int enemyType, int poX, int poY) {
		// init must run before initFight, because initFight reads the imageId, animId and myAction
		// values that init loads.
		sgEnemy tempEnemy = new sgEnemy();
		tempEnemy.init(world,enemyType, poX, poY);
		tempEnemy.initFight();
		return tempEnemy;
	}
	
	
	public void init(sgWorld world,int enemyType, int poX, int poY) {
		this.objType = enemyType;
		this.myWorld = world;
		this.objPosX = poX;
		this.objPosY = poY;
		// gameLevel is 1-based, so level 1 takes InitAction[0] as the starting direction.
		this.myAction = this.myWorld.InitAction[sgWorld.gameLevel - 1];
		this.actorType = ROLE_ENEMY;//敌方
		this.objHp = Tools.getEnemy(objType, 0);   //敌方读血
		this.objAtc = Tools.getEnemy(objType, 1);   //敌方即将要打的攻击值
		this.objSpeed = Tools.getEnemy(objType, 2);    //敌方的速度
		this.objMoney = Tools.getEnemy(objType, 3);
		this.enemyMoveLayer = Tools.getEnemy(objType, 5);
		this.imageId = Tools.getEnemy(objType, 6);
		this.animId = Tools.getEnemy(objType, 7);
		// Kept as the full-health reference for the health bar in draw.
		this.m_MaxHP = this.objHp;
		this.isPlayGold = false;
		
		this.buff = new int[MAX_BUFF];
		this.buffAdd = new  int[MAX_BUFF];
		this.buffTime = new int[MAX_BUFF];
		this.buffCount = new  int[MAX_BUFF];
		this.m_buffPlayer = new zAnimPlayer[MAX_BUFF];
		for(int i=0; i<MAX_BUFF; i++)
		{
			this.m_buffPlayer[i] =  zServiceAnim.AnimCreate(BUFFIMAGE[i][0], BUFFIMAGE[i][1]);
			m_buffPlayer[i].SetAnim(0, -1);
		}
	}
	public void initFight () {
		// The gold player and the gold number are created only once per object, but the gold
		// animation is rewound on every call.
		if ( this.goldAnimPlayer==null ) {
			this.goldAnimPlayer = zServiceAnim.AnimCreate("/number2.bmp", "/number2.png");
		}
		goldAnimPlayer.SetAnim(0,1);
		if ( this.goldNumber==null ) {
			this.goldNumber = new zAnimNumber("/number2.bmp", "/number2.png", "0123456789", 2, 18,23);
		}
		// imageId from the enemy table picks one of five sprite sheets.
		switch ( imageId ) {

			case 0:
				m_AnimEnemy = zServiceAnim.AnimCreate("/enemy0.bmp", "/enemy0.png");
				break;
			case 1:
				m_AnimEnemy = zServiceAnim.AnimCreate("/enemy1.bmp", "/enemy1.png");
				break;
			case 2:
				m_AnimEnemy = zServiceAnim.AnimCreate("/enemy2.bmp", "/enemy2.png");
				break;
			case 3:
				m_AnimEnemy = zServiceAnim.AnimCreate("/enemy3.bmp", "/enemy3.png");
				break;
			case 4:
				m_AnimEnemy = zServiceAnim.AnimCreate("/enemy4.bmp", "/enemy4.png");
				break;
		}
		//获得动画的实际尺寸，测试动画帧的实际大小
		int rr[] = m_AnimEnemy.GetFrameRect(0, 0);
		this.objWidth = rr[2] - rr[0];
		this.objHeight = rr[3] - rr[1];

		//设置动画
		switch ( myAction ) {
		case ACTION_UP:
			m_AnimEnemy.SetAnim((this.animId-1)*2+1, -1);//向上
			break;
		case ACTION_DOWN:
			m_AnimEnemy.SetAnim((this.animId-1)*2+0, -1);//向下
			break;
		case ACTION_LEFT:
			m_AnimEnemy.SetAnim((this.animId-1)*2+1, -1);
			break;
		case ACTION_RIGHT:
			m_AnimEnemy.SetAnim((this.animId-1)*2+0, -1);
			break;
		}
	}
	
	/**
	 * Probes a point 32 pixels on the side the enemy is coming from, opposite its dx or dy. If
	 * that tile is a direction tile, the enemy adopts that direction; any other tile keeps the
	 * current one. Vertical travel adds random vertical jitter to the probe.
	 */
	public void findWay() {
		int x = 0, y = 0;
		switch ( this.myAction ) {
			case ACTION_LEFT:
				x = this.objPosX + 32;
				y = this.objPosY;
				break;
		
			case ACTION_UP:
				int ranY=cMath.Math_Rand(-15, 16);
				x = this.objPosX;
				y = this.objPosY + 32 + ranY;
				break;
			case ACTION_DOWN:
				int ranY1=cMath.Math_Rand(-15, 16);
				x = this.objPosX;
				y = this.objPosY - 32 + ranY1;
				break;
			case ACTION_RIGHT:
				x = this.objPosX - 32;
				y = this.objPosY;
				break;
		}
		// Integer division turns pixels into tile coordinates; for example x = 100 with a tile
		// width of 32 gives column 3.
		int col = x / sgWorld.TILE_W;
		int row = y / sgWorld.TILE_H;
		switch ( this.myWorld.getTile(col, row) ) {
		case sgWorld.TILE_UP://如果找路点是方向路点
			this.myAction = ACTION_UP;
			break;
		case sgWorld.TILE_DOWN:
			this.myAction = ACTION_DOWN;
			break;
		case sgWorld.TILE_RIGHT:
			this.myAction = ACTION_RIGHT;
			// Only horizontal turns change the facing animation, and only when it differs, so the
			// running animation is not restarted every tick.
			if ( m_AnimEnemy.GetAnim()!=(this.animId-1)*2 ) {
				m_AnimEnemy.SetAnim((this.animId-1)*2, -1);
			}
			break;
		case sgWorld.TILE_LEFT:
			this.myAction = ACTION_LEFT;
			if ( m_AnimEnemy.GetAnim()!=(this.animId-1)*2+1 ) {
				m_AnimEnemy.SetAnim((this.animId-1)*2+1, -1);
			}
			break;
		}
	}
	
	
    /**------------------------------------------------------
     * 功能:更新逻辑。
     *------------------------------------------------------*/
	public void update() {
		// Dead or paying-out enemies neither move nor take effect damage.
		if ( this.objIsDie||this.isPlayGold )
			return ;
		
		for(int i=0; i<MAX_BUFF; i++)
		{
			if(buff[i]>0)
			{
				switch(buff[i])
				{
					// Fire and thunder deal buffAdd damage every 20 ticks, and the counter keeps
					// the remainder when it wraps.
					case THUNDER_BUFF:
					case FIRE_BUFF:
						buffCount[i]++;
						if(buffCount[i] >= 20)
						{
							buffCount[i] -= 20;
							if(this.objHp > 0)
								onHit(buffAdd[i]);
						}
					break;
				}
				//buff时间到了,取消buff效果
				buffTime[i]--;
				// The timer drops by one each tick and the slot clears once it goes below zero, so
				// buffTime 60 lasts 61 ticks. Fire with buffAdd 5 then hits at ticks 20, 40 and
				// 60, for 15 damage in total.
				if(buffTime[i]<0)
				{
					buff[i] = 0;
					buffCount[i] = 0;
					buffAdd[i] = 0;
				}
			}
		}
		
		// Ice slows the enemy by subtracting buffAdd from its per-tick step; speed 4 with buffAdd
		// 1 moves 3 pixels per tick.
		if(buff[0] == ICE_BUFF)
		{
			objPosX += getActionX() * (objSpeed-buffAdd[0]);
			objPosY += getActionY() * (objSpeed-buffAdd[0]);
		}
		else
		{
			objPosX += getActionX() * objSpeed;
			objPosY += getActionY() * objSpeed;
		}
		// Direction is checked again after every step.
		findWay();
		
        // Reaching the destination ends the enemy without paying money. It removes its attack
        // value from base life, clamped at zero.
        if (this.myWorld.isDestination(objPosX, objPosY))
        {
        	this.objIsDie = true;
        	//基地血减掉
        	myWorld.gameBaseLife -= this.objAtc;
        	if ( myWorld.gameBaseLife<=0 ) {
        		myWorld.gameBaseLife = 0;
        	}
        	if ( GameCanvas.s_SoundOn ) {
				myWorld.soundPool.play(myWorld.baseAct, 1, 1, 0, 0, 1f);//到达打底
			}
        }
        
    }
    
    /**
     * Plain damage with no effect. At zero HP or below, the kill money is added to the world and
     * the gold text is set to that amount.
     */
    public void onHit(int hp)
	{
		this.objHp -= hp;
		if(this.objHp <= 0)
		{
			//死亡奖励金钱
			myWorld.gameMoney += this.objMoney;
			isPlayGold = true;
			this.goldNumber.SetText(""+this.objMoney, 1);
		}
	}
	
	/**
	 * buff must be between 1 and 3. A new effect replaces the slot only if its strength is at
	 * least the current one, so a weaker hit leaves a stronger effect and its timer alone, while
	 * an equal hit refreshes the timer. buffCount keeps running.
	 */
	public void onHit(int hp, int buff, int buffAdd, int buffTime) {
		this.objHp -= hp;
		//覆盖之前的buff效果
		if(this.buffAdd[buff-1] <= buffAdd)
		{
			this.buff[buff-1] = buff;
			this.buffAdd[buff-1] = buffAdd;
			this.buffTime[buff-1] = buffTime;
		}
		if(this.objHp <= 0)
		{
			//死亡奖励金钱
			myWorld.gameMoney += this.objMoney;
			isPlayGold = true;
			this.goldNumber.SetText(""+this.objMoney, 1);
		}
	}
	
	/**
	 * For example ACTION_UP, 16 or 0x10, gives dx 0 and dy -1, so moving up means moving toward
	 * smaller y.
	 */
	public int getActionX() {
		return ((myAction & 0xf0) >> 4) - 1;
	}
	
	public int getActionY() {
		return (myAction & 0x0f) - 1;
	}
    
	/**
	 * 描绘敌方"1"、血值
	 */
    public void draw(Graphics g) {
        // Positions are world pixels minus the camera offset.
        if ( !this.objIsDie )//没有死亡才绘图
        {
        	//动画绘图
        	if ( !this.isPlayGold ) {
				m_AnimEnemy.SetPos(objPosX - myWorld.screenX , objPosY - myWorld.screenY);
				m_AnimEnemy.Update();
				m_AnimEnemy.Render(g);
				
				for(int i=0; i<MAX_BUFF; i++)
				{
					if(buff[i]>0)
					{
						switch(i)
						{
							case 0:
								//冰缓效果要2东西都跟着去
								m_buffPlayer[i].SetPos(objPosX - myWorld.screenX, objPosY - myWorld.screenY);
								break;
							case 1:
							case 2:
								// Ice is drawn over the body; fire and thunder are drawn 32 pixels
								// higher.
								m_buffPlayer[i].SetPos(objPosX - myWorld.screenX, objPosY -32 -myWorld.screenY);
								break;
						}
						
						m_buffPlayer[i].Update();
						m_buffPlayer[i].Render(g);
					}
				}
				
				
				// The bar appears only after the first damage. Its fill scales to 28 pixels (30 of
				// 120 HP draws 7 pixels), and it sits one pixel above the sprite's height.
				if ( this.objHp<this.m_MaxHP ) {
					//有血才绘画
					int barWidth = 28;
					int x = this.objPosX - barWidth/2;
					int y = this.objPosY - this.objHeight - 1;
					x = x - myWorld.screenX;
					y = y - myWorld.screenY;
					int tempHp = this.objHp*barWidth/this.m_MaxHP;
					//绘制颜色
					g.setColor(0x00FFBD28);
					g.fillRect(x, y, tempHp, 3);
					g.setColor(0x00552504);
					g.drawRect(x-1, y-1, tempHp+1, 4);
				}
			}
        	else {
        		// Death is finished here, not in update: the enemy stays in the gold state until
        		// its gold animation ends.
        		if ( goldAnimPlayer.IsAnimOver() ) {
        			this.objIsDie = true;
				}
				goldAnimPlayer.SetPos(objPosX+10 - myWorld.screenX, objPosY - (this.objHeight>>1)
						- myWorld.screenY);
				goldAnimPlayer.Update();
				goldAnimPlayer.Render(g);
				goldNumber.Draw(g, objPosX+15 - myWorld.screenX, 
						objPosY - (this.objHeight>>1) - myWorld.screenY, 0);
			}
        }
    }
	
	/**
	 * 释放。
	 */
	public void unload() {
		// 释放动画精灵工具宝例
		if ( this.m_AnimEnemy!=null ) {
			zServiceAnim.AnimDestroy(this.m_AnimEnemy, true, true);
			this.m_AnimEnemy = null;
		}
		
		for(int i=0; i<MAX_BUFF; i++)
		{
			if ( this.m_buffPlayer[i]!=null ) {
				zServiceAnim.AnimDestroy(this.m_buffPlayer[i], true, true);
				this.m_buffPlayer[i] = null;
			}
		}
		
		if ( this.goldAnimPlayer!=null ) {
			zServiceAnim.AnimDestroy(this.goldAnimPlayer, true, true);
			this.goldAnimPlayer = null;
		}
		
		if ( goldNumber!=null ) {
			goldNumber.Clean();
			goldNumber = null;
		}
	}

}
