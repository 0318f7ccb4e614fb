/*
 * Decodes the literal/length and distance codes of a deflate block into the circular window held
 * by InflateBlocks, as a state machine that can stop anywhere and resume on the next call. inflate
 * copies stream and window positions into locals and works until input or window space runs out or
 * the block ends. On each exit it writes the locals back and returns blocks.flush(z, r). While
 * enough window space and input remain, it hands off to inflateFast, which skips per-byte input
 * checks. Code tables are flat int arrays of triples: operation, bits used, and value or base.
 */
package unnamed;

import calrarel.CalraRel;

final class InflateCodes {
  /**
   * Entry j has its low j bits set, for j from 0 to 16, so masking keeps the next j bits of the
   * bit buffer; e.g. entry 9 is 0x1ff.
   */
  private static int[] inflate_mask = {0x00000000, 0x00000001,
      0x00000003, 0x00000007, 0x0000000f, 0x0000001f, 0x0000003f, 0x0000007f,
      0x000000ff, 0x000001ff, 0x000003ff, 0x000007ff, 0x00000fff, 0x00001fff,
      0x00003fff, 0x00007fff, 0x0000ffff};

  final int inflate(final InflateBlocks blocks, final ZStream z, int r) {
    int j;
    int tindex = 0;
    int e;
    int b;
    int k;
    int p;
    int n;
    int w;
    int m;
    int f;

    p = z.nextInIndex;
    n = z.availIn;
    b = blocks.bitBuffer;
    k = blocks.bitCount;

    w = blocks.writePos;
    // Free window space runs up to one byte before readPos when the writer is behind it, else up
    // to the window end; e.g. readPos 100 and w 50 give 49.
    m = w < blocks.readPos ? blocks.readPos - w - 1 : blocks.windowSize - w;

    for (;;) {
      switch (this.state) {
      case 0:
        // 258 is the longest deflate match, so one whole copy fits in the window. The input
        // minimum lets inflateFast read bytes without testing n.
        if (m >= 258 && n >= 10) {

          // inflateFast works on the fields of blocks and z, so the locals are stored first and
          // reloaded after it returns.
          blocks.bitBuffer = b;
          blocks.bitCount = k;
          z.availIn = n;
          z.totalIn += (long)(p - z.nextInIndex);
          z.nextInIndex = p;
          blocks.writePos = w;

          r = inflateFast(this.lbits, this.dbits, this.litTree, this.baseOffset,
                          this.distTree, this.distBase, blocks, z);

          p = z.nextInIndex;
          n = z.availIn;
          b = blocks.bitBuffer;
          k = blocks.bitCount;
          w = blocks.writePos;
          m = w < blocks.readPos ? blocks.readPos - w - 1 : blocks.windowSize
              - w;

          // A result of 1 means end of block and leads to state 7 to flush. Any other nonzero
          // result is an invalid code and leads to state 9.
          if (r != 0) {
            this.state = r == 1 ? 7 : 9;
            break;
          }
        }
        // Sets up a lookup in the literal/length table. States 0 to 1, 2 to 3, 4 to 5 and 7 to 8
        // fall through on purpose.
        this.needBits = this.lbits;
        this.tree = this.litTree;
        this.tableBase = this.baseOffset;
        this.state = 1;
      case 1:
        for (;;) {

          j = this.needBits;
          if (k >= j) {
            break;
          }
          // r = 0 marks that input was consumed. When input runs out, the locals are saved and
          // state is left as is, so the next call resumes here; it returns the caller's r if
          // nothing was read.
          if (n != 0)
            r = 0;
          else {

            blocks.bitBuffer = b;
            blocks.bitCount = k;
            z.availIn = n;
            z.totalIn += (long)(p - z.nextInIndex);
            z.nextInIndex = p;
            blocks.writePos = w;
            return blocks.flush(z, r);
          }
          n--;
          // Bytes enter the bit buffer above the k bits already held, so the lowest bits are the
          // oldest.
          b |= (z.nextIn[p++] & 0xff) << k;
          k += 8;
        }

        // The low j bits pick an entry and each entry is three ints; e.g. base 0 and low bits 5
        // give tindex 15.
        tindex = (this.tableBase + (b & inflate_mask[j])) * 3;

        b >>>= (this.tree[tindex + 1]);
        k -= (this.tree[tindex + 1]);

        e = this.tree[tindex];

        // Operation 0 is a literal byte, written in state 6.
        if (e == 0) {
          this.literal = this.tree[tindex + 2];
          this.state = 6;
          break;
        }
        // Bit 16 marks a length: the value is its base, and the low four bits give how many extra
        // bits follow.
        if ((e & 16) != 0) {
          this.extraBits = e & 15;
          this.copyCount = this.tree[tindex + 2];
          this.state = 2;
          break;
        }

        // Without bit 64 the entry links to a subtable: e is its bit count, and its base counts
        // from this entry's own index, tindex / 3.
        if ((e & 64) == 0) {
          this.needBits = e;
          this.tableBase = this.tree[tindex + 2] + tindex / 3;
          break;
        }
        // Bit 32 together with bit 64 marks the end of the block.
        if ((e & 32) != 0) {
          this.state = 7;
          break;
        }

        // Any other entry is an invalid code; state 9 makes later calls return -3 as well.
        this.state = 9;
        blocks.bitBuffer = b;
        blocks.bitCount = k;
        z.availIn = n;
        z.totalIn += (long)(p - z.nextInIndex);
        z.nextInIndex = p;
        blocks.writePos = w;
        return blocks.flush(z, -3);
      case 2:

        j = this.extraBits;
        while (k < j) {
          if (n != 0)
            r = 0;
          else {

            blocks.bitBuffer = b;
            blocks.bitCount = k;
            z.availIn = n;
            z.totalIn += (long)(p - z.nextInIndex);
            z.nextInIndex = p;
            blocks.writePos = w;
            return blocks.flush(z, r);
          }
          n--;
          b |= (z.nextIn[p++] & 0xff) << k;
          k += 8;
        }

        // Extra bits are added to the length base; e.g. base 11 with one extra bit set gives a
        // copy of 12 bytes.
        this.copyCount += b & inflate_mask[j];

        b >>= j;
        k -= j;

        this.needBits = this.dbits;
        this.tree = this.distTree;
        this.tableBase = this.distBase;
        this.state = 3;
      case 3:

        for (;;) {

          j = this.needBits;
          if (k >= j) {
            break;
          }
          if (n != 0)
            r = 0;
          else {

            blocks.bitBuffer = b;
            blocks.bitCount = k;
            z.availIn = n;
            z.totalIn += (long)(p - z.nextInIndex);
            z.nextInIndex = p;
            blocks.writePos = w;
            return blocks.flush(z, r);
          }
          n--;
          b |= (z.nextIn[p++] & 0xff) << k;
          k += 8;
        }

        tindex = (this.tableBase + (b & inflate_mask[j])) * 3;

        b >>= this.tree[tindex + 1];
        k -= this.tree[tindex + 1];

        e = (this.tree[tindex]);

        if ((e & 16) != 0) {
          this.extraBits = e & 15;
          this.distance = this.tree[tindex + 2];
          this.state = 4;
          break;
        }
        // Distance entries have no literal or end-of-block form, so anything that is neither a
        // distance nor a subtable link is invalid.
        if ((e & 64) == 0) {
          this.needBits = e;
          this.tableBase = this.tree[tindex + 2] + tindex / 3;
          break;
        }

        this.state = 9;
        blocks.bitBuffer = b;
        blocks.bitCount = k;
        z.availIn = n;
        z.totalIn += (long)(p - z.nextInIndex);
        z.nextInIndex = p;
        blocks.writePos = w;
        return blocks.flush(z, -3);
      case 4:

        j = this.extraBits;
        while (k < j) {
          if (n != 0)
            r = 0;
          else {

            blocks.bitBuffer = b;
            blocks.bitCount = k;
            z.availIn = n;
            z.totalIn += (long)(p - z.nextInIndex);
            z.nextInIndex = p;
            blocks.writePos = w;
            return blocks.flush(z, r);
          }
          n--;
          b |= (z.nextIn[p++] & 0xff) << k;
          k += 8;
        }

        this.distance += b & inflate_mask[j];

        b >>= j;
        k -= j;

        this.state = 5;
      case 5:

        // The source is distance bytes back, wrapped around the window; e.g. w 10, distance 30 and
        // window 32768 give 32748.
        f = w - this.distance;
        while (f < 0) {
          f += blocks.windowSize;
        }

        while (this.copyCount != 0) {

          // When the window is full, w first wraps to 0 if it sits at the end and the reader has
          // moved on. Otherwise output is flushed and the wrap retried. If space is still zero, it
          // returns with copyCount kept, so the copy resumes on the next call.
          if (m == 0) {
            if (w == blocks.windowSize && blocks.readPos != 0) {
              w = 0;
              m = w < blocks.readPos ? blocks.readPos - w - 1
                  : blocks.windowSize - w;
            }
            if (m == 0) {
              blocks.writePos = w;
              r = blocks.flush(z, r);
              w = blocks.writePos;
              m = w < blocks.readPos ? blocks.readPos - w - 1
                  : blocks.windowSize - w;

              if (w == blocks.windowSize && blocks.readPos != 0) {
                w = 0;
                m = w < blocks.readPos ? blocks.readPos - w - 1
                    : blocks.windowSize - w;
              }

              if (m == 0) {
                blocks.bitBuffer = b;
                blocks.bitCount = k;
                z.availIn = n;
                z.totalIn += (long)(p - z.nextInIndex);
                z.nextInIndex = p;
                blocks.writePos = w;
                return blocks.flush(z, r);
              }
            }
          }

          // Copying one byte at a time lets a match overlap its own output, so a distance of 1
          // repeats a single byte.
          blocks.window[w++] = blocks.window[f++];
          m--;

          if (f == blocks.windowSize)
            f = 0;
          this.copyCount--;
        }

        this.state = 0;
        break;
      case 6:

        // Same space handling as state 5, for one literal byte.
        if (m == 0) {
          if (w == blocks.windowSize && blocks.readPos != 0) {
            w = 0;
            m = w < blocks.readPos ? blocks.readPos - w - 1 : blocks.windowSize
                - w;
          }
          if (m == 0) {
            blocks.writePos = w;
            r = blocks.flush(z, r);
            w = blocks.writePos;
            m = w < blocks.readPos ? blocks.readPos - w - 1
                : blocks.windowSize - w;

            if (w == blocks.windowSize && blocks.readPos != 0) {
              w = 0;
              m = w < blocks.readPos ? blocks.readPos - w - 1
                  : blocks.windowSize - w;
            }
            if (m == 0) {
              blocks.bitBuffer = b;
              blocks.bitCount = k;
              z.availIn = n;
              z.totalIn += (long)(p - z.nextInIndex);
              z.nextInIndex = p;
              blocks.writePos = w;
              return blocks.flush(z, r);
            }
          }
        }
        // Writing output counts as progress, so r becomes 0.
        r = 0;

        blocks.window[w++] = (byte)this.literal;
        m--;

        this.state = 0;
        break;
      case 7:

        // More than 7 buffered bits means a whole byte was read past the block end. It goes back
        // to the input by moving p back and n up.
        if (k > 7) {

          k -= 8;
          n++;
          p--;
        }

        blocks.writePos = w;
        r = blocks.flush(z, r);
        w = blocks.writePos;

        // If flushing left window bytes unread, it returns and stays in state 7, so the next call
        // flushes again before reporting the end.
        if (blocks.readPos != blocks.writePos) {
          blocks.bitBuffer = b;
          blocks.bitCount = k;
          z.availIn = n;
          z.totalIn += (long)(p - z.nextInIndex);
          z.nextInIndex = p;
          blocks.writePos = w;
          return blocks.flush(z, r);
        }
        this.state = 8;
      case 8:

        // The block is finished, and every later call returns 1 through flush.
        r = 1;
        blocks.bitBuffer = b;
        blocks.bitCount = k;
        z.availIn = n;
        z.totalIn += (long)(p - z.nextInIndex);
        z.nextInIndex = p;
        blocks.writePos = w;
        return blocks.flush(z, r);
      case 9:

        r = -3;
        blocks.bitBuffer = b;
        blocks.bitCount = k;
        z.availIn = n;
        z.totalIn += (long)(p - z.nextInIndex);
        z.nextInIndex = p;
        blocks.writePos = w;
        return blocks.flush(z, r);
      default:
        // An unknown state returns -2.
        r = -2;
        blocks.bitBuffer = b;
        blocks.bitCount = k;
        z.availIn = n;
        z.totalIn += (long)(p - z.nextInIndex);
        z.nextInIndex = p;
        blocks.writePos = w;
        return blocks.flush(z, r);
      }
    }
  }

