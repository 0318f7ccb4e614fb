/*
 * Carries the input and output buffers, positions and byte totals that an inflater and a deflater
 * work on, and forwards inflate and deflate calls to them. inflateReset must run before inflate,
 * and deflateInit before deflate; until then each returns -2. flushOutput moves pending deflated
 * bytes into nextOut, and readBytes hands input bytes to a caller buffer.
 */
package unnamed;

import calrarel.CalraRel;

public final class ZStream {
  public byte[] nextIn;
  public int nextInIndex;
  public int availIn;
  public long totalIn;
  public byte[] nextOut;
  public int nextOutIndex;
  public int availOut;
  public long totalOut;

  DeflateStream blocks;
  Inflater headerReader;

  public long checksum;
  Adler32 adler32 = new Adler32();

  private int initHeader() {
    return initHeaderBits(15);
  }

  private int initHeaderBits(int n) {
    this.headerReader = new Inflater();
    return this.headerReader.init(this, n);
  }

  public final int inflateReset() {
    int i;
    // The header reader is created once, with a 15-bit window; if that setup fails, its code is
    // returned and no reset happens.
    if (this.headerReader == null && (i = initHeader()) != 0)
      return i;
    return Inflater.reset(this);
  }

  /**
   * Returns -2 until inflateReset() has created the header reader.
   */
  public final int inflate(int flush) {
    if (headerReader == null)
      return -2;
    return Inflater.inflate(this, flush);
  }

  /**
   * The first call creates blocks and initialises it with 15. Later calls ignore level and check
   * and pass bits to blocks.reset.
   */
  public final int deflateInit(int level, int bits, boolean check) {
    if (this.blocks == null) {
      this.blocks = new DeflateStream();
      return this.blocks.init(this, level, 15, bits, check);
    }
    return this.blocks.reset(this, bits);
  }

  public final int deflate(int flush) {
    if (this.blocks == null)
      return -2;
    return this.blocks.deflate(this, flush);
  }

  final void flushOutput() {
    int n;
    // Copies min(available, availOut); with 100 pending and 40 free, 40 bytes move and 60 wait for
    // the next call.
    if ((n = blocks.available) > availOut)
      n = availOut;
    if (n == 0)
      return;
    if (blocks.buffer.length <= blocks.readPos
        || nextOut.length <= nextOutIndex
        || blocks.buffer.length < blocks.readPos + n
        || nextOut.length < nextOutIndex + n) {

      CalraRel.out.println("" + blocks.buffer.length + ", " + blocks.readPos
                          + ", " + nextOut.length + ", " + nextOutIndex + ", "
                          + n);
      CalraRel.out.println("avail_out=" + availOut);
    }

    System.arraycopy(blocks.buffer, blocks.readPos, nextOut, nextOutIndex, n);

    nextOutIndex += n;
    blocks.readPos += n;

    totalOut += n;
    availOut -= n;
    blocks.available -= n;
    // readPos returns to 0 once nothing is pending.
    if (blocks.available == 0)
      blocks.readPos = 0;
  }

  final int readBytes(byte[] buf, int off, int len) {
    int n;
    // Takes min(availIn, len); with nothing available it returns 0 and changes nothing.
    if ((n = availIn) > len)
      n = len;
    if (n == 0)
      return 0;
    availIn -= n;
    // The Adler-32 checksum covers the bytes read only when blocks.checkEnabled is 0.
    if (blocks.checkEnabled == 0)
      checksum = Adler32.updateAdler32(checksum, nextIn, nextInIndex, n);
    System.arraycopy(nextIn, nextInIndex, buf, off, n);
    nextInIndex += n;
    totalIn += n;
    return n;
  }

  static {
    CalraRel.classLoaded("m");
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("m");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
