/*
 * Runs each job of the game end to end in headless MicroEmulator, pressing raw keys through Phone
 * and polling engine fields and the private state byte. Sound is checked through recordSound's
 * logging players, saved data by reading the in-memory record store back with storedInt, and
 * drawing by painting into an offscreen Image and counting pixels of chosen colours. Waits poll
 * until a condition holds, with Phone.await's ten-second limit, instead of counting frames.
 */
package roto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static roto.Phone.*;

import java.util.List;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test a job of JOBS.md, through the MIDlet as MicroEmulator runs it. */
public class JobsTest {

  @Test
  public void startShowsTheSplashThenTheMenuWithMusic() throws Exception {
    GameEngine engine = launch();
    // The stored volume is made nonzero, so the menu music on player 0 is expected to start.
    SaveData.getInstance().setOptions(5);
    List<String> sound = recordSound();
    assertEquals(0, state(engine));
    // The splash fades first; a fadeCountdown of -1 marks the end of the fade while the state is
    // still 0.
    await("the fade to end", () -> engine.fadeCountdown == -1);
    assertNotNull(engine.splashImage);
    assertEquals(0, state(engine));
    awaitState(engine, 1);
    // The menu appears only once 3000 ms have passed since lastTickTime; Phone.menu() shortens
    // this by winding lastTickTime back 3000 ms.
    assertTrue(System.currentTimeMillis() - engine.lastTickTime >= 3000);
    assertTrue(engine.menuScreen instanceof MainMenu);
    assertTrue(sound.contains("0 start"));
  }

  @Test
  public void mainMenuRowsWrapAndTheSelectedOneIsYellow() throws Exception {
    GameEngine engine = menu();
    Menu menu = engine.menuScreen;
    assertEquals("ROTO2", menu.title);
    // Row 2 shows the stored high score as HIGHSCORE: followed by the number.
    assertEquals("HIGHSCORE:" + SaveData.getInstance().getHighScore(), menu.items[2]);
    press(engine, UP);
    // UP from the first row wraps to the last, group 3, and two DOWNs then wrap through 0 to group
    // 1.
    assertEquals(3, menu.selectedGroup);
    press(engine, DOWN);
    press(engine, DOWN);
    assertEquals(1, menu.selectedGroup);
    // VOLUME is at 55 units, START at 40; the highlight is yellow (255, 255, 128).
    assertTrue(yellowPixels(menu, 55) > 0);
    // START's row has no yellow, because only the selected group is highlighted.
    assertEquals(0, yellowPixels(menu, 40));
    // The bottom line shows the second line once 7 s have passed.
    menu.startTime = System.currentTimeMillis() - 7001;
    // This paint is only for its effect on lastFrame, so the count it returns is ignored.
    yellowPixels(menu, 0);
    assertEquals(1, menu.lastFrame);
  }

