/*
 * Computes an Adler-32 checksum over a byte range, continuing from a previous value. s1 sums the
 * bytes and s2 sums the running s1 values. Both are reduced modulo 65521 and packed as s2 in the
 * high 16 bits and s1 in the low 16.
 */
package unnamed;

import calrarel.CalraRel;

final class Adler32 {
  static {
    CalraRel.classLoaded("ba");
  }

  static long updateAdler32(long adler, byte[] buf, int index, int len) {
    // A null buffer returns 1, the starting value of a fresh checksum, whatever adler was.
    if (buf == null)
      return 1L;
    long s1 = adler & 0xFFFFL;
    long s2 = adler >> 16 & 0xFFFFL;
    while (len > 0) {
      // Bytes are taken in blocks of at most 5552, and the two sums are reduced only at the end of
      // each block.
      int k = len < 5552 ? len : 5552;
      len = len - k;
      while (k >= 16) {
        s1 = s1 + (buf[(index++)] & 0xFF);s2 = s2 + s1;
        s1 = s1 + (buf[(index++)] & 0xFF);s2 = s2 + s1;
        s1 = s1 + (buf[(index++)] & 0xFF);s2 = s2 + s1;
        s1 = s1 + (buf[(index++)] & 0xFF);s2 = s2 + s1;
        s1 = s1 + (buf[(index++)] & 0xFF);s2 = s2 + s1;
        s1 = s1 + (buf[(index++)] & 0xFF);s2 = s2 + s1;
        s1 = s1 + (buf[(index++)] & 0xFF);s2 = s2 + s1;
        s1 = s1 + (buf[(index++)] & 0xFF);s2 = s2 + s1;
        s1 = s1 + (buf[(index++)] & 0xFF);s2 = s2 + s1;
        s1 = s1 + (buf[(index++)] & 0xFF);s2 = s2 + s1;
        s1 = s1 + (buf[(index++)] & 0xFF);s2 = s2 + s1;
        s1 = s1 + (buf[(index++)] & 0xFF);s2 = s2 + s1;
        s1 = s1 + (buf[(index++)] & 0xFF);s2 = s2 + s1;
        s1 = s1 + (buf[(index++)] & 0xFF);s2 = s2 + s1;
        s1 = s1 + (buf[(index++)] & 0xFF);s2 = s2 + s1;
        s1 = s1 + (buf[(index++)] & 0xFF);s2 = s2 + s1;
        k -= 16;
      }
      if (k != 0) {
        do {
          s1 += buf[(index++)] & 0xFF;
          s2 += s1;
        }
        while (--k != 0);
      }
      s1 %= 65521L;
      s2 %= 65521L;
    }
    // Example: from adler 1 over the bytes 1 and 2, s1 goes 1, 2, 4 and s2 goes 0, 2, 6, giving 6
    // << 16 | 4 = 393220.
    return s2 << 16 | s1;
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("ba");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
