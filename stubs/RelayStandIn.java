/*
 * Stand-in for the relay server that the client's HostSelector names (the real relays can't be
 * had here). It answers the probe, reads the client's stream as ProtocolSession writes it, decodes
 * the packets with the project's DecodingCodec, reaches the server the account names (or, for the
 * proxy account, the one each HTTP request names), and sends the server's bytes back in packets
 * made by the project's BlockEncoder. For an ssl account it does the key exchange with the
 * project's RsaEngine and BigNumber and reaches the server over SSL, trusting any certificate.
 *
 * Start: java -cp CLASSPATH stubs.RelayStandIn PORT RATING
 */
package stubs;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.regex.*;
import javax.net.ssl.*;

import unnamed.*;

public final class RelayStandIn extends Thread {
	/** A request line in absolute form: method, host[:port], path. */
	private static final Pattern ABSOLUTE = Pattern.compile("([A-Z]+ )http://([^/ ]+)(\\S*)(?= HTTP/1\\.\\d)");
	private final Socket client;
	private final int rating;
	private final RsaEngine engine = new RsaEngine();
	private volatile Socket server;
	/** The server:port the session reaches; an ssl session knows it before it connects. */
	private String serverName;
	private boolean named;
	private boolean ssl;
	private BigNumber modulus;
	private BigNumber exponent;

	RelayStandIn(Socket client, int rating) {
		this.client = client;
		this.rating = rating;
		setDaemon(true);
	}

	public static void main(String[] args) throws IOException {
		accept(listen(Integer.parseInt(args[0])), Integer.parseInt(args[1]));
	}

