/*
 * Implements Filter by shrinking packets. process picks a mode, and encodeWithMode may first
 * encode a packet with httpService or mailSession and tag byte 0 with the mode. It then recurses
 * with defaultMode, which deflates packets of 100 bytes or more into a new buffer tagged 55. Any
 * step that does not make the data smaller falls back to the current bytes unchanged. lastMode is
 * per instance, while the encoders, defaultMode and Settings.deflater are static and shared.
 */
package unnamed;

import calrarel.CalraRel;

public final class BlockEncoder implements Filter {
  static {
    CalraRel.classLoaded("bb");
  }

  static HttpService httpService = new HttpService();

  static MailSession mailSession = new MailSession();
  /**
   * Mode for packets up to 2560 bytes, where -1 tries both encoders. Only case -1 assigns this
   * field, so after a 54 or 60 choice later small packets try only that encoder.
   */
  private byte lastMode = -1;

  public static byte defaultMode = 55;

  /**
   * Reports whether any of bytes 1 to 20 is below 6 as a signed byte, which also matches every
   * byte of 0x80 or above. Packets under 21 bytes never match, and byte 0 is not checked.
   */
  private static boolean hasBinaryHeader(byte[] buf, int len) {
    if (len < 21)
      return false;
    for (int i = 1; i < 21; i++) {
      if (buf[i] < 6)
        return true;
    }
    return false;
  }

  private ByteChunk encodeWithMode(Buffer packet, int method, int destPacketSize) { Buffer httpCoded;
    Buffer mailCoded;
    int httpLength;
    int mailLength;
    switch (method) {
    case -1:
      // try both codecs and keep whichever output is shorter
      if (!hasBinaryHeader(packet.data, packet.length)) {
        httpCoded = httpService.encode(packet.data, packet.length, 1);
        mailCoded = mailSession.encode(packet.data, packet.length, 1);
        if (httpCoded != null) {
          httpLength = httpCoded.length;
        }
        else {
          // MAX_VALUE marks missing output, so the other codec wins the comparison.
          httpLength = Integer.MAX_VALUE;
        }
        if (mailCoded != null) {
          mailLength = mailCoded.length;
        }
        else {
          mailLength = Integer.MAX_VALUE;
        }
        if (httpLength < mailLength) {
          // The shorter output is kept only if it is no longer than the input. Otherwise the
          // original packet goes to defaultMode and lastMode stays as it was.
          if (httpLength <= packet.length)
            lastMode = 54;
          else {
            return encodeWithMode(packet, defaultMode, destPacketSize);
          }
          // Byte 0 of the encoded output is overwritten with the mode marker. The caller's Buffer
          // loses its array reference before the tagged result goes on to deflate.
          httpCoded.data[0] = lastMode;
          packet.data = null;
          return encodeWithMode(httpCoded, defaultMode, destPacketSize);
        }if (httpLength > mailLength) {
          if (mailLength <= packet.length)
            lastMode = 60;
          else {
            return encodeWithMode(packet, defaultMode, destPacketSize);
          }
          mailCoded.data[0] = lastMode;
          packet.data = null;
          return encodeWithMode(mailCoded, defaultMode, destPacketSize);
        }
        // On a tie, the HTTP codec's output wins and is marked 54.
        if (httpLength <= packet.length) {
          httpCoded.data[0] = 54;
          packet.data = null;
          return encodeWithMode(httpCoded, defaultMode, destPacketSize);
        }
        return encodeWithMode(packet, defaultMode, destPacketSize);
      }
      return encodeWithMode(packet, defaultMode, destPacketSize);
    case 54:
      if (!hasBinaryHeader(packet.data, packet.length)) {
        if ((httpCoded = httpService.encode(packet.data, packet.length, 1)) != null) {
          httpLength = httpCoded.length;
        }
        else {
          httpLength = Integer.MAX_VALUE;
        }
        // Unlike case -1, here the encoded output must be strictly shorter than the input.
        if (httpLength < packet.length) {
          httpCoded.data[0] = 54;
          packet.data = null;
          return encodeWithMode(httpCoded, defaultMode, destPacketSize);
        }
        return encodeWithMode(packet, defaultMode, destPacketSize);
      }
      return encodeWithMode(packet, defaultMode, destPacketSize);
    case 60:
      if (!hasBinaryHeader(packet.data, packet.length)) {
        if ((mailCoded = mailSession.encode(packet.data, packet.length, 1)) != null) {
          mailLength = mailCoded.length;
        }
        else {
          mailLength = Integer.MAX_VALUE;
        }
        if (mailLength < packet.length) {
          mailCoded.data[0] = 60;
          packet.data = null;
          return encodeWithMode(mailCoded, defaultMode, destPacketSize);
        }
        return encodeWithMode(packet, defaultMode, destPacketSize);
      }
      return encodeWithMode(packet, defaultMode, destPacketSize);
    case 55:
      // small packets are passed through unchanged
      if (packet.length < 100) {
        return new ByteChunk(packet.data, 0, packet.length);
      }
      // Deflate is skipped only when Settings.enabled is true and Settings.isEnabled() returns
      // false.
      if ((!Settings.enabled) || (Settings.isEnabled()))
      {
        byte[] destPacket = new byte[destPacketSize];
        long l = deflateBlock(packet.data, packet.length, destPacket);
        if (l != 0L)
        {
          packet.data = null;
          // Length l + 1 covers the marker byte plus the deflated bytes; for example, 1000 bytes
          // deflated to 300 give a 301-byte chunk starting with defaultMode.
          return new ByteChunk(destPacket, 0, (int)(l + 1L));
        }
      }
      return new ByteChunk(packet.data, 0, packet.length);
    }
    return null;
  }

  /**
   * Deflates the whole source into destPacket from index 1, leaving index 0 for the marker, and
   * returns the compressed length. It returns 0 when init fails, when deflate does not return 1,
   * or when the output is not shorter than the input, and the caller then sends the packet
   * unchanged.
   */
  private static long deflateBlock(byte[] srcPacket, int srcPacketSize, byte[] destPacket) {
    // Settings.deflater is shared, so concurrent calls are serialized on it.
    synchronized (Settings.deflater) {
      long l = 0L;
      int i = 0;
      ZStream z;
      if ((i = (z = Settings.deflater).deflateInit(9, 0, false)) != 0)
        return 0L;
      z.nextIn = srcPacket;
      z.nextInIndex = 0;
      z.nextOut = destPacket;
      z.nextOutIndex = 1;
      z.availIn = srcPacketSize;
      z.availOut = (destPacket.length - 1);

      i = z.deflate(4);

      l = z.totalOut;

      if (i == 1) {
        if (l < srcPacketSize) {
          destPacket[0] = defaultMode;
          return l;
        }
        return 0L;
      }
      return 0L;
    }
  }

  public final ByteChunk process(Buffer packet, int destPacketLength) {
    // Packets over 2560 bytes skip both encoders and go directly to defaultMode.
    return (packet.length > 2560 ? encodeWithMode(packet, defaultMode, destPacketLength) : encodeWithMode(packet, this.lastMode, destPacketLength));
  }

  public final int getState() {
    return 1;
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("bb");
    httpService = new HttpService();
    mailSession = new MailSession();
    defaultMode = 55;
  }

  public static void staticSuperCleaningRoutine() {
    httpService = null;
    mailSession = null;
    defaultMode = 0;
  }
}
