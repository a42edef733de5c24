/*
 * Draws a text menu from prebuilt VectorText labels. Each group shows one of its texts, chosen by
 * selectedIndices, and the group at selectedGroup is drawn with its highlighted labels. The
 * navigation methods change the selection and set dirty so that the next paint clears the screen;
 * subclasses override select.
 */
package roto;

import javax.microedition.lcdui.Graphics;

public abstract class Menu
{

	/**
	 * Constants
	 */
	static int fixedOne = FixedMath.fromInt(1);
	static int fixedHalf = FixedMath.divide(FixedMath.fromInt(1), FixedMath.fromInt(2));
	static int fixedTen = FixedMath.fromInt(10);
	static int fixedOnePointOne = FixedMath.divide(FixedMath.fromInt(11), FixedMath.fromInt(10));

	/**
	 * Milliseconds each cycling line stays on screen.
	 */
	static int animationPeriod = 7000;

	String title = null;
	String[] items = null;
	String[][] itemGroups = null;

	int[] layoutNormal = null;
	int[] layoutHighlight = null;

	VectorText[][] labels;
	VectorText[][] highlightLabels;

	int selectedGroup = 0;
	int[] selectedIndices;

	long startTime = 0;
	int lastFrame = 0;

	boolean dirty = true;

	int backgroundColor = 0xff000000;

	int scale;


	/**
	 * Each layout holds fixed point triples of x, y and size: indices 0 to 2 for the title, 3 to 5
	 * for the cycling lines and 6 + 3i for group i, so it needs 6 + 3 * itemGroups.length entries.
	 */
	protected void setup(String title, String[] items, String[][] itemGroups, int[] layoutNormal, int[] layoutHighlight)
	{
		this.title = title;
		this.items = items;
		this.itemGroups = itemGroups;
		this.layoutNormal = layoutNormal;
		this.layoutHighlight = layoutHighlight;


		// scalings
		int fixedSmallerSize = GameEngine.fixedWidth;
		if (GameEngine.fixedWidth > GameEngine.fixedHeight)
		{
			fixedSmallerSize = GameEngine.fixedHeight;
		}

		// Text shrinks only when the screen is relatively shorter than 208:176. A 128 by 128
		// screen gives a ratio of 1.0, so scale is about 1.0 / 1.18 = 0.85; a 176 by 208 screen
		// matches the ratio and keeps scale 1.
		if (FixedMath.divide(GameEngine.fixedHeight,
				fixedSmallerSize)
				<
				FixedMath.divide(FixedMath.fromInt(208),
						FixedMath.fromInt(176)))
		{
			this.scale = FixedMath.divide(
					FixedMath.divide(GameEngine.fixedHeight,
							fixedSmallerSize),
					FixedMath.divide(FixedMath.fromInt(208),
							FixedMath.fromInt(176))

			);
		}
		else
		{
			scale = FixedMath.fromInt(1);
		}

		// Row 0 holds the title, row 1 the cycling lines and row 2 + i group i; highlightLabels
		// fills only the group rows.
		labels = new VectorText[2 + itemGroups.length][];
		highlightLabels = new VectorText[2 + itemGroups.length][];
		selectedIndices = new int[itemGroups.length];
		createTitle();
		createItems();
		createGroups();
	}

	private void createTitle()
	{
		labels[0] = new VectorText[1];
		// Only the y and size values are scaled; x is passed as given.
		labels[0][0] = new VectorText(title,
				layoutNormal[0],
				FixedMath.multiply(scale, layoutNormal[1]),
				FixedMath.multiply(scale, layoutNormal[2])
		);
	}

	private void createItems()
	{
		labels[1] = new VectorText[items.length];
		for (int i = 0; i < items.length; i++)
		{
			labels[1][i] = new VectorText(items[i],
					layoutNormal[3],
					FixedMath.multiply(scale, layoutNormal[4]),
					FixedMath.multiply(scale, layoutNormal[5])
			);
		}
	}

