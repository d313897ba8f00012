// Stands in for the J2ME-on-Android layer (javax.microedition), which cannot be had here.
package javax.microedition.lcdui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import javax.microedition.midlet.MIDlet;

/**
 * One per MIDlet. setCurrent puts a canvas's view in the activity; the current canvas gets
 * showNotify right after each resume of the activity and hideNotify right before each pause.
 */
public class Display
{
	private static Display s_display;
	private final MIDlet m_midlet;
	private Displayable m_current;

	/** Made in the MIDlet's constructor, before the activity has a context: touches none. */
	private Display(MIDlet midlet)
	{
		m_midlet = midlet;
		midlet.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityPostResumed(Activity a) {
				if (m_current instanceof Canvas)
					((Canvas) m_current).showNotify();
			}
			public void onActivityPrePaused(Activity a) {
				if (m_current instanceof Canvas)
					((Canvas) m_current).hideNotify();
			}
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
	}

	public static Display getDisplay(MIDlet midlet)
	{
		if (s_display == null || s_display.m_midlet != midlet)
			s_display = new Display(midlet);
		return s_display;
	}

	public void setCurrent(final Displayable d)
	{
		m_current = d;
		m_midlet.runOnUiThread(new Runnable() {
			public void run() {
				if (d instanceof Canvas)
					((Canvas) d).show(m_midlet);
			}
		});
	}
}
