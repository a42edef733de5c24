/*
 * Drawing target that Emblem reaches by casting the engine canvas.
 */
package roto;

interface TriangleSink {
  void bind(GameEngine engine);

  void refresh();
  void drawTriangle(int x0, int y0, int x1, int y1, int x2, int y2,
                    int color);

}