  /** Paints the menu and counts the yellow pixels in the 5-unit row from top. */
  static int yellowPixels(Menu menu, int top) {
    // The image is the size of the screen, so pixels() can read full rows from it.
    Image image = Image.createImage(GameEngine.screenWidth, GameEngine.screenHeight);
    menu.paint(image.getGraphics(), true);
    // Menu positions are in units that scaleY turns into pixels: with a scaleY of 2.0, top 55
    // gives y 110, and the 8-unit band gives a height of 16.
    int y = FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(top), GameEngine.scaleY));
    int height = FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(8), GameEngine.scaleY));
    int[] rgb = pixels(image, y, height);
    int count = 0;
    for (int i = 0; i < rgb.length; i++) {
      // pixels() has removed alpha, so 0xffff80 is the highlight yellow, 255, 255, 128.
      if (rgb[i] == 0xffff80) {
        count++;
      }
    }
    return count;
  }

  /** The 0xRRGGBB colours of the image's full-width rows from y, height rows down. */
  static int[] pixels(Image image, int y, int height) {
    int[] rgb = new int[GameEngine.screenWidth * height];
    // The scanlength equals the screen width, so band row r starts at offset r times the width.
    image.getRGB(rgb, 0, GameEngine.screenWidth, 0, y, GameEngine.screenWidth, height);
    for (int i = 0; i < rgb.length; i++) {
      // Masking off the top byte drops alpha, so colours compare as plain 0xRRGGBB values.
      rgb[i] &= 0xffffff;
    }
    return rgb;
  }

  @Test
  public void volumeStepsAreStoredAndShownAtTheNextStart() throws Exception {
    launch();
    // Stores volume 9, which the later menu() relaunch then reads back.
    SaveData.getInstance().setOptions(9);
    GameEngine engine = menu();
    press(engine, DOWN);
    press(engine, RIGHT);
    // RIGHT raises 9 to 10, and a second RIGHT leaves 10 unchanged, the top step.
    assertEquals(10, engine.menuScreen.selectedIndices[1]);
    press(engine, RIGHT);
    assertEquals(10, engine.menuScreen.selectedIndices[1]);
    press(engine, LEFT);
    press(engine, FIRE);
    // LEFT lowers 10 to 9 and FIRE lowers it to 8, so FIRE also steps down on the volume row; the
    // value is stored as an int at byte offset 12.
    assertEquals(8, engine.menuScreen.selectedIndices[1]);
    assertEquals(8, storedInt(12));
    engine = menu();
    // A fresh launch shows 8, so the menu reads its volume from the record store.
    assertEquals(8, engine.menuScreen.selectedIndices[1]);
  }

  /** The int at offset in record 1 of the game's record store. */
  static int storedInt(int offset) throws Exception {
    // Opened with create set to false, so this throws if the store was never written.
    RecordStore store = RecordStore.openRecordStore("savedata", false);
    byte[] raw = store.getRecord(1);
    store.closeRecordStore();
    // Reads four big-endian bytes at offset, as DataInputStream.readInt does; the callers use
    // offset 0 for the high score and 12 for the volume.
    return new java.io.DataInputStream(new java.io.ByteArrayInputStream(raw, offset, 4)).readInt();
  }

  @Test
  public void helpShowsSixteenLinesUntilAKey() throws Exception {
    GameEngine engine = menu();
    press(engine, DOWN);
    press(engine, DOWN);
    press(engine, LEFT);
    // Two DOWNs select group 2, and LEFT there opens the help screen, state 7.
    awaitState(engine, 7);
    assertEquals(16, engine.instructionLabels.length);
    for (int i = 0; i < 16; i++) {
      assertFalse(engine.instructionLabels[i].segments.isEmpty());
    }
    // Any key leaves help; RIGHT is the one used here.
    press(engine, RIGHT);
    awaitState(engine, 1);
  }

  @Test
  public void startLoadsLevelOneWithScoreZero() throws Exception {
    GameEngine engine = menu();
    // A leftover score of 99 must be reset to zero when START is chosen.
    engine.totalScore = 99;
    press(engine, FIRE);
    awaitState(engine, 4);
    assertEquals(0, engine.levelIndex);
    assertEquals(150, engine.levelTimeLimit);
    assertEquals(0, engine.totalScore);
    // The engine's boxes are compared with a fresh loader for index 0, so generating a level must
    // give the same result each time.
    Body[] expected = new LevelLoader(0).getBodies();
    assertEquals(expected.length, engine.bodies.length);
    assertEquals(expected[0].getY(), engine.bodies[0].getY());
    assertEquals(expected[0].getWidth(), engine.bodies[0].getWidth());
  }

  @Test
  public void theRotoFallsIsPushedAndBouncesOffTheEdge() throws Exception {
    GameEngine engine = level();
    List<String> sound = recordSound();
    SoundManager.getInstance().setVolume(5);
    // The test polls this Vec2, so it relies on the engine updating point 0 in place.
    Vec2 point = engine.world.getPositions()[0];
    int startY = point.getY();
    await("the roto to fall", () -> point.getY() > startY);
    int startX = point.getX();
    ((GameCanvasDisplay) engine.getCanvas()).keyPressed(RIGHT);
    // RIGHT was pressed without a release, so it stays held until keyReleased below, unlike
    // Phone.press.
    await("the push", () -> point.getX() > startX + FixedMath.fromInt(5));
    // Player 1's start is logged when the roto hits the edge.
    await("the bounce", () -> sound.contains("1 start"));
    ((GameCanvasDisplay) engine.getCanvas()).keyReleased(RIGHT);
    // The push to the wall takes more than a second of the 150.
    assertTrue(engine.timeRemaining < 150 && engine.timeRemaining > 140);
  }

  @Test
  public void allMatchingPointsInTheBoxClearItAndTheLevel() throws Exception {
    GameEngine engine = level();
    List<String> sound = recordSound();
    SoundManager.getInstance().setVolume(5);
    // Level 1's only box is red and lies under the falling roto.
    assertEquals(1, engine.bodies.length);
    assertEquals(1, engine.bodies[0].getColor());
    // State 5 is the level summary, reached once the only box clears.
    awaitState(engine, 5);
    assertTrue(engine.bodies[0].isCollided());
    // Player 2's sound marks the box clearing.
    assertTrue(sound.contains("2 start"));
  }

  @Test
  public void summaryAddsTheBonusAndAKeyLoadsTheNextLevel() throws Exception {
    GameEngine engine = level();
    List<String> sound = recordSound();
    SoundManager.getInstance().setVolume(5);
    awaitState(engine, 5);
    // The time left becomes the bonus, and with no earlier score the total equals it.
    int bonus = engine.timeRemaining;
    assertTrue(bonus > 100);
    assertEquals(bonus, engine.totalScore);
    assertTrue(sound.contains("3 start"));
    assertEquals(4, engine.summaryLabels.length);
    press(engine, FIRE);
    awaitState(engine, 4);
    assertEquals(1, engine.levelIndex);
    // Level 2 has a limit of 130, and the total carries over unchanged.
    assertEquals(130, engine.levelTimeLimit);
    assertEquals(bonus, engine.totalScore);
  }

  @Test
  public void timeOutEndsTheGameAndKeepsANewHighScore() throws Exception {
    GameEngine engine = level();
    // A stored high score of 1 makes sure the level-1 score beats it.
    SaveData.getInstance().saveHighScore(1);
    awaitState(engine, 5);
    int score = engine.totalScore;
    press(engine, FIRE);
    awaitState(engine, 4);
    // Zeroing the second level's limit ends it in state 6, with the level-1 score as the total.
    engine.levelTimeLimit = 0;
    awaitState(engine, 6);
    assertEquals(0, engine.timeRemaining);
    assertFalse(engine.summaryLabels[3].segments.isEmpty());
    // The new high score is stored at offset 0 of the record.
    assertEquals(score, storedInt(0));
    press(engine, FIRE);
    awaitState(engine, 1);
    assertEquals("HIGHSCORE:" + score, engine.menuScreen.items[2]);
    // A fresh launch must also show the new high score.
    assertEquals("HIGHSCORE:" + score, menu().menuScreen.items[2]);
  }

  @Test
  public void pauseShowsItsMenuAndContinueKeepsTheTimer() throws Exception {
    GameEngine engine = level();
    ((GameCanvasDisplay) engine.getCanvas()).hideNotify();
    // hideNotify, as when the phone covers the screen, brings up the pause menu.
    awaitState(engine, 2);
    assertEquals("ROTO2 PAUSED", engine.pauseMenu.title);
    long elapsed = engine.elapsedMs;
    Thread.sleep(1500);
    press(engine, FIRE);
    awaitState(engine, 4);
    Thread.sleep(200);
    // Less than a second was added across the 1.5 s pause, so paused time is not counted.
    assertTrue(engine.elapsedMs - elapsed < 1000);
    // The host's pause shows the same menu.
    MIDletBridge.getMIDletAccess(Game.instance).pauseApp();
    // The host's pauseApp reaches the game through MIDletBridge.
    awaitState(engine, 2);
    MIDletBridge.getMIDletAccess(Game.instance).startApp();
    // LEFT also chooses the selected row, here the first row, which continues the level.
    press(engine, LEFT);
    awaitState(engine, 4);
  }

  @Test
  public void exitEndsTheMidletAndANewStartBuildsItAgain() throws Exception {
    GameEngine engine = menu();
    press(engine, UP);
    // UP wraps to the last row, group 3, and LEFT chooses it, which exits.
    press(engine, LEFT);
    assertNull(Game.instance);
    assertTrue(engine.thread == null);
    // The singletons of the engine, SaveData and SoundManager are read through Phone.field and
    // must all be cleared.
    assertNull(field(GameEngine.class, "instance").get(null));
    assertNull(field(SaveData.class, "instance").get(null));
    assertNull(field(SoundManager.class, "instance").get(null));
    // Once the MIDlet ends, the emulator shows its launcher again.
    assertTrue(MIDletBridge.getCurrentMIDlet() instanceof org.microemu.app.launcher.Launcher);
    // menu() must build a new engine, not hand back the old one.
    assertNotSame(engine, menu());
    // The pause menu's EXIT ends it too.
    engine = level();
    engine.showPauseMenu();
    awaitState(engine, 2);
    press(engine, DOWN);
    // DOWN then FIRE choose the pause menu's second row, EXIT.
    press(engine, FIRE);
    assertNull(Game.instance);
  }

  @Test
  public void tenZerosInTheMenuLetZeroSkipALevel() throws Exception {
    GameEngine engine = menu();
    for (int i = 0; i < 10; i++) {
      press(engine, KEY_0);
    }
    // After the tenth press the test expects level 1 to start without any other key.
    awaitState(engine, 4);
    press(engine, KEY_0);
    // KEY_0 in the level then clears it at once, reaching the summary with almost all of the 150
    // as bonus.
    awaitState(engine, 5);
    assertTrue(engine.totalScore > 140);
  }

  @Test
  public void directCanvasDrawsTrianglesAndMapsNokiaKeys() throws Exception {
    GameEngine engine = menu();
    // Waits for the emblem to reach frame 3 before the canvas host and transition are replaced.
    await("the emblem", () -> engine.introFrames == 3);
    assertTrue(GameEngine.hasGameCanvas);
    assertTrue(engine.getCanvas() instanceof GameCanvasDisplay);
    // A phone with FullCanvas only: the engine draws through DirectCanvas.
    DirectCanvas direct = (DirectCanvas) Class.forName("roto.DirectCanvas").newInstance();
    // Binds the DirectCanvas, built by class name, to the running engine.
    direct.bind(engine);
    Image image = Image.createImage(GameEngine.screenWidth, GameEngine.screenHeight);
    engine.canvasHost = direct;
    // With DirectCanvas as host and an Emblem transition set, painting draws the emblem's
    // triangles into the image.
    engine.transition = new Emblem(engine, 0, 4);
    direct.paint(image.getGraphics());
    int[] rgb = pixels(image, 0, GameEngine.screenHeight);
    int coloured = 0;
    for (int i = 0; i < rgb.length; i++) {
      int c = rgb[i];
      // Any colour other than black, white and the highlight yellow counts as emblem colour.
      if (c != 0 && c != 0xffffff && c != 0xffff80) {
        coloured++;
      }
    }
    assertTrue(coloured > 0);
    // Raw -2 is DOWN, moving the selection from group 0 to 1.
    direct.keyPressed(-2);
    assertEquals(1, engine.menuScreen.selectedGroup);
  }

  @Test
  public void soundFollowsTheVolumeAndStaysOffWithoutAPlayer() throws Exception {
    GameEngine engine = menu();
    // Before recordSound gives it players, SoundManager has sound turned off.
    assertFalse(SoundManager.getInstance().enabled);
    press(engine, DOWN);
    press(engine, RIGHT);
    List<String> sound = recordSound();
    SoundManager.getInstance().setVolume(0);
    // Volume 0 mutes through the volume controls; the test checks control 1.
    assertTrue(sound.contains("1 setMute true"));
    SoundManager.getInstance().play(1);
    // While muted, play must not start the player.
    assertFalse(sound.contains("1 start"));
    SoundManager.getInstance().setVolume(3);
    SoundManager.getInstance().play(0);
    assertTrue(sound.contains("0 setLoopCount 20"));
    // With volume restored, track 0 is set to loop 20 times and then started.
    assertTrue(sound.contains("0 start"));
  }
}
