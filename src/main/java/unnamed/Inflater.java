/*
 * Reads a zlib-wrapped deflate stream from a ZStream as a resumable state machine. Modes 0 and 1
 * check the header bytes, 2 to 5 read a dictionary id, 7 hands the body to InflateBlocks, 8 to 11
 * read the trailer and compare it, and 12 and 13 are done and error. When input runs out a call
 * returns, and the next call resumes in the saved mode. init must run first.
 */
package unnamed;

import calrarel.CalraRel;

public final class Inflater
{
  int mode;
  int lastByte;
  /**
   * One-element array passed to blocks.reset after the body; its first entry is then compared with
   * the trailer in mode 11.
   */
  long[] checkValue = new long[1];

  long check;
  int nowrap;
  int wbits;
  InflateBlocks blocks;

  static {
    CalraRel.classLoaded("bh");
  }

  public static int reset(ZStream z)
  {
    if ((z == null) || (z.headerReader == null)) {
      return -2;
    }
    z.totalOut = 0L;
    z.totalIn = 0L;
    z.headerReader.mode = (z.headerReader.nowrap != 0 ? 7 : 0);
    z.headerReader.blocks.reset(z, null);
    return 0;
  }

  private int freeBlocks(ZStream z) {
    if (this.blocks != null) {
      this.blocks.free(z);
    }
    this.blocks = null;
    return 0;
  }

  /**
   * Sets this object's fields but then reads z.headerReader.nowrap, so z.headerReader must already
   * be this Inflater. Window bits must be 8 to 15 after dropping the sign; for example, -15 means
   * a raw stream with a 32768-byte window.
   */
  final int init(ZStream z, int windowBits)
  {
    this.blocks = null;
    this.nowrap = 0;

    // a negative window size means a raw stream without header and trailer
    if (windowBits < 0) {
      windowBits = -windowBits;
      this.nowrap = 1;
    }

    if ((windowBits < 8) || (windowBits > 15)) {
      freeBlocks(z);
      return -2;
    }
    this.wbits = windowBits;

    z.headerReader.blocks = new InflateBlocks(z, z.headerReader.nowrap != 0 ? null : this, 1 << windowBits);

    reset(z);
    return 0;
  }

  static int inflate(ZStream z, int flush)
  {
    if ((z == null) || (z.headerReader == null) || (z.nextIn == null)) {
      return -2;
    }
    // result stays -5 until a byte is consumed; with flush 4, progress still reports -5 instead of
    // 0.
    int okResult = flush == 4 ? -5 : 0;
    int result = -5;

    while (true) {
      switch (z.headerReader.mode) {
      case 0:
        if (z.availIn == 0) return result;
        result = okResult;
        z.availIn -= 1;
        z.totalIn += 1L;
        // Example: header 0x78 0x9C passes, since 0x78 & 0xF is 8 and 7 + 8 = 15 fits a 15-bit
        // window. Then 0x789C is 30876 = 31 x 996, and 0x9C lacks flag 0x20, so decoding goes to
        // mode 7.
        if (((z.headerReader.lastByte = z.nextIn[(z.nextInIndex++)]) & 0xF) != 8) {
          z.headerReader.mode = 13;

          break;
        }
        if ((z.headerReader.lastByte >> 4) + 8 > z.headerReader.wbits) {
          z.headerReader.mode = 13;

          break;
        }
        z.headerReader.mode = 1;
      case 1: {
        if (z.availIn == 0) return result;
        result = okResult;
        z.availIn -= 1;
        z.totalIn += 1L;
        int flags = z.nextIn[(z.nextInIndex++)] & 0xFF;
        if (((z.headerReader.lastByte << 8) + flags) % 31 != 0) {
          z.headerReader.mode = 13;

          break;
        }
        if ((flags & 0x20) == 0) {
          z.headerReader.mode = 7;

          break;
        }
        z.headerReader.mode = 2;
      }
      case 2:
        if (z.availIn == 0) return result;
        result = okResult;
        z.availIn -= 1;
        z.totalIn += 1L;
        // The four bytes are accumulated big-endian into check, one byte per mode, so input may
        // end between any two of them.
        z.headerReader.check = ((z.nextIn[(z.nextInIndex++)] & 0xFF) << 24 & 0xFF000000L);
        z.headerReader.mode = 3;
      case 3:
        if (z.availIn == 0) return result;
        result = okResult;
        z.availIn -= 1;
        z.totalIn += 1L;
        z.headerReader.check += ((z.nextIn[(z.nextInIndex++)] & 0xFF) << 16 & 0xFF0000L);
        z.headerReader.mode = 4;
      case 4:
        if (z.availIn == 0) return result;
        result = okResult;
        z.availIn -= 1;
        z.totalIn += 1L;
        z.headerReader.check += ((z.nextIn[(z.nextInIndex++)] & 0xFF) << 8 & 0xFF00L);
        z.headerReader.mode = 5;
      case 5:
        if (z.availIn == 0) return result;
        z.availIn -= 1;
        z.totalIn += 1L;
        z.headerReader.check += z.nextIn[(z.nextInIndex++)] & 0xFFL;
        z.checksum = z.headerReader.check;
        z.headerReader.mode = 6;
        // Returns 2 after storing the id in z.checksum; a further call in mode 6 moves to the
        // error mode and returns -2.
        return 2;
      case 6:
        z.headerReader.mode = 13;

        return -2;
      case 7:
        result = z.headerReader.blocks.inflate(z, result);
        if (result == -3) {
          z.headerReader.mode = 13;

          break;
        }
        if (result == 0) {
          result = okResult;
        }
        if (result != 1) {
          return result;
        }
        result = okResult;
        // Resetting the blocks with checkValue supplies the value that mode 11 compares; raw
        // streams finish at mode 12 without a trailer.
        z.headerReader.blocks.reset(z, z.headerReader.checkValue);
        if (z.headerReader.nowrap != 0) {
          z.headerReader.mode = 12;

          break;
        }
        z.headerReader.mode = 8;
      case 8:
        if (z.availIn == 0) return result;
        result = okResult;
        z.availIn -= 1;
        z.totalIn += 1L;
        z.headerReader.check = ((z.nextIn[(z.nextInIndex++)] & 0xFF) << 24 & 0xFF000000L);
        z.headerReader.mode = 9;
      case 9:
        if (z.availIn == 0) return result;
        result = okResult;
        z.availIn -= 1;
        z.totalIn += 1L;
        z.headerReader.check += ((z.nextIn[(z.nextInIndex++)] & 0xFF) << 16 & 0xFF0000L);
        z.headerReader.mode = 10;
      case 10:
        if (z.availIn == 0) return result;
        result = okResult;
        z.availIn -= 1;
        z.totalIn += 1L;
        z.headerReader.check += ((z.nextIn[(z.nextInIndex++)] & 0xFF) << 8 & 0xFF00L);
        z.headerReader.mode = 11;
      case 11:
        if (z.availIn == 0) return result;
        result = okResult;
        z.availIn -= 1;
        z.totalIn += 1L;
        z.headerReader.check += z.nextIn[(z.nextInIndex++)] & 0xFFL;

        // Only the low 32 bits are compared, and a mismatch makes every later call return -3.
        if ((int)z.headerReader.checkValue[0] != (int)z.headerReader.check) {
          z.headerReader.mode = 13;

          break;
        }
        z.headerReader.mode = 12;
      case 12:
        return 1;
      case 13:
        return -3;
      default:
        return -2;
      }
    }
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("bh");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
