package roto;

/**
 * Stroke font of every text on screen. A glyph is one advance wide and scale tall, drawn on a grid
 * of 3 columns by 5 rows; point i of the grid is column i % 3 of row i / 3.
 */
public class VectorFont {
  static int COLUMNS = 3;
  static int ROWS = 5;
  static String glyphs = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789().,:!";
  /**
   * Two grid points a stroke, one row a glyph in the order of glyphs.
   */
  int[][] strokes = new int[][] {
      {12, 3, 3, 1, 1, 5, 5, 14, 6, 8}, // A
      {0, 12, 0, 1, 1, 5, 5, 7, 7, 6, 7, 11, 11, 13, 13, 12}, // B
      {2, 0, 0, 12, 12, 14}, // C
      {0, 12, 0, 1, 1, 5, 5, 11, 11, 13, 13, 12}, // D
      {2, 0, 0, 12, 12, 14, 6, 7}, // E
      {2, 0, 0, 12, 6, 7}, // F
      {2, 0, 0, 12, 12, 14, 14, 8, 8, 7}, // G
      {0, 12, 2, 14, 6, 8}, // H
      {0, 2, 1, 13, 12, 14}, // I
      {2, 11, 11, 13, 13, 9}, // J
      {0, 12, 6, 2, 6, 14}, // K
      {0, 12, 12, 14}, // L
      {12, 0, 0, 4, 4, 2, 2, 14}, // M
      {12, 0, 0, 14, 14, 2}, // N
      {0, 2, 2, 14, 14, 12, 12, 0}, // O
      {12, 0, 0, 2, 2, 8, 8, 6}, // P
      {0, 2, 2, 14, 14, 12, 12, 0, 10, 14}, // Q
      {12, 0, 0, 2, 2, 8, 8, 6, 7, 14}, // R
      {2, 0, 0, 6, 6, 8, 8, 14, 14, 12}, // S
      {0, 2, 1, 13}, // T
      {0, 12, 12, 14, 14, 2}, // U
      {0, 13, 13, 2}, // V
      {0, 12, 12, 10, 10, 14, 14, 2}, // W
      {0, 14, 2, 12}, // X
      {0, 7, 2, 7, 7, 13}, // Y
      {0, 2, 2, 12, 12, 14}, // Z
      {0, 2, 2, 14, 14, 12, 12, 0, 12, 2}, // 0
      {3, 1, 1, 13, 12, 14}, // 1
      {0, 2, 2, 8, 8, 6, 6, 12, 12, 14}, // 2
      {0, 2, 2, 14, 14, 12, 6, 8}, // 3
      {0, 6, 6, 8, 2, 14}, // 4
      {2, 0, 0, 6, 6, 7, 7, 11, 11, 13, 13, 12}, // 5
      {2, 0, 0, 12, 12, 14, 14, 8, 8, 6}, // 6
      {0, 2, 2, 13}, // 7
      {0, 2, 2, 14, 14, 12, 12, 0, 6, 8}, // 8
      {8, 6, 6, 0, 0, 2, 2, 14, 14, 12}, // 9
      {1, 3, 3, 9, 9, 13}, // (
      {1, 5, 5, 11, 11, 13}, // )
      {13, 13}, // .
      {10, 12}, // ,
      {4, 4, 10, 10}, // :
      {1, 7, 13, 13} // !
  };
  private static VectorFont instance = null;
  protected VectorFont() {
  }
  public static VectorFont getInstance() {
    if (instance == null) {
      instance = new VectorFont();
    }
    return instance;
  }
  /**
   * A glyph is half as wide as it is tall.
   */
  public int getAdvance(int scale) {
    return scale >> 1;
  }
  /**
   * The grid points, with the glyph's top left corner at (x, y).
   */
  public Vec2[] getPoints(char glyph, int x, int y, int scale) {
    int columnStep = getAdvance(scale) / (COLUMNS - 1);
    int rowStep = scale / (ROWS - 1);
    Vec2[] output = new Vec2[COLUMNS * ROWS];
    for (int i = 0; i < output.length; i++) {
      output[i] = new Vec2(x + columnStep * (i % COLUMNS), y + rowStep * (i / COLUMNS));
    }
    return output;
  }
  /**
   * Four entries per stroke, as in LevelData's springs: point a, point b, an unused value and a
   * flag; a character without a glyph has no strokes.
   */
  public int[] getSegments(char glyph, int x, int y, int scale) {
    int glyphIndex = glyphs.indexOf(glyph);
    if (glyphIndex < 0) {
      return new int[0];
    }
    int[] pairs = strokes[glyphIndex];
    int[] output = new int[pairs.length * 2];
    for (int i = 0; i < pairs.length / 2; i++) {
      output[i * 4] = pairs[i * 2];
      output[i * 4 + 1] = pairs[i * 2 + 1];
      output[i * 4 + 3] = 1;
    }
    return output;
  }
}
