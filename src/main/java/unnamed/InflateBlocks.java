/*
 * Decodes the block layer of a DEFLATE stream into a circular window, then copies decoded bytes
 * from the window into the ZStream's output buffer. inflate is a resumable state machine. It reads
 * each 3-bit block header and then does one of three things: copies a stored block, builds the
 * fixed trees, or reads the dynamic code-length tables and builds Huffman tables through
 * TreeBuilder; after that it hands literal and length decoding to InflateCodes. On entry, the bit
 * buffer, input position and window position are loaded into locals, and they are written back to
 * the fields and z before every return, so a later call resumes once more input arrives.
 */
package unnamed;

import calrarel.CalraRel;

final class InflateBlocks {
	private static final int TYPE = 0;
	private static final int LENS = 1;
	private static final int STORED = 2;
	private static final int TABLE = 3;
	private static final int BTREE = 4;
	private static final int DTREE = 5;
	private static final int CODES = 6;
	private static final int DRY = 7;
	private static final int DONE = 8;
	private static final int BAD = 9;
	private static final int Z_OK = 0;
	private static final int Z_STREAM_END = 1;
	private static final int Z_STREAM_ERROR = -2;
	private static final int Z_DATA_ERROR = -3;
	private static final int Z_BUF_ERROR = -5;
	/**
	 * The 14 header bits of a dynamic block: the low 5 bits are the literal/length count minus
	 * 257, the next 5 the distance count minus 1, and the top 4 the code-length count minus 4.
	 */
	int tableCounts;
	/**
	 * Code lengths of the dynamic block being read; the first 19 slots hold the code-length
	 * alphabet, and the array is then refilled with literal/length and distance lengths.
	 */
	int[] codeLengths;
	InflateCodes codeTree;
	/**
	 * Number of lengths read so far while in BTREE or DTREE.
	 */
	int tableIndex;
	/**
	 * Number of valid bits in bitBuffer.
	 */
	int bitCount;
	/**
	 * Input bits not yet consumed, with the oldest bit lowest; each new byte is shifted in above
	 * the existing bits.
	 */
	int bitBuffer;
	/**
	 * One of the state constants above; it selects where inflate resumes.
	 */
	int state;
	/**
	 * 1 when the current block's header had the final-block bit set.
	 */
	int lastBlock;
	/**
	 * Bytes of the current stored block still to be copied.
	 */
	int pendingCopy;
	/**
	 * One-element out parameter for TreeBuilder holding the lookup width, in bits, of the
	 * code-length table.
	 */
	int[] lengthBits = new int[1];
	/**
	 * One-element out parameter holding the start index of the code-length table inside tree.
	 */
	int[] lengthTable = new int[1];
	/**
	 * Next window byte to hand to the output; bytes from here up to writePos, wrapping at
	 * windowSize, are decoded but not yet flushed.
	 */
	int readPos;
	/**
	 * Next window byte to fill; writing stops one byte short of readPos, so equal positions mean
	 * the window is empty.
	 */
	int writePos;
	int windowSize;
	byte[] window;
	/**
	 * Shared table storage for TreeBuilder, three ints per entry.
	 */
	int[] tree = new int[MANY * 3];
	/**
	 * Only whether this is null matters: non-null turns on Adler-32 updates.
	 */
	Object checkEnabled;
	/**
	 * Running Adler-32 of the flushed bytes, mirrored into z.checksum.
	 */
	long checksum;
	private static final int MANY = 1440;
	/**
	 * maskBits[n] has the low n bits set; for example maskBits[3] is 7.
	 */
	private static int[] maskBits;
	/**
	 * Order in which a dynamic block header lists the 19 code-length code lengths.
	 */
	static int[] codeLengthOrder;

	InflateBlocks(ZStream z, Object checkEnabled, int windowSize) {
		this.window = new byte[windowSize];
		this.windowSize = windowSize;
		this.checkEnabled = checkEnabled;
		this.state = TYPE;
		reset(z, null);
	}

	/**
	 * c, when non-null, receives the checksum from before the reset; code lengths are dropped if
	 * the reset interrupts table reading.
	 */
	final void reset(ZStream z, long[] c) {
		if (c != null) {
			c[0] = checksum;
		}
		if (state == BTREE || state == DTREE) {
			codeLengths = null;
		}
		state = TYPE;
		bitCount = 0;
		bitBuffer = 0;
		readPos = writePos = 0;
		if (checkEnabled != null) {
			z.checksum = checksum = Adler32.updateAdler32(0, null, 0, 0);
		}
	}

