/*
 * Checks FixedMath's 16.16 arithmetic, sine and cosine at quadrant edges and midpoints, and the
 * phase wrap of SineOscillator, with its constants written as raw fixed-point ints.
 */
package roto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Fixed-point arithmetic, trigonometry and the sine oscillator. */
public class MathTest {
  /**
   * PI is 3.14159 × 65536 ≈ 205887, and HALF_PI and THREE_HALVES_PI are its half and one and a
   * half times, truncated.
   */
  static final int ONE = 65536, HALF_PI = 102943, PI = 205887, THREE_HALVES_PI = 308830;

  @Test
  public void arithmeticKeepsSixteenFractionBits() {
    // 3 × 0.5 = 1.5, which is 98304 in fixed point.
    assertEquals(98304, FixedMath.multiply(FixedMath.fromInt(3), ONE / 2));
    assertEquals(FixedMath.fromInt(-6), FixedMath.multiply(FixedMath.fromInt(-2), FixedMath.fromInt(3)));
    assertEquals(ONE / 2, FixedMath.divide(ONE, FixedMath.fromInt(2)));
    assertEquals(-ONE / 4, FixedMath.divide(-ONE, FixedMath.fromInt(4)));
    // 1.25 modulo 1 leaves 0.25, which is 16384.
    assertEquals(16384, FixedMath.remainder(81920, ONE));
    // toInt rounds toward negative infinity: -0.5 gives -1, and 7 plus just under one gives 7.
    assertEquals(-1, FixedMath.toInt(-ONE / 2));
    assertEquals(7, FixedMath.toInt(FixedMath.fromInt(7) + ONE - 1));
    assertEquals(FixedMath.fromInt(4), FixedMath.sqrt(FixedMath.fromInt(16)), 2);
    // A (20, 20) vector is about 28.28 long, expected within half a unit of 28.
    assertEquals(FixedMath.fromInt(28), new Vec2(FixedMath.fromInt(20), FixedMath.fromInt(20)).length(), ONE / 2);
  }

  @Test(expected = ArithmeticException.class)
  public void divisionByZeroThrows() {
    FixedMath.divide(ONE, 0);
  }

  @Test
  public void sineAndCosineFoldEveryQuadrant() {
    int tolerance = ONE / 100;
    // 411774 is twice PI, so the last angle is a full turn less a quarter of PI.
    int[] angles = {0, HALF_PI, PI, THREE_HALVES_PI, HALF_PI / 2, PI - HALF_PI / 2, PI + HALF_PI / 2, 411774 - HALF_PI / 2};
    double[] sines = {0, 1, 0, -1, 0.7071, 0.7071, -0.7071, -0.7071};
    double[] cosines = {1, 0, -1, 0, 0.7071, -0.7071, -0.7071, 0.7071};
    for (int i = 0; i < angles.length; i++) {
      assertEquals("sin " + i, (int) (sines[i] * ONE), FixedMath.sin(angles[i]), tolerance);
      assertEquals("cos " + i, (int) (cosines[i] * ONE), FixedMath.cos(angles[i]), tolerance);
    }
  }

  @Test
  public void oscillatorWrapsItsPhaseBothWays() {
    SineOscillator forward = new SineOscillator(ONE * 9 / 10, ONE / 5);
    forward.advance();
    // Phase is a fraction of a turn: 0.9 + 0.2 wraps to 0.1, and 0.1 - 0.2 wraps to 0.9.
    assertEquals(ONE / 10, forward.phase, 1);
    SineOscillator backward = new SineOscillator(ONE / 10, -ONE / 5);
    backward.advance();
    assertEquals(ONE * 9 / 10, backward.phase, 1);
    SineOscillator quarter = new SineOscillator(ONE / 4, 0);
    // Phase 0.25 is a quarter turn, whose sine is 1.
    assertEquals(ONE, quarter.getValue(), ONE / 100);
    // Phase 0.9 lies in the last quarter turn, where sine is negative.
    assertTrue(backward.getValue() < 0);
  }
}
