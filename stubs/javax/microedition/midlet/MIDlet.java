// Stands in for the J2ME-on-Android layer (javax.microedition), which cannot be had here.
package javax.microedition.midlet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

/**
 * The MIDlet is the Activity: create sets instance, every resume runs startApp, pause runs
 * pauseApp, destroy runs destroyApp(true). The current canvas's showNotify / hideNotify come from
 * Display, right after the resume and right before the pause.
 */
public abstract class MIDlet extends Activity
{
	public static MIDlet instance;

	protected abstract void startApp() throws MIDletStateChangeException;
	protected abstract void pauseApp();
	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

	protected void onCreate(Bundle state)
	{
		super.onCreate(state);
		instance = this;
	}

	protected void onResume()
	{
		super.onResume();
		try {
			startApp();
		} catch (MIDletStateChangeException e) {
		}
	}

	protected void onPause()
	{
		super.onPause();
		pauseApp();
	}

	protected void onDestroy()
	{
		try {
			destroyApp(true);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/** Keys go to the canvas's view, whether it has the focus or not; back does not finish. */
	public boolean dispatchKeyEvent(KeyEvent e)
	{
		ViewGroup content = findViewById(android.R.id.content);
		if (content != null && content.getChildCount() > 0 && content.getChildAt(0).dispatchKeyEvent(e))
			return true;
		return super.dispatchKeyEvent(e);
	}

	public final void notifyDestroyed()
	{
		runOnUiThread(new Runnable() {
			public void run() {
				if (!isFinishing())
					finish();
			}
		});
	}

	public final boolean platformRequest(String url)
	{
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
		}
		return false;
	}

	public int ReadSJ(String key)
	{
		return getSharedPreferences("SJ", MODE_PRIVATE).getInt(key, 0);
	}

	public void WriteSJ(int value, String key)
	{
		getSharedPreferences("SJ", MODE_PRIVATE).edit().putInt(key, value).commit();
	}
}