  // fast path: decodes while at least 258 output bytes and 10 input bytes are available
  private static int inflateFast(final int bl, final int bd, final int[] tl,
                                 final int tlBase, final int[] td,
                                 final int tdBase, final InflateBlocks s,
                                 final ZStream z) {
    int t;
    int[] tp;
    int tp_index;
    int e;
    int b;
    int k;
    int p;
    int n;
    int q;
    int m;
    int ml;
    int md;
    int c;
    int d;
    int r;
    int tp_index_t_3;

    p = z.nextInIndex;
    n = z.availIn;
    b = s.bitBuffer;
    k = s.bitCount;
    q = s.writePos;
    m = q < s.readPos ? s.readPos - q - 1 : s.windowSize - q;

    // Masks for the first-level lookup in each table, from its root bit count bl or bd.
    ml = inflate_mask[bl];
    md = inflate_mask[bd];

    do {

      // Refills to at least 20 bits, enough for a 15-bit code plus 5 extra bits. n is not tested
      // because at least 10 input bytes remain on entry to each symbol.
      while (k < 20) {
        n--;
        b |= (z.nextIn[p++] & 0xff) << k;
        k += 8;
      }

      t = b & ml;
      tp = tl;
      tp_index = tlBase;
      tp_index_t_3 = (tp_index + t) * 3;
      if ((e = tp[tp_index_t_3]) == 0) {
        b >>= (tp[tp_index_t_3 + 1]);
        k -= (tp[tp_index_t_3 + 1]);

        s.window[q++] = (byte)tp[tp_index_t_3 + 2];
        m--;
        continue;
      }
      do {

        b >>= (tp[tp_index_t_3 + 1]);
        k -= (tp[tp_index_t_3 + 1]);

        // For a length, c is its base plus extra bits, and the distance code is read after
        // refilling to 15 bits.
        if ((e & 16) != 0) {
          e &= 15;
          c = tp[tp_index_t_3 + 2] + (b & inflate_mask[e]);

          b >>= e;
          k -= e;

          while (k < 15) {
            n--;
            b |= (z.nextIn[p++] & 0xff) << k;
            k += 8;
          }

          t = b & md;
          tp = td;
          tp_index = tdBase;
          tp_index_t_3 = (tp_index + t) * 3;
          e = tp[tp_index_t_3];

          do {

            b >>= (tp[tp_index_t_3 + 1]);
            k -= tp[tp_index_t_3 + 1];

            if ((e & 16) != 0) {

              e &= 15;
              // Distance extra bits may need more than the bits left after the code, so the buffer
              // is refilled again.
              while (k < e) {
                n--;
                b |= (z.nextIn[p++] & 0xff) << k;
                k += 8;
              }

              d = tp[tp_index_t_3 + 2] + (b & inflate_mask[e]);

              b >>= e;
              k -= e;

              // The whole copy length is charged to free space up front; at least 258 was free and
              // no match is longer.
              m -= c;
              // When q >= d, the source lies before q with no wrap. A distance of 1 copies the
              // first two bytes one by one, since each copied byte becomes the next source byte.
              if (q >= d) {

                r = q - d;
                if (q - r > 0 && 2 > (q - r)) {
                  s.window[q++] = s.window[r++];
                  c--;
                  s.window[q++] = s.window[r++];
                  c--;
                }
                else {
                  System.arraycopy(s.window, r, s.window, q, 2);
                  q += 2;
                  r += 2;
                  c -= 2;
                }
              }
              else {
                // Otherwise the source wraps and e bytes run to the window end; e.g. window 32768,
                // q 5 and d 10 give r 32763 and e 5, so a length of 8 copies 5 from the end and 3
                // from the start.
                r = q - d;
                do {
                  r += s.windowSize;
                }
                while (r < 0);
                e = s.windowSize - r;
                if (c > e) {

                  c -= e;
                  if (q - r > 0 && e > (q - r)) {
                    do {
                      s.window[q++] = s.window[r++];
                    }
                    while (--e != 0);
                  }
                  else {
                    System.arraycopy(s.window, r, s.window, q, e);
                    q += e;
                    r += e;
                    e = 0;
                  }
                  r = 0;
                }
              }

              // Overlapping source and target are copied byte by byte, because System.arraycopy
              // copies overlapping ranges as if through a temporary array and would not repeat the
              // pattern.
              if (q - r > 0 && c > (q - r)) {
                do {
                  s.window[q++] = s.window[r++];
                }
                while (--c != 0);
              }
              else {
                System.arraycopy(s.window, r, s.window, q, c);
                q += c;
                r += c;
                c = 0;
              }
              break;
            }
            else if ((e & 64) == 0) {
              // Subtable link: the entry value plus the next e bits give the index relative to the
              // table base.
              t += tp[tp_index_t_3 + 2];
              t += (b & inflate_mask[e]);
              tp_index_t_3 = (tp_index + t) * 3;
              e = tp[tp_index_t_3];
            }
            else {

              // c bytes were taken from the input, and whole bytes still buffered, up to c, are
              // handed back; e.g. k 21 returns 2 bytes and leaves k 5.
              c = z.availIn - n;
              c = (k >> 3) < c ? k >> 3 : c;
              n += c;
              p -= c;
              k -= (c << 3);

              s.bitBuffer = b;
              s.bitCount = k;
              z.availIn = n;
              z.totalIn += (long)(p - z.nextInIndex);
              z.nextInIndex = p;
              s.writePos = q;
              return -3;
            }
          }
          while (true);
          break;
        }

        // Literal/length subtable link; a literal found there is written and ends this symbol.
        if ((e & 64) == 0) {
          t += tp[tp_index_t_3 + 2];
          t += (b & inflate_mask[e]);
          tp_index_t_3 = (tp_index + t) * 3;
          if ((e = tp[tp_index_t_3]) == 0) {

            b >>= (tp[tp_index_t_3 + 1]);
            k -= (tp[tp_index_t_3 + 1]);

            s.window[q++] = (byte)tp[tp_index_t_3 + 2];
            m--;
            break;
          }
        }
        else if ((e & 32) != 0) {

          // End of block: unused bytes are handed back and 1 is returned, which inflate turns into
          // state 7.
          c = z.availIn - n;
          c = (k >> 3) < c ? k >> 3 : c;
          n += c;
          p -= c;
          k -= (c << 3);

          s.bitBuffer = b;
          s.bitCount = k;
          z.availIn = n;
          z.totalIn += (long)(p - z.nextInIndex);
          z.nextInIndex = p;
          s.writePos = q;
          return 1;
        }
        else {

          c = z.availIn - n;
          c = (k >> 3) < c ? k >> 3 : c;
          n += c;
          p -= c;
          k -= (c << 3);

          s.bitBuffer = b;
          s.bitCount = k;
          z.availIn = n;
          z.totalIn += (long)(p - z.nextInIndex);
          z.nextInIndex = p;
          s.writePos = q;
          return -3;
        }
      }
      while (true);
    }
    while (m >= 258 && n >= 10);

    // Normal exit: unused whole bytes return to the input in the same way, then 0 is returned.
    c = z.availIn - n;
    c = (k >> 3) < c ? k >> 3 : c;
    n += c;
    p -= c;
    k -= (c << 3);

    s.bitBuffer = b;
    s.bitCount = k;
    z.availIn = n;
    z.totalIn += (long)(p - z.nextInIndex);
    z.nextInIndex = p;
    s.writePos = q;
    return 0;
  }

