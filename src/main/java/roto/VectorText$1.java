package roto;

class VectorText$1 {
  public int startX;
  public int endX;
  public int startY;
  public int endY;
  private final VectorText this$1;
  /**
   * The argument order is start x, start y, end x, end y. This differs from the field declaration
   * order.
   */
  public VectorText$1(VectorText x0, int x, int y, int z, int w) {
    this.this$1 = x0;
    this.startX = x;
    this.startY = y;
    this.endX = z;
    this.endY = w;
  }
}
