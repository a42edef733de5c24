/*
 * Turns a string into screen-space line segments once, at construction, and draws them on every
 * call to draw. Each character is looked up in the shared VectorFont at its pen position. Segments
 * whose fourth entry is positive are converted from fixed point with GameEngine.scaleX and scaleY
 * and appended to a single list. draw renders that list with the Graphics object's current colour.
 */
package roto;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * <p>Text built from the line segments of a vector font.</p>
 */
public class VectorText {
  static int ONE = FixedMath.fromInt(1);
  static int TWO = FixedMath.fromInt(2);
  static int HALF = FixedMath.divide(FixedMath.fromInt(1), FixedMath.fromInt(2));
  static int TEN = FixedMath.fromInt(10);
  static int SPACING = FixedMath.divide(FixedMath.fromInt(20), FixedMath.fromInt(10));
  private static TextRenderer sharedRenderer = null;
  Vector segments = new Vector();
  int segmentCount;
  Vec2 startPoint;
  Vec2 endPoint;
  int advance;
  VectorFont font = VectorFont.getInstance();
  public VectorText(String s, int x, int y, int scale) {
    int len = s.length();
    advance = font.getAdvance(scale);
    // An x of fixedpoint -1 asks for horizontal centring. The width is len advances plus len-1
    // gaps of advance*(SPACING-ONE). With 3 glyphs of advance A this is 3A + 2A = 5A, centred on
    // maxX/2.
    if (x == FixedMath.fromInt( -1)) {
      // center the text horizontally
      int width = FixedMath.multiply(advance, FixedMath.fromInt(len)) +
          FixedMath.multiply(FixedMath.multiply(advance, FixedMath.fromInt(len - 1)), SPACING - ONE);
      x = FixedMath.divide(GameEngine.maxX, TWO) - FixedMath.divide(width, TWO);
    }
    for (int i = 0; i < len; i++) {
      addGlyph(s.charAt(i), x, y, scale);
      // The pen moves by advance times SPACING, twice the advance, so glyph i starts at x + 2iA;
      // three glyphs end at 4A + A = 5A, the width used for centring.
      x += FixedMath.multiply(advance, SPACING);
    }
  }
  private void addGlyph(char glyph, int x, int y, int scale) {
    Vec2[] fontPoints = font.getPoints(glyph, x, y, scale);
    int[] segIndex = font.getSegments(glyph, x, y, scale);
    // Four ints per segment: the indices of its start and end points in fontPoints, with the flag
    // in the fourth slot.
    segmentCount = segIndex.length / 4;
    for (int i = 0; i < segmentCount; i++) {
      if (segIndex[i * 4 + 3] > 0) {
        startPoint = fontPoints[segIndex[i * 4 + 0]];
        endPoint = fontPoints[segIndex[i * 4 + 1]];
        segments.addElement(new Segment(FixedMath.toInt(FixedMath.multiply(startPoint.getX(), GameEngine.scaleX)),
                                      FixedMath.toInt(FixedMath.multiply(startPoint.getY(), GameEngine.scaleY)),
                                      FixedMath.toInt(FixedMath.multiply(endPoint.getX(), GameEngine.scaleX)),
                                      FixedMath.toInt(FixedMath.multiply(endPoint.getY(), GameEngine.scaleY))));
      }
    }
  }
  /**
   * The segments already hold pixel coordinates, so no scaling happens here.
   */
  public void draw(Graphics g) {
    for (Enumeration e = this.segments.elements(); e.hasMoreElements(); ) {
      Segment segment = (Segment)e.nextElement();
      g.drawLine(segment.startX, segment.startY, segment.endX, segment.endY);
    }
  }
}
