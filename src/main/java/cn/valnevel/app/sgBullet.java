/*
 * A tower projectile bound to one target enemy. createBullet runs init and then initFight, which
 * loads the animations for the type and sizes the object from anim 4, frame 0 of the hit
 * animation. update moves BULLET_0 and BULLET_3 toward the enemy and switches them to the hit
 * state once they are within 30 units; other types enter that state through setAtc. draw plays the
 * hit animation on the enemy, applies damage when it ends and clears isLive; unload releases both
 * animations.
 */
package cn.valnevel.app;

import cn.valnevel.lib.cMath;
import cn.valnevel.lib.zAnimPlayer;
import cn.valnevel.lib.zServiceAnim;

import javax.microedition.lcdui.Graphics;

public class sgBullet extends sgObject implements sgObjectStandard
{
	public static final int	BULLET_0					= 0;
	public static final int	BULLET_1					= 3;
	public static final int	BULLET_2					= 6;
	public static final int	BULLET_3					= 9;
	public static final int	BULLET_4					= 12;
	public static final int	BULLET_5					= 15;

	private zAnimPlayer		m_AnimBullet;
	private zAnimPlayer		m_AnimHit;
	
	private sgWorld			myWorld;
	private sgEnemy			myEnemy;
	// 增益
	private int				buff, buffAdd, buffTime;
	
	/**
	 * Cleared by draw once the hit animation finishes or when the enemy is playing its gold
	 * animation.
	 */
	public boolean			isLive;
	public boolean			isHit;
	
	public static sgBullet createBullet(sgWorld world, sgEnemy enemy, int id, int x, int y, int dir, int atc, int buff, int buffAdd, int bufftime) {
		sgBullet bullet = new sgBullet();
		bullet.init( world, enemy, id, x, y, dir, atc, buff, buffAdd, bufftime );
		bullet.initFight();
		
		return bullet;
	}
	
	public void init( sgWorld world, sgEnemy enemy, int id, int x, int y, int dir, int atc, int buff, int buffAdd, int bufftime ) {
		myWorld = world;
		myEnemy = enemy;
		
		objType         = id;
		objPosX  		= x;
		objPosY  		= y;
		objDirection    = dir;
		objAtc          = atc;
		// 增益
		this.buff		= buff;
		this.buffAdd	= buffAdd;
		this.buffTime	= bufftime;
		
		isLive			= true;
		isHit			= false;

		// When an existing bullet is reused, its flying animation restarts in the new direction;
		// on a new bullet it is still null here, and initFight sets it.
		if ( m_AnimBullet != null ) {
			switch ( objType ) {
				case BULLET_0:
					m_AnimBullet.SetAnim( objDirection, -1 );
					break;	
				case BULLET_3:
					m_AnimBullet.SetAnim( objDirection, -1 );
					break;
			}
		}
	}
	
	public void initFight() {
		switch ( objType ) {
			case BULLET_0:
				// Animations are created only when missing, so calling this again on a reused
				// bullet keeps the ones already loaded.
				if ( m_AnimBullet == null )
					m_AnimBullet = zServiceAnim.AnimCreate("/tower0.bmp", "/tower0.png");
				if ( m_AnimHit == null )
					m_AnimHit = zServiceAnim.AnimCreate("/tower0.bmp", "/tower0.png");
				
				m_AnimBullet.SetAnim(objDirection, -1);
				// Distance moved per update step.
				objSpeed = 14;
				break;
			case BULLET_1:
				if ( m_AnimHit == null )
					m_AnimHit = zServiceAnim.AnimCreate("/tower1.bmp", "/tower1.png");
				
				break;
			case BULLET_2:
				if ( m_AnimHit == null )
					m_AnimHit = zServiceAnim.AnimCreate("/tower2.bmp", "/tower2.png");
				
				break;
			case BULLET_3:
				if ( m_AnimBullet == null )
					m_AnimBullet = zServiceAnim.AnimCreate("/tower3.bmp", "/tower3.png");
				if ( m_AnimHit == null )
					m_AnimHit = zServiceAnim.AnimCreate("/tower3.bmp", "/tower3.png");
				
				m_AnimBullet.SetAnim(objDirection, -1);
				objSpeed = 20;
				break;
			case BULLET_4:
				if ( m_AnimHit == null )
					m_AnimHit = zServiceAnim.AnimCreate("/tower5.bmp", "/tower5.png");
				break;
			case BULLET_5:
				m_AnimHit = zServiceAnim.AnimCreate("/tower4.bmp", "/tower4.png");
				break;
		}
		
		// On a new bullet, objType must be one of the six constants, or m_AnimHit is still null
		// here.
		int rr[] = m_AnimHit.GetFrameRect( 4, 0 );
		objWidth = rr[2] - rr[0];
		objHeight = rr[3] - rr[1];
	}
	
