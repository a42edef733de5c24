/*
 * Builds the pause menu on Menu with continue and exit groups, and cycling info lines whose last
 * entry shows the high score at construction time. select resumes the game through
 * GameEngine.revertState or quits the application.
 */
package roto;

public class PauseMenu extends Menu
{

	static final String[] titles =
			{
					"(C) 2007 PEKKA LAINE",
					"VERSION 2.0.0",
					"PLACEHOLDER"
			};

	static final String[][] items =
			{
					new String[]
							{
									"CONTINUE"
							},
					new String[]
							{
									"EXIT"
							}
			};

	/**
	 * Same triple layout that Menu.setup expects: title, cycling lines, then one triple per group.
	 */
	static final int[] normalLayout =
			{
					FixedMath.fromInt(-1), FixedMath.fromInt(12), FixedMath.fromInt(7),

					FixedMath.fromInt(-1), FixedMath.fromInt(110), FixedMath.divide(FixedMath.fromInt(45), FixedMath.fromInt(10)), // animated item

					FixedMath.fromInt(-1), FixedMath.fromInt(40), FixedMath.fromInt(5), // continue
					FixedMath.fromInt(-1), FixedMath.fromInt(55), FixedMath.fromInt(5), // exit

			};

	static final int[] highlightLayout =
			{
					FixedMath.fromInt(-1), FixedMath.fromInt(15), FixedMath.fromInt(10),
					FixedMath.fromInt(-1), FixedMath.fromInt(110), FixedMath.divide(FixedMath.fromInt(45), FixedMath.fromInt(10)), // animated item

					FixedMath.fromInt(-1), FixedMath.fromInt(40), FixedMath.fromInt(7), // continue
					FixedMath.fromInt(-1), FixedMath.fromInt(55), FixedMath.fromInt(7), // exit
			};

	public PauseMenu()
	{
		SaveData settings = SaveData.getInstance();
		// Writes into the shared static array, so each new PauseMenu refreshes the high score it
		// shows.
		titles[2] = new StringBuffer().append("HIGHSCORE:").append(settings.getHighScore()).toString();
		setup("ROTO2 PAUSED", titles, items, normalLayout, highlightLayout);
	}

	public void select()
	{
		if (selectedGroup == 0)
		{
			GameEngine.getInstance().revertState();
		}
		else if (selectedGroup == 1)
		{
			Game.instance.quit();
		}
	}

}
