// Stands in for the J2ME-on-Android layer (javax.microedition), which cannot be had here.
package javax.microedition.midlet;

public class MIDletStateChangeException extends Exception
{
	public MIDletStateChangeException() {}
	public MIDletStateChangeException(String s) { super(s); }
}
