/*
 * Drives a running engine through Phone's helpers and checks the states it reaches and how it
 * routes keys: points clearing boxes from the pause menu, a tied high score, keys while paused
 * over the menu, and the ten-press zero skip. The last test reads DirectCanvas's key mapping by
 * reflection. Each test starts from Phone's menu() or level(), which launch the game afresh, and
 * reads the private state byte through Phone.state.
 */
package roto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static roto.Phone.*;

import java.lang.reflect.Method;

import org.junit.Test;

/** The engine's state changes and key routes. */
public class EngineTest {

  @Test
  public void pointsClearOnlyTheBoxesOfTheirColour() throws Exception {
    GameEngine engine = level();
    engine.showPauseMenu();
    awaitState(engine, 2);
    // The yellow body spans the whole playfield from the origin, while the red one is a one-unit
    // square at the origin; the fifth argument is the colour, 0 yellow and 1 red.
    Body yellow = new Body(0, 0, GameEngine.maxX, GameEngine.maxY, 0, 0, 0, 0, 0, 0, 0);
    Body red = new Body(0, 0, FixedMath.fromInt(1), FixedMath.fromInt(1), 1, 0, 0, 0, 0, 0, 0);
    engine.bodies = new Body[] {yellow, red};
    // FIRE on the pause menu's first row continues the level; the yellow box is then expected to
    // clear and the red one not.
    press(engine, FIRE);
    await("the yellow box", () -> yellow.isCollided());
    // Leaves the engine time to clear the red box as well before the check, so a wrong clear would
    // be seen.
    Thread.sleep(200);
    assertFalse(red.isCollided());
    assertEquals(4, state(engine));
  }

  @Test
  public void aTiedHighScoreIsNeitherSavedNorAnnounced() throws Exception {
    GameEngine engine = level();
    engine.highScores.saveHighScore(50);
    // The timestamp of this save is the reference; after the 5 ms sleep, another save would be
    // expected to record a different one.
    long saved = engine.highScores.timestamp;
    Thread.sleep(5);
    engine.totalScore = 50;
    // A zero time limit sends the level down the time-out path to state 6, with a score equal to
    // the stored high score.
    engine.levelTimeLimit = 0;
    awaitState(engine, 6);
    // The fourth summary label is the new-high-score line, and on a tie it has no segments.
    assertTrue(engine.summaryLabels[3].segments.isEmpty());
    assertEquals(saved, engine.highScores.timestamp);
  }

  @Test
  public void pauseInTheMenuTakesItsKeysAndReturnsToTheMenu() throws Exception {
    GameEngine engine = menu();
    engine.showPauseMenu();
    awaitState(engine, 2);
    // While paused over the menu, DOWN must reach the pause menu and leave the main menu's
    // selection at group 0.
    press(engine, DOWN);
    assertEquals(0, engine.menuScreen.selectedGroup);
    press(engine, UP);
    // UP then LEFT select the pause row that goes back to the main menu, state 1.
    press(engine, LEFT);
    awaitState(engine, 1);
  }

  @Test
  public void zeroSkipsOnlyAfterTenPresses() throws Exception {
    GameEngine engine = menu();
    // Nine presses are one short of the ten that enable level skipping.
    for (int i = 0; i < 9; i++) {
      press(engine, KEY_0);
    }
    assertFalse(engine.levelSkipEnabled);
    press(engine, LEFT);
    awaitState(engine, 4);
    // With skipping still off, KEY_0 during the level must leave the engine in state 4.
    press(engine, KEY_0);
    Thread.sleep(200);
    assertEquals(4, state(engine));
  }

  @Test
  public void directCanvasMapsNokiaCodesToGameActions() throws Exception {
    // Starts the game if needed, so the screen's units are set before a DirectCanvas is built.
    running();
    Method mapKey = DirectCanvas.class.getDeclaredMethod("mapKey", int.class);
    mapKey.setAccessible(true);
    DirectCanvas canvas = new DirectCanvas();
    // Raw codes pair with actions by index: -1 to -5 become 1, 6, 2, 5 and 8, while 48 and -6 come
    // back unchanged.
    int[] raw = {-1, -2, -3, -4, -5, 48, -6};
    int[] action = {1, 6, 2, 5, 8, 48, -6};
    for (int i = 0; i < raw.length; i++) {
      assertEquals(action[i], mapKey.invoke(canvas, raw[i]));
    }
  }
}