	/**
	 * Puts the bullet straight into the hit state, the same as update's arrival branch, for types
	 * that do not travel.
	 */
	public void setAtc() {
		myWorld.playActSound( objType );
		isHit = true;
		m_AnimHit.SetAnim( 4, 1 );
	}
	
	public void update() {
		if ( getIsLive() ) {
			switch( objType ) {
				case BULLET_0:
				case BULLET_3: {
					int x0 = objPosX;
					int y0 = objPosY;
					int x1 = myEnemy.objPosX;
					// Aims at half the enemy's height above its objPosY.
					int y1 = myEnemy.objPosY - ( myEnemy.objHeight >> 1 );
					
					int r = cMath.Math_Sqrt( ( x1 - x0 ) * ( x1 - x0 ) + ( y1 - y0 ) * ( y1 - y0 ) );
					
					// 命中
					if ( r <= 30 ) {
						if( !isHit) {
							myWorld.playActSound( objType );
							isHit = true;
							m_AnimHit.SetAnim( 4, 1 );
						}
						return;
					}
				
					// Each axis gets its share of objSpeed. For example, speed 14 with dx 60 and
					// dy 80 gives r 100, so mx is 8 and my is 11 after integer division.
					int mx = objSpeed * ( x1 - x0 ) / r;
					int my = objSpeed * ( y1 - y0 ) / r;
					objPosX += mx;
					objPosY += my;
					break;
				}
			}
		}
	}
	
	public void draw(Graphics g) {
		if ( isLive ) {
			// If the enemy is playing its gold animation, the bullet disappears without dealing
			// damage.
			if ( !myEnemy.isPlayGold ) {
				if ( isHit ) {
					if ( m_AnimHit.IsAnimOver() ) {
						isLive = false;
						
						// Damage lands only after the hit animation ends, and only if the enemy
						// still has hp; a positive buff selects the overload that also applies the
						// buff.
						if ( myEnemy.objHp > 0 )
							if ( buff > 0 )
								myEnemy.onHit( objAtc, buff, buffAdd, buffTime );
							else
								myEnemy.onHit( objAtc );
					}
					else {
						// Keeps the hit animation on the enemy, converting world coordinates to
						// screen coordinates by subtracting the scroll offset.
						m_AnimHit.SetPos( myEnemy.objPosX - myWorld.screenX,
								myEnemy.objPosY - ( myEnemy.objHeight >> 1 ) - myWorld.screenY );
						
						m_AnimHit.Update();
						m_AnimHit.Render( g );
					}
				}
				else {
					// Before impact, only the travelling types draw anything.
					switch( objType )
					{
					case BULLET_0:
					case BULLET_3:
						m_AnimBullet.SetPos( objPosX - myWorld.screenX, objPosY - myWorld.screenY );
						m_AnimBullet.Update();
						m_AnimBullet.Render( g );
						break;
					}
				}
			}
			else {
				isLive = false;
			}
		}
	}
	
	public void unload()
	{
		// References are nulled after destroying, so a second unload does nothing and a later
		// initFight loads the animations again.
		if ( m_AnimBullet != null ) {
			zServiceAnim.AnimDestroy( m_AnimBullet, true, true );
			m_AnimBullet = null;
		}
		if ( m_AnimHit != null ) {
			zServiceAnim.AnimDestroy( m_AnimHit, true, true );
			m_AnimHit = null;
		}
	}
	
	public boolean getIsLive() {
		return isLive;
	}
}
