/*
 * Gathers platform hooks for the game: fixed-result stubs for sound, billing, more games and exit,
 * Android dialogs for quit confirmation and about text, and a text wrapper. Wraptext walks a
 * string, charging a fixed width per character, and records where each line ends and how wide it
 * is. TextFitToFixedWidth rebuilds the string from those end positions and inserts newline
 * characters at the breaks.
 */
package cn.valnevel.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Paint;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class SCContext{
	
	/**
	 * paint about Text.
	 * @param g Graphics
	 */
	public static final void AboutPaint(Graphics g) {
	}

	private static Paint paint2 = new Paint();
	// 自适应宽度 每个字符的宽度
	private static int charWidth = 30;
	
	/**
	 * Reports sound as on whatever the game state.
	 */
	public static final boolean isSoundOn(){
		return true;
	}
	
	public static final void init(MIDlet mID){

	}

	/**
	 * if the item indexed is paid.
	 */
	public static final boolean isBilling(int index){
		// Every item counts as paid, so any check on this result passes.
		return true;
	}
	
	/**
	 * pay procedure of the payed item.
	 */
	public static final void doBilling(int index){

	}
	
	
	public static final void EnterMoreGame(){
		
	}
	
	public static final void exit(){
		
		
	}
	

	 /** 退出 提示 **/
	 protected static  void quitConfirm(final MIDlet mID) {
		 // The MIDlet is passed as the dialog's context.
		 final AlertDialog.Builder builder = new AlertDialog.Builder(mID);
		 builder.setTitle("提示");
		 builder.setMessage("确认退出游戏吗?");
		
		 // The negative button has an empty handler, so choosing it just closes the dialog and
		 // play continues.
		 builder.setNegativeButton("否", new OnClickListener() {
		 public void onClick(DialogInterface dialog,int which) {
		 }
		});
		 builder.setPositiveButton("是",new OnClickListener() {
		 public void onClick(DialogInterface dialog,int whichButton) {
			 try
			 {
			 // Confirming goes through destroyApp, which clears the canvas and display statics
			 // before calling notifyDestroyed.
			 GameMIDlet.s_this.destroyApp(true);
			 }catch (MIDletStateChangeException e)
			{
				// A failure is only printed, and the app keeps running.
				e.printStackTrace();
			}	 	 
		 }
		 });
		 builder.show();
	}
		 /** about **/
	 protected static void showAbout(final MIDlet mID,final String msg) {
		 final AlertDialog.Builder builder = new AlertDialog.Builder(mID);
		 builder.setTitle("关于");
		 builder.setMessage(msg);
	
		 builder.setPositiveButton("确定",new OnClickListener() {
		 public void onClick(DialogInterface dialog,int whichButton) {
			 
		 }
		});
		 builder.show();
	}
	 /**
	  * 自适应宽度
	  * @param str 
	  * @param text_w 文本框宽度
	  * @return
	  */
	private static String TextFitToFixedWidth( String str, int text_w )
    {	
    	// For an empty input, Wraptext reports one line ending at 0, so the result is the empty
    	// string.
    	String string_ret = "";
    	
    	// 自适应宽度
    	int lastEnter=0;
    	
    	int str_length  = str.length();
    	// ret[0] is the line count; for line i, ret[1+2i] is its end index and ret[2+2i] its
    	// width. For example, "abcdef" at width 100 gives [2, 3, 90, 6, 90], which is rebuilt as
    	// "abc\ndef".
    	short[] ret = Wraptext(str, text_w, 0);
    	for( int i = 0; i < ret[0]; i++ )
    	{
    		// No newline goes before the first line. A later line gets one only if the source has
    		// no '\n' at the break, so explicit newlines are not doubled.
    		if( lastEnter != 0 )
    		if( lastEnter>=str_length || str.charAt(lastEnter)!='\n' )
    			string_ret += "\n";
    		
    		string_ret += str.substring( lastEnter, ret[1+(i<<1)] );
    		lastEnter = ret[1+(i<<1)];
    	}
    	
		return string_ret;
    }
	/**
	 * 自适应宽度
	 * 结果: [0] 为行数, 之后每行依次为 行尾位置, 行宽
	 * @param aText
	 * @return
	 */
	  private static short[] Wraptext( final String aText, final int maxWidth, final int height )
    {
    // Slot 0 holds the line count, and each line then takes two shorts.
    short[] _wrapTextInfo = new short[300]; 
    	int str_len = aText.length();
    	short lineSize = 0;
    	// Starts at 1 so that slot 0 is left for the line count.
    	short cnt = 1;
    	
    	for ( int i = 0; i < str_len; i++ )
    	{
    		char c = aText.charAt(i);
    		
    		if ( c == '\n' )
    		{
    			// The line ends at the newline's own index, so the '\n' begins the next substring.
    			_wrapTextInfo [cnt++] = (short)i;
    			_wrapTextInfo [cnt++] = lineSize;
    			lineSize = 0;
    		}    		
    		else if ( c == '\\' )
    		{
    			// "\\n" 视为换行
    			if ( aText.charAt(++i) == 'n' )
    			{
    				// For the two-character escape, the line ends after the 'n', so both
    				// characters stay with the previous line.
    				_wrapTextInfo [cnt++] = (short)(i+1);
    				_wrapTextInfo [cnt++] = lineSize;
    				lineSize = 0;
    			}
    		}
    		else 
    		{   			
    			// Every other character adds the same charWidth, whatever the glyph.
    			lineSize += charWidth ;

    			if ( lineSize > maxWidth )
    			{
    				// 超出宽度, 在当前字符前换行
    				_wrapTextInfo [cnt++] = (short)i;
    	    			_wrapTextInfo [cnt++] = (short)(lineSize - charWidth);
    	    			lineSize = 0;
    	    			// Stepping back makes the loop read the overflowing character again as the
    	    			// first one of the new line. The width recorded for the finished line
    	    			// leaves that character out.
    	    			i--;
    			}
    		}
    	}
    	// The last line always gets an entry, even when it is empty.
    	_wrapTextInfo [cnt++] = (short)str_len;
    	_wrapTextInfo [cnt++] = lineSize;
    	
        // Halving turns the slots used into the line count: after two lines cnt is 5, and 5>>1
        // gives 2.
        cnt>>=1;
        _wrapTextInfo[0]=cnt;
        
    	return _wrapTextInfo;
    }
}
