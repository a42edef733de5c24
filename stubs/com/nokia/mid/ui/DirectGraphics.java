/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves: only what
 * roto.DirectCanvas uses.
 */
package com.nokia.mid.ui;

public interface DirectGraphics
{
	/**
	 * Fills a triangle in the colour argb, packed as 0xAARRGGBB.
	 */
	void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argb);
}
