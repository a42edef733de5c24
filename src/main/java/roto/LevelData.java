/*
 * Holds fixed tables for five physics frames, indexed 0 to 4, and hands out copies of them per
 * frame. getFrame assembles a FrameData from vertex positions, flags, masses, inverse masses, the
 * spring list and zeroed forces. Each of these is built into a new array on every call, so the
 * simulation can change them without touching the tables. Vertex x values are shifted so the
 * layout centres on half of GameEngine.maxX. Any frameId outside 0 to 4 fails with an array index
 * exception.
 */
package roto;

public class LevelData {
  static int ONE = FixedMath.fromInt(1);
  static int HALF = FixedMath.divide(FixedMath.fromInt(1), FixedMath.fromInt(2));
  static int TEN = FixedMath.fromInt(10);
  /**
   * FIVE is a plain int and, unlike the other constants, is not converted with fromInt.
   */
  static int FIVE = 5;

  /**
   * There is one weight per vertex of each frame, and each row needs at least as many entries as
   * the frame has vertices. getInverseMasses turns each weight into 1/weight.
   */
  int[][] masses = new int[][] {{FixedMath.fromInt(100), FixedMath.fromInt(100), FixedMath.fromInt(100)}, // 0
                           {FixedMath.fromInt(100), FixedMath.fromInt(100), FixedMath.fromInt(100), FixedMath.fromInt(100)}, // 1
                           {FixedMath.fromInt(100), FixedMath.fromInt(100), FixedMath.fromInt(100), FixedMath.fromInt(100)}, // 2
                           {FixedMath.fromInt(100), FixedMath.fromInt(100), FixedMath.fromInt(100), FixedMath.fromInt(100),
                           FixedMath.fromInt(100)}, // 3
                           {FixedMath.fromInt(100), FixedMath.fromInt(100), FixedMath.fromInt(100), FixedMath.fromInt(100),
                           FixedMath.fromInt(100), FixedMath.fromInt(100)} // 4
                           };
  /**
   * Interleaved x,y pairs per frame, so a row of 2n entries defines n vertices; frame 0 is the
   * triangle (50,20), (70,40), (30,40).
   */
  int[][] vertexCoords = new int[][] {
      {FixedMath.fromInt(50), FixedMath.fromInt(20), FixedMath.fromInt(70), FixedMath.fromInt(40), FixedMath.fromInt(30),
      FixedMath.fromInt(40)} // 0
      , {FixedMath.fromInt(40), FixedMath.fromInt(20), FixedMath.fromInt(60), FixedMath.fromInt(20), FixedMath.fromInt(60),
      FixedMath.fromInt(40), FixedMath.fromInt(40), FixedMath.fromInt(40)} // 1
      , {FixedMath.fromInt(50), FixedMath.fromInt(20), FixedMath.fromInt(70), FixedMath.fromInt(40), FixedMath.fromInt(30),
      FixedMath.fromInt(40), FixedMath.fromInt(70), FixedMath.fromInt(30)} // 2
      , {FixedMath.fromInt(40), FixedMath.fromInt(20), FixedMath.fromInt(60), FixedMath.fromInt(20), FixedMath.fromInt(50),
      FixedMath.fromInt(30), FixedMath.fromInt(40), FixedMath.fromInt(40), FixedMath.fromInt(60), FixedMath.fromInt(40)}
      // 3
      , {FixedMath.fromInt(50), FixedMath.fromInt(20), FixedMath.fromInt(60), FixedMath.fromInt(30), FixedMath.fromInt(40),
      FixedMath.fromInt(30), FixedMath.fromInt(60), FixedMath.fromInt(30), FixedMath.fromInt(30), FixedMath.fromInt(40),
      FixedMath.fromInt(60), FixedMath.fromInt(40)} // 4
  };

