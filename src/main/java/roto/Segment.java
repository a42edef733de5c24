package roto;

/**
 * One stroke of a VectorText, in whole pixels.
 */
class Segment {
  public int startX;
  public int endX;
  public int startY;
  public int endY;
  /**
   * The argument order is start x, start y, end x, end y. This differs from the field declaration
   * order.
   */
  public Segment(int startX, int startY, int endX, int endY) {
    this.startX = startX;
    this.startY = startY;
    this.endX = endX;
    this.endY = endY;
  }
}
