/*
 * Checks that VectorText lays out VectorFont strokes in screen pixels, centring the text when
 * given x of -1 and starting at x otherwise, and that every drawn glyph's strokes stay inside its
 * box. Phone.running() runs once before any test.
 */
package roto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Text centring and the stroke font. */
public class TextTest {

  @BeforeClass
  public static void phone() throws Exception {
    Phone.running();
  }

  /**
   * Multiplies fixed-point game units by GameEngine.scaleX, then truncates to whole pixels.
   */
  static int pixels(int units) {
    return FixedMath.toInt(FixedMath.multiply(units, GameEngine.scaleX));
  }

  @Test
  public void centredTextSpansItsGlyphsAndGapsAroundTheMiddle() {
    int scale = FixedMath.fromInt(4);
    int advance = VectorFont.getInstance().getAdvance(scale);
    assertEquals(FixedMath.fromInt(2), advance);
    // "I" opens with its top bar; three of them take 3 advances and 2 gaps.
    VectorText text = new VectorText("III", FixedMath.fromInt(-1), FixedMath.fromInt(10), scale);
    Segment first = (Segment) text.segments.firstElement();
    // Three glyphs and two gaps span 5 advances, or 10 units at scale 4, so the text starts 5
    // units left of the screen's middle.
    int left = GameEngine.maxX / 2 - 5 * advance / 2;
    assertEquals(pixels(left), first.startX);
    assertEquals(pixels(left + advance), first.endX);
    assertEquals(pixels(FixedMath.fromInt(10)), first.startY);
    // With three segments per "I", index 6 opens the third glyph, two glyphs and two gaps past the
    // left edge.
    Segment last = (Segment) text.segments.elementAt(6);
    assertEquals(pixels(left + 4 * advance), last.startX);
    VectorText placed = new VectorText("I", FixedMath.fromInt(20), 0, scale);
    assertEquals(pixels(FixedMath.fromInt(20)), ((Segment) placed.segments.firstElement()).startX);
  }

  @Test
  public void everyDrawnCharacterHasStrokesWithinItsBox() {
    VectorFont font = VectorFont.getInstance();
    String drawn = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789().,:!";
    int scale = FixedMath.fromInt(8);
    for (int c = 0; c < drawn.length(); c++) {
      char glyph = drawn.charAt(c);
      Vec2[] points = font.getPoints(glyph, FixedMath.fromInt(10), FixedMath.fromInt(20), scale);
      int[] strokes = font.getSegments(glyph, FixedMath.fromInt(10), FixedMath.fromInt(20), scale);
      assertTrue("strokes of " + glyph, strokes.length >= 4);
      // Strokes come in groups of four ints: two point indices, an unchecked value, then a
      // positive one.
      for (int i = 0; i < strokes.length; i += 4) {
        assertTrue(strokes[i + 3] > 0);
        for (int end = 0; end < 2; end++) {
          Vec2 point = points[strokes[i + end]];
          // At scale 8 the box is 4 units wide and 8 tall from the origin.
          assertTrue(point.getX() >= FixedMath.fromInt(10) && point.getX() <= FixedMath.fromInt(14));
          assertTrue(point.getY() >= FixedMath.fromInt(20) && point.getY() <= FixedMath.fromInt(28));
        }
      }
    }
    // A space and an undrawn character both yield no strokes.
    assertEquals(0, font.getSegments(' ', 0, 0, scale).length);
    assertEquals(0, font.getSegments('#', 0, 0, scale).length);
    assertEquals(0, new VectorText(" ", 0, 0, scale).segments.size());
  }
}
