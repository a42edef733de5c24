/*
 * Checks MainMenu's volume row and how SaveData writes to the emulator's in-memory record store,
 * after Phone.running has started the game.
 */
package roto;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Menu values, the stored volume and the record store. */
public class MenuTest {

  @BeforeClass
  public static void phone() throws Exception {
    Phone.running();
  }

  @Test
  public void volumeStopsAtOffAndAStoredLevelPastMaxFallsBackToOff() throws Exception {
    SaveData.getInstance().setOptions(11);
    MainMenu menu = new MainMenu();
    // A stored volume of 11 is past the top step of 10, so the menu shows 0.
    assertEquals(0, menu.selectedIndices[1]);
    menu.nextGroup();
    menu.previousValue();
    assertEquals(0, menu.selectedIndices[1]);
    // previousValue at 0 stays at 0 and writes 0 back to the options.
    assertEquals(0, SaveData.getInstance().getOptions());
    // Off the volume row nothing is stored.
    menu.nextGroup();
    menu.nextValue();
    assertEquals(0, SaveData.getInstance().getOptions());
  }

  @Test
  public void firstWriteAddsTheRecordAndLaterWritesReplaceIt() throws Exception {
    SaveData.getInstance().store.closeRecordStore();
    RecordStore.deleteRecordStore("savedata");
    // Deleting the store and releasing the singleton makes getInstance build the record afresh.
    SaveData.release();
    SaveData data = SaveData.getInstance();
    assertEquals(1, data.store.getNumRecords());
    assertEquals(16, data.store.getRecordSize(1));
    // A new record is 16 bytes, holding the defaults of options 2 and high score 0.
    assertEquals(2, data.getOptions());
    assertEquals(0, data.getHighScore());
    data.setOptions(4);
    data.saveHighScore(321);
    // Later writes replace record 1 instead of adding another one.
    assertEquals(1, data.store.getNumRecords());
    SaveData.release();
    // After release, a new instance reads the written values back.
    assertEquals(4, SaveData.getInstance().getOptions());
    assertEquals(321, SaveData.getInstance().getHighScore());
  }
}
