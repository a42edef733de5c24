/*
 * Adapts a Nokia FullCanvas to the game: bind attaches the GameEngine that receives key events,
 * pause requests and paint calls. refresh repaints synchronously, and drawTriangle uses the
 * DirectGraphics captured in paint, so triangles can be drawn only while paint runs.
 */
package roto;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class DirectCanvas extends FullCanvas implements TriangleSink
{
	private static DirectCanvas instance = null;

	GameEngine screen;
	DirectGraphics directGraphics;

	protected DirectCanvas()
	{
	}

	public void bind(GameEngine screen)
	{
		this.screen = screen;
	}

	protected void hideNotify()
	{
		screen.pauseGame();
	}

	protected void keyPressed(int keyCode)
	{
		screen.keyPressed(mapKey(keyCode));
	}

	protected void keyRepeated(int keyCode)
	{
		screen.setKeyDown(mapKey(keyCode));
	}

	protected void keyReleased(int keyCode)
	{
		screen.setKeyUp(mapKey(keyCode));
	}

	/**
	 * Negative raw codes become the Canvas direction and FIRE constants; any other code passes
	 * through unchanged.
	 */
	private int mapKey(int rawCode)
	{
		if (rawCode == -2)
			return DOWN;
		if (rawCode == -1)
			return UP;
		if (rawCode == -4)
			return RIGHT;
		if (rawCode == -3)
			return LEFT;
		if (rawCode == -5)
			return FIRE;
		return rawCode;
	}

	public void paint(Graphics g)
	{
		directGraphics = DirectUtils.getDirectGraphics(g);
		screen.paint(g);
	}

	public void refresh()
	{
		repaint();
		serviceRepaints();
	}

	public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int c)
	{
		// Ors in a full alpha byte so the 0xRRGGBB colour is drawn opaque.
		directGraphics.fillTriangle(x1, y1, x2, y2, x3, y3, 0xff000000 | c);
	}
}
