/*
 * Converts between an int and four big-endian bytes; readInt and toBytes are inverses.
 */
package unnamed;

import calrarel.CalraRel;

public final class ByteUtils {
  static {
    CalraRel.classLoaded("bc");
  }

  public static int readInt(byte[] buff, int index) {
    // The masks undo sign extension of the lower three bytes; for example, bytes 0x12 0x34 0x56
    // 0x78 read as 0x12345678.
    return buff[index] << 24 | buff[index + 1] << 16 & 0xFF0000 | buff[index + 2] << 8 & 0xFF00 | buff[index + 3] & 0xFF;
  }

  public static byte[] toBytes(int num) {
    byte[] buff = new byte[4];
    buff[0] = (byte)(num >> 24);
    buff[1] = (byte)(num >> 16);
    buff[2] = (byte)(num >> 8);
    buff[3] = (byte)num;
    return buff;
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("bc");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
