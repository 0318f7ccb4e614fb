package unnamed;

import java.util.zip.Deflater;

import calrarel.CalraRel;

/**
 * The compressing side of ZStream: each stream is a zlib stream (header, DEFLATE data from
 * java.util.zip.Deflater, Adler-32 trailer). Input comes through ZStream.readBytes, which keeps
 * the checksum while checkEnabled is 0; output waits in buffer from readPos until
 * ZStream.flushOutput moves it on.
 */
final class DeflateStream {
	byte[] buffer = new byte[4096];
	int readPos;
	int available;
	int checkEnabled;
	private byte[] input = new byte[4096];
	private Deflater deflater;
	private boolean trailerSent;

	static {
		CalraRel.classLoaded("DeflateStream");
	}

	/**
	 * Sets the compressor up at level (the window is always 15 bits) and starts a stream. A
	 * check of true leaves the checksum to the caller.
	 */
	final int init(ZStream z, int level, int windowBits, int bits, boolean check) {
		deflater = new Deflater(level, true);
		checkEnabled = check ? 1 : 0;
		return reset(z, bits);
	}

	/**
	 * Starts a fresh stream: the counts and checksum begin again and the header waits to go out.
	 */
	final int reset(ZStream z, int bits) {
		deflater.reset();
		z.totalIn = 0;
		z.totalOut = 0;
		z.checksum = 1;
		trailerSent = false;
		readPos = 0;
		buffer[0] = 0x78;
		buffer[1] = (byte)0xDA;
		available = 2;
		return 0;
	}

	/**
	 * Compresses the input; with flush 4 it also finishes the stream, and answers 1 once all of it
	 * is in the output. Answers 0 when the output is full first.
	 */
	final int deflate(ZStream z, int flush) {
		while (true) {
			z.flushOutput();
			if (available != 0)
				return 0;
			if (trailerSent)
				return 1;
			if (deflater.finished()) {
				System.arraycopy(ByteUtils.toBytes((int)z.checksum), 0, buffer, 0, 4);
				available = 4;
				trailerSent = true;
			} else if (!deflater.needsInput() || flush == 4 || z.availIn > 0) {
				if (deflater.needsInput() && z.availIn > 0)
					deflater.setInput(input, 0, z.readBytes(input, 0, input.length));
				else if (deflater.needsInput())
					deflater.finish();
				available = deflater.deflate(buffer);
			} else {
				return 0;
			}
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("DeflateStream");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
