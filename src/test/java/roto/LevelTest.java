/*
 * Checks level generation by LevelLoader, how a Body moves and checks points, and the Physics step
 * on hand-built rotos. The roto helper wraps positions, previous positions, flags and masses in a
 * FrameData that Physics steps in place, so the tests read the same Vec2 objects and
 * previousPositions arrays after each step. Phone.running is called once first, because the
 * playfield bounds the tests use come from the screen's units, which are set once the game runs.
 */
package roto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Level generation, the boxes and the roto's Verlet step. */
public class LevelTest {
  static final int ONE = FixedMath.fromInt(1);

  @BeforeClass
  public static void phone() throws Exception {
    Phone.running();
  }

  @Test
  public void levelsGrowInBoxesAndShrinkInSizeAndTime() {
    // The three arrays pair by index: level index, box count and time limit, so index 0 has 1 box
    // and 150 while index 99 has 21 boxes and 30.
    int[] levels = {0, 4, 5, 19, 90, 99};
    int[] boxes = {1, 2, 2, 5, 19, 21};
    int[] limits = {150, 70, 59, 54, 30, 30};
    for (int i = 0; i < levels.length; i++) {
      LevelLoader level = new LevelLoader(levels[i]);
      assertEquals("boxes " + levels[i], boxes[i], level.getBodies().length);
      assertEquals("limit " + levels[i], limits[i], level.getTimeLimit());
    }
    Body first = new LevelLoader(0).getBodies()[0];
    // Only the sum is checked, so level 0's first box is 68 units in width plus height.
    assertEquals(18 + 50, FixedMath.toInt(first.getWidth() + first.getHeight()));
    Body last = new LevelLoader(99).getBodies()[0];
    assertEquals(9 + 31, FixedMath.toInt(last.getWidth() + last.getHeight()));
  }

  @Test
  public void levelsWrapAtAHundredAndChangeTheRotoEveryTen() {
    Body[] wrapped = new LevelLoader(100).getBodies();
    Body[] first = new LevelLoader(0).getBodies();
    // Index 100 gives the same first box as index 0, so level indices wrap every 100.
    assertEquals(first[0].getX(), wrapped[0].getX());
    assertEquals(first[0].getY(), wrapped[0].getY());
    int[] vertices = {3, 4, 4, 5, 6, 3};
    for (int frame = 0; frame < vertices.length; frame++) {
      // Indices 9, 19, 29 and so on are the last of each block of ten; their rotos have 3, 4, 4,
      // 5, 6 and 3 points.
      assertEquals(vertices[frame], new LevelLoader(frame * 10 + 9).getLevel().getPositions().length);
    }
    // The square roto of levels 11 to 20 starts with every spring at its rest length.
    FrameData square = new LevelLoader(10).getLevel();
    int[] springs = square.getSprings();
    Vec2[] points = square.getPositions();
    // A spring is four ints: point a, point b, rest length and a flag; the measured length must
    // match the rest length within one unit.
    for (int s = 0; s < springs.length; s += 4) {
      Vec2 side = new Vec2(points[springs[s + 1]].getX(), points[springs[s + 1]].getY());
      side.subtract(points[springs[s]]);
      assertEquals("spring " + s / 4, springs[s + 2], side.length(), ONE);
    }
  }

  @Test
  public void boxesMoveFromLevelElevenOn() {
    Body still = new LevelLoader(9).getBodies()[0];
    int x = still.getX();
    int y = still.getY();
    for (int i = 0; i < 20; i++) {
      still.move();
    }
    // Index 9's box stays where it was after 20 moves, while index 10's box shifts in x.
    assertEquals(x, still.getX());
    assertEquals(y, still.getY());
    Body moving = new LevelLoader(10).getBodies()[0];
    x = moving.getX();
    for (int i = 0; i < 20; i++) {
      moving.move();
    }
    assertNotEquals(x, moving.getX());
  }

  @Test
  public void boxHoldsPointsOnItsEdgesAndStaysCleared() {
    // The box starts at (10, 10) and is 20 by 20, so its edges are at 10 and 30 on both axes.
    Body box = new Body(FixedMath.fromInt(10), FixedMath.fromInt(10), FixedMath.fromInt(20), FixedMath.fromInt(20), 0, 0, 0, 0, 0, 0, 0);
    Vec2 corner = new Vec2(FixedMath.fromInt(10), FixedMath.fromInt(10));
    Vec2 opposite = new Vec2(FixedMath.fromInt(30), FixedMath.fromInt(30));
    // One fixed-point step, 1/65536 of a unit, to the right of the far edge.
    Vec2 outside = new Vec2(FixedMath.fromInt(30) + 1, FixedMath.fromInt(20));
    assertFalse(box.checkPoints(new Vec2[] {corner, outside}));
    // A single point outside fails the check and leaves the box unmarked.
    assertFalse(box.isCollided());
    assertTrue(box.checkPoints(new Vec2[] {corner, opposite}));
    // An empty array counts as every point inside.
    assertTrue(box.checkPoints(new Vec2[0]));
    assertFalse(box.checkPoints(new Vec2[] {outside}));
    // Once set, the collided mark stays after a later check fails.
    assertTrue(box.isCollided());
  }

