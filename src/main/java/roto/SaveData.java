/*
 * Keeps the high score, the time it was saved and an options value in one record of the RMS store
 * named savedata, loaded once through a lazily created singleton. The first open of an empty store
 * writes defaults, and later opens read record 1. Each setter updates its field and rewrites the
 * record at once. Every storage or stream error is printed and otherwise ignored.
 */
package roto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Record 1 holds 16 big-endian bytes: an int highScore, a long timestamp and an int options.
 */
public class SaveData {
  private static SaveData instance = null;
  RecordStore store = null;
  int highScore;
  long timestamp;
  int options;
  protected SaveData() {
    try {
      // If opening throws, store stays null and the fields keep their Java defaults, so options is
      // 0 rather than the 2 written for a new store.
      this.store = RecordStore.openRecordStore("savedata", true);
      if (store.getNumRecords() == 0) {
        highScore = 0;
        timestamp = 0;
        options = 2;
        // In a new record store the first added record gets ID 1, which all later reads and writes
        // use.
        write(true);
      } else {
        readRecord();
      }
    } catch (RecordStoreException ex) {
      System.out.println(ex);
      ex.printStackTrace();
    }
  }
  public static SaveData getInstance() {
    if (instance == null) {
      instance = new SaveData();
    }
    return instance;
  }
  /**
   * Closes the store; the next getInstance opens it again and rereads record 1.
   */
  public static void release() {
    if (instance != null) {
      try {
        if (instance.store != null) {
          instance.store.closeRecordStore();
        }
      } catch (RecordStoreException ex) {
        System.out.println(ex);
        ex.printStackTrace();
      }
      instance = null;
    }
  }
  public int getHighScore() {
    return highScore;
  }
  public void saveHighScore(int score) {
    highScore = score;
    // The timestamp is the save time, in milliseconds since the epoch.
    timestamp = System.currentTimeMillis();
    write(false);
  }
  public void setOptions(int optionsValues) {
    options = optionsValues;
    write(false);
  }
  public int getOptions() {
    return options;
  }
  /**
   * Only the first write adds a record. Every later write overwrites record 1. A store that
   * failed to open keeps the values in memory only.
   */
  private void write(boolean addRecord) {
    if (store == null) {
      return;
    }
    byte[] raw = serialize();
    try {
      if (addRecord) {
        store.addRecord(raw, 0, raw.length);
      } else {
        store.setRecord(1, raw, 0, raw.length);
      }
    } catch (RecordStoreException ex) {
      System.out.println(ex);
      ex.printStackTrace();
    }
  }
  private byte[] serialize() {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    try {
      dos.writeInt(highScore);
      dos.writeLong(timestamp);
      dos.writeInt(options);
    } catch (IOException ex) {
      System.out.println(ex);
      ex.printStackTrace();
    }
    return baos.toByteArray();
  }
  private void readRecord() {
    try {
      deserialize(this.store.getRecord(1));
    } catch (RecordStoreException ex) {
      System.out.println(ex);
      ex.printStackTrace();
    }
  }
  private void deserialize(byte[] raw) {
    ByteArrayInputStream bais = new ByteArrayInputStream(raw);
    DataInputStream dis = new DataInputStream(bais);
    try {
      // Fields are read in the order serialize writes them; a short record stops with an exception
      // and leaves the remaining fields unchanged.
      highScore = dis.readInt();
      timestamp = dis.readLong();
      options = dis.readInt();
    } catch (IOException ex) {
      System.out.println(ex);
      ex.printStackTrace();
    }
  }
}
