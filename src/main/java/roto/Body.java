package roto;

public class Body
{

	/**
	 * Constants
	 */
	static int fixedOne = FixedMath.fromInt(1);
	static int fixedHalf = FixedMath.divide(FixedMath.fromInt(1), FixedMath.fromInt(2));
	static int fixedTen = FixedMath.fromInt(10);
	static int fixedOnePointOne = FixedMath.divide(FixedMath.fromInt(11), FixedMath.fromInt(10));

	/**
	 * Set to true on the first full containment and never cleared here, so the sound plays only
	 * once per body.
	 */
	boolean collided = false;

	/**
	 * Body parameters
	 */
	int x, y, width, height, color;
	/**
	 * Scratch state that checkPoints overwrites on every call.
	 */
	int insideCount, totalCount, index;
	int baseX, baseY;

	/**
	 * Sine oscillators for x and y coordinates
	 */
	SineOscillator xOscillator, yOscillator;

	/**
	 * Amplitudes for x and y oscillations (fixed point)
	 */
	int xAmplitude, yAmplitude;

	/**
	 * Constructor for Body
	 *
	 * @param x    initial x position
	 * @param y    initial y position
	 * @param xPhase x axis phase start (fixed point, 0.0 to 1.0)
	 * @param xStep x axis phase step
	 * @param xAmplitude x axis amplitude
	 * @param yPhase y axis phase start (fixed point, 0.0 to 1.0)
	 * @param yStep y axis phase step
	 * @param yAmplitude y axis amplitude
	 */
	public Body(int x, int y, int width, int height, int color, int xPhase, int xStep, int xAmplitude, int yPhase, int yStep, int yAmplitude)
	{
		this.x = x;
		// baseX and baseY are the centre that move() oscillates around; x and y are recomputed
		// from them on every move.
		this.baseX = x;
		this.y = y;
		this.baseY = y;
		this.width = width;
		this.height = height;
		this.color = color;
		this.xOscillator = new SineOscillator(xPhase, xStep);
		this.xAmplitude = xAmplitude;
		this.yOscillator = new SineOscillator(yPhase, yStep);
		this.yAmplitude = yAmplitude;
	}

	/**
	 * Returns the x coordinate of the body
	 *
	 * @return x coordinate of the body
	 */
	public int getX()
	{
		return x;
	}

	/**
	 * Returns the y coordinate of the body
	 *
	 * @return y coordinate of the body
	 */
	public int getY()
	{
		return y;
	}

	/**
	 * Returns the width of the body
	 *
	 * @return width
	 */
	public int getWidth()
	{
		return width;
	}

	/**
	 * Returns the height of the body
	 *
	 * @return height
	 */
	public int getHeight()
	{
		return height;
	}

	/**
	 * Returns the colour of the body: 0 yellow, 1 red
	 *
	 * @return color
	 */
	public int getColor()
	{
		return color;
	}

	/**
	 * Runs through the given set of points and
	 * checks them against this bodys bounds
	 */
	public boolean checkPoints(Vec2[] points)
	{
		// Succeeds only when every point lies in the inclusive box [x, x+width] × [y, y+height].
		// An empty array counts as all inside.
		insideCount = 0;
		totalCount = points.length;
		for (index = 0; index < totalCount; index++)
		{
			if (points[index].getX() >= x)
			{
				if (points[index].getX() <= x + width)
				{
					if (points[index].getY() >= y)
					{
						if (points[index].getY() <= y + height)
						{
							insideCount++;
						}
					}
				}
			}
		}

		if (insideCount == totalCount)
		{
			if (!collided)
			{
				collided = true;
				// Sound 2 is the player SoundManager loads from done.amr.
				SoundManager.getInstance().play(2);
			}

			return true;
		}

		return false;
	}

	/**
	 * Returns true if all checked points have
	 * been inside the body at some point.
	 *
	 * @return true if collided, false if not
	 */
	public boolean isCollided()
	{
		return collided;
	}


	/**
	 * Moves the body using its sine oscillators
	 * and bounds that the body lies withinthe
	 * game level play area.
	 */
	public void move()
	{
		xOscillator.advance();
		// Advancing first wraps the phase before getValue indexes the table. The oscillator value,
		// from -1 to 1, is then scaled by the amplitude.
		x = baseX + FixedMath.multiply(xOscillator.getValue(), xAmplitude);
		// Only one edge is clamped per axis: the left edge to minX, or else the right side,
		// so that x + width lands one unit past maxX.
		if (x < GameEngine.minX)
		{
			x = GameEngine.minX;
		}
		else if (x + width > GameEngine.maxX)
		{
			x = GameEngine.maxX - width + FixedMath.fromInt(1);
		}

		yOscillator.advance();
		// Same clamping on y, against minY and maxY.
		y = baseY + FixedMath.multiply(yOscillator.getValue(), yAmplitude);
		if (y < GameEngine.minY)
		{
			y = GameEngine.minY;
		}
		else if (y + height > GameEngine.maxY)
		{
			y = GameEngine.maxY - height + FixedMath.fromInt(1);
		}

	}

}
