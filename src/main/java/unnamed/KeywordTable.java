/*
 * Keeps the bytes of each keyword, in the platform's default charset, and maps between keywords
 * and their indices. writeBlock returns the index of the first keyword found at data[offset], or
 * -1 if none matches. readBlock returns the bytes for an index, or null when the index is out of
 * range. The name argument is not stored.
 */
package unnamed;

import calrarel.CalraRel;

public final class KeywordTable implements DataSource {
	public KeywordTable(String name, String[] keywords) {
		patterns = new byte[keywords.length][];
		for (int i = 0; i < keywords.length; i++) {
			patterns[i] = keywords[i].getBytes();
		}
	}

	public final int writeBlock(byte[] data, int offset) {
		match:
		for (int i = 0; i < patterns.length; i++) {
			for (int j = 0, k = offset; j != patterns[i].length; j++) {
				// A keyword running past the end of data does not match; an empty keyword matches
				// at any offset.
				if (k >= data.length || patterns[i][j] != data[k++]) {
					continue match;
				}
			}
			return i;
		}
		return -1;
	}

	public final byte[] readBlock(int blockNo) {
		if (blockNo < 0) {
			return null;
		}
		if (blockNo >= patterns.length) {
			return null;
		}
		return patterns[blockNo];
	}

	public byte[][] patterns;

	static {
		CalraRel.classLoaded("aq");
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("aq");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
