/*
 * MIDlet entry point that shows the game engine's canvas and starts the engine. It opens the pause
 * menu when the platform pauses. On destroy it stops and discards the engine and clears the static
 * references, so a later start builds them again.
 */
package roto;

import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Game extends MIDlet implements CommandListener {
  public static Random random = new Random();
  public static GameEngine screen;
  public static Display display;
  public static Game instance;
  protected void startApp() {
    // Only the first start records the instance; a resume after pauseApp reuses it.
    if (instance == null) {
      instance = this;
      random = new Random();
    }
    display = Display.getDisplay(this);
    screen = GameEngine.getInstance();
    display.setCurrent(screen.getCanvas());
    try {
      screen.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  protected void pauseApp() {
    // The pause menu is requested before notifyPaused, so it is the current screen on resume.
    screen.showPauseMenu();
    notifyPaused();
  }
  protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    Game.screen.stop();
    GameEngine.destroy();
    random = null;
    screen = null;
    display = null;
    instance = null;
    notifyDestroyed();
  }
  public void quit() {
    try {
      // Destroys unconditionally and swallows the declared exception.
      destroyApp(true);
    } catch (MIDletStateChangeException ex) {
    }
  }
  public void commandAction(Command c, Displayable d) {}
}
