/*
 * Provides a lazily created shared renderer whose drawText builds a new VectorText on each call
 * and draws it at once. reset drops the shared instance, so the next getInstance creates a fresh
 * one.
 */
package roto;

import javax.microedition.lcdui.Graphics;

public class TextRenderer
{

	/**
	 * Constants
	 */
	static int fixedOne = FixedMath.fromInt(1);
	static int fixedHalf = FixedMath.divide(FixedMath.fromInt(1), FixedMath.fromInt(2));
	static int fixedTen = FixedMath.fromInt(10);
	static int fixedOnePointOne = FixedMath.divide(FixedMath.fromInt(11), FixedMath.fromInt(10));


	/**
	 * Singleton
	 */
	private static TextRenderer instance = null;

	protected TextRenderer()
	{
	}

	public static TextRenderer getInstance()
	{
		if (instance == null)
		{
			instance = new TextRenderer();
		}

		return instance;
	}

	public static void reset()
	{
		if (instance != null)
		{
			instance = null;
		}
	}


	/**
	 * Render text
	 */
	public void drawText(Graphics g, String t, int x, int y, int scale)
	{
		VectorText text = new VectorText(t, x, y, scale);
		text.draw(g);
	}
}
