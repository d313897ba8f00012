// Stands in for the phone: its screen, touch, back and home keys. It starts the app's launcher
// activity under Robolectric and plays a script on it.
//   mvn -q test-compile exec:exec@phone -Dscript=FILE   (-Dscript=- reads typed commands)
// Commands, one a line (coordinates are the game's 800x480):
//   tap X Y | drag X1 Y1 X2 Y2 | key CODE (4 is back) | wait MS | pause | resume | shot FILE.png
// It prints each Toast and dialog that appears, and when the activity finishes. A script run keeps
// the app's private storage in target/phone-storage from one run to the next, as a phone does.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi")
public class Phone
{
	private static final String END = "\u0000";
	private static final File STORAGE = new File("target/phone-storage");

	public static void main(String[] args)
	{
		System.setProperty("phone.script", args.length > 0 ? args[0] : "-");
		Result r = new JUnitCore().run(Phone.class);
		for (Failure f : r.getFailures())
			System.out.println(f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	private ActivityController<? extends Activity> m_controller;
	private Activity m_activity;
	private boolean m_paused;
	private boolean m_finished;
	private int m_toasts;
	private int m_dialogs;
	private long m_lastIdle;

	@Test
	public void run() throws Exception
	{
		final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		String script = System.getProperty("phone.script", "-");
		final InputStream in = script.equals("-") ? System.in : new FileInputStream(script);
		Thread reader = new Thread() {
			public void run() {
				try {
					BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					for (String s; (s = r.readLine()) != null; )
						lines.put(s);
				} catch (Exception e) {
					System.out.println("script: " + e);
				}
				lines.add(END);
			}
		};
		reader.setDaemon(true);
		reader.start();

		File data = RuntimeEnvironment.getApplication().getDataDir();
		Copy(STORAGE, data);
		launch();

		while (!m_finished) {
			String line = lines.poll();
			if (line == null) {
				Run(1);
				continue;
			}
			if (line == END)
				break;
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			Say("> " + line);
			try {
				Do(line.split("\\s+"));
			} catch (RuntimeException e) {
				Say("? " + line + " (" + e + ")");
			}
		}
		Run(1);
		Copy(data, STORAGE);
	}

	/** Copies the app's files and shared preferences from one data folder to another. */
	private static void Copy(File from, File to) throws Exception
	{
		for (String d : new String[] { "files", "shared_prefs" }) {
			File[] fs = new File(from, d).listFiles();
			for (int i = 0; fs != null && i < fs.length; i++) {
				new File(to, d).mkdirs();
				Files.copy(fs[i].toPath(), new File(to, d + "/" + fs[i].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Starts the package's launcher activity, from the manifest, as the launcher does. */
	public Activity launch() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> c = app.getClassLoader().loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// the phone plays the app's sounds: each one a clip of an hour, so that none ends in a run (at
		// each end of a looping clip Robolectric's player schedules the next end twice: the looper floods)
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		m_lastIdle = System.nanoTime();
		m_controller = Robolectric.buildActivity(c, launch).setup();
		m_activity = m_controller.get();
		Say("started " + c.getName());
		return m_activity;
	}

	// The script's commands, for the tests (a test makes a Phone and calls launch() first).
	public void tap(int x, int y) throws Exception { Do(new String[] { "tap", "" + x, "" + y }); }
	public void drag(int x1, int y1, int x2, int y2) throws Exception { Do(new String[] { "drag", "" + x1, "" + y1, "" + x2, "" + y2 }); }
	public void key(int code) throws Exception { Do(new String[] { "key", "" + code }); }
	public void waitMs(long ms) throws Exception { Run(ms); }
	public void pause() throws Exception { Do(new String[] { "pause" }); }
	public void resume() throws Exception { Do(new String[] { "resume" }); }
	public void shot(String file) throws Exception { Do(new String[] { "shot", file }); }
	public boolean finished() { return m_finished; }

	/** Runs the phone until c holds (true) or ms have passed (false). */
	public boolean waitFor(java.util.function.BooleanSupplier c, long ms) throws Exception
	{
		for (long end = System.currentTimeMillis() + ms; !c.getAsBoolean(); Run(1))
			if (System.currentTimeMillis() > end || m_finished)
				return c.getAsBoolean();
		return true;
	}

	private void Do(String[] a) throws Exception
	{
		String cmd = a[0];
		if (cmd.equals("tap")) {
			Touch(MotionEvent.ACTION_DOWN, I(a[1]), I(a[2]));
			Run(100);
			Touch(MotionEvent.ACTION_UP, I(a[1]), I(a[2]));
			Run(50);
		} else if (cmd.equals("drag")) {
			int x1 = I(a[1]), y1 = I(a[2]), x2 = I(a[3]), y2 = I(a[4]);
			Touch(MotionEvent.ACTION_DOWN, x1, y1);
			Run(100);
			for (int i = 1; i <= 10; i++) {
				Touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
				Run(40);
			}
			Touch(MotionEvent.ACTION_UP, x2, y2);
			Run(50);
		} else if (cmd.equals("key")) {
			Key(KeyEvent.ACTION_DOWN, I(a[1]));
			Run(100);
			Key(KeyEvent.ACTION_UP, I(a[1]));
			Run(50);
		} else if (cmd.equals("wait")) {
			Run(I(a[1]));
		} else if (cmd.equals("pause")) {
			if (!m_paused)
				m_controller.pause().stop();
			m_paused = true;
			Run(50);
		} else if (cmd.equals("resume")) {
			if (m_paused)
				m_controller.restart().resume();
			m_paused = false;
			Run(50);
		} else if (cmd.equals("shot")) {
			View root = m_activity.getWindow().getDecorView();
			Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new android.graphics.Canvas(b));
			File f = new File(a[1]).getAbsoluteFile();
			if (f.getParentFile() != null)
				f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			Say("shot " + f.getPath());
		} else {
			Say("? " + cmd);
		}
	}

	private static int I(String s)
	{
		return Integer.parseInt(s);
	}

	private void Key(int action, int code)
	{
		if (!m_finished)
			m_activity.dispatchKeyEvent(new KeyEvent(action, code));
	}

	/** A finger on the screen at (x, y) of the game's 800x480, mapped to the window. */
	public void Touch(int action, int x, int y)
	{
		if (m_finished)
			return;
		ViewGroup content = m_activity.findViewById(android.R.id.content);
		View v = content.getChildCount() > 0 ? content.getChildAt(0) : content;
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float wx = at[0] + x * v.getWidth() / 800f;
		float wy = at[1] + y * v.getHeight() / 480f;
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, wx, wy, 0);
		m_activity.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Runs the main looper for ms milliseconds of real time, in 1 ms steps, watching the screen. */
	private void Run(long ms) throws InterruptedException
	{
		long end = System.currentTimeMillis() + ms;
		do {
			long now = System.nanoTime();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - m_lastIdle));
			m_lastIdle = now;
			Watch();
			if (m_finished)
				return;
			Thread.sleep(1);
		} while (System.currentTimeMillis() < end);
	}

	private void Watch()
	{
		if (ShadowToast.shownToastCount() > m_toasts) {
			m_toasts = ShadowToast.shownToastCount();
			Say("toast: " + ShadowToast.getTextOfLatestToast());
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; m_dialogs < dialogs.size(); m_dialogs++) {
			Dialog d = dialogs.get(m_dialogs);
			StringBuilder s = new StringBuilder("dialog: ");
			if (d instanceof AlertDialog) {
				AlertDialog ad = (AlertDialog) d;
				s.append(shadowOf(ad).getTitle()).append(" | ").append(shadowOf(ad).getMessage());
				int[] which = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE };
				for (int w : which) {
					Button b = ad.getButton(w);
					if (b != null && b.getText().length() > 0)
						s.append(" [").append(b.getText()).append("]");
				}
			} else {
				s.append(shadowOf(d).getTitle());
			}
			Say(s.toString());
		}
		if (!m_finished && m_activity.isFinishing()) {
			m_finished = true;
			if (!m_paused)
				m_controller.pause().stop();
			m_controller.destroy();
			Say("activity finished");
		}
	}

	private static void Say(String s)
	{
		System.out.println(s);
		System.out.flush();
	}
}