	private void createGroups()
	{
		for (int i = 0; i < itemGroups.length; i++)
		{
			labels[2 + i] = new VectorText[itemGroups[i].length];
			highlightLabels[2 + i] = new VectorText[itemGroups[i].length];
		}

		for (int i = 0; i < itemGroups.length; i++)
		{
			for (int j = 0; j < itemGroups[i].length; j++)
			{
				labels[2 + i][j] =
						new VectorText(itemGroups[i][j],
								layoutNormal[6 + (i * 3)],
								FixedMath.multiply(scale, layoutNormal[7 + (i * 3)]),
								FixedMath.multiply(scale, layoutNormal[8 + (i * 3)])
						);

				highlightLabels[2 + i][j] =
						new VectorText(itemGroups[i][j],
								layoutHighlight[6 + (i * 3)],
								FixedMath.multiply(scale, layoutHighlight[7 + (i * 3)]),
								FixedMath.multiply(scale, layoutHighlight[8 + (i * 3)])
						);
			}
		}

	}


	/**
	 * Paints the menu to the graphics object
	 *
	 * @param graphics    graphics object
	 * @param forceRepaint true if screen is to be forced
	 *                    erased and repainted
	 */
	public void paint(Graphics graphics, boolean forceRepaint)
	{
		int index;
		// paint over the background
		if (dirty || forceRepaint)
		{
			// Only a dirty or forced paint clears the screen; otherwise the labels are drawn over
			// the previous frame.
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
			dirty = false;
		}

		// The clock for the cycling lines starts at the first paint.
		if (startTime == 0)
		{
			startTime = System.currentTimeMillis();
		}

		for (int i = 0; i < labels.length; i++)
		{
			// skip title and other options
			if (i >= 2)
			{
				// paint highlights
				if (i - 2 == selectedGroup)
				{
					graphics.setColor(255, 255, 128);
					highlightLabels[i][selectedIndices[i - 2]].draw(graphics);
				}
				else
				{
					graphics.setColor(255, 255, 255);
					labels[i][selectedIndices[i - 2]].draw(graphics);
				}
			}
			else
			{
				graphics.setColor(255, 255, 255);
				if (i == 0) // title
				{
					labels[i][0].draw(graphics);
				}
				else // animated items
				{
					// calculate animation index
					index = (int) ((System.currentTimeMillis() - startTime) / animationPeriod) % items.length;
					// draw it
					labels[i][index].draw(graphics);
					// screen is to be refreshed to animation index has stepped
					if (lastFrame != index)
					{
						// The line index is elapsed time divided by animationPeriod, modulo the
						// line count: 15000 ms with three lines gives 2. When it changes, dirty
						// makes the next paint clear the old line.
						lastFrame = index;
						dirty = true;
					}
				}
			}
		}
	}


	/**
	 * Moves the selection to the next or previous group
	 */
	public void nextGroup()
	{
		selectedGroup++;
		// Wraps around: with four groups, 3 goes to 0.
		selectedGroup %= itemGroups.length;
		dirty = true;

	}

	public void previousGroup()
	{
		selectedGroup--;
		if (selectedGroup < 0)
		{
			selectedGroup = itemGroups.length - 1;
		}
		dirty = true;
	}

	public void select()
	{
	}

	public void nextValue()
	{
		selectedIndices[selectedGroup]++;
		// Values stop at either end of a group instead of wrapping.
		if (selectedIndices[selectedGroup] > itemGroups[selectedGroup].length - 1)
		{
			selectedIndices[selectedGroup] = itemGroups[selectedGroup].length - 1;
		}
		dirty = true;
	}

	public void previousValue()
	{
		selectedIndices[selectedGroup]--;
		if (selectedIndices[selectedGroup] < 0)
		{
			selectedIndices[selectedGroup] = 0;
		}
		dirty = true;
	}

}