  /**
   * Both tables start at index 0 of their arrays.
   */
  InflateCodes(final int bl, final int bd, final int[] tl, final int[] td) {
    this.state = 0;
    this.lbits = (byte)bl;
    this.dbits = (byte)bd;
    this.litTree = tl;
    this.baseOffset = 0;
    this.distTree = td;
    this.distBase = 0;
  }

  /**
   * Tables may start partway into shared arrays, tlBase and tdBase being counted in triples.
   */
  InflateCodes(final int bl, final int bd, final int[] tl, final int tlBase,
               final int[] td, final int tdBase) {
    this.state = 0;
    this.lbits = (byte)bl;
    this.dbits = (byte)bd;
    this.litTree = tl;
    this.baseOffset = tlBase;
    this.distTree = td;
    this.distBase = tdBase;
  }

  static {
    CalraRel.classLoaded("k");
  }

  /**
   * Rebuilds the mask table with the same 17 values.
   */
  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("k");
    inflate_mask = new int[] { 0X00000000, 0X00000001, 0X00000003, 0X00000007,
                              0X0000000f, 0X0000001f, 0X0000003f, 0X0000007f,
                              0X000000ff, 0X000001ff, 0X000003ff, 0X000007ff,
                              0X00000fff, 0X00001fff, 0X00003fff, 0X00007fff,
                              0X0000ffff };
  }

  public static void staticSuperCleaningRoutine() {
  }

  /**
   * Saved decoder step, so a call can resume mid-symbol: 1 and 3 read codes, 2 and 4 read extra
   * bits, 5 copies a match, 6 writes a literal, 7 and 8 end the block, 9 is an error.
   */
  int state;

  int needBits;

  byte lbits;
  byte dbits;

  int[] litTree;
  int[] distTree;

  int baseOffset;
  int distBase;

  int literal;
  int extraBits;

  int tableBase = 0;

  int[] tree;

  /**
   * distance and copyCount hold the pending match, so state 5 can continue after a return.
   */
  int distance;
  int copyCount;
}
