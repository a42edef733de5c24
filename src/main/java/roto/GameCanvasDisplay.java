/*
 * Shows the game on a full-screen MIDP GameCanvas: refresh takes the off-screen Graphics, lets the
 * bound GameEngine paint into it, then flushes it to the display. drawTriangle uses the Graphics
 * stored by refresh, so it works only during that paint.
 */
package roto;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameCanvasDisplay extends GameCanvas implements TriangleSink
{
	private static GameCanvasDisplay instance = null;

	GameEngine screen;
	Graphics graphics;
	int lastKey;

	protected GameCanvasDisplay()
	{
		this(false);
	}

	protected GameCanvasDisplay(boolean suppressKeyEvents)
	{
		super(suppressKeyEvents);
		setFullScreenMode(true);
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
		// A key with no game action yields 0, so the raw key code is sent to the engine instead.
		lastKey = getGameAction(keyCode);
		if (lastKey == 0)
			lastKey = keyCode;
		screen.keyPressed(lastKey);
	}

	protected void keyRepeated(int keyCode)
	{
		lastKey = getGameAction(keyCode);
		if (lastKey == 0)
			lastKey = keyCode;
		screen.setKeyDown(lastKey);
	}

	protected void keyReleased(int keyCode)
	{
		lastKey = getGameAction(keyCode);
		if (lastKey == 0)
			lastKey = keyCode;
		screen.setKeyUp(lastKey);
	}

	public void refresh()
	{
		graphics = getGraphics();
		screen.paint(graphics);
		flushGraphics();
	}

	public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int c)
	{
		graphics.setColor(c);
		graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
	}
}
