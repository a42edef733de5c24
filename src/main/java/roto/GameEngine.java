/*
 * Runs a single-threaded game loop for a MIDP canvas: run applies at most one queued state change
 * per tick, asks the canvas host to refresh, then sleeps toward a 50 ms frame. The host calls back
 * into paint, which dispatches on the byte state to draw the splash, the menus, a level in play,
 * the end screens or the instructions. The level painter also steps the physics, tests the boxes
 * and advances the timer. Key handlers, public entry points and the painters only record a wanted
 * state through requestState. applyState then makes the change on the loop thread: it picks a
 * handler by the current state, and that handler builds the next screen's objects. The constructor
 * fills the public static screen and playfield fields, and other classes such as LevelLoader read
 * them, so an engine must exist before levels are generated.
 */
package roto;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameEngine
        implements Runnable {
    /**
     * Device screen size in pixels; the fixed pair below holds the same sizes converted with
     * FixedMath.fromInt.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int fixedWidth = 0;
    public static int fixedHeight = 0;
    /**
     * Pixels per playfield unit on each axis; multiplying a playfield coordinate by these and
     * converting with FixedMath.toInt gives a pixel position.
     */
    public static int scaleX = FixedMath.fromInt(0);
    public static int scaleY = FixedMath.fromInt(0);
    /**
     * Upper bounds of the playfield, also read by LevelLoader to place and size boxes.
     */
    public static int maxX = FixedMath.fromInt(0);
    public static int maxY = FixedMath.fromInt(0);
    public static final int minX = FixedMath.fromInt(0);
    public static final int minY = FixedMath.fromInt(0);

    /**
     * Current screen: 0 splash, 1 main menu, 2 pause menu, 4 level in play, 5 level summary, 6
     * game over, 7 instructions; paint draws nothing for 3 and applyState does nothing from it.
     */
    private byte state;
    /**
     * Set by stop, ends the loop in run; nothing in this class clears it.
     */
    private boolean stopRequested;
    /**
     * When true, paintLevel returns without drawing or advancing anything.
     */
    boolean paused = false;
    Random random;
    long lastFrameTime = 0L;
    int frameCounter = 0;
    Thread thread;
    /**
     * Direction flags passed to world.step on each level frame; keyPressed and setKeyDown set them
     * and only setKeyUp clears them. Each latched flag records whether setKeyDown (true) or
     * keyPressed (false) set its key last.
     */
    boolean keyLeft = false;
    boolean leftLatched = false;
    boolean keyRight = false;
    boolean rightLatched = false;
    boolean keyUp = false;
    boolean upLatched = false;
    boolean keyDown = false;
    boolean downLatched = false;
    boolean keyAction = false;
    boolean actionLatched = false;
    int pendingKey = 0;
    Image splashImage;
    /**
     * When set, the next paint of the level, summary, game-over or instruction screen only fills
     * the screen with clearColor and clears the flag; the main menu hands it to the menu's paint
     * instead.
     */
    boolean needsRedraw;
    int clearColor;
    boolean drawSplashPending;
    Image overlayImage = null;
    Physics world;
    TextRenderer textRenderer;
    int levelIndex;
    LevelLoader levelLoader;
    Body[] bodies;
    int totalScore;
    /**
     * Level limit and seconds left; the seconds left become the level bonus added to totalScore.
     */
    int levelTimeLimit;
    int timeRemaining;
    int previousTimeRemaining;
    long levelStartTime;
    /**
     * Time of the last timer update; loadLevel and enterWait reset it so loading and pausing are
     * not counted, and the splash measures its three-second wait from it.
     */
    long lastTickTime;
    long elapsedMs;
    Emblem transition;
    VectorText[] summaryLabels;
    Menu menuScreen;
    SaveData highScores;
    VectorText[] instructionLabels;
    /**
     * State saved when entering pause, which revertState asks to return to.
     */
    byte previousState;
    Menu pauseMenu;
    SoundManager audio;
    /**
     * Single-slot queue filled by requestState and revertState and drained by run; a second
     * request before the loop drains it replaces the first.
     */
    boolean statePending = false;
    byte pendingState;
    int introFrames = 0;
    TriangleSink canvasHost;
    boolean levelSkipEnabled;
    int secretCombo;
    public static boolean hasFullCanvas;
    public static boolean hasGameCanvas;
    /**
     * Created lazily by getInstance and dropped by destroy.
     */
    private static GameEngine instance = null;
    /**
     * Number of fade frames on the splash; fadeCountdown counts down from it through 0 and -1 to
     * -2, as traced in paintSplash.
     */
    private static int fadeSteps = 15;
    int fadeCountdown = fadeSteps;

    protected GameEngine() {
        hasFullCanvas = false;
        hasGameCanvas = false;
        try {
            // Each probe only tests whether the class can be loaded; a failure leaves its flag
            // false.
            Class.forName("javax.microedition.lcdui.game.GameCanvas");
            hasGameCanvas = true;
        } catch (Exception e) {
        }
        try {
            // hasFullCanvas is recorded, but the choice below depends only on hasGameCanvas.
            Class.forName("com.nokia.mid.ui.FullCanvas");
            hasFullCanvas = true;
        } catch (Exception e) {
        }
        // Pick the canvas implementation supported by the device
        if (hasGameCanvas) {
            try {
                // The host class is created by name; it must be both a TriangleSink and a Canvas,
                // as the casts here and below require.
                this.canvasHost = (TriangleSink) Class.forName("roto.GameCanvasDisplay").newInstance();
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("GameCanvas: ").append(e.toString()).toString());
            }
        } else {
            try {
                this.canvasHost = (TriangleSink) Class.forName("roto.DirectCanvas").newInstance();
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("FullCanvas: ").append(e.toString()).toString());
            }
        }
        // These reads need canvasHost to have been created above.
        screenWidth = ((Canvas) this.canvasHost).getWidth();
        screenHeight = ((Canvas) this.canvasHost).getHeight();
        fixedWidth = FixedMath.fromInt(screenWidth);
        fixedHeight = FixedMath.fromInt(screenHeight);
        // The logical playfield makes the shorter screen side 100 units and the longer side 100
        // times the aspect ratio. maxX is always the width and maxY the height. For
        // 176x208 this gives 100 by about 118.2 units; for 320x240 about 133.3 by 100.
        if (screenWidth > screenHeight) {
            maxY = FixedMath.fromInt(100);
            maxX = FixedMath.divide(FixedMath.fromInt(screenWidth), FixedMath.fromInt(screenHeight));
            maxX = FixedMath.multiply(maxX, FixedMath.fromInt(100));
        } else {
            maxX = FixedMath.fromInt(100);
            maxY = FixedMath.multiply(FixedMath.divide(FixedMath.fromInt(screenHeight), FixedMath.fromInt(screenWidth)), FixedMath.fromInt(100));
        }
        // For 176x208, scaleX = 176/100 = 1.76 and scaleY = 208/118.2 ≈ 1.76, so both axes map
        // units to pixels at the same rate, up to rounding.
        scaleX = FixedMath.divide(FixedMath.fromInt(screenWidth), maxX);
        scaleY = FixedMath.divide(FixedMath.fromInt(screenHeight), maxY);
        this.canvasHost.bind(this);
        this.random = new Random();
        this.summaryLabels = new VectorText[4];
        this.instructionLabels = new VectorText[16];
        this.textRenderer = TextRenderer.getInstance();
        this.highScores = SaveData.getInstance();
        // Starts on the splash; the lastTickTime set just below also starts the splash's
        // three-second wait.
        this.state = 0;
        this.lastTickTime = System.currentTimeMillis();
        this.audio = SoundManager.getInstance();
        this.levelSkipEnabled = false;
        this.secretCombo = 0;
        System.gc();
    }

    /**
     * Returns the shared engine, constructing it, and with it the static screen fields, on first
     * use.
     */
    public static GameEngine getInstance() {
        if (instance == null) {
            instance = new GameEngine();
        }
        return instance;
    }

    /**
     * Releases the sound, save and text singletons and forgets the engine, so the next getInstance
     * builds a new one; it does not call stop on a running loop.
     */
    public static void destroy() {
        if (instance != null) {
            SoundManager.destroy();
            SaveData.release();
            TextRenderer.reset();
            instance = null;
        }
    }

    public Canvas getCanvas() {
        return (Canvas) this.canvasHost;
    }

    /**
     * Requests pause unless already paused; the change takes effect on the loop thread.
     */
    public void pauseGame() {
        if (this.state != 2) {
            requestState((byte) 2);
        }
    }

    /**
     * Called by the canvas host on each refresh; it draws only the current state.
     */
    public void paint(Graphics paramGraphics) {
        switch (this.state) {
            case 0:
                paintSplash(paramGraphics);
                break;
            case 1:
                paintMenu(paramGraphics);
                break;
            case 2:
                paintPauseMenu(paramGraphics);
                break;
            case 4:
                paintLevel(paramGraphics);
                break;
            case 5:
                paintSummary(paramGraphics);
                break;
            case 6:
                paintGameOver(paramGraphics);
                break;
            case 7:
                paintInstructions(paramGraphics);
                break;
            case 3:
        }
    }

    /**
     * Draws and advances one frame of play: boxes, a physics step, springs and points, then
     * collision tests, box movement and the timer. Because the game logic runs inside paint, the
     * level advances only as often as the host paints.
     */
    void paintLevel(Graphics level) {
        if (paused == true) {
            return;
        }
        // The first frame after a state change only clears the screen and returns, so physics
        // skips that frame, though its time is still added on the next one.
        if (needsRedraw) {
            level.setColor(clearColor);
            level.fillRect(0, 0, screenWidth, screenHeight);
            needsRedraw = false;
            return;
        }
        if (drawSplashPending == true) {
            drawImageFile(level, "/image/splash.png");
            drawSplashPending = false;
        }
        level.setColor(0, 0, 0);
        level.fillRect(0, 0, screenWidth, screenHeight);
        // Cleared boxes are no longer drawn; colour 0 boxes are yellow and any other colour red.
        for (int i = 0; i < bodies.length; i++) {
            if (!bodies[i].isCollided()) {
                if (bodies[i].getColor() == 0) {
                    level.setColor(0xff, 0xff, 0);
                } else {
                    level.setColor(0xff, 0, 0);
                }
                level.fillRect(FixedMath.toInt(FixedMath.multiply(bodies[i].getX(), scaleX)),
                        FixedMath.toInt(FixedMath.multiply(bodies[i].getY(), scaleY)),
                        FixedMath.toInt(FixedMath.multiply(bodies[i].getWidth(), scaleX)),
                        FixedMath.toInt(FixedMath.multiply(bodies[i].getHeight(), scaleY)));
            }
        }
        // Each call advances the world by a fixed 50/1000 = 0.05 s, matching the 50 ms frame
        // target in run rather than the measured frame time; the flags go in the order up, down,
        // right, left.
        world.step(FixedMath.divide(FixedMath.fromInt(50), FixedMath.fromInt(1000)), keyUp, keyDown, keyRight, keyLeft);
        Vec2[] points = world.getPositions();
        int[] springPairs = world.getSpringPairs();
        // Spring data holds four ints per spring: entries 0 and 1 index the two end points, and
        // entry 3 must be positive for the spring to be drawn.
        int springCount = springPairs.length / 4;
        level.setColor(0, 0xff, 0);
        for (int s = 0; s < springCount; s++) {
            if (springPairs[s * 4 + 3] > 0) {
                Vec2 ap = points[springPairs[s * 4]];
                Vec2 bp = points[springPairs[s * 4 + 1]];
                level.drawLine(
                        FixedMath.toInt(FixedMath.multiply(ap.getX(), scaleX)),
                        FixedMath.toInt(FixedMath.multiply(ap.getY(), scaleY)),
                        FixedMath.toInt(FixedMath.multiply(bp.getX(), scaleX)),
                        FixedMath.toInt(FixedMath.multiply(bp.getY(), scaleY)));
            }
        }
        int[] vertexFlags = world.getVertexFlags();
        int pointCount = points.length;
        int yellowCount = 0;
        int redCount = 0;
        for (int i = 0; i < pointCount; i++) {
            // The mask keeps bits 0, 2 and 3 (13 = 8 + 4 + 1); 1 is drawn white, 9 yellow and 13
            // red, and only yellow and red are counted for the collision arrays below.
            int flag = vertexFlags[i] & 13;
            if (flag > 0) {
                switch (flag) {
                    case 1:
                        level.setColor(0xff, 0xff, 0xff);
                        break;
                    case 13:
                        level.setColor(0xff, 0, 0);
                        redCount++;
                        break;
                    case 9:
                        level.setColor(0xff, 0xff, 0);
                        yellowCount++;
                        break;
                }
                Vec2 pt = points[i];
                // Each point is a 3x3 square centred on its pixel, hence the -1 offsets.
                level.fillRect(
                        FixedMath.toInt(FixedMath.multiply(pt.getX(), scaleX)) - 1,
                        FixedMath.toInt(FixedMath.multiply(pt.getY(), scaleY)) - 1,
                        3, 3);
            }
        }
        // A second pass fills arrays sized by the counts above, so each holds exactly the yellow
        // or red points.
        Vec2[] yellowPoints = new Vec2[yellowCount];
        Vec2[] redPoints = new Vec2[redCount];
        int yi = 0;
        int ri = 0;
        for (int i = 0; i < pointCount; i++) {
            switch (vertexFlags[i] & 13) {
                case 13:
                    redPoints[ri] = points[i];
                    ri++;
                    break;
                case 9:
                    yellowPoints[yi] = points[i];
                    yi++;
                    break;
            }
        }
        // Yellow points are tested against colour 0 boxes and red points against colour 1 boxes, the
        // same colours the boxes are drawn in. An empty bodies array leaves allCollided true and
        // completes the level on its first frame.
        boolean allCollided = true;
        for (int b = 0; b < bodies.length; b++) {
            if (bodies[b].getColor() == 0) {
                bodies[b].checkPoints(yellowPoints);
            } else if (bodies[b].getColor() == 1) {
                bodies[b].checkPoints(redPoints);
            }
            if (!bodies[b].isCollided()) {
                allCollided = false;
                // Only boxes not yet cleared move.
                bodies[b].move();
            }
        }
        if (allCollided) {
            // Because requests share one slot, if the timer below also reaches zero in this frame,
            // the game-over request replaces this one.
            requestState((byte) 5);
        }
        level.setColor(0, 0, 0xff);
        // Wall time since the last update accumulates; e.g. a 150 s limit after 2500 ms gives 150
        // - 2 = 148, and the result never drops below 0.
        elapsedMs += System.currentTimeMillis() - lastTickTime;
        lastTickTime = System.currentTimeMillis();
        previousTimeRemaining = timeRemaining;
        timeRemaining = Math.max(0, levelTimeLimit - (int) elapsedMs / 1000);
        textRenderer.drawText(level, String.valueOf(timeRemaining), FixedMath.fromInt(-1), FixedMath.fromInt(10), FixedMath.fromInt(8));
        // Game over is requested on every frame that reads 0 until the loop applies it.
        if (timeRemaining == 0) {
            requestState((byte) 6);
        }
    }

    /**
     * Fades from white to black, shows the splash image centred once, then after three seconds
     * requests the main menu. fadeCountdown runs 15 down to 1 for the fade, 0 for the image, -1
     * while waiting and -2 once the request is made.
     */
    void paintSplash(Graphics d) {
        // If the image cannot be loaded the method returns and retries on the next frame, so the
        // fade does not start.
        if (splashImage == null) {
            try {
                splashImage = Image.createImage("/image/splash.png");
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }
        }
        if (fadeCountdown > 0) {
            // Grey level = fadeCountdown × 255/15: 15 gives about 255 (white) and 1 about 17.
            d.setColor(FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(fadeCountdown), FixedMath.divide(FixedMath.fromInt(0xff), FixedMath.fromInt(fadeSteps))))
                    , FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(fadeCountdown), FixedMath.divide(FixedMath.fromInt(0xff), FixedMath.fromInt(fadeSteps))))
                    , FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(fadeCountdown), FixedMath.divide(FixedMath.fromInt(0xff), FixedMath.fromInt(fadeSteps)))));
            d.fillRect(0, 0, screenWidth, screenHeight);
            fadeCountdown--;
        }
        if (fadeCountdown == 0) {
            d.setColor(0, 0, 0);
            d.fillRect(0, 0, screenWidth, screenHeight);
            d.drawImage(splashImage, (screenWidth / 2) - (splashImage.getWidth() / 2), (screenHeight / 2) - (splashImage.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
            fadeCountdown--;
        }
        // The wait is measured from the lastTickTime set in the constructor, so fade and image
        // frames count toward the three seconds; moving to -2 makes the request happen once.
        if (fadeCountdown == -1 && System.currentTimeMillis() - lastTickTime > 3000L) {
            requestState((byte) 1);
            fadeCountdown--;
        }
    }

    void paintMenu(Graphics d) {
        // The emblem is held back for the first three menu frames; nothing here resets
        // introFrames, so later menu visits draw it at once.
        if (introFrames < 3) {
            introFrames++;
        } else {
            transition.draw(d);
            transition.update();
        }
        d.setColor(0xff, 0xff, 0xff);
        // The menu receives needsRedraw for this one paint, after which the flag is cleared.
        menuScreen.paint(d, needsRedraw);
        if (needsRedraw) {
            needsRedraw = false;
        }
    }

    /**
     * Draws all four summaryLabels; enterEndScreen fills every slot for both the summary and
     * game-over screens.
     */
    void paintSummary(Graphics d) {
        if (needsRedraw) {
            d.setColor(clearColor);
            d.fillRect(0, 0, screenWidth, screenHeight);
            needsRedraw = false;
            return;
        }
        transition.draw(d);
        transition.update();
        d.setColor(0xff, 0xff, 0xff);
        for (int i = 0; i < summaryLabels.length; i++) {
            summaryLabels[i].draw(d);
        }
    }

    /**
     * Same steps as paintSummary; the two screens differ only in the labels enterEndScreen built.
     */
    void paintGameOver(Graphics d) {
        if (needsRedraw) {
            d.setColor(clearColor);
            d.fillRect(0, 0, screenWidth, screenHeight);
            needsRedraw = false;
            return;
        }
        transition.draw(d);
        transition.update();
        d.setColor(0xff, 0xff, 0xff);
        for (int i = 0; i < summaryLabels.length; i++) {
            summaryLabels[i].draw(d);
        }
    }

    /**
     * Draws all 16 instruction labels, which enterInstructions builds before entering state 7.
     */
    void paintInstructions(Graphics d) {
        if (needsRedraw) {
            d.setColor(clearColor);
            d.fillRect(0, 0, screenWidth, screenHeight);
            needsRedraw = false;
            return;
        }
        transition.draw(d);
        transition.update();
        d.setColor(0xff, 0xff, 0xff);
        for (int i = 0; i < instructionLabels.length; i++) {
            instructionLabels[i].draw(d);
        }
    }

    /**
     * Paints the pause menu without a redraw flag; the needsRedraw set on pausing stays set until
     * a later screen consumes it.
     */
    void paintPauseMenu(Graphics d) {
        d.setColor(0xff, 0xff, 0xff);
        pauseMenu.paint(d, false);
    }

    /**
     * Loads the resource on every call and draws it at the top-left; a failed load prints the
     * trace and draws nothing.
     */
    void drawImageFile(Graphics d, String filename) {
        overlayImage = null;
        try {
            overlayImage = Image.createImage(filename);
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }
        if (overlayImage != null) {
            d.drawImage(overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Routes one key event by state: menu navigation in states 1 and 2, any key to leave states 5,
     * 6 and 7, and play keys otherwise. Codes 1, 2, 5, 6 and 8 equal the Canvas game actions UP,
     * LEFT, RIGHT, DOWN and FIRE, and 48 to 57, 42 and 35 equal the KEY_NUM0 to KEY_NUM9, KEY_STAR
     * and KEY_POUND codes.
     */
    public void keyPressed(int keyCode) {
        // Keys are ignored while the splash runs.
        if (state == 0) {
            return;
        } else if (state == 2) {
            // Up or 2 (1, 50) moves to the previous group, down or 8 (6, 56) to the next, left, 4,
            // 5 or fire (2, 52, 53, 8) select, and right or 6 (5, 54) change the value; the main
            // menu below uses the same map.
            if (keyCode != 1 && keyCode != 50) {
                if (keyCode != 6 && keyCode != 56) {
                    if (keyCode == 2 || keyCode == 52 || keyCode == 53 || keyCode == 8) {
                        pauseMenu.select();
                    } else if (keyCode == 5 || keyCode == 54) {
                        pauseMenu.nextValue();
                    }
                } else {
                    pauseMenu.nextGroup();
                }
            } else {
                pauseMenu.previousGroup();
            }
        } else if (state == 1) {
            if (keyCode != 1 && keyCode != 50) {
                if (keyCode != 6 && keyCode != 56) {
                    if (keyCode == 2 || keyCode == 52 || keyCode == 53 || keyCode == 8) {
                        menuScreen.select();
                    } else if (keyCode == 5 || keyCode == 54) {
                        menuScreen.nextValue();
                    } else if (keyCode == 48) {
                        // Pressing 0 ten times in the menu enables level skipping
                        secretCombo++;
                        // Only the tenth press sets the flag; later presses keep counting without
                        // effect. restartGame clears the counter but not levelSkipEnabled, which stays
                        // set for the rest of the session.
                        if (secretCombo == 10) {
                            levelSkipEnabled = true;
                            menuScreen.select();
                        }
                    }
                } else {
                    menuScreen.nextGroup();
                }
            } else {
                menuScreen.previousGroup();
            }
        } else if (state == 7) {
            requestState((byte) 1);
        } else if (state == 5) {
            requestState((byte) 4);
        } else if (state == 6) {
            requestState((byte) 1);
        } else if (keyCode == 53) {
            keyAction = true;
            actionLatched = false;
        } else if (keyCode == 54 || keyCode == 55 || keyCode == 56 || keyCode == 57 || keyCode == 42) {
        } else if (keyCode == 48) {
            // With levelSkipEnabled set, this ends the level as completed, adding the remaining
            // seconds to the score like a normal clear.
            if (levelSkipEnabled) {
                requestState((byte) 5);
            }
        } else if (keyCode == 35) {
        } else {
            if (keyCode == 1) {
                keyUp = true;
                upLatched = false;
            } else if (keyCode == 6) {
                keyDown = true;
                downLatched = false;
            } else if (keyCode == 5) {
                keyRight = true;
                rightLatched = false;
            } else if (keyCode == 2) {
                keyLeft = true;
                leftLatched = false;
            }
        }
    }

    /**
     * Maps both the direction game actions and numeric keys 2, 4, 6, 8 and 5 onto the same flags,
     * marking them latched. It runs in every state, so a key held during a menu is still set when
     * play begins.
     */
    public void setKeyDown(int keyCode) {
        if (keyCode == 2 || keyCode == 52) {
            keyLeft = true;
            leftLatched = true;
        } else if (keyCode == 5 || keyCode == 54) {
            keyRight = true;
            rightLatched = true;
        } else if (keyCode == 1 || keyCode == 50) {
            keyUp = true;
            upLatched = true;
        } else if (keyCode == 6 || keyCode == 56) {
            keyDown = true;
            downLatched = true;
        } else if (keyCode == 53) {
            keyAction = true;
            actionLatched = true;
        }
    }

    /**
     * Release counterpart of setKeyDown; it is the only place the movement and action flags are
     * cleared.
     */
    protected void setKeyUp(int keyCode) {
        if (keyCode == 2 || keyCode == 52) {
            keyLeft = false;
            leftLatched = false;
        } else if (keyCode == 5 || keyCode == 54) {
            keyRight = false;
            rightLatched = false;
        } else if (keyCode == 1 || keyCode == 50) {
            keyUp = false;
            upLatched = false;
        } else if (keyCode == 6 || keyCode == 56) {
            keyDown = false;
            downLatched = false;
        } else if (keyCode == 53) {
            keyAction = false;
            actionLatched = false;
        }
    }

    /**
     * Only records the request; run applies it under this same lock on its next tick, and a later
     * request made before then overwrites it.
     */
    public synchronized void requestState(byte nextState) {
        statePending = true;
        pendingState = nextState;
    }

    /**
     * Queues a return to the state saved when pausing.
     */
    public synchronized void revertState() {
        statePending = true;
        pendingState = previousState;
    }

    /**
     * Pausing is handled first from any other state: it builds a fresh pause menu, saves the
     * current state and stops audio. Every other change is dispatched on the state being left, not
     * the one requested, and each handler sets the new state itself. A pause request while already
     * paused falls through to enterWait, which stays in 2 with a redraw.
     */
    private void applyState(byte nextState) {
        if (nextState == 2 && state != 2) {
            pauseMenu = new PauseMenu();
            needsRedraw = true;
            clearColor = 0;
            previousState = state;
            audio.stopAll();
            state = 2;
            return;
        }
        switch (state) {
            case 0:
                enterMenu(nextState);
                break;
            case 7:
                enterTitle(nextState);
                break;
            case 1:
                enterInstructions(nextState);
                break;
            case 5:
                nextLevel(nextState);
                break;
            case 6:
                restartGame(nextState);
                break;
            case 4:
                enterEndScreen(nextState);
                break;
            case 2:
                enterWait(nextState);
                break;
            case 3:
                break;
        }
    }

    /**
     * Leaving the splash: only a move to state 1 builds the menu and starts audio track 0; any
     * other target just sets the state. Dropping splashImage lets the image be collected.
     */
    private void enterMenu(byte nextState) {
        switch (nextState) {
            case 1:
                splashImage = null;
                menuScreen = new MainMenu();
                transition = new Emblem(this, 1, 2);
                needsRedraw = true;
                clearColor = 0;
                audio.play(0);
                break;
        }
        state = nextState;
    }

    /**
     * Leaving the main menu: 7 builds the instructions, and any other target starts a new game at
     * level 0 with a zero score.
     */
    private void enterInstructions(byte nextState) {
        switch (nextState) {
            case 7:
                // minD is the shorter screen side in fixed units.
                int minD = fixedWidth;
                if (fixedWidth > fixedHeight) {
                    minD = fixedHeight;
                }
                int scale = FixedMath.fromInt(1);
                // Screens whose height to short side ratio is below 208/176 ≈ 1.18 shrink the text
                // in proportion. For 320x240 the ratio is 1, so scale ≈ 0.85 and the last line, at
                // top 12 + 14 × 7 = 110, lands near 93, inside maxY 100. 176x208 keeps scale 1
                // against maxY ≈ 118.2.
                if (FixedMath.divide(fixedHeight, minD) < FixedMath.divide(FixedMath.fromInt(208), FixedMath.fromInt(0xb0))) {
                    scale = FixedMath.divide(FixedMath.divide(fixedHeight, minD), FixedMath.divide(FixedMath.fromInt(208), FixedMath.fromInt(0xb0)));
                }
                int left = FixedMath.fromInt(-1);
                int top = FixedMath.multiply(scale, FixedMath.fromInt(12));
                int size = FixedMath.multiply(scale, FixedMath.fromInt(4));
                int spacing = FixedMath.multiply(scale, FixedMath.fromInt(7));
                instructionLabels[0] = new VectorText("INSTRUCTIONS", FixedMath.fromInt(-1), FixedMath.multiply(scale, FixedMath.fromInt(2)), FixedMath.multiply(scale, FixedMath.fromInt(6)));
                instructionLabels[1] = new VectorText("USE CURSOR KEYS TO", left, top, size);
                instructionLabels[2] = new VectorText("APPLY FORCES TO YOUR", left, top += spacing, size);
                instructionLabels[3] = new VectorText("ROTO (ROTATING OBJECT)", left, top += spacing, size);
                instructionLabels[4] = new VectorText("THE GOAL IS TO TOUCH", left, top += spacing, size);
                instructionLabels[5] = new VectorText("EACH COLORED BOX", left, top += spacing, size);
                instructionLabels[6] = new VectorText("WITH ALL MATCHING", left, top += spacing, size);
                instructionLabels[7] = new VectorText("COLOR POINTS IN ROTO.", left, top += spacing, size);
                instructionLabels[8] = new VectorText("ALL POINTS MATCHING", left, top += spacing, size);
                instructionLabels[9] = new VectorText("THE BOX COLOR MUST", left, top += spacing, size);
                instructionLabels[10] = new VectorText("TOUCH THE BOX", left, top += spacing, size);
                instructionLabels[11] = new VectorText("SIMULTANEOUSLY TO", left, top += spacing, size);
                instructionLabels[12] = new VectorText("CLEAR IT. ONCE ALL", left, top += spacing, size);
                instructionLabels[13] = new VectorText("BOXES ARE CLEARED,", left, top += spacing, size);
                instructionLabels[14] = new VectorText("GAME PROCEEDS TO THE", left, top += spacing, size);
                instructionLabels[15] = new VectorText("NEXT LEVEL. GOOD LUCK!", left, top += spacing, size);
                needsRedraw = true;
                state = nextState;
                break;
            default:
                // The labels are dropped before play; a later visit to the instructions rebuilds
                // them.
                for (int i = 0; i < 16; i++) {
                    instructionLabels[i] = null;
                }
                loadLevel(0);
                totalScore = 0;
                state = nextState;
                break;
        }
    }

    /**
     * Builds the boxes, time limit and physics world for one level and restarts the timer;
     * resetting lastTickTime keeps the time spent before this call out of the first frame.
     */
    private void loadLevel(int levelNumber) {
        levelIndex = levelNumber;
        levelLoader = new LevelLoader(levelIndex);
        bodies = levelLoader.getBodies();
        levelTimeLimit = levelLoader.getTimeLimit();
        timeRemaining = levelTimeLimit;
        levelStartTime = System.currentTimeMillis();
        world = new Physics(levelLoader.getLevel());
        audio.stopAll();
        lastTickTime = System.currentTimeMillis();
        elapsedMs = 0L;
    }

    /**
     * Leaving play. Completion adds the seconds left to the score, e.g. 37 left on a total of 150
     * makes 187, and fills all four summary labels. Any target other than 5 or 6 only sets the
     * state.
     */
    private void enterEndScreen(byte nextState) {
        switch (nextState) {
            case 5:
                totalScore += timeRemaining;
                transition = new Emblem(this, 0, 4);
                summaryLabels[0] = new VectorText(new StringBuffer().append("LEVEL ").append(levelIndex + 1).toString(), FixedMath.fromInt(-1), FixedMath.fromInt(30), FixedMath.fromInt(8));
                summaryLabels[1] = new VectorText("COMPLETED", FixedMath.fromInt(-1), FixedMath.fromInt(45), FixedMath.fromInt(8));
                summaryLabels[2] = new VectorText(new StringBuffer().append("LEVEL BONUS:").append(timeRemaining).toString(), FixedMath.fromInt(-1), FixedMath.fromInt(70), FixedMath.fromInt(5));
                summaryLabels[3] = new VectorText(new StringBuffer().append("TOTAL SCORE:").append(totalScore).toString(), FixedMath.fromInt(-1), FixedMath.fromInt(80), FixedMath.fromInt(5));
                needsRedraw = true;
                clearColor = 0;
                audio.play(3);
                System.gc();
                break;
            case 6:
                transition = new Emblem(this, 0, 4);
                summaryLabels[0] = new VectorText("GAME", FixedMath.fromInt(-1), FixedMath.fromInt(30), FixedMath.fromInt(8));
                summaryLabels[1] = new VectorText("OVER", FixedMath.fromInt(-1), FixedMath.fromInt(45), FixedMath.fromInt(8));
                summaryLabels[2] = new VectorText(new StringBuffer().append("SCORE:").append(totalScore).toString(), FixedMath.fromInt(-1), FixedMath.fromInt(70), FixedMath.fromInt(5));
                // Only a strictly higher score is saved; otherwise the fourth label is a blank
                // string, so paintGameOver still finds all four labels set.
                if (totalScore > highScores.getHighScore()) {
                    highScores.saveHighScore(totalScore);
                    summaryLabels[3] = new VectorText("NEW HIGH SCORE!", FixedMath.fromInt(-1), FixedMath.fromInt(80), FixedMath.fromInt(5));
                } else {
                    summaryLabels[3] = new VectorText(" ", FixedMath.fromInt(-1), FixedMath.fromInt(80), FixedMath.fromInt(5));
                }
                needsRedraw = true;
                clearColor = 0;
                System.gc();
                break;
        }
        state = nextState;
    }

    /**
     * From the summary to the next level; the score carries over, and the index keeps growing
     * while LevelLoader wraps it at 100.
     */
    private void nextLevel(byte nextState) {
        levelIndex++;
        loadLevel(levelIndex);
        state = nextState;
    }

    /**
     * From game over back to a new main menu with the zero-key counter cleared; totalScore is
     * reset only when the next game starts.
     */
    private void restartGame(byte nextState) {
        menuScreen = new MainMenu();
        transition = new Emblem(this, 1, 2);
        needsRedraw = true;
        clearColor = 0;
        secretCombo = 0;
        audio.play(0);
        state = nextState;
    }

    /**
     * From the instructions back to a new main menu, without restarting audio.
     */
    private void enterTitle(byte nextState) {
        menuScreen = new MainMenu();
        transition = new Emblem(this, 1, 2);
        needsRedraw = true;
        clearColor = 0;
        state = nextState;
    }

    /**
     * Resumes from pause into the requested state, normally the saved one; resetting lastTickTime
     * keeps the paused time out of the level timer.
     */
    private void enterWait(byte nextState) {
        needsRedraw = true;
        clearColor = 0;
        lastTickTime = System.currentTimeMillis();
        state = nextState;
    }

    public void startPlaying() {
        requestState((byte) 4);
    }

    /**
     * Starts the loop thread once; a call while a thread is set does nothing.
     */
    public synchronized void start() throws Exception {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Clearing thread also ends the loop, which checks that it is still the current thread. Since
     * nothing here clears stopRequested, a later start creates a thread whose loop exits at once.
     */
    public final void stop() {
        stopRequested = true;
        thread = null;
    }

    public final void showPauseMenu() {
        requestState((byte) 2);
    }

    public void run() {
        Thread currentThread = Thread.currentThread();
        while (!stopRequested && currentThread == thread) {
            lastFrameTime = System.currentTimeMillis();
            // The flag is read without the lock, but applying the state and clearing the flag
            // happen together inside it; a request that arrives meanwhile waits for the lock and
            // is applied on the next tick.
            if (statePending) {
                synchronized (this) {
                    applyState(pendingState);
                    statePending = false;
                }
            }
            canvasHost.refresh();
            try {
                // Sleeps for the rest of the 50 ms frame, at least 1 ms: a 12 ms frame sleeps 38
                // ms, a 70 ms frame 1 ms. An interrupt only moves on to the next frame.
                Thread.sleep(Math.max(50L - (System.currentTimeMillis() - lastFrameTime), 1L));
            } catch (InterruptedException e) {
                continue;
            }
        }
    }
}