	/**
	 * r is the status returned if no input is consumed; it becomes Z_OK once any byte is read.
	 * Locals: p is the input index, n the bytes available, b and k the bit buffer and its count, q
	 * the write position and m the free window space.
	 */
	final int inflate(ZStream z, int r) {
		int k;
		int b;
		int n;
		int p;
		int q;
		int m;

		int t;

		p = z.nextInIndex;
		n = z.availIn;
		b = bitBuffer;
		k = bitCount;
		q = this.writePos;
		// Free space writable without wrapping: up to one byte before readPos when q is behind it,
		// otherwise up to the end of the window; for example readPos 100 and q 40 give m = 59.
		m = (q < readPos ? readPos - q - 1 : windowSize - q);

		while (true) {
			switch (state) {
				// An unknown state is reported as a stream error.
				default:
					bitBuffer = b;
					bitCount = k;
					z.availIn = n;
					z.totalIn += p - z.nextInIndex;
					z.nextInIndex = p;
					writePos = q;
					return flush(z, Z_STREAM_ERROR);
				case TYPE:

					while (k < 3) {
						if (n != 0) {
							r = Z_OK;
						} else {
							bitBuffer = b;
							bitCount = k;
							z.availIn = n;
							z.totalIn += p - z.nextInIndex;
							z.nextInIndex = p;
							writePos = q;
							return flush(z, r);
						}
						n--;
						b |= (z.nextIn[p++] & 0xff) << k;
						k += 8;
					}
					// Bit 0 is the final-block flag and bits 1–2 give the block type.
					t = b & 7;
					lastBlock = t & 1;

					switch (t >>> 1) {
						case 0: // stored
							b >>>= (3);
							k -= (3);
							// A stored block starts on a byte boundary, so the leftover
							// partial-byte bits are discarded; for example k 5 after the header
							// drops all 5.
							t = k & 7; // go to byte boundary

							b >>>= (t);
							k -= (t);

							state = LENS; // get length of stored block
							break;
						case 1: // fixed
							{
								int[] bl = new int[1];
								int[] bd = new int[1];
								int[][] tl = new int[1][];
								int[][] td = new int[1][];

								TreeBuilder.buildFixedTrees(bl, bd, tl, td);
								codeTree = new InflateCodes(bl[0], bd[0],
															tl[0], td[0]);
								b >>>= 3;
								k -= 3;
								state = CODES;
							}
							break;
						case 2: // dynamic
							b >>>= 3;
							k -= 3;
							state = TABLE;
							break;
						case 3: // illegal
							b >>>= 3;
							k -= 3;
							state = BAD;
							bitBuffer = b;
							bitCount = k;
							z.availIn = n;
							z.totalIn += p - z.nextInIndex;
							z.nextInIndex = p;
							writePos = q;
							return flush(z, Z_DATA_ERROR);
					}
					break;
				case LENS:

					// LEN and NLEN are 16 bits each.
					while (k < 32) {
						if (n != 0) {
							r = Z_OK;
						} else {
							bitBuffer = b;
							bitCount = k;
							z.availIn = n;
							z.totalIn += p - z.nextInIndex;
							z.nextInIndex = p;
							writePos = q;
							return flush(z, r);
						}
						n--;
						b |= (z.nextIn[p++] & 0xff) << k;
						k += 8;
					}

					// NLEN must be the ones' complement of LEN; for example LEN 0x0005 requires
					// NLEN 0xFFFA.
					if ((((~b) >>> 16) & 0xffff) != (b & 0xffff)) {
						state = BAD;
						bitBuffer = b;
						bitCount = k;
						z.availIn = n;
						z.totalIn += p - z.nextInIndex;
						z.nextInIndex = p;
						writePos = q;
						return flush(z, Z_DATA_ERROR);
					}
					pendingCopy = b & 0xffff;

					b = k = 0;
					// A zero-length stored block goes straight to the next header, or to DRY if it
					// was the final block.
					state = (pendingCopy != 0) ? STORED : (lastBlock != 0 ? DRY : TYPE);
					break;
				case STORED:
					if (n == 0) {
						bitBuffer = b;
						bitCount = k;
						z.availIn = n;
						z.totalIn += p - z.nextInIndex;
						z.nextInIndex = p;
						writePos = q;
						return flush(z, r);
					}

					// The window is full: first wrap q to 0 if the reader has moved on, then try
					// flushing to the output to free space, and return if space is still zero.
					if (m == 0) {
						if (q == windowSize && readPos != 0) {
							q = 0;
							m = q < readPos ? readPos - q - 1 : windowSize - q;
						}
						if (m == 0) {
							writePos = q;
							r = flush(z, r);
							q = writePos;
							m = q < readPos ? readPos - q - 1 : windowSize - q;

							if (q == windowSize && readPos != 0) {
								q = 0;
								m = q < readPos ? readPos - q - 1 : windowSize - q;
							}

							if (m == 0) {
								bitBuffer = b;
								bitCount = k;
								z.availIn = n;
								z.totalIn += p - z.nextInIndex;
								z.nextInIndex = p;
								writePos = q;
								return flush(z, r);
							}
						}
					}
					r = Z_OK;

					// Copies min(pendingCopy, n, m); for example pendingCopy 1000, n 300 and m 500
					// copy 300 bytes and leave 700, staying in STORED.
					t = pendingCopy;
					if (t > n) {
						t = n;
					}
					if (t > m) {
						t = m;
					}
					System.arraycopy(z.nextIn, p, window, q, t);
					p += t;
					n -= t;
					q += t;
					m -= t;
					if ((pendingCopy -= t) != 0) {
						break;
					}
					state = lastBlock != 0 ? DRY : TYPE;
					break;
				case TABLE:

					while (k < 14) {
						if (n != 0) {
							r = Z_OK;
						} else {
							bitBuffer = b;
							bitCount = k;
							z.availIn = n;
							z.totalIn += p - z.nextInIndex;
							z.nextInIndex = p;
							writePos = q;
							return flush(z, r);
						}
						n--;
						b |= (z.nextIn[p++] & 0xff) << k;
						k += 8;
					}
					tableCounts = t = b & 0x3fff;
					// A 5-bit count above 29 would mean more than 286 literal/length codes or more
					// than 30 distance codes.
					if (((t & 0x1f) > 29) || (((t >> 5) & 0x1f) > 29)) {
						state = BAD;
						bitBuffer = b;
						bitCount = k;
						z.availIn = n;
						z.totalIn += p - z.nextInIndex;
						z.nextInIndex = p;
						writePos = q;
						return flush(z, Z_DATA_ERROR);
					}
					// Room for (257 + HLIT) literal/length lengths plus (1 + HDIST) distance
					// lengths, which also covers the 19 code-length slots.
					codeLengths = new int[258 + (t & 0x1f) +
						((t >> 5) & 0x1f)];
					b >>>= 14;
					k -= 14;

					tableIndex = 0;
					state = BTREE;
				// Falls through from TABLE; it reads 4 + HCLEN lengths of 3 bits each into the
				// slots named by codeLengthOrder, and the remaining slots are set to zero.
				case BTREE:
					while (tableIndex < 4 + (tableCounts >>> 10)) {
						while (k < 3) {
							if (n != 0) {
								r = Z_OK;
							} else {
								bitBuffer = b;
								bitCount = k;
								z.availIn = n;
								z.totalIn += p - z.nextInIndex;
								z.nextInIndex = p;
								writePos = q;
								return flush(z, r);
							}
							n--;
							b |= (z.nextIn[p++] & 0xff) << k;
							k += 8;
						}

						codeLengths[codeLengthOrder[tableIndex++]] = b & 7;
						b >>>= 3;
						k -= 3;
					}

					while (tableIndex < 19) {
						codeLengths[codeLengthOrder[tableIndex++]] = 0;
					}
					// Requested lookup width for the code-length table; TreeBuilder may change it.
					lengthBits[0] = 7;

					t = TreeBuilder.buildBitLengthTree(codeLengths, lengthBits, lengthTable, tree, z);
					if (t != Z_OK) {
						r = t;
						// Other non-OK results return without changing state.
						if (r == Z_DATA_ERROR) {
							codeLengths = null;
							state = BAD;
						}
						bitBuffer = b;
						bitCount = k;
						z.availIn = n;
						z.totalIn += p - z.nextInIndex;
						z.nextInIndex = p;
						writePos = q;
						return flush(z, r);
					}

					tableIndex = 0;
					state = DTREE;
				// Decodes every literal/length and distance code length using the code-length
				// table built in BTREE.
				case DTREE:
					while (true) {
						t = tableCounts;
						if (tableIndex >= 258 + (t & 0x1f) + ((t >> 5) & 0x1f)) {
							break;
						}

						t = lengthBits[0];

						while (k < t) {
							if (n != 0) {
								r = Z_OK;
							} else {
								bitBuffer = b;
								bitCount = k;
								z.availIn = n;
								z.totalIn += p - z.nextInIndex;
								z.nextInIndex = p;
								writePos = q;
								return flush(z, r);
							}
							n--;
							b |= (z.nextIn[p++] & 0xff) << k;
							k += 8;
						}

						// An entry at index*3 stores the bits used at +1 and the symbol at +2,
						// looked up by the low lengthBits[0] bits of b.
						t = tree[(lengthTable[0] + (b & maskBits[t])) * 3 + 1];

						int c = tree[(lengthTable[0] + (b & maskBits[t])) * 3 + 2];

						if (c < 16) {
							b >>>= (t);
							k -= (t);
							codeLengths[tableIndex++] = c;
						} else { // c == 16..18
							// Symbol 16 repeats the previous length 3–6 times (2 extra bits), 17
							// writes 3–10 zeros (3 bits) and 18 writes 11–138 zeros (7 bits); for
							// example 17 with extra bits 5 writes 8 zeros.
							int i = c == 18 ? 7 : c - 14;
							int j = c == 18 ? 11 : 3;

							while (k < (t + i)) {
								if (n != 0) {
									r = Z_OK;
								} else {
									bitBuffer = b;
									bitCount = k;
									z.availIn = n;
									z.totalIn += p - z.nextInIndex;
									z.nextInIndex = p;
									writePos = q;
									return flush(z, r);
								}
								n--;
								b |= (z.nextIn[p++] & 0xff) << k;
								k += 8;
							}

							b >>>= (t);
							k -= (t);

							j += (b & maskBits[i]);
							b >>>= (i);
							k -= (i);

							i = tableIndex;
							t = tableCounts;
							// A repeat must not run past the total count, and 16 needs an earlier
							// length to copy.
							if (i + j > 258 + (t & 0x1f) + ((t >> 5) & 0x1f) ||
								(c == 16 && i < 1)) {
								codeLengths = null;
								state = BAD;
								bitBuffer = b;
								bitCount = k;
								z.availIn = n;
								z.totalIn += p - z.nextInIndex;
								z.nextInIndex = p;
								writePos = q;
								return flush(z, Z_DATA_ERROR);
							}

							c = (c == 16 ? codeLengths[i - 1] : 0);
							do {
								codeLengths[i++] = c;
							} while (--j != 0);
							tableIndex = i;
						}
					}

					lengthTable[0] = -1;
					{
						int[] bl = new int[1];
						int[] bd = new int[1];
						int[] tl = new int[1];
						int[] td = new int[1];

						// Requested lookup widths for the literal/length and distance tables.
						bl[0] = 9;
						bd[0] = 6;

						t = tableCounts;
						t = TreeBuilder.buildDynamicTrees(257 + (t & 0x1f), 1 + ((t >> 5) & 0x1f),
												   codeLengths, bl, bd, tl, td, tree, z);

						if (t != Z_OK) {
							if (t == Z_DATA_ERROR) {
								codeLengths = null;
								state = BAD;
							}
							r = t;

							bitBuffer = b;
							bitCount = k;
							z.availIn = n;
							z.totalIn += p - z.nextInIndex;
							z.nextInIndex = p;
							writePos = q;
							return flush(z, r);
						}
						// Both tables live inside the shared tree array and are told apart by
						// their start indexes tl[0] and td[0].
						codeTree = new InflateCodes(bl[0], bd[0], tree, tl[0],
													tree, td[0]);
					}
					codeLengths = null;
					state = CODES;
				// The locals are stored to the fields first because InflateCodes reads and updates
				// this object's state directly; they are reloaded once it reports the block's end.
				case CODES:
					bitBuffer = b;
					bitCount = k;
					z.availIn = n;
					z.totalIn += p - z.nextInIndex;
					z.nextInIndex = p;
					writePos = q;

					if ((r = codeTree.inflate(this, z, r)) != Z_STREAM_END) {
						return flush(z, r);
					}
					r = Z_OK;
					p = z.nextInIndex;
					n = z.availIn;
					b = bitBuffer;
					k = bitCount;
					q = this.writePos;
					m = q < readPos ? readPos - q - 1 : windowSize - q;

					if (lastBlock == 0) {
						state = TYPE;
						break;
					}
					state = DRY;
				// Flushes what is left of the window and stays in DRY until readPos reaches
				// writePos.
				case DRY:
					writePos = q;
					r = flush(z, r);
					q = writePos;
					m = q < readPos ? readPos - q - 1 : windowSize - q;
					if (readPos != writePos) {
						bitBuffer = b;
						bitCount = k;
						z.availIn = n;
						z.totalIn += p - z.nextInIndex;
						z.nextInIndex = p;
						writePos = q;
						return flush(z, r);
					}
					state = DONE;
				case DONE:
					r = Z_STREAM_END;

					bitBuffer = b;
					bitCount = k;
					z.availIn = n;
					z.totalIn += p - z.nextInIndex;
					z.nextInIndex = p;
					this.writePos = q;
					return flush(z, r);
			}
		}
	}