	public static ServerSocket listen(int port) throws IOException {
		return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	/** Serves each connection of listener in a thread of its own until listener closes. */
	public static void accept(ServerSocket listener, int rating) {
		try {
			while (true)
				new RelayStandIn(listener.accept(), rating).start();
		} catch (IOException closed) {}
	}

	public void run() {
		try {
			InputStream in = new BufferedInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			int first = in.read();
			if (first == 91) { // the probe: answer, then the session goes on on this connection
				out.write(92);
				out.write(rating);
				out.flush();
				first = in.read();
			}
			if (first < 0)
				return;
			new DataInputStream(in).readFully(new byte[3]); // the rest of the 4-byte tag
			DecodingCodec decoder = new DecodingCodec();
			byte[] packet;
			while ((packet = readPacket(in)) != null) {
				switch (packet[0]) {
				case 90: // identity
				case 65: // version and buffer size
					break;
				case 47: // server:port over SSL; our key goes out first
				case 49: // server:port
					String name = new String(packet, 1, packet.length - 1);
					ssl = packet[0] == 47;
					named = true;
					if (!ssl)
						connect(name);
					else
						sendKey(out, name);
					break;
				case 63: // the secret, under our key
					byte[] body = new byte[packet.length - 1];
					System.arraycopy(packet, 1, body, 0, body.length);
					engine.setKey(RsaEngine.crypt(body, exponent, modulus));
					connect(serverName);
					break;
				default:
					Buffer buffer = new Buffer(packet, packet.length);
					if (packet[0] == 62)
						buffer = engine.decryptPacket(buffer);
					ByteChunk chunk = decoder.process(buffer, Settings.maxPacketSize);
					if (chunk == null)
						return;
					if (!named)
						chunk = route(chunk);
					server.getOutputStream().write(chunk.data, chunk.offset, chunk.length);
				}
			}
		} catch (IOException closed) {
		} finally {
			close(client);
			close(server);
		}
	}

	private void sendKey(OutputStream out, String name) throws IOException {
		serverName = name;
		SecureRandom random = new SecureRandom();
		BigInteger e = new BigInteger("65537");
		while (exponent == null) {
			BigInteger p = BigInteger.probablePrime(480, random), q = BigInteger.probablePrime(480, random);
			BigInteger phi = p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE));
			if (phi.gcd(e).equals(BigInteger.ONE)) {
				modulus = new BigNumber(p.multiply(q).toByteArray());
				exponent = new BigNumber(e.modInverse(phi).toByteArray());
			}
		}
		byte[] key = modulus.toByteArray();
		byte[] packet = new byte[key.length + 1];
		packet[0] = 64;
		System.arraycopy(key, 0, packet, 1, key.length);
		writePacket(out, packet, 0, packet.length);
	}

	/**
	 * A proxy request in absolute form goes out in origin form to the server it names, connected
	 * anew when that is another than before; the first request may name it in Host instead. Other
	 * chunks (a request in origin form, a request body) pass as they are.
	 */
	private ByteChunk route(ByteChunk chunk) throws IOException {
		String request = new String(chunk.data, chunk.offset, chunk.length, "ISO-8859-1");
		Matcher line = ABSOLUTE.matcher(request);
		String name;
		if (line.lookingAt()) {
			name = line.group(2);
			request = line.group(1) + (line.group(3).isEmpty() ? "/" : line.group(3)) + request.substring(line.end());
		} else if (server != null) {
			return chunk;
		} else {
			int host = request.indexOf("\r\nHost: ");
			name = request.substring(host + 8, request.indexOf("\r\n", host + 2));
		}
		if (!name.equals(serverName))
			connect(name);
		byte[] bytes = request.getBytes("ISO-8859-1");
		return new ByteChunk(bytes, 0, bytes.length);
	}

	/** Opens the connection to name, server:port, in place of one before, and passes its bytes back. */
	private void connect(String name) throws IOException {
		int colon = name.lastIndexOf(':');
		String host = colon < 0 ? name : name.substring(0, colon);
		int port = colon < 0 ? 80 : Integer.parseInt(name.substring(colon + 1));
		System.out.println("relay " + client.getLocalPort() + ": " + (ssl ? "ssl " : "") + name);
		Socket before = server;
		Socket socket = ssl ? trustAll().createSocket(host, port) : new Socket(host, port);
		server = socket;
		serverName = name;
		close(before);
		Thread pump = new Thread() {
			public void run() {
				pump(socket);
			}
		};
		pump.setDaemon(true);
		pump.start();
	}

	/** The server's bytes back to the client, a BlockEncoder packet each read. */
	private void pump(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			OutputStream out = client.getOutputStream();
			BlockEncoder encoder = new BlockEncoder();
			byte[] data = new byte[Settings.maxPacketSize - 1];
			int n;
			while ((n = in.read(data, 1, data.length - 1)) > 0) {
				data[0] = 53;
				ByteChunk chunk = encoder.process(new Buffer(data, n + 1), Settings.maxPacketSize);
				if (ssl)
					chunk = engine.encryptChunk(chunk);
				writePacket(out, chunk.data, chunk.offset, chunk.length);
			}
		} catch (IOException e) {
		} finally {
			close(socket);
			if (socket == server) // the client's connection ends with its server's, not a replaced one's
				close(client);
		}
	}

	/** A packet framed as ProtocolSession.readLength reads it; null at the end of the stream. */
	static byte[] readPacket(InputStream in) throws IOException {
		int first = in.read();
		if (first < 0)
			return null;
		int length;
		if ((byte)first < 0) {
			length = -(byte)first;
		} else {
			int second = in.read();
			length = first << 8 | second;
			if (length == 0)
				length = new DataInputStream(in).readInt();
		}
		byte[] packet = new byte[length];
		new DataInputStream(in).readFully(packet);
		return packet;
	}

	/** Synchronized on out: a replaced server's pump may still be writing. */
	static void writePacket(OutputStream out, byte[] packet, int offset, int length) throws IOException {
		synchronized (out) {
			if (length < 127) {
				out.write(-length);
			} else if (length < 32768) {
				out.write(length >> 8);
				out.write(length);
			} else {
				out.write(0);
				out.write(0);
				new DataOutputStream(out).writeInt(length);
			}
			out.write(packet, offset, length);
			out.flush();
		}
	}

	private static SSLSocketFactory trustAll() throws IOException {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] {new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String type) {}
				public void checkServerTrusted(X509Certificate[] chain, String type) {}
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			}}, null);
			return context.getSocketFactory();
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}

	private static void close(Socket socket) {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {}
	}
}
