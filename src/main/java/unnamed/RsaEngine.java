package unnamed;

import java.math.BigInteger;

import calrarel.CalraRel;

/**
 * The secure mapping's ciphers: RSA for the secret, and RC4 under the secret for the chunks. Each
 * direction has a key stream of its own that runs on from chunk to chunk (TCP keeps them in
 * order). An encrypted chunk is the byte 62, then the chunk (mode byte first) encrypted.
 */
public final class RsaEngine {
	private int[] sending;
	private int[] receiving;

	static {
		CalraRel.classLoaded("RsaEngine");
	}

	/** data, read as an unsigned number, to the power exponent modulo modulus. */
	public static byte[] crypt(byte[] data, BigNumber exponent, BigNumber modulus) {
		return new BigInteger(1, data).modPow(exponent, modulus).toByteArray();
	}

	/**
	 * Takes secret as the key that the chunks are encrypted under, and returns it.
	 */
	public byte[] setKey(byte[] secret) {
		sending = keyStream(secret);
		receiving = keyStream(secret);
		return secret;
	}

	public ByteChunk encryptChunk(ByteChunk chunk) {
		if (chunk == null)
			return null;
		byte[] out = new byte[chunk.length + 1];
		out[0] = 62;
		System.arraycopy(chunk.data, chunk.offset, out, 1, chunk.length);
		apply(sending, out, 1, chunk.length);
		return new ByteChunk(out, 0, out.length);
	}

	public Buffer decryptPacket(Buffer packet) {
		byte[] out = new byte[packet.length - 1];
		System.arraycopy(packet.data, 1, out, 0, out.length);
		apply(receiving, out, 0, out.length);
		return new Buffer(out, out.length);
	}

	/** RC4 keyed with key: the permutation, then the two indices (both 0). */
	private static int[] keyStream(byte[] key) {
		int[] s = new int[258];
		for (int i = 0; i < 256; i++)
			s[i] = i;
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (key[i % key.length] & 255)) & 255;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		return s;
	}

	/** XORs data[from..from+length) with the next length bytes of the key stream s. */
	private static void apply(int[] s, byte[] data, int from, int length) {
		int i = s[256], j = s[257];
		for (int n = 0; n < length; n++) {
			i = (i + 1) & 255;
			j = (j + s[i]) & 255;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			data[from + n] ^= s[(s[i] + s[j]) & 255];
		}
		s[256] = i;
		s[257] = j;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("RsaEngine");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
