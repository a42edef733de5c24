/*
 * Simulates a frame's vertices as point masses joined by springs, using position Verlet with
 * damping, inside the rectangle GameEngine.minX..maxX by minY..maxY. loadFrame keeps the arrays it
 * is given and changes them in place. Each call to step sets forces from gravity and the push
 * inputs and integrates every vertex. It then solves: boundary crossings are reflected, springs
 * are relaxed in two passes unless relaxationEnabled is false, vertices are clamped to the bounds
 * and sound 1 plays after any collision. The getters return the live arrays, so callers see the
 * state the last step left.
 */
package roto;

public class Physics {
  static int ONE = FixedMath.fromInt(1);
  static int HALF = FixedMath.divide(FixedMath.fromInt(1), FixedMath.fromInt(2));
  static int TEN = FixedMath.fromInt(10);
  static int THIRTY = FixedMath.fromInt(30);
  Vec2[] positions;
  Vec2[] previousPositions;
  Vec2[] velocities;
  Vec2[] forces;
  int[] masses;
  int[] inverseMasses;
  int vertexCount;
  int[] vertexFlags;
  int[] springPairs;
  int springCount;
  /**
   * Marks the vertices reflected off a boundary in the current step; in that step's spring
   * relaxation they do not move.
   */
  boolean[] collided;
  boolean anyCollision;
  /**
   * With 1.99 and 0.99, new = 1.99·x − 0.99·prev + a·dt², which equals x + 0.99·(x − prev) +
   * a·dt², Verlet with the implied velocity damped by 1%. A vertex with x = prev = 10 and no
   * acceleration stays at 19.9 − 9.9 = 10.
   */
  static int positionScale = FixedMath.divide(FixedMath.fromInt(1990), FixedMath.fromInt(1000));
  static int previousScale = FixedMath.divide(FixedMath.fromInt(990), FixedMath.fromInt(1000));
  /**
   * Scratch vectors shared by all vertices and springs; their values only matter within one loop
   * body.
   */
  Vec2 savedPosition;
  Vec2 acceleration;
  Vec2 springVector = new Vec2(0, 0);
  Vec2 correction = new Vec2(0, 0);
  int distance;
  int springA;
  int springB;
  int displacement;
  int massA;
  int massB;
  int iterations;
  int index;
  int overlap;
  int penetration;
  Vec2 velocityDelta = new Vec2(0, 0);
  Vec2 impulse = new Vec2(0, 0);
  Vec2 zeroVector = new Vec2(0, 0);
  /**
   * Gravity is 9.8 along positive y; setForces multiplies it by each mass, and integrate divides
   * by the mass again, giving back 9.8.
   */
  Vec2 gravity = new Vec2(0, FixedMath.divide(FixedMath.fromInt(98), FixedMath.fromInt(10)));
  LevelData levelData;
  VectorFont font;
  boolean relaxationEnabled = true;
  /**
   * These large offsets are added to a vertex's force when the matching push flag is set.
   */
  private Vec2 upForce = new Vec2(FixedMath.fromInt(0), FixedMath.fromInt( -5000));
  private Vec2 downForce = new Vec2(FixedMath.fromInt(0), FixedMath.fromInt(5000));
  private Vec2 rightForce = new Vec2(FixedMath.fromInt(5000), FixedMath.fromInt(0));
  private Vec2 leftForce = new Vec2(FixedMath.fromInt( -5000), FixedMath.fromInt(0));
  public Physics(FrameData frame) {
    savedPosition = new Vec2(0, 0);
    acceleration = new Vec2(0, 0);
    levelData = new LevelData();
    font = VectorFont.getInstance();
    // loadFrame must run before step, since step reads every array it sets.
    loadFrame(frame);
  }
  public void loadFrame(FrameData frame) {
    this.positions = frame.getPositions();
    this.vertexCount = positions.length;
    this.previousPositions = frame.getPreviousPositions();
    this.springPairs = frame.getSprings();
    // Four ints per spring, laid out as in LevelData.
    this.springCount = this.springPairs.length / 4;
    this.velocities = new Vec2[vertexCount];
    this.forces = frame.getForces();
    this.masses = frame.getMasses();
    this.inverseMasses = frame.getInverseMasses();
    this.vertexFlags = frame.getVertexFlags();
    this.collided = new boolean[this.vertexCount];
  }
  public void step(int timeStep, boolean pushUp, boolean pushDown, boolean pushRight, boolean pushLeft) {
    // Forces must be set before integration reads them, and solve corrects the integrated
    // positions, so this order is fixed.
    setForces(pushUp, pushDown, pushRight, pushLeft);
    integrate(timeStep);
    solve();
  }
  private void setForces(boolean pushUp, boolean pushDown, boolean pushRight, boolean pushLeft) {
    for (int i = 0; i < vertexCount; i++) {
      // Vertices with flag bit 2 keep their current force. All others get gravity times
      // mass, plus any plane offsets.
      if ( (vertexFlags[i] & 2) != 2) {
        forces[i].assign(gravity);
        // With a mass of 100 the gravity force here is 980, and a push offset of 5000 adds an
        // acceleration of 50 once integrate divides by the mass.
        forces[i].scale(masses[i]);
        if (pushUp) {
          forces[i].add(upForce);
        }
        if (pushDown) {
          forces[i].add(downForce);
        }
        if (pushRight) {
          forces[i].add(rightForce);
        }
        if (pushLeft) {
          forces[i].add(leftForce);
        }
      }
    }
  }
  private void integrate(int timeStep) {
    for (int i = 0; i < vertexCount; i++) {
      // The current position is saved because it becomes the previous position after the step.
      savedPosition.assign(positions[i]);
      acceleration.assign(forces[i]);
      // Dividing the force by mass gives the acceleration: gravity plus offset/mass.
      acceleration.divide(masses[i]);
      // previousPositions is scaled in place, but it is overwritten from savedPosition below, so
      // that scaling does not persist.
      positions[i].scale(positionScale);
      previousPositions[i].scale(previousScale);
      positions[i].subtract(previousPositions[i]);
      // The acceleration is scaled by the square of the time step.
      acceleration.scale(FixedMath.multiply(timeStep, timeStep));
      positions[i].add(acceleration);
      previousPositions[i].assign(savedPosition);
    }
  }
  private void solve() {
    for (index = 0; index < vertexCount; index++) {
      collided[index] = false;
    }
    anyCollision = false;
    for (int pass = 0; pass < 1; pass++) {
      iterations = 2;
      // reflect points that crossed a boundary
      for (int index_a = 0; index_a < vertexCount; index_a++) {
        // A crossing counts only when the previous position was inside, so a vertex already beyond
        // a bound is left to the final clamp.
        if (positions[index_a].getY() >= GameEngine.maxY && previousPositions[index_a].getY() < GameEngine.maxY) {
          penetration = positions[index_a].getY() - previousPositions[index_a].getY();
          // The point is mirrored across the bound and its previous position is set so the implied
          // velocity reverses. With maxY 100, prev 96 and pos 104, the overlap of 4 doubles to 8,
          // pos becomes 96 and prev 104, giving −8 instead of +8.
          overlap = positions[index_a].getY() - GameEngine.maxY;
          overlap += overlap;
          positions[index_a].setY(positions[index_a].getY() - overlap);
          previousPositions[index_a].setY(positions[index_a].getY() + penetration);
          collided[index_a] = true;
          anyCollision = true;
          iterations = 2;
        }
        // The top, right and left bounds get the same reflection, with the signs reversed where
        // the bound is a minimum.
        if (positions[index_a].getY() < GameEngine.minY && previousPositions[index_a].getY() > GameEngine.minY) {
          penetration = previousPositions[index_a].getY() - positions[index_a].getY();
          overlap = GameEngine.minY - positions[index_a].getY();
          overlap += overlap;
          positions[index_a].setY(positions[index_a].getY() + overlap);
          previousPositions[index_a].setY(positions[index_a].getY() - penetration);
          collided[index_a] = true;
          anyCollision = true;
          iterations = 2;
        }
        if (positions[index_a].getX() >= GameEngine.maxX && previousPositions[index_a].getX() < GameEngine.maxX) {
          penetration = positions[index_a].getX() - previousPositions[index_a].getX();
          overlap = positions[index_a].getX() - GameEngine.maxX;
          overlap += overlap;
          positions[index_a].setX(positions[index_a].getX() - overlap);
          previousPositions[index_a].setX(positions[index_a].getX() + penetration);
          collided[index_a] = true;
          anyCollision = true;
          iterations = 2;
        }
        if (positions[index_a].getX() <= GameEngine.minX && previousPositions[index_a].getX() > GameEngine.minX) {
          penetration = previousPositions[index_a].getX() - positions[index_a].getX();
          overlap = GameEngine.minX - positions[index_a].getX();
          overlap += overlap;
          positions[index_a].setX(positions[index_a].getX() + overlap);
          previousPositions[index_a].setX(positions[index_a].getX() - penetration);
          collided[index_a] = true;
          anyCollision = true;
          iterations = 2;
        }
      }
      if (!relaxationEnabled) {
        iterations = 0;
      }
      // Each pass walks all springs in order, so later springs see the corrections made by earlier
      // ones.
      for (int i = 0; i < iterations; i++) {
        for (int spr = 0; spr < springCount; spr++) {
          springA = springPairs[4 * spr];
          springB = springPairs[4 * spr + 1];
          // A vertex that collided this step gets inverse mass 0 and holds still, so the other end
          // of the spring takes the whole correction.
          if (collided[springA]) {
            massA = 0;
          } else {
            massA = inverseMasses[springA];
          }
          if (collided[springB]) {
            massB = 0;
          } else {
            massB = inverseMasses[springB];
          }
          // Skipping a spring whose two inverse masses are both zero also avoids a zero divisor below.
          if (massA == 0 && massB == 0) {
            continue;
          }
          springVector.assign(positions[springB]);
          springVector.subtract(positions[springA]);
          correction.assign(springVector);
          distance = FixedMath.sqrt(springVector.dot(springVector));
          // The two ends close (massA+massB)*displacement*distance = distance - rest. With
          // distance 30, rest 28 and inverse masses of 1, each end moves 1 and the length becomes 28.
          displacement = FixedMath.divide(distance - springPairs[4 * spr + 2],
                                          FixedMath.multiply(distance, massA + massB));
          // springVector points from A to B, so adding it moves A toward B when the spring is
          // stretched and away when it is compressed; B moves the opposite way by its own share.
          springVector.scale(FixedMath.multiply(massA, displacement));
          positions[springA].add(springVector);
          correction.scale(FixedMath.multiply(massB, displacement));
          positions[springB].subtract(correction);
          // After a collision the previous positions get the same relaxation, so the shape kept
          // for the next step's velocity term also matches the rest lengths.
          if (anyCollision) {
            springVector.assign(previousPositions[springB]);
            springVector.subtract(previousPositions[springA]);
            correction.assign(springVector);
            distance = FixedMath.sqrt(springVector.dot(springVector));
            displacement = FixedMath.divide(distance - springPairs[4 * spr + 2],
                                            FixedMath.multiply(distance, massA + massB));
            springVector.scale(FixedMath.multiply(massA, displacement));
            previousPositions[springA].add(springVector);
            correction.scale(FixedMath.multiply(massB, displacement));
            previousPositions[springB].subtract(correction);
          }
        }
      }
    }
    // This clamp keeps every vertex inside [minX, maxX] by [minY, maxY], including
    // points pushed out by springs or already outside.
    for (index = 0; index < vertexCount; index++) {
      if (positions[index].getY() > GameEngine.maxY) {
        positions[index].setY(GameEngine.maxY);
      } else if (positions[index].getY() < GameEngine.minY) {
        positions[index].setY(GameEngine.minY);
      }
      if (positions[index].getX() > GameEngine.maxX) {
        positions[index].setX(GameEngine.maxX);
      } else if (positions[index].getX() < GameEngine.minX) {
        positions[index].setX(GameEngine.minX);
      }
    }
    if (anyCollision) {
      // Plays one sound per step, however many vertices collided.
      SoundManager.getInstance().play(1);
    }
  }
  public Vec2[] getPositions() {
    // Returns the working array itself, not a copy.
    return positions;
  }
  public int[] getVertexFlags() {
    return vertexFlags;
  }
  public int[] getSpringPairs() {
    return springPairs;
  }
}
