// Stands in for the J2ME-on-Android layer (javax.microedition), which cannot be had here.
package javax.microedition.lcdui;

public class Command
{
}
