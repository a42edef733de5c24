package roto;

/**
 * Mutable vector: add, subtract, scale, divide and assign change this instance in place and return
 * nothing.
 */
public class Vec2
{
	/**
	 * 16.16 fixed point x and y coordinates
	 */
	int x, y;

	/**
	 * Constructs a vector using given 16.16 fixed
	 * point x and y values
	 */
	public Vec2(int x, int y)
	{
		this.x = x;
		this.y = y;
	}


	/**
	 * Returns the x component
	 *
	 * @return x
	 */
	public int getX()
	{
		return x;
	}


	/**
	 * Returns the y component
	 *
	 * @return y
	 */
	public int getY()
	{
		return y;
	}

	/**
	 * Sets the x component of the vector
	 */
	public void setX(int x)
	{
		this.x = x;
	}

	/**
	 * Sets the y component of the vector
	 */
	public void setY(int y)
	{
		this.y = y;
	}

	/**
	 * Adds another vector component-wise
	 * to this vector: essentially changes
	 * this vector to be the sum.
	 */
	public void add(Vec2 v)
	{
		x += v.getX();
		y += v.getY();
	}

	/**
	 * Subtract another vector component wise
	 * from this vector: essentially changes
	 * this vector to be the resulting difference
	 * vector
	 */
	public void subtract(Vec2 v)
	{
		x -= v.getX();
		y -= v.getY();
	}

	/**
	 * Scales this vector by the given factor (fixed point)
	 */
	public void scale(int a)
	{
		x = FixedMath.multiply(x, a);
		y = FixedMath.multiply(y, a);
	}

	/**
	 * Divides this vector by the given divisor (fixed point)
	 */
	public void divide(int a)
	{
		// A zero divisor throws ArithmeticException from FixedMath.divide.
		x = FixedMath.divide(x, a);
		y = FixedMath.divide(y, a);
	}


	/**
	 * Calculates the dot product of two vectors
	 */
	public int dot(Vec2 v)
	{
		return FixedMath.multiply(x, v.getX()) + FixedMath.multiply(y, v.getY());
	}

	/**
	 * Sets this vector into the same coords
	 * as the given vector
	 */
	public void assign(Vec2 v)
	{
		x = v.getX();
		y = v.getY();
	}

	/**
	 * Calculates the length of this vector:
	 * the return value is a 16.16 fixed
	 * point value!
	 */
	public int length()
	{
		// The sum of squares is itself 16.16, so it stays below 32768.0 only while the length is
		// under about 181. Past that the int wraps before sqrt runs.
		return (FixedMath.sqrt(FixedMath.multiply(x, x) + FixedMath.multiply(y, y)));
	}

}
