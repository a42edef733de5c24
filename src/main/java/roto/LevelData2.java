package roto;

/**
 * Keeps the arrays it is given by reference, so later edits by the caller and by readers of the
 * getters are seen by both.
 */
public class LevelData2
{

	/**
	 * Constants
	 */
	static int fixedOne = FixedMath.fromInt(1);
	static int fixedHalf = FixedMath.divide(FixedMath.fromInt(1), FixedMath.fromInt(2));
	static int fixedTen = FixedMath.fromInt(10);


	Vec2[] pointsA, pointsB, pointsC;
	int[] timings, speeds, offsets, delays;

	/**
	 * Parameter order differs from field order: delays come before offsets, and pointsC is last.
	 */
	public LevelData2(Vec2[] pointsA,
	                  Vec2[] pointsB,
	                  int[] timings,
	                  int[] speeds,
	                  int[] delays,
	                  int[] offsets,
	                  Vec2[] pointsC
	)
	{
		this.pointsA = pointsA;
		this.pointsB = pointsB;
		this.timings = timings;
		this.speeds = speeds;
		this.delays = delays;
		this.offsets = offsets;
		this.pointsC = pointsC;
	}


	public Vec2[] getPointsA()
	{
		return pointsA;
	}

	public Vec2[] getPointsB()
	{
		return pointsB;
	}


	public int[] getTimings()
	{
		return timings;
	}


	public int[] getSpeeds()
	{
		return speeds;
	}


	public int[] getDelays()
	{
		return delays;
	}


	public int[] getOffsets()
	{
		return offsets;
	}


	Vec2[] getPointsC()
	{
		return pointsC;
	}
}
