package roto;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.MIDletEntry;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/** Test helper: the phone. Runs roto.Game in MicroEmulator's headless mode and presses its keys. */
final class Phone {
  /** Raw key codes as the emulated phone gives them. */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, KEY_0 = 48;

  /** Starts roto.Game afresh, as the host does, and returns its engine. */
  static GameEngine launch() throws Exception {
    if (MIDletBridge.getCurrentMIDlet() == null) {
      Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "roto.Game"});
      Launcher.addMIDletEntry(new MIDletEntry("ROTO2", Game.class));
    } else {
      if (Game.instance != null) {
        Game.instance.quit();
      }
      // The player picks ROTO2 in the emulator's launcher.
      await("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher
          && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null);
      MIDlet launcher = MIDletBridge.getCurrentMIDlet();
      ((CommandListener) launcher).commandAction(javax.microedition.lcdui.List.SELECT_COMMAND,
          Display.getDisplay(launcher).getCurrent());
    }
    await("the game to start", () -> Game.screen != null);
    return Game.screen;
  }

  /** Makes sure the phone runs the game, so that the screen's units are set. */
  static void running() throws Exception {
    if (Game.screen == null) {
      menu();
    }
  }

  /** A fresh start, with the splash's 3 s wait cut short, standing in the main menu. */
  static GameEngine menu() throws Exception {
    GameEngine engine = launch();
    engine.lastTickTime -= 3000;
    awaitState(engine, 1);
    return engine;
  }

  /** A fresh start with START chosen: level 1 running. */
  static GameEngine level() throws Exception {
    GameEngine engine = menu();
    press(engine, LEFT);
    awaitState(engine, 4);
    return engine;
  }

  static int state(GameEngine engine) throws Exception {
    return ((Byte) field(GameEngine.class, "state").get(engine)).intValue();
  }

  static Field field(Class type, String name) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }

  static void press(GameEngine engine, int keyCode) {
    GameCanvasDisplay canvas = (GameCanvasDisplay) engine.getCanvas();
    canvas.keyPressed(keyCode);
    canvas.keyReleased(keyCode);
  }

  static void awaitState(GameEngine engine, int state) throws Exception {
    await("state " + state, () -> {
      try {
        return state(engine) == state && !engine.statePending;
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
  }

  static void await(String what, BooleanSupplier condition) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
    }
  }

  /**
   * Gives the running SoundManager players that log what is done to them ("2 start", "0
   * setLoopCount 20", "1 setMute true"), as a phone with an AMR player would have.
   */
  static List<String> recordSound() {
    List<String> log = new Vector<String>();
    SoundManager sound = SoundManager.getInstance();
    Player[] players = new Player[4];
    VolumeControl[] controls = new VolumeControl[4];
    for (int i = 0; i < 4; i++) {
      final int n = i;
      Class[][] types = {{Player.class}, {VolumeControl.class}};
      Object[] made = new Object[2];
      for (int t = 0; t < 2; t++) {
        made[t] = Proxy.newProxyInstance(Phone.class.getClassLoader(), types[t], (proxy, method, args) -> {
          log.add(n + " " + method.getName() + (args == null ? "" : " " + args[0]));
          Class result = method.getReturnType();
          return result == long.class ? (Object) 0L : result == int.class ? (Object) 0 : null;
        });
      }
      players[i] = (Player) made[0];
      controls[i] = (VolumeControl) made[1];
    }
    sound.players = players;
    sound.volumeControls = controls;
    sound.enabled = true;
    return log;
  }
}