  /**
   * One flag per vertex. None of the values 9, 13 or 0 has bit 2 set, so Physics recomputes the
   * force of every vertex in these frames.
   */
  int[][] vertexFlags = new int[][] {{9, 9, 13}
                    , {9, 9, 13, 13}
                    , {9, 9, 13, 13}
                    , {9, 9, 0, 13, 13}
                    , {9, 0, 0, 13, 13, 13}};
  /**
   * getSprings copies springCounts*4 ints, so each springs row needs that many. Rest lengths
   * follow the vertices: frame 0 has (50,20) to (70,40), which is sqrt(800) ≈ 28.
   */
  int[] springCounts = new int[] {3, 5, 4, 6, 6}; // springs per frame
  // four entries per spring: vertex a, vertex b, rest length, flag
  int[][] springs = new int[][] {{0, 1, FixedMath.fromInt(28), 1, 1, 2, FixedMath.fromInt(40), 1, 2, 0,
                          FixedMath.fromInt(28), 1},
                          {0, 1, FixedMath.fromInt(20), 1, 1, 2, FixedMath.fromInt(20), 1, 2, 3, FixedMath.fromInt(20), 1, 3,
                          0, FixedMath.fromInt(20), 1, 3, 1, FixedMath.fromInt(28), 0},
                          {0, 1, FixedMath.fromInt(28), 1, 1, 2, FixedMath.fromInt(40), 1, 2, 0, FixedMath.fromInt(28), 1, 0, 3,
                          FixedMath.fromInt(10), 1},
                          {0, 1, FixedMath.fromInt(20), 1, 1, 2, FixedMath.fromInt(14), 1, 2, 0, FixedMath.fromInt(14), 1, 2, 3,
                          FixedMath.fromInt(14), 1, 3, 4, FixedMath.fromInt(20), 1, 4, 2, FixedMath.fromInt(14), 1},
                          {0, 1, FixedMath.fromInt(14), 1, 1, 2, FixedMath.fromInt(20), 1, 2, 0, FixedMath.fromInt(14), 1, 0, 3,
                          FixedMath.fromInt(10), 1, 2, 4, FixedMath.fromInt(10), 1, 1, 5, FixedMath.fromInt(10), 1}
  };
  /**
   * Single shared instance, created on the first getInstance call.
   */
  private static LevelData instance = null;
  protected LevelData() {
  }
  public static LevelData getInstance() {
    if (instance == null) {
      instance = new LevelData();
    }
    return instance;
  }
  public FrameData getFrame(int frameId) {
    // The vertex array and the initial-position array come from two separate getVertices calls, so
    // the two arrays passed here share no Vec2 objects.
    return new FrameData(getVertices(frameId), getInitialPositions(frameId), getVertexFlags(frameId), getMasses(frameId),
                             getInverseMasses(frameId), getSprings(frameId), getForces(frameId));
  }
  public int getVertexCount(int frameId) {
    // Each vertex takes two entries; frame 3 has 10 entries, so it has 5 vertices.
    return vertexCoords[frameId].length / 2;
  }
  public Vec2[] getVertices(int frameId) {
    int vertexCount = getVertexCount(frameId);
    // This moves the x=50 layout centre to half of maxX. For example, a maxX of 240
    // gives an offX of 70, both in fixed point.
    int offX = (GameEngine.maxX >> 1) - FixedMath.fromInt(50);
    Vec2[] output = new Vec2[vertexCount];
    for (int i = 0; i < vertexCount; i++) {
      // Only x is shifted; y is used as stored.
      output[i] = new Vec2(vertexCoords[frameId][2 * i] + offX,
                           vertexCoords[frameId][2 * i + 1]);
    }
    return output;
  }
  public Vec2[] getInitialPositions(int frameId) {
    // Returns a new array equal in value to getVertices, not the same Vec2 objects.
    return getVertices(frameId);
  }
  public int[] getVertexFlags(int frameId) {
    // Copies exactly vertexCount flags, so extra entries in a longer row are ignored and a shorter
    // row throws.
    int vertexCount = getVertexCount(frameId);
    int[] output = new int[vertexCount];
    for (int i = 0; i < vertexCount; i++) {
      output[i] = vertexFlags[frameId][i];
    }
    return output;
  }
  public int[] getMasses(int frameId) {
    // Like the flags, the masses row must have at least vertexCount entries.
    int vertexCount = getVertexCount(frameId);
    int[] output = new int[vertexCount];
    for (int i = 0; i < vertexCount; i++) {
      output[i] = masses[frameId][i];
    }
    return output;
  }
  public int[] getInverseMasses(int frameId) {
    int vertexCount = getVertexCount(frameId);
    int[] output = new int[vertexCount];
    for (int i = 0; i < vertexCount; i++) {
      // A weight of 1024 gives an inverse mass of 0 instead of 1/1024. A weight of 100 gives 0.01.
      if (masses[frameId][i] == FixedMath.fromInt(1024)) {
        output[i] = 0;
      } else {
        output[i] = FixedMath.divide(ONE, masses[frameId][i]);
      }
    }
    return output;
  }
  private int getSpringCount(int frameId) {
    return springCounts[frameId];
  }
  public int[] getSprings(int frameId) {
    // The count comes from springCounts, not from the row length; frame 1 reads 5 springs, which
    // is the 20 ints of its row.
    int springCount = getSpringCount(frameId);
    int[] output = new int[springCount * 4];
    for (int i = 0; i < springCount * 4; i++) {
      output[i] = springs[frameId][i];
    }
    return output;
  }
  Vec2[] getForces(int frameId) {
    int vertexCount = getVertexCount(frameId);
    // Every frame starts with zero forces, which stand until a physics step sets them.
    Vec2[] forces = new Vec2[vertexCount];
    for (int i = 0; i < vertexCount; i++) {
      forces[i] = new Vec2(0, 0);
    }
    return forces;
  }
}
