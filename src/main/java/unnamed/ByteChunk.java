/*
 * Mutable holder for a slice of a byte array: the constructor sets data, offset (the first byte)
 * and length (the byte count), and all three stay publicly writable.
 */
package unnamed;

import calrarel.CalraRel;

public final class ByteChunk {
	public ByteChunk(byte[] data, int offset, int length) {
		this.data = data;
		this.offset = offset;
		this.length = length;
	}

	public byte[] data = null;

	public int offset = 0;

	public int length = 0;

	static {
		CalraRel.classLoaded("ao");
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("ao");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
