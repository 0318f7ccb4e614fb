package unnamed;

import calrarel.CalraRel;

/**
 * Token codec over two tables: fallback finds the longest token at an offset, primary gives a
 * token's bytes by its index. A token i goes out as the byte -1 - i (at most 126 tokens); a text
 * byte that is itself negative goes out after the escape byte -128.
 */
public abstract class BaseProtocol {
	static final byte ESCAPE = -128;
	protected DataSource primary;
	protected DataSource fallback;

	static {
		CalraRel.classLoaded("BaseProtocol");
	}

	/**
	 * Encodes data[offset..length). Byte 0 of the result is left for the caller's mode byte.
	 */
	public Buffer encode(byte[] data, int length, int offset) {
		byte[] out = new byte[1 + 2 * (length - offset)];
		int o = 1;
		for (int i = offset; i < length;) {
			int token = fallback.writeBlock(data, i);
			int size = token < 0 ? 0 : primary.readBlock(token).length;
			if (size > 0 && i + size <= length) {
				out[o++] = (byte)(-1 - token);
				i += size;
			} else {
				if (data[i] < 0)
					out[o++] = ESCAPE;
				out[o++] = data[i++];
			}
		}
		return new Buffer(out, o);
	}

	/**
	 * Decodes data[offset..length) into at most size bytes, behind the plain mode byte 53. Returns
	 * null for an unknown token or when the text does not fit.
	 */
	public Buffer decode(byte[] data, int offset, int length, int size) {
		byte[] out = new byte[size];
		out[0] = 53;
		int o = 1;
		for (int i = offset; i < length; i++) {
			byte[] text;
			if (data[i] == ESCAPE && i + 1 < length)
				text = new byte[] {data[++i]};
			else if (data[i] >= 0)
				text = new byte[] {data[i]};
			else if ((text = primary.readBlock(-1 - data[i])) == null)
				return null;
			if (o + text.length > size)
				return null;
			System.arraycopy(text, 0, out, o, text.length);
			o += text.length;
		}
		return new Buffer(out, o);
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("BaseProtocol");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
