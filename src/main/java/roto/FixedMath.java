package roto;

/**
 * All values here are 16.16 fixed point: an int holding the real value times 65536, so fromInt(1)
 * is 65536.
 */
public class FixedMath
{

	static int[] decayTable = new int[]
			{
					26573, 14624, 7719, 3973, 2017, 1016, 510, 256, 128, 64, 32, 16, 8, 4, 2, 1, 0, 0, 0
			};

	static int[] logTable = new int[]
			{
					0, 45426, 90852, 136278, 181704, 227130, 272557, 317983, 363409, 408835, 454261, 499687, 545113,
					590539, 635965, 681391, 726817
			};

	/**
	 * Converts a 16.16 fixed point value to int
	 *
	 * @param x fixed value
	 * @return a normal int
	 */
	public static int toInt(int x)
	{
		// The arithmetic shift floors toward negative infinity, so -0.5 (-32768) gives -1, not 0.
		return x >> 16;
	}

	/**
	 * Converts an int to a 16.16 fixed point value
	 *
	 * @param x an int
	 * @return a 16.16 fixed point value
	 */

	public static int fromInt(int x)
	{
		return x << 16;
	}

	/**
	 * Multiplies two 16.16 fixed point values and
	 * returns the result
	 *
	 * @param a fixed value
	 * @param b other fixed value
	 * @return a*b fixed point
	 */
	public static int multiply(int a, int b)
	{
		// The 64-bit product keeps the high bits. For example, multiply(fromInt(3), 32768) is
		// 98304, which is 1.5.
		return (int) (((long) a * (long) b) >> 16);
	}

	/**
	 * Divides two 16.16 fixed point values and
	 * returns the result
	 *
	 * @param a fixed value
	 * @param b other fixed value
	 * @return a/b fixed point
	 */
	public static int divide(int a, int b)
	{
		// Dividing a<<32 keeps 16 extra fraction bits before the final shift, so
		// divide(fromInt(1), fromInt(2)) is 32768. A zero b throws ArithmeticException.
		return (int) ((((long) a << 32) / b) >> 16);
	}

	/**
	 * Remainder operation for 16.16 fixed
	 * point values
	 */
	public static int remainder(int a, int b)
	{
		// Drops the fraction of a/b, then subtracts that many b. With a = 1.25 (81920) and b = 1.0
		// the result is 16384, which is 0.25.
		return (a - (multiply((divide(a,b) >> 16) << 16,b)));
	}

	/**
	 * Square root approximation using eight
	 * iterations of Newton's method.
	 */
	public static int sqrt(int x)
	{
		// The start guess is (x + 1.0) / 2. For x = 0 every step halves the guess, so the result
		// is 128 rather than 0.
		int x0 = (x + FixedMath.fromInt(1)) >> 1;
		for (int i = 0; i < 8; i++)
		{
			x0 = (divide(x, x0) + x0) >> 1;
		}
		return x0;

	}

	/**
	 * Polynomial approximation of the sine of a
	 * 16.16 fixed point angle in radians (0 to 2*PI).
	 */
	public static int sin(int x)
	{
		int offset = 0;
		// The p values mark quarter turns: 102943 / 65536 ≈ 1.5708, and p4 = 411774 is about 2π.
		int p1 = 102943;
		int p2 = 205887;
		int p3 = 308830;
		int p4 = 411774;


		// Folds the angle into the first quadrant; offset records the fold so the sign can be
		// restored after the polynomial.
		if ((x > p1) && (x <= p2))
		{
			offset = 1;
			x = p2 - x;
		}
		else if ((x > p2) && (x <= p3))
		{
			offset = 2;
			x = x - p2;
		}
		else if ((x > p3))
		{
			offset = 3;
			x = p4 - x;
		}

		int xs2 = multiply(x, x);

		int s =
						fromInt(1) + multiply(
								(
										multiply(498, xs2)
												- 10882),
								xs2
						);

		switch (offset)
		{
			case 1:
				return multiply(s, x);
			case 2:
				return -multiply(s, x);
			case 3:
				return -multiply(s, x);
		}

		return multiply(s, x);

	}

	/**
	 * Polynomial approximation of the cosine of a
	 * 16.16 fixed point angle in radians (0 to 2*PI).
	 */
	public static int cos(int x)
	{
		int offset = 0;
		int p1 = 102943;
		int p2 = 205887;
		int p3 = 308830;
		int p4 = 411774;

		// Same folding as sin, but here the fold only decides the sign of the result.
		if ((x > p1) && (x <= p2))
		{
			offset = 1;
			x = p2 - x;
		}
		else if ((x > p1) && (x <= p3))
		{
			offset = 2;
			x = x - p2;
		}
		else if ((x > p3))
		{
			offset = 3;
			x = p4 - x;
		}

		int xc2 = multiply(x, x);
		int c =
						fromInt(1) + multiply(
								(
										multiply(2328, xc2)
												- 32551),
								xc2
						);

		switch (offset)
		{
			case 1:
				return -c;
			case 2:
				return -c;
			case 3:
				return c;
		}

		return c;
	}
}
