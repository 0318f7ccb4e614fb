package unnamed;

import calrarel.CalraRel;

/**
 * The first length bytes of data; the array is kept by reference.
 */
public final class Buffer {
	public byte[] data;
	public int length;

	public Buffer(byte[] data, int length) {
		this.data = data;
		this.length = length;
	}

	static {
		CalraRel.classLoaded("Buffer");
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("Buffer");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
