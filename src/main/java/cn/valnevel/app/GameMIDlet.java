/*
 * Bootstraps the game under the MIDlet lifecycle. The constructor publishes the instance, display
 * and shared text service through static fields and seeds the random generator. startApp builds
 * the single GameCanvas and runs it on its own thread, and startApp and pauseApp both set the
 * canvas's static pause flag. The static key forwarders route input to that canvas, so they work
 * only after startApp has run.
 */
package cn.valnevel.app;

import cn.valnevel.lib.cCP;
import cn.valnevel.lib.cMath;
import cn.valnevel.lib.zServiceText;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet	
{
	/**
	 * Created in startApp and cleared in destroyApp; the static key forwarders need it to be
	 * non-null.
	 */
	public static GameCanvas s_canvas;
	public static Display s_display;
	public static GameMIDlet s_this;
	public static zServiceText s_Texts;
	
	public GameMIDlet()
	{
		// Stored first so GetInstance and SCContext.quitConfirm can reach the running MIDlet.
		s_this = this;
		s_display = Display.getDisplay(this);
		
		// game init
		GameCanvas.s_Paused = false;
		// left / right soft key codes
		cCP.SetKeyValue( new int[]{-6, -7} );
		// Seeded from the clock so each launch gives a different random sequence, such as the one
		// used by Tools.getRandomValues.
		cMath.Math_RandSetSeed( System.currentTimeMillis() );
		s_Texts = new zServiceText();
	}
	
	/* ================================================================
	 *  MIDlet
	 * ================================================================	 
	 */
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		// Clearing the statics lets the canvas and display be collected; a later startApp would
		// then build a new canvas.
		s_canvas = null;
		s_display = null;
		System.gc();	
		notifyDestroyed();
	}

	protected void pauseApp()
	{
		GameCanvas.s_Paused = true;
	}

	protected void startApp() throws MIDletStateChangeException
	{
		// create only once
		if( s_canvas == null )
		{
			// The canvas is a Runnable, so its game loop starts as soon as this thread starts.
			s_canvas = new GameCanvas( this, s_display );
			new Thread(s_canvas).start();
		}
		
		// Both the first start and a resume leave the game paused, the same state pauseApp sets.
		GameCanvas.s_Paused = true;	
	}
	
	/* ================================================================
	 *  customized
	 * ================================================================	 
	 */
	public static void SetSoundOnOff( boolean on_off ){GameCanvas.s_SoundOn = on_off;}
	public static void keyReleased(int keyCode){	s_canvas.keyReleased(keyCode); }
	public static void keyPressed(int keyCode){ s_canvas.keyPressed(keyCode); }
	public static MIDlet GetInstance(){ return s_this; }
	public static void pointerPressed(int x, int y){}
	public static void pointerDragged(int x, int y){}
	public static void pointerReleased(int x, int y){}
}