	/**
	 * Releases the window and tree arrays; the object cannot inflate after this.
	 */
	final void free(ZStream z) {
		reset(z, null);
		window = null;
		tree = null;
	}

	/**
	 * Copies the pending window bytes in up to two runs: from readPos to writePos or to the
	 * window's end, then from index 0 after a wrap. It turns Z_BUF_ERROR into Z_OK when any byte
	 * moves. Example: windowSize 100, readPos 90, writePos 20 and availOut 50 copy 10 bytes, then
	 * 20, leaving readPos 20.
	 */
	final int flush(ZStream z, int r) {
		int m;
		int p;

		p = z.nextOutIndex;
		int k = readPos;
		int q = k <= writePos ? writePos : windowSize;

		m = q - k;
		if (m > z.availOut) {
			m = z.availOut;
		}
		if (m != 0 && r == Z_BUF_ERROR) {
			r = Z_OK;
		}
		z.availOut -= m;
		z.totalOut += m;

		if (checkEnabled != null) {
			z.checksum = checksum = Adler32.updateAdler32(checksum, window, k, m);
		}

		System.arraycopy(window, k, z.nextOut, p, m);
		p += m;
		k += m;

		if (k == windowSize) {
			k = 0;

			// A writer that has filled the window to its end wraps to 0 as well.
			if (writePos == windowSize) {
				writePos = 0;
			}
			m = writePos - 0;
			if (m > z.availOut) {
				m = z.availOut;
			}
			if (m != 0 && r == Z_BUF_ERROR) {
				r = Z_OK;
			}
			z.availOut -= m;
			z.totalOut += m;

			if (checkEnabled != null) {
				z.checksum = checksum = Adler32.updateAdler32(checksum, window, 0, m);
			}

			System.arraycopy(window, 0, z.nextOut, p, m);
			p += m;
			k += m;
		}

		z.nextOutIndex = p;
		readPos = k;

		return r;
	}

	static {
		CalraRel.classLoaded("ah");
		maskBits = new int[] {
			0x0000,
			0x0001, 0x0003, 0x0007, 0x000f, 0x001f, 0x003f, 0x007f, 0x00ff,
			0x01ff, 0x03ff, 0x07ff, 0x0fff, 0x1fff, 0x3fff, 0x7fff, 0xffff
		};
		codeLengthOrder = new int[] {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};
	}

	/**
	 * Repeats the static initializer's steps, rebuilding both lookup tables.
	 */
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("ah");
		maskBits = new int[] {
			0x0000,
			0x0001, 0x0003, 0x0007, 0x000f, 0x001f, 0x003f, 0x007f, 0x00ff,
			0x01ff, 0x03ff, 0x07ff, 0x0fff, 0x1fff, 0x3fff, 0x7fff, 0xffff
		};
		codeLengthOrder = new int[] {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};
	}

	public static void staticSuperCleaningRoutine() {
	}
}
