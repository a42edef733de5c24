/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves: only what
 * roto.DirectCanvas uses. A Canvas built on MIDP 1.0 calls alone.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
	}
}