  @Test
  public void movingBoxIsClampedToThePlayfield() {
    int width = FixedMath.fromInt(20);
    Body left = new Body(FixedMath.fromInt(-5), FixedMath.fromInt(-5), width, width, 0, 0, 0, 0, 0, 0, 0);
    left.move();
    // Starting above and to the left of the playfield, one move clamps the box to minX and minY.
    assertEquals(GameEngine.minX, left.getX());
    assertEquals(GameEngine.minY, left.getY());
    Body right = new Body(GameEngine.maxX - ONE, GameEngine.maxY - ONE, width, width, 0, 0, 0, 0, 0, 0, 0);
    right.move();
    // At the far side the clamped x is maxX - width + ONE, so a 20-unit box ends up 19 units left
    // of maxX.
    assertEquals(GameEngine.maxX - width + ONE, right.getX());
    assertEquals(GameEngine.maxY - width + ONE, right.getY());
  }

  /** A roto of the given points, at rest, with mass 100 and inverse mass 0.01 each. */
  static Physics roto(int[] xy, int[] springs) {
    int n = xy.length / 2;
    Vec2[] positions = new Vec2[n];
    Vec2[] previous = new Vec2[n];
    Vec2[] forces = new Vec2[n];
    int[] flags = new int[n];
    int[] masses = new int[n];
    int[] inverseMasses = new int[n];
    for (int i = 0; i < n; i++) {
      positions[i] = new Vec2(xy[2 * i], xy[2 * i + 1]);
      // Previous equals current, so each point starts with zero Verlet velocity.
      previous[i] = new Vec2(xy[2 * i], xy[2 * i + 1]);
      forces[i] = new Vec2(0, 0);
      flags[i] = 9;
      masses[i] = FixedMath.fromInt(100);
      inverseMasses[i] = FixedMath.divide(ONE, FixedMath.fromInt(100));
    }
    return new Physics(new FrameData(positions, previous, flags, masses, inverseMasses, springs, forces));
  }

  /**
   * A 50 ms step, 0.05 in 16.16 fixed point, about 3277.
   */
  static final int STEP = FixedMath.divide(FixedMath.fromInt(50), FixedMath.fromInt(1000));

  @Test
  public void verletStepFallsAndIsPushedByKeys() {
    Physics world = roto(new int[] {FixedMath.fromInt(50), FixedMath.fromInt(50)}, new int[0]);
    Vec2 point = world.getPositions()[0];
    world.step(STEP, false, false, false, false);
    // firstFall is fixed point: 0.0245 × 65536 ≈ 1606, allowed within 20.
    int firstFall = point.getY() - FixedMath.fromInt(50);
    // 9.8 * 0.05 * 0.05 = 0.0245
    assertEquals(1606, firstFall, 20);
    world.step(STEP, false, false, false, false);
    // The fall's velocity carries over, so after two steps the point has dropped more than twice
    // the first fall.
    assertTrue(point.getY() - FixedMath.fromInt(50) > 2 * firstFall);
    world.step(STEP, true, false, false, false);
    // The first key flag makes the point move up, so its current y is above its previous y.
    assertTrue(point.getY() - world.previousPositions[0].getY() < 0);
    int x = point.getX();
    world.step(STEP, false, false, true, false);
    assertTrue(point.getX() > x);
    x = point.getX();
    world.step(STEP, false, false, false, true);
    // Two left steps are needed because the point still carries the rightward speed of the step
    // before.
    world.step(STEP, false, false, false, true);
    assertTrue(point.getX() < x);
  }

  @Test
  public void pointsCrossingAWallAreReflected() {
    int bottom = GameEngine.maxY;
    // Point 0 is a tenth of a unit above the floor and about 1.9 units past its previous y; point
    // 1 is one fixed step right of x 0 and nearly 2 units left of its previous x.
    Physics world = roto(new int[] {FixedMath.fromInt(50), bottom - ONE / 10, 1, FixedMath.fromInt(50)}, new int[0]);
    Vec2[] points = world.getPositions();
    world.previousPositions[0].setY(bottom - ONE * 2);
    world.previousPositions[1].setX(ONE * 2);
    world.step(STEP, false, false, false, false);
    assertTrue(points[0].getY() < bottom);
    // Each point is back inside, with its previous position on the far side, so its velocity is
    // reversed.
    assertTrue(world.previousPositions[0].getY() > points[0].getY());
    assertTrue(points[1].getX() > GameEngine.minX);
    assertTrue(world.previousPositions[1].getX() < points[1].getX());
  }

  @Test
  public void springsPullTowardsTheirRestLength() {
    int rest = FixedMath.fromInt(28);
    // The points are 30 units apart with a rest length of 28; after one step the gap must be
    // within 1/20 of a unit of 28.
    Physics world = roto(new int[] {FixedMath.fromInt(20), FixedMath.fromInt(50), FixedMath.fromInt(50), FixedMath.fromInt(50)},
        new int[] {0, 1, rest, 1});
    world.step(STEP, false, false, false, false);
    Vec2[] points = world.getPositions();
    assertEquals(rest, points[1].getX() - points[0].getX(), ONE / 20);
  }
}
