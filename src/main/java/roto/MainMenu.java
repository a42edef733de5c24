/*
 * Builds the main menu on Menu: start, an eleven-step volume group, help and exit, under a title
 * and cycling info lines. The constructor loads the saved volume level into the volume group's
 * selection and into SoundManager, and applyVolume both applies and saves each later change to
 * that group.
 */
package roto;

public class MainMenu extends Menu
{

	SaveData settings;
	SoundManager sound;

	static final String[] infoLines =
			{
					"(C) 2007 PEKKA LAINE",
					"VERSION 2.0.0",
					"PLACEHOLDER"
			};


	static final String[][] menuItems =
			{
					new String[]
							{
									"START"
							},
					new String[]
							{
									"VOLUME:OFF",
									"VOLUME:1",
									"VOLUME:2",
									"VOLUME:3",
									"VOLUME:4",
									"VOLUME:5",
									"VOLUME:6",
									"VOLUME:7",
									"VOLUME:8",
									"VOLUME:9",
									"VOLUME:MAX"
							},
					new String[]
							{
									"HELP"
							},
					new String[]
							{
									"EXIT"
							}
			};

	/**
	 * Triples of x, y and size in 16.16 fixed point: the title, the cycling lines, then one triple
	 * per item group in order; Menu scales the y and size values.
	 */
	static final int[] normalLayout =
			{

					FixedMath.fromInt(-1), FixedMath.fromInt(13), FixedMath.fromInt(17),
					FixedMath.fromInt(-1), FixedMath.fromInt(110), FixedMath.divide(FixedMath.fromInt(45), FixedMath.fromInt(10)), // animated item

					FixedMath.fromInt(-1), FixedMath.fromInt(40), FixedMath.fromInt(5), // start
					FixedMath.fromInt(-1), FixedMath.fromInt(55), FixedMath.fromInt(5), // volume
					FixedMath.fromInt(-1), FixedMath.fromInt(70), FixedMath.fromInt(5), // help
					FixedMath.fromInt(-1), FixedMath.fromInt(85), FixedMath.fromInt(5), // exit

			};

	static final int[] highlightLayout =
			{
					FixedMath.fromInt(-1), FixedMath.fromInt(15), FixedMath.fromInt(15),
					FixedMath.fromInt(-1), FixedMath.fromInt(110), FixedMath.divide(FixedMath.fromInt(45), FixedMath.fromInt(10)), // animated item

					FixedMath.fromInt(-1), FixedMath.fromInt(40), FixedMath.fromInt(7), // start
					FixedMath.fromInt(-1), FixedMath.fromInt(55), FixedMath.fromInt(7), // volume
					FixedMath.fromInt(-1), FixedMath.fromInt(70), FixedMath.fromInt(7), // help
					FixedMath.fromInt(-1), FixedMath.fromInt(85), FixedMath.fromInt(7), // exit

			};


	public MainMenu()
	{
		settings = SaveData.getInstance();
		sound = SoundManager.getInstance();
		// Overwrites the third entry of the shared static array, so the cycling lines show the
		// current high score.
		infoLines[2] = new StringBuffer().append("HIGHSCORE:").append(settings.getHighScore()).toString();
		setup("ROTO2", infoLines, menuItems, normalLayout, highlightLayout);
		// load sound settings
		int volumeLevel = settings.getOptions();
		// A stored level past the last entry (10) falls back to index 0, volume off.
		if (volumeLevel > itemGroups[1].length - 1)
		{
			volumeLevel = 0;
		}
		selectedIndices[1] = volumeLevel;
		sound.setVolume(volumeLevel);
	}

	public void select()
	{
		super.select();
		if (selectedGroup == 0)
		{
			GameEngine.getInstance().startPlaying();
		}
		else if (selectedGroup == 1)
		{
			// Selecting the volume group steps its level down by one, which also applies and saves
			// it.
			previousValue();
		}
		else if (selectedGroup == 2)
		{
			GameEngine.getInstance().requestState((byte) 7);
		}
		else if (selectedGroup == 3)
		{
			Game.instance.quit();
		}
	}


	public void nextValue()
	{
		super.nextValue();
		applyVolume();
	}

	public void previousValue()
	{
		super.previousValue();
		applyVolume();
	}

	private void applyVolume()
	{
		if (selectedGroup == 1)
		{
			SoundManager.getInstance().setVolume(selectedIndices[1]);
			settings.setOptions(selectedIndices[1]);
		}
	}

}
