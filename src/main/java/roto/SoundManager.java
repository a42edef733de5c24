/*
 * Keeps one shared set of four prefetched MMAPI players and their volume controls. play stops all
 * players and then rewinds and starts one, so only one sound plays at a time. If any loading step
 * throws, enabled becomes false and playback and volume calls do nothing. destroy closes the
 * players and drops the instance, so the next getInstance loads them again.
 */
package roto;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundManager
{
	boolean enabled = true;

	/**
	 * Sounds and volume controls
	 */
	Player[] players;
	VolumeControl[] volumeControls;

	int volume;

	private static SoundManager instance = null;

	protected SoundManager()
	{
		if (enabled)
		{
			loadPlayers();
			// Initial level, used until MainMenu's constructor applies the stored level through
			// setVolume.
			setVolume(20);
		}
	}

	public static SoundManager getInstance()
	{
		if (instance == null)
		{
			instance = new SoundManager();
		}
		return instance;
	}

	/**
	 * Closes the players and releases their resources
	 */
	public static void destroy()
	{
		if (instance != null)
		{
			if (instance.enabled)
			{
				int a = 0;
				for (; a < 4; a++)
				{
					// All four players exist here, since enabled stays true only when loading
					// finished without an exception.
					instance.players[a].close();
					instance.players[a] = null;
				}
			}
			instance = null;
		}
	}


	/**
	 * Gets resources and creates players
	 */
	private void loadPlayers()
	{
		try
		{
			players = new Player[4];
			players[0] = Manager.createPlayer(
					this.getClass().getResourceAsStream(
							"/sound/music.amr"), "audio/amr");

			players[1] = Manager.createPlayer(
					this.getClass().getResourceAsStream(
							"/sound/boing.amr"), "audio/amr");

			players[2] = Manager.createPlayer(
					this.getClass().getResourceAsStream(
							"/sound/done.amr"), "audio/amr");

			players[3] = Manager.createPlayer(
					this.getClass().getResourceAsStream(
							"/sound/applause.amr"), "audio/amr");

			for (int a = 0; a < 4; a++)
			{
				players[a].realize();
				players[a].prefetch();
			}

			volumeControls = new VolumeControl[4];
			for (int a = 0; a < 4; a++)
			{
				volumeControls[a] =
						(VolumeControl) players[a].getControl(
								"javax.microedition.media.control.VolumeControl");
			}
		}
		catch (Exception e)
		{
			enabled = false;
		}
	}

	/**
	 * Plays a sound starting from beginning,
	 * stops if a sound is playing.
	 */
	public void play(int sound)
	{
		if (enabled)
		{
			if (volume > 0)
			{
				// Player errors are swallowed, so a failing sound call simply returns.
				try
				{

					stopAll();
					players[sound].setMediaTime(0);
					// Index 0, the music track, loops 20 times; the other sounds play once.
					if (sound == 0)
					{
						players[sound].setLoopCount(20);
					}
					else
					{
						players[sound].setLoopCount(1);
					}

					players[sound].start();
				}
				catch (Exception ex)
				{
				}
			}
		}
	}

	/**
	 * Stops playing all sounds
	 */
	public void stopAll()
	{
		if (enabled)
		{
			try
			{
				for (int a = 0; a < 4; a++)
				{
					players[a].stop();
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Sets sound volume 0..10
	 */
	public void setVolume(int vol)
	{
		if (enabled)
		{
			// Levels 0 to 10 map to 0 to 100 on each VolumeControl, e.g. 3 gives 30; level 0 also
			// mutes.
			volume = vol * 10;
			int a = 0;
			try
			{
				for (; a < 4; a++)
				{
					volumeControls[a].setLevel(volume);
					if (vol == 0)
					{
						volumeControls[a].setMute(true);
					}
					else
					{
						volumeControls[a].setMute(false);
					}
				}
			}
			catch (Exception e)
			{
			}
		}
	}
}
