/*
 * Checks the packet codec from both ends. BlockEncoder output is checked for its leading mode byte
 * and must decode back to the input through DecodingCodec. Zlib bodies made directly by
 * java.util.zip.Deflater are fed to the decoder, and corrupted zlib bodies must make the decoder
 * return null. The helpers put mode byte 53 in front of the text, copy a chunk into a Buffer of
 * its own for decoding, and inflate a mode 55 body so the test can look at the mode byte under the
 * zlib layer.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.junit.Test;

public class CodecTest {
	static final String HTTP = "GET http://www.example.com/index.html HTTP/1.1\r\nHost: www.example.com\r\n"
			+ "User-Agent: Mozilla/5.0 (Linux)\r\nAccept: */*\r\nAccept-Language: en\r\nAccept-Encoding: gzip, deflate\r\n"
			+ "Connection: keep-alive\r\nCookie: a=1; b=2\r\nReferer: http://www.example.com/\r\n\r\n";

	/** A packet as relayStream builds it: the plain mode byte, then the bytes read. */
	static Buffer packet(byte[] text) {
		// The array is one byte longer than the text: the mode byte sits at index 0 and the text
		// starts at index 1, so 80 text bytes give an 81-byte Buffer.
		byte[] data = new byte[text.length + 1];
		data[0] = 53;
		System.arraycopy(text, 0, data, 1, text.length);
		return new Buffer(data, data.length);
	}

	static byte[] decode(ByteChunk chunk) {
		// Only the chunk's span is copied, from offset for length bytes, so the decoder always
		// sees a Buffer that starts at index 0 whatever offset the encoder used; a null result is
		// passed on as null.
		ByteChunk plain = new DecodingCodec().process(new Buffer(Arrays.copyOfRange(chunk.data, chunk.offset, chunk.offset + chunk.length), chunk.length), Settings.maxPacketSize);
		return plain == null ? null : Arrays.copyOfRange(plain.data, plain.offset, plain.offset + plain.length);
	}

	static byte[] inflate(byte[] zlib, int offset, int length) throws Exception {
		Inflater inflater = new Inflater();
		inflater.setInput(zlib, offset, length);
		// The output is capped at Settings.maxPacketSize, and the finished check fails the test if
		// the stream did not end within that one inflate call.
		byte[] out = new byte[Settings.maxPacketSize];
		int n = inflater.inflate(out);
		assertTrue(inflater.finished());
		return Arrays.copyOf(out, n);
	}

	/** Each mode the encoder picks: the outer mode byte, the inner one under zlib, and the round trip. */
	@Test
	public void encoderModesRoundTrip() throws Exception {
		// Byte i is i * 7 modulo 256 (0, 7, 14, ...), with no repeats for the encoder to exploit;
		// in each case row the expected outer mode comes first, then the inner one.
		byte[] binary = new byte[60];
		for (int i = 0; i < binary.length; i++)
			binary[i] = (byte)(i * 7);
		String mail = "MAIL FROM:<a@example.org>\r\nRCPT TO:<b@example.org>\r\nDATA\r\n";
		String longText = HTTP + HTTP.replace("index", "other") + HTTP.replace("GET", "HEAD");
		Object[][] cases = {
			{binary, 53, 53}, {HTTP.substring(0, 80).getBytes(), 54, 54}, {mail.getBytes(), 60, 60},
			{longText.getBytes(), 55, 54},
		};
		for (Object[] c : cases) {
			byte[] text = (byte[])c[0];
			ByteChunk chunk = new BlockEncoder().process(packet(text), 4096);
			assertEquals(((Integer)c[1]).byteValue(), chunk.data[chunk.offset]);
			// Only a mode 55 chunk carries a zlib body, so only then is its size checked and the
			// byte under the zlib layer compared.
			if (chunk.data[chunk.offset] == 55) {
				assertTrue(chunk.length < text.length);
				// The outer mode byte is skipped by starting one byte later and taking one byte
				// fewer.
				byte[] inner = inflate(chunk.data, chunk.offset + 1, chunk.length - 1);
				assertEquals(((Integer)c[2]).byteValue(), inner[0]);
			}
			assertArrayEquals(text, decode(chunk));
		}
	}

	/** Mode 55 bodies from java.util.zip.Deflater: a stored, a fixed-tree and a dynamic-tree block. */
	@Test
	public void decoderReadsDeflaterBlocks() {
		StringBuilder words = new StringBuilder();
		for (int i = 0; i < 300; i++)
			words.append("word").append(i * 37 % 101).append(i % 3 == 0 ? "\n" : " ");
		Object[][] cases = {
			{Deflater.NO_COMPRESSION, "stored block text, as it stands", 0},
			{Deflater.BEST_COMPRESSION, "abcabcabcabcabc fixed tree", 1},
			{Deflater.BEST_COMPRESSION, words.toString(), 2},
		};
		for (Object[] c : cases) {
			byte[] text = ((String)c[1]).getBytes();
			Deflater deflater = new Deflater((Integer)c[0]);
			// The whole packet, mode byte 53 included, goes into the deflater, as the encoder
			// would compress it, so the inflated body starts with that mode byte.
			deflater.setInput(packet(text).data);
			deflater.finish();
			byte[] out = new byte[8192];
			out[0] = 55;
			int n = deflater.deflate(out, 1, out.length - 1);
			// After the two-byte zlib header, out[3] is the first deflate byte; bits 1 and 2 hold
			// the block type: 0 stored, 1 fixed tree, 2 dynamic tree.
			assertEquals("block type", c[2], (out[3] >> 1) & 3);
			// The length is n + 1 because the compressed bytes start after the mode byte at index
			// 0.
			ByteChunk plain = new DecodingCodec().process(new Buffer(out, n + 1), Settings.maxPacketSize);
			assertArrayEquals(text, Arrays.copyOfRange(plain.data, plain.offset, plain.offset + plain.length));
		}
	}

	@Test
	public void corruptZlibBodyGivesNull() {
		ByteChunk chunk = new BlockEncoder().process(packet((HTTP + HTTP + HTTP).getBytes()), 4096);
		assertEquals(55, chunk.data[0]);
		byte[] bad = Arrays.copyOf(chunk.data, chunk.length);
		// Flipping the low bit of the last byte changes the Adler-32 trailer of the zlib stream,
		// so the checksum no longer matches.
		bad[bad.length - 1] ^= 1;
		assertNull(new DecodingCodec().process(new Buffer(bad, bad.length), Settings.maxPacketSize));
		bad = Arrays.copyOf(chunk.data, chunk.length);
		// 0xff in the first deflate byte sets block type 3, which deflate does not allow.
		bad[3] = (byte)0xff;
		assertNull(new DecodingCodec().process(new Buffer(bad, bad.length), Settings.maxPacketSize));
	}
}
