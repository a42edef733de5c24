/*
 * FrameData bundles the per-vertex arrays of a simulation frame (positions, previous positions,
 * forces, flags, masses, inverse masses) with spring data. The constructor stores each array by
 * reference and each getter returns that same array, so callers share and mutate one set of state.
 */
package roto;

public class FrameData
{

	/**
	 * Constants
	 */
	static int fixedOne = FixedMath.fromInt(1);
	/**
	 * Built through FixedMath, so it has the same fixed-point scale as fixedOne.
	 */
	static int fixedHalf = FixedMath.divide(FixedMath.fromInt(1), FixedMath.fromInt(2));
	static int fixedTen = FixedMath.fromInt(10);


	Vec2[] positions, previousPositions, forces;
	/**
	 * Nothing here keeps masses and inverseMasses consistent with each other.
	 */
	int[] vertexFlags, masses, springs, inverseMasses;

	/**
	 * Parameter order differs from field order: inverseMasses come before springs, and forces is
	 * last.
	 */
	public FrameData(Vec2[] positions,
	                 Vec2[] previousPositions,
	                 int[] vertexFlags,
	                 int[] masses,
	                 int[] inverseMasses,
	                 int[] springs,
	                 Vec2[] forces
	)
	{
		this.positions = positions;
		this.previousPositions = previousPositions;
		this.vertexFlags = vertexFlags;
		this.masses = masses;
		this.inverseMasses = inverseMasses;
		this.springs = springs;
		this.forces = forces;
	}


	public Vec2[] getPositions()
	{
		return positions;
	}

	public Vec2[] getPreviousPositions()
	{
		return previousPositions;
	}


	public int[] getVertexFlags()
	{
		return vertexFlags;
	}


	public int[] getMasses()
	{
		return masses;
	}


	public int[] getInverseMasses()
	{
		return inverseMasses;
	}


	public int[] getSprings()
	{
		return springs;
	}


	/**
	 * Package-private, unlike the other getters.
	 */
	Vec2[] getForces()
	{
		return forces;
	}
}
