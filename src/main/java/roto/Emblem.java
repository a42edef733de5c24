/*
 * Draws a rotating triangle whose corners and colour come from sine oscillators, repeated in up to
 * four mirrored copies about the screen centre. The constructor gives each oscillator a random
 * step and phase and picks a random spin speed. update must then run once per tick to advance the
 * angle and the oscillators. draw reads their current values, rotates the three corners and passes
 * each copy to the canvas, cast to a TriangleSink. Coordinates stay in fixed point until they are
 * turned into pixels at each drawTriangle call.
 */
package roto;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * <p>Animated, mirrored triangle pattern.</p>
 */
public class Emblem {
  Random random;
  SineOscillator[] particles;
  /**
   * Loop counter shared by update and initParticles.
   */
  int index;
  int halfWidth;
  int halfHeight;
  int spread;
  int centerX;
  int centerY;
  int baseColour;
  /**
   * Corner offsets from the centre before rotation, rebuilt on each draw.
   */
  int x1;
  int x2;
  int x3;
  int y1;
  int y2;
  int y3;
  int colour;
  int angle;
  int speed;
  /**
   * The same offsets after rotation by angle; each copy adds them to the centre or subtracts them
   * from it.
   */
  int dx1;
  int dx2;
  int dx3;
  int dy1;
  int dy2;
  int dy3;
  /**
   * Counts draw calls; when startFrame is not 0, frame % symmetry picks the one copy a call draws.
   */
  int frame;
  int startFrame;
  /**
   * Copies 0 to 3 exist. When startFrame is not 0 this must be nonzero, because draw takes frame
   * modulo it, and any value above 4 adds frames where nothing is drawn.
   */
  int symmetry;
  Graphics graphics;
  TriangleSink target;
  public Emblem(GameEngine gameEngine, int frameId, int polarSymmetry) {
    target = (TriangleSink)gameEngine.getCanvas();
    random = new Random();
    initParticles();
    startFrame = frameId;
    symmetry = polarSymmetry;
    halfWidth = FixedMath.fromInt(GameEngine.screenWidth / 2);
    halfHeight = FixedMath.fromInt(GameEngine.screenHeight / 2);
    centerX = FixedMath.fromInt(GameEngine.screenWidth / 2);
    centerY = FixedMath.fromInt(GameEngine.screenHeight / 2);
    spread = FixedMath.fromInt(64);
    baseColour = FixedMath.fromInt(128);
    // The absolute remainder mod 50 is 0..49, so the speed is 0 to 0.049 per update, and zero,
    // meaning no spin, is possible.
    speed = FixedMath.divide(FixedMath.fromInt(Math.abs(random.nextInt() % 50)), FixedMath.fromInt(1000));
  }
  public void draw(Graphics g) {
    this.graphics = g;
    // Each corner maps one oscillator pair to an offset scaled by half the screen size, then
    // rotates it with x' = x·cos − y·sin and y' = x·sin + y·cos.
    x1 = FixedMath.multiply(particles[0].getValue(), halfWidth);
    y1 = FixedMath.multiply(particles[1].getValue(), halfHeight);
    dx1 = FixedMath.multiply(FixedMath.cos(angle), x1) - FixedMath.multiply(FixedMath.sin(angle), y1);
    dy1 = FixedMath.multiply(FixedMath.sin(angle), x1) + FixedMath.multiply(FixedMath.cos(angle), y1);
    x2 = FixedMath.multiply(particles[2].getValue(), halfWidth);
    y2 = FixedMath.multiply(particles[3].getValue(), halfHeight);
    dx2 = FixedMath.multiply(FixedMath.cos(angle), x2) - FixedMath.multiply(FixedMath.sin(angle), y2);
    dy2 = FixedMath.multiply(FixedMath.sin(angle), x2) + FixedMath.multiply(FixedMath.cos(angle), y2);
    x3 = FixedMath.multiply(particles[4].getValue(), halfWidth);
    y3 = FixedMath.multiply(particles[5].getValue(), halfHeight);
    dx3 = FixedMath.multiply(FixedMath.cos(angle), x3) - FixedMath.multiply(FixedMath.sin(angle), y3);
    dy3 = FixedMath.multiply(FixedMath.sin(angle), x3) + FixedMath.multiply(FixedMath.cos(angle), y3);
    // Each channel is 128 plus an oscillator value times 64, cut to 8 bits and packed as 0xRRGGBB;
    // an oscillator value of 0 gives a channel of 128.
    colour = ( (FixedMath.toInt(baseColour + FixedMath.multiply(particles[6].getValue(), spread)) & 0xFF) << 16) |
        ( (FixedMath.toInt(baseColour + FixedMath.multiply(particles[7].getValue(), spread)) & 0xFF) << 8) |
        (FixedMath.toInt(baseColour + FixedMath.multiply(particles[8].getValue(), spread)) & 0xFF) & 0xFF;
    // When startFrame is 0, every copy up to symmetry is drawn on each call; otherwise only the
    // copy whose index equals frame % symmetry is drawn, so the copies appear one per call.
    if (startFrame == 0 || frame % symmetry == 0) {
      target.drawTriangle(FixedMath.toInt(centerX + dx1), FixedMath.toInt(centerY + dy1),
                                 FixedMath.toInt(centerX + dx2), FixedMath.toInt(centerY + dy2),
                                 FixedMath.toInt(centerX + dx3), FixedMath.toInt(centerY + dy3), colour);
    }
    // Copy 1 mirrors the x offsets about the centre.
    if (symmetry > 1 && (startFrame == 0 || frame % symmetry == 1)) {
      target.drawTriangle(FixedMath.toInt(centerX - dx1), FixedMath.toInt(centerY + dy1),
                                 FixedMath.toInt(centerX - dx2), FixedMath.toInt(centerY + dy2),
                                 FixedMath.toInt(centerX - dx3), FixedMath.toInt(centerY + dy3), colour);
    }
    // Copy 2 negates both offsets, a half-turn about the centre.
    if (symmetry > 2 && (startFrame == 0 || frame % symmetry == 2)) {
      target.drawTriangle(FixedMath.toInt(centerX - dx1), FixedMath.toInt(centerY - dy1),
                                 FixedMath.toInt(centerX - dx2), FixedMath.toInt(centerY - dy2),
                                 FixedMath.toInt(centerX - dx3), FixedMath.toInt(centerY - dy3), colour);
    }
    // Copy 3 mirrors only the y offsets.
    if (symmetry > 3 && (startFrame == 0 || frame % symmetry == 3)) {
      target.drawTriangle(FixedMath.toInt(centerX + dx1), FixedMath.toInt(centerY - dy1),
                                 FixedMath.toInt(centerX + dx2), FixedMath.toInt(centerY - dy2),
                                 FixedMath.toInt(centerX + dx3), FixedMath.toInt(centerY - dy3), colour);
    }
    // The counter goes up after drawing, so the first call with a nonzero startFrame draws copy 0.
    frame++;
  }
  public void update() {
    // wrap the angle at 2*pi in fixed point
    if ( (angle += speed) >= 411774) {
      angle = FixedMath.remainder(angle, 411774);
    }
    // Each oscillator advances once per update, whether or not draw runs in between.
    for (index = 0; index < 10; index++) {
      particles[index].advance();
    }
  }
  void initParticles() {
    particles = new SineOscillator[10];
    for (index = 0; index < 10; index++) {
      particles[index] = new SineOscillator(0, 0);
      resetParticle(particles[index]);
    }
  }
  void resetParticle(SineOscillator p) {
    // The step is (1 + 0..49)/3000, so it is never zero and runs from 1/3000 to 50/3000 per
    // advance; a negative random int, about half the time, flips its sign.
    int step = FixedMath.divide(FixedMath.fromInt(1 + Math.abs(random.nextInt() % 50)), FixedMath.fromInt(3000));
    if (random.nextInt() < 0) {
      step = FixedMath.multiply(step, FixedMath.fromInt( -1));
    }
    p.setStep(step);
    // The starting phase is 0 to 899 thousandths, so the oscillators start out of step with each
    // other.
    p.setPhase(FixedMath.divide(FixedMath.fromInt(Math.abs(random.nextInt() % 900)), FixedMath.fromInt(1000)));
  }
}
