/*
 * Builds one level from its number. A seeded Random gives the same boxes on every visit to a
 * number, the count, size and motion of the boxes grow with the number, and the physics frame and
 * time limit are picked from it. Box geometry is measured against GameEngine.maxX and maxY, so the
 * engine must have computed those before a loader is created.
 */
package roto;

import java.util.Random;

public class LevelLoader {
    int levelNumber;
    Random random;
    LevelData levelBank;
    Body[] bodies;
    /**
     * One seed per level number 0 to 99, picked by the constructor.
     */
    long[] seeds = {
            1007L, 2L, 3L, 1009L, 4L, 5L, 1008L, 7L, 8L, 9L,
            10L, 11L, 12L, 13L, 14L, 15L, 16L, 17L, 18L, 19L,
            20L, 21L, 22L, 23L, 24L, 25L, 26L, 27L, 28L, 29L,
            30L, 31L, 32L, 33L, 34L, 35L, 36L, 37L, 38L, 39L,
            40L, 41L, 42L, 33L, 44L, 45L, 46L, 47L, 48L, 49L,
            50L, 51L, 52L, 33L, 54L, 55L, 56L, 57L, 58L, 59L,
            60L, 61L, 62L, 33L, 64L, 65L, 66L, 67L, 68L, 69L,
            70L, 71L, 72L, 33L, 74L, 75L, 76L, 77L, 78L, 79L,
            80L, 81L, 82L, 33L, 84L, 85L, 86L, 87L, 88L, 89L,
            90L, 91L, 92L, 33L, 94L, 95L, 96L, 97L, 98L, 99L,
    };

    public LevelLoader(int levelIndex) {
        // Level indices wrap: index 100 gets the same seed and sizes as level 0, so the same
        // layout.
        levelNumber = levelIndex % 100;
        random = new Random(seeds[levelNumber]);
        levelBank = LevelData.getInstance();
        generateBodies();
    }

    private void generateBodies() {
        // The count is 1 at level 0, 2 at level 4 and 21 at level 99; small sides cycle from 18
        // down to 9 every ten levels, large ones from 50 down to 31 every twenty.
        int bodyCount = 1 + (levelNumber + 1) / 5;
        int smallSize = 18 - (levelNumber % 10);
        int largeSize = 50 - (levelNumber % 20);
        int xStep;
        int xAmplitude;
        // The movements stay zero below level 10 and level 20 respectively. At level 10,
        // xAmplitude is maxX × 10/400.
        if (levelNumber < 10) {
            xAmplitude = 0;
            xStep = 0;
        } else {
            // At level 30, xAmplitude is maxX × 30/400, 7.5% of maxX, and xStep is 10/4000 +
            // 20/6000 ≈ 0.0058.
            xAmplitude = FixedMath.multiply(GameEngine.maxX, FixedMath.divide(FixedMath.fromInt(levelNumber), FixedMath.fromInt(400)));
            xStep = FixedMath.divide(FixedMath.fromInt(10), FixedMath.fromInt(4000)) + FixedMath.divide(FixedMath.fromInt(levelNumber - 10), FixedMath.fromInt(6000));
        }
        int yAmplitude;
        int yStep;
        if (levelNumber < 20) {
            yAmplitude = 0;
            yStep = 0;
        } else {
            // At level 20, yStep is already nonzero but yAmplitude is 0; at level 30, yAmplitude
            // is maxY × 10/400.
            yAmplitude = FixedMath.multiply(GameEngine.maxY, FixedMath.divide(FixedMath.fromInt(levelNumber - 20), FixedMath.fromInt(400)));
            yStep = FixedMath.divide(FixedMath.fromInt(10), FixedMath.fromInt(4000)) + FixedMath.divide(FixedMath.fromInt(levelNumber - 15), FixedMath.fromInt(6000));
        }
        int smallSizeFx = FixedMath.fromInt(smallSize);
        int largeSizeFx = FixedMath.fromInt(largeSize);
        bodies = new Body[bodyCount];
        // Each box draws its random values in a fixed order; changing that order changes every
        // seeded layout.
        for (int i = 0; i < bodies.length; i++) {
            int xPos = FixedMath.remainder(FixedMath.fromInt(Math.abs(random.nextInt())), GameEngine.maxX);
            int yPos = FixedMath.remainder(FixedMath.fromInt(Math.abs(random.nextInt())), GameEngine.maxY);
            int width;
            int height;
            // A positive draw makes a wide box and any other draw a tall one, so each shape comes
            // up about half the time.
            if (random.nextInt() > 0) {
                width = largeSizeFx;
                height = smallSizeFx;
            } else {
                width = smallSizeFx;
                height = largeSizeFx;
            }
            // Keep the box inside the playfield
            int fx;
            // With maxX 100, xPos 90 and width 40, the box would reach 130, so it starts at 50
            // instead.
            if (xPos + width > GameEngine.maxX) {
                fx = xPos - width;
            } else {
                fx = xPos;
            }
            int fy;
            if (yPos + height > GameEngine.maxY) {
                fy = yPos - height;
            } else {
                fy = yPos;
            }
            // Phases are fractions from 0 to 0.999 in steps of 1/1000.
            int xPhase = FixedMath.divide(FixedMath.fromInt(Math.abs(random.nextInt() % 1000)), FixedMath.fromInt(1000));
            int yPhase = FixedMath.divide(FixedMath.fromInt(Math.abs(random.nextInt() % 1000)), FixedMath.fromInt(1000));
            // The colour argument is 0 or 1, the two box colours the engine tests against.
            bodies[i] = new Body(
                    fx, fy, width, height,
                    Math.abs(random.nextInt() % 2),
                    xPhase,
                    xStep, xAmplitude,
                    yPhase,
                    yStep, yAmplitude
            );
        }
    }

    public Body[] getBodies() {
        return bodies;
    }

    public FrameData getLevel() {
        // Five frames cycle in blocks of ten levels: 0 to 9 use frame 0, 37 uses 3, and 50 to 59
        // use frame 0 again.
        return levelBank.getFrame(levelNumber / 10 % 5);
    }

    public int getTimeLimit() {
        // Level 0 gives 150 s, level 4 gives 70, level 5 gives max(59, 50) = 59, and from level 90
        // on the floor of 30 applies.
        return Math.max(30, Math.max(60 - levelNumber * 30 / 90, 150 - levelNumber * 20));
    }
}
