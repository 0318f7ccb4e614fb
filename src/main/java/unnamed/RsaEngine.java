package unnamed;

import java.math.BigInteger;
import java.util.Random;

import calrarel.CalraRel;

/**
 * The secure mapping's ciphers: RSA for the secret, and RC4 under the secret for the chunks both
 * ways. An encrypted chunk is the byte 62, an 8-byte random nonce, then the chunk (mode byte
 * first) under the key secret + nonce.
 */
public final class RsaEngine {
	private byte[] secret;
	private final Random random = new Random();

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
	public byte[] encrypt(byte[] secret) {
		this.secret = secret;
		return secret;
	}

	public ByteChunk encryptChunk(ByteChunk chunk) {
		if (chunk == null)
			return null;
		byte[] out = new byte[chunk.length + 9];
		out[0] = 62;
		for (int i = 1; i < 9; i++)
			out[i] = (byte)random.nextInt();
		System.arraycopy(chunk.data, chunk.offset, out, 9, chunk.length);
		apply(out, 1, out, 9, chunk.length);
		return new ByteChunk(out, 0, out.length);
	}

	public Buffer decryptPacket(Buffer packet) {
		byte[] out = new byte[packet.length - 9];
		System.arraycopy(packet.data, 9, out, 0, out.length);
		apply(packet.data, 1, out, 0, out.length);
		return new Buffer(out, out.length);
	}

	/**
	 * XORs data[from..from+length) with the RC4 key stream whose key is the secret followed by the
	 * 8 bytes at nonce[nonceAt].
	 */
	private void apply(byte[] nonce, int nonceAt, byte[] data, int from, int length) {
		byte[] key = new byte[secret.length + 8];
		System.arraycopy(secret, 0, key, 0, secret.length);
		System.arraycopy(nonce, nonceAt, key, secret.length, 8);
		int[] s = new int[256];
		for (int i = 0; i < 256; i++)
			s[i] = i;
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (key[i % key.length] & 255)) & 255;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		for (int n = 0, i = 0, j = 0; n < length; n++) {
			i = (i + 1) & 255;
			j = (j + s[i]) & 255;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			data[from + n] ^= s[(s[i] + s[j]) & 255];
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("RsaEngine");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
