package roto;

public class SineOscillator
{
	/**
	 * Table of precalculated sine values
	 */
	static int[] sineTable = null;
	/**
	 * A phase from 0 to 1.0 maps onto these 1024 entries, which cover one full turn.
	 */
	static int tableSize = 1024;

	/**
	 * Constants
	 */
	static int fixedTableSize = FixedMath.fromInt(tableSize);
	static int fixedOne = FixedMath.fromInt(1);

	/**
	 * Phase and step
	 */
	int phase, step;

	/**
	 * Constructor for sine oscillator:
	 * takes initial phase, and phase step.
	 * Both 16.16 fixed point values.
	 */
	public SineOscillator(int phase, int step)
	{
		this.phase = phase;
		this.step = step;
		// This is 2π / 1024 in fixed point: divide(411774, fromInt(1024)) is 402, about 0.00613
		// rad per entry.
		int intStep = FixedMath.divide(411774, fixedTableSize);

		// The table is static and is filled only once, by the first oscillator constructed.
		if (sineTable == null)
		{
			sineTable = new int[tableSize];
			for (int i = 0; i < tableSize; i++)
			{
				sineTable[i] = FixedMath.sin(
						FixedMath.multiply(
								FixedMath.fromInt(i), intStep));
			}
		}
	}

	/**
	 * Returns oscillator value for the
	 * current step. Note that the value
	 * not the same as the current phase:
	 * value is always between -1.0 and 1.0
	 * (in fixed point)
	 */
	public int getValue()
	{
		// The phase must lie in [0, 1.0); a phase of 1.0 would give index 1024, past the table.
		return (sineTable[FixedMath.toInt(FixedMath.multiply(phase, fixedTableSize))]);
	}

	/**
	 * Advances a step in the sine cycle
	 */
	public void advance()
	{
		phase += step;
		// advance wraps the phase back into range, but the constructor and setPhase store it as
		// given.
		if (phase >= fixedOne)
		{
			phase = FixedMath.remainder(phase, fixedOne);
		}
		else if (phase < 0)
		{
			phase = (fixedOne - FixedMath.remainder(Math.abs(phase), fixedOne));
		}
	}


	/**
	 * Sets the step
	 */
	void setStep(int step)
	{
		this.step = step;
	}

	/**
	 * Sets the phase
	 */
	void setPhase(int phase)
	{
		this.phase = phase;
	}

}
