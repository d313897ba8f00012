package cn.valnevel.lib;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import javax.microedition.midlet.MIDlet;

/**
 * One sound from the assets, through an Android MediaPlayer. Play() loops it (music), Play(n)
 * plays it n times from the start, Stop() stops it and rewinds. A sound that failed to load, or
 * has been unloaded, does nothing.
 */
public class zSoundPlayer
{
	private MediaPlayer m_player;
	private int m_timesLeft;

	/**
	 * Loads the sound. The second argument (every caller passes 1) is how many may sound at once;
	 * one MediaPlayer is one, so it is not used.
	 */
	public void Load(String file, int unusedVoices)
	{
		Unload();
		String name = file.startsWith("/") ? file.substring(1) : file;
		try
		{
			AssetFileDescriptor afd = MIDlet.instance.getAssets().openFd(name);
			MediaPlayer mp = new MediaPlayer();
			try
			{
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				mp.prepare();
			}
			catch (Exception e)
			{
				mp.release();
				throw e;
			}
			finally
			{
				afd.close();
			}
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer p)
				{
					if (--m_timesLeft > 0)
					{
						p.seekTo(0);
						p.start();
					}
				}
			});
			m_player = mp;
		}
		catch (Exception e)
		{
			Utils.Err("no sound " + name + ": " + e);
		}
	}

	/** Plays the sound in a loop, going on if it is playing already. */
	public void Play()
	{
		if (m_player == null)
			return;
		m_player.setLooping(true);
		if (!m_player.isPlaying())
			m_player.start();
	}

	/** Plays the sound n times from its start. */
	public void Play(int n)
	{
		if (m_player == null || n <= 0)
			return;
		m_player.setLooping(false);
		m_timesLeft = n;
		m_player.seekTo(0);
		m_player.start();
	}

	public void Stop()
	{
		if (m_player == null)
			return;
		m_timesLeft = 0;
		if (m_player.isPlaying())
			m_player.pause();
		m_player.seekTo(0);
	}

	public void Unload()
	{
		if (m_player == null)
			return;
		m_player.release();
		m_player = null;
	}
}
