package unnamed;

import calrarel.CalraRel;

/**
 * Builds the DEFLATE decoding tables that InflateBlocks and InflateCodes read: three ints an entry
 * (operation, bit count, value). Operation 0 is a literal (or a code-length symbol), 16 + n a base
 * with n extra bits, 96 the end of the block, 64 an invalid code, and 1..15 a link to a sub-table
 * of that many bits whose start is value entries after the linking entry. A root table is indexed
 * by the next root-width bits of input; codes longer than the root go on in a sub-table.
 */
final class TreeBuilder {
	private static final int Z_OK = 0;
	private static final int Z_DATA_ERROR = -3;
	/** Entries in InflateBlocks' table array. */
	private static final int MANY = 1440;

	private static int[] lengthBase;
	private static int[] lengthExtra;
	private static int[] distanceBase;
	private static int[] distanceExtra;
	private static int[] fixedLiteral;
	private static int[] fixedDistance;
	private static int fixedLiteralBits;
	private static int fixedDistanceBits;

	static {
		CalraRel.classLoaded("TreeBuilder");
		init();
	}

	private static void init() {
		lengthBase = new int[29];
		lengthExtra = new int[29];
		for (int i = 0, base = 3; i < 28; i++) {
			lengthExtra[i] = i < 8 ? 0 : (i >> 2) - 1;
			lengthBase[i] = base;
			base += 1 << lengthExtra[i];
		}
		lengthBase[28] = 258;
		distanceBase = new int[30];
		distanceExtra = new int[30];
		for (int i = 0, base = 1; i < 30; i++) {
			distanceExtra[i] = i < 4 ? 0 : (i >> 1) - 1;
			distanceBase[i] = base;
			base += 1 << distanceExtra[i];
		}
		int[] lengths = new int[288];
		for (int i = 0; i < 288; i++)
			lengths[i] = i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8;
		int[] bits = {9};
		int[] start = new int[1];
		fixedLiteral = new int[512 * 3];
		build(lengths, 0, 288, 257, lengthBase, lengthExtra, bits, start, fixedLiteral, new int[1]);
		fixedLiteralBits = bits[0];
		for (int i = 0; i < 30; i++)
			lengths[i] = 5;
		bits[0] = 5;
		fixedDistance = new int[32 * 3];
		build(lengths, 0, 30, 0, distanceBase, distanceExtra, bits, start, fixedDistance, new int[1]);
		fixedDistanceBits = bits[0];
	}

	/** The fixed literal/length and distance tables, each in an array of its own from entry 0. */
	static int buildFixedTrees(int[] bl, int[] bd, int[][] tl, int[][] td) {
		bl[0] = fixedLiteralBits;
		bd[0] = fixedDistanceBits;
		tl[0] = fixedLiteral;
		td[0] = fixedDistance;
		return Z_OK;
	}

	/**
	 * The table of the 19 code-length codes, one level of bb[0] bits at most, at tb[0] in hp.
	 */
	static int buildBitLengthTree(int[] c, int[] bb, int[] tb, int[] hp, ZStream z) {
		tb[0] = 0;
		return build(c, 0, 19, 19, null, null, bb, tb, hp, new int[1]);
	}

	/**
	 * The literal/length table from c[0..nl) and the distance table from c[nl..nl+nd), both in hp,
	 * with root widths bl[0] and bd[0] at most, starting at tl[0] and td[0].
	 */
	static int buildDynamicTrees(int nl, int nd, int[] c, int[] bl, int[] bd, int[] tl, int[] td, int[] hp, ZStream z) {
		int[] used = new int[1];
		tl[0] = 0;
		int r = build(c, 0, nl, 257, lengthBase, lengthExtra, bl, tl, hp, used);
		if (r != Z_OK)
			return r;
		td[0] = used[0];
		return build(c, nl, nd, 0, distanceBase, distanceExtra, bd, td, hp, used);
	}

	/**
	 * Canonical Huffman table for the n code lengths at c[from]. Symbols below firstBase are
	 * literals (256 ends the block where bases are given), the rest index base and extra. Writes
	 * the root width to bits[0] and the entries from start[0] on; used[0] becomes the next free
	 * entry. Returns Z_DATA_ERROR for an over-subscribed code or one that does not fit.
	 */
	private static int build(int[] c, int from, int n, int firstBase, int[] base, int[] extra,
			int[] bits, int[] start, int[] hp, int[] used) {
		int[] count = new int[16];
		int max = 0;
		for (int i = 0; i < n; i++) {
			count[c[from + i]]++;
			max = Math.max(max, c[from + i]);
		}
		count[0] = 0;
		for (int len = 1, left = 1; len < 16; len++)
			if ((left = (left << 1) - count[len]) < 0)
				return Z_DATA_ERROR;
		// each symbol's code, bits reversed since DEFLATE sends codes from their first bit on
		int[] next = new int[16];
		for (int len = 1; len < 16; len++)
			next[len] = (next[len - 1] + count[len - 1]) << 1;
		int[] codes = new int[n];
		for (int sym = 0; sym < n; sym++)
			if (c[from + sym] != 0)
				codes[sym] = reverse(next[c[from + sym]]++, c[from + sym]);
		int root = max == 0 ? 1 : Math.min(bits[0], max);
		int mask = (1 << root) - 1;
		// the longest code under each root entry sets the width of that entry's sub-table
		int[] longest = new int[1 << root];
		for (int sym = 0; sym < n; sym++)
			longest[codes[sym] & mask] = Math.max(longest[codes[sym] & mask], c[from + sym]);
		int end = start[0] + (1 << root);
		for (int i = 0; i < 1 << root; i++)
			if (longest[i] > root)
				end += 1 << (longest[i] - root);
		if (end > MANY || end * 3 > hp.length)
			return Z_DATA_ERROR;
		for (int i = start[0]; i < end; i++)
			entry(hp, i, 64, 1, 0);
		for (int i = 0, sub = start[0] + (1 << root); i < 1 << root; i++)
			if (longest[i] > root) {
				entry(hp, start[0] + i, longest[i] - root, root, sub - start[0] - i);
				sub += 1 << (longest[i] - root);
			}
		for (int sym = 0; sym < n; sym++) {
			int len = c[from + sym];
			if (len == 0)
				continue;
			int op = 64;
			int value = 0;
			if (sym < firstBase) {
				op = sym == 256 && base != null ? 96 : 0;
				value = sym;
			} else if (sym - firstBase < base.length) {
				op = 16 + extra[sym - firstBase];
				value = base[sym - firstBase];
			}
			int table = start[0];
			int width = root;
			int code = codes[sym];
			if (len > root) {
				int link = start[0] + (code & mask);
				table = link + hp[link * 3 + 2];
				width = hp[link * 3];
				code >>>= root;
				len -= root;
			}
			for (int i = code; i < 1 << width; i += 1 << len)
				entry(hp, table + i, op, len, value);
		}
		bits[0] = root;
		used[0] = end;
		return Z_OK;
	}

	private static int reverse(int code, int len) {
		int r = 0;
		for (int i = 0; i < len; i++, code >>= 1)
			r = (r << 1) | (code & 1);
		return r;
	}

	private static void entry(int[] hp, int index, int op, int bits, int value) {
		hp[index * 3] = op;
		hp[index * 3 + 1] = bits;
		hp[index * 3 + 2] = value;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("TreeBuilder");
		init();
	}

	public static void staticSuperCleaningRoutine() {
	}
}
