/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves: only what
 * roto.DirectCanvas uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils
{
	/**
	 * Wraps g: triangles are filled through it with the colour's RGB; the alpha byte is dropped.
	 */
	public static DirectGraphics getDirectGraphics(final Graphics g)
	{
		return new DirectGraphics()
		{
			public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argb)
			{
				g.setColor(argb & 0xffffff);
				g.fillTriangle(x1, y1, x2, y2, x3, y3);
			}
		};
	}
}
