/*
 * Runs each kind of Account against RelayStandIn threads on loopback ports 8080 and 8081 and
 * against loopback HTTP, HTTPS or raw socket servers, then compares the bytes that come back.
 * Everything a test opens goes into open, and every account it starts goes into accounts. The
 * @After method closes the open items first, then stops the accounts and waits, so the fixed ports
 * are free again for the next test. The remaining tests cover how HostSelector picks among relays
 * by rating, how HostProbe closes probes that lose, how RsaEngine's key stream carries on from one
 * chunk to the next, and how ObjectPool hands over a freed slot.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.*;

import calrarel.ClassManager;
import stubs.RelayStandIn;

/** The client's accounts through the relay stand-in to loopback servers. */
public class RelayTest {
	/**
	 * About 20000 bytes of text, built once and shared by every test, with enough repetition for
	 * the encoder to compress it.
	 */
	static final byte[] PAGE = page();
	final TrafficStats stats = new ConsoleTrafficStats();
	final Vector<Closeable> open = new Vector<Closeable>();
	final Vector<Account> accounts = new Vector<Account>();

	static byte[] page() {
		StringBuilder page = new StringBuilder();
		// The loop stops at the first append that brings the length to 20000 or more; i * 7919 %
		// 1000 varies the numbers between lines.
		for (int i = 0; page.length() < 20000; i++)
			page.append("line ").append(i * 7919 % 1000).append(i % 5 == 0 ? "\n" : " text ");
		return page.toString().getBytes();
	}

	@Before
	public void resetRelayChoice() {
		ClassManager.reinitClass("u");
		// Each test starts from a WebInterface with an empty account list and this test's stats
		// object.
		Settings.webInterface = new WebInterface(new Vector(), stats);
	}

	@After
	public void close() throws Exception {
		for (Closeable c : open)
			c.close();
		open.clear();
		for (Account a : accounts)
			a.stop();
		Thread.sleep(200); // a listener blocked in accept lets its port go a moment after close
	}

	void relay(int port, int rating) throws IOException {
		ServerSocket listener = RelayStandIn.listen(port);
		open.add(listener);
		Thread t = new Thread(() -> RelayStandIn.accept(listener, rating));
		t.setDaemon(true);
		t.start();
	}

	int origin(HttpServer server) throws IOException {
		server.createContext("/", exchange -> { // an upload with itself, else PAGE, in origin form only
			ByteArrayOutputStream upload = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = exchange.getRequestBody().read(b)) > 0;)
				upload.write(b, 0, n);
			// If a request still arrives with an absolute URI, the answer is the word absolute
			// instead of the page, and the byte comparison fails.
			byte[] answer = exchange.getRequestURI().isAbsolute() ? "absolute".getBytes()
					: upload.size() > 0 ? upload.toByteArray() : PAGE;
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		open.add(() -> server.stop(0));
		return server.getAddress().getPort();
	}

	void start(Account account) throws Exception {
		accounts.add(account);
		account.start(stats);
		// The pause gives the account's listener time to open before the test connects.
		Thread.sleep(200);
	}

	static byte[] get(int port, String target) throws IOException {
		// Because this is an HTTP/1.0 request without keep-alive, the server closes after its
		// response, and send can read up to the end of the stream.
		return send(port, "GET " + target + " HTTP/1.0\r\nHost: x\r\n\r\n", new byte[0]);
	}

	static byte[] send(int port, String head, byte[] body) throws IOException {
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
			s.setSoTimeout(20000);
			s.getOutputStream().write(head.getBytes());
			s.getOutputStream().write(body);
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// The response is read until the stream ends or a read returns 0, with the 20 s
			// timeout as the limit.
			for (int n; (n = s.getInputStream().read(b)) > 0;)
				all.write(b, 0, n);
			return all.toByteArray();
		}
	}

	static byte[] body(byte[] response) {
		String text = new String(response);
		// The body is everything after the first blank line that ends the headers.
		return Arrays.copyOfRange(response, text.indexOf("\r\n\r\n") + 4, response.length);
	}

	@Test(timeout = 30000)
	public void proxyTunnelReturnsALargePage() throws Exception {
		relay(8080, 5);
		int port = origin(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 5));
		start(new Account("18880", "127.0.0.1", "80", false));
		assertArrayEquals(PAGE, body(get(18880, "http://127.0.0.1:" + port + "/big")));
		// The sum of the read and write counts must come out below the sum of the in and out
		// totals, which the compressible PAGE allows.
		assertTrue(stats.getReadCount() + stats.getWriteCount() < stats.getTotalIn() + stats.getTotalOut());
	}

	@Test(timeout = 30000)
	public void proxyConnectionCarriesRequestsToMoreThanOneServer() throws Exception {
		relay(8080, 5);
		int first = origin(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 5));
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 5);
		other.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 5);
			exchange.getResponseBody().write("other".getBytes());
			exchange.close();
		});
		other.start();
		open.add(() -> other.stop(0));
		start(new Account("18885", "127.0.0.1", "80", false));
		// All three requests go over one client connection: two to the first origin, then one to a
		// second server named as localhost, so the relay has to switch servers partway through.
		String[] targets = {"127.0.0.1:" + first + "/a", "127.0.0.1:" + first + "/b", "localhost:" + other.getAddress().getPort() + "/"};
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), 18885)) {
			s.setSoTimeout(20000);
			DataInputStream in = new DataInputStream(s.getInputStream());
			for (int i = 0; i < 3; i++) {
				s.getOutputStream().write(("GET http://" + targets[i] + " HTTP/1.1\r\nHost: x\r\n\r\n").getBytes());
				int length = 0;
				// Header lines are read up to the blank one, and only Content-Length is kept;
				// substring(15) skips the 15 characters of the header name and colon.
				for (String line; !(line = in.readLine()).isEmpty();)
					if (line.toLowerCase().startsWith("content-length:"))
						length = Integer.parseInt(line.substring(15).trim());
				byte[] body = new byte[length];
				// Exactly length bytes are read, so the next response stays unread in the stream
				// for the next round.
				in.readFully(body);
				assertArrayEquals(targets[i], i < 2 ? PAGE : "other".getBytes(), body);
			}
		}
	}

	@Test(timeout = 30000)
	public void portMappingReturnsTheServersBytes() throws Exception {
		relay(8081, 5);
		int port = origin(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 5));
		start(new Account("18881", "localhost", "" + port, false));
		assertArrayEquals(PAGE, body(get(18881, "/big")));
	}

	@Test(timeout = 30000)
	public void mappingHearsAServerThatSpeaksFirst() throws Exception {
		relay(8081, 5);
		// This server writes its greeting before the client sends anything, so the mapping has to
		// pass server bytes back without waiting for client data.
		ServerSocket mail = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		open.add(mail);
		Thread server = new Thread(() -> {
			try (Socket c = mail.accept()) {
				c.getOutputStream().write("220 ready\r\n".getBytes());
				String line = new BufferedReader(new InputStreamReader(c.getInputStream())).readLine();
				c.getOutputStream().write(("250 " + line + "\r\n").getBytes());
				// The server holds the connection open until the client closes it.
				c.getInputStream().read();
			} catch (IOException e) {}
		});
		server.setDaemon(true);
		server.start();
		start(new Account("18883", "localhost", "" + mail.getLocalPort(), false));
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), 18883)) {
			s.setSoTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			assertEquals("220 ready", in.readLine());
			s.getOutputStream().write("HELO x\r\n".getBytes());
			assertEquals("250 HELO x", in.readLine());
		}
	}

	@Test(timeout = 60000)
	public void sslMappingReachesATlsServer() throws Exception {
		relay(8080, 5);
		File store = new File("target/tls-test.p12");
		// A store left over from an earlier run is deleted first, because keytool will not
		// generate a pair under an alias that already exists.
		store.delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "t",
				"-keyalg", "RSA", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret1",
				"-keypass", "secret1", "-dname", "CN=localhost", "-validity", "2").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(store), "secret1".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "secret1".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		// Only key managers are set, and the default trust settings apply.
		context.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 5);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		int port = origin(server);
		start(new Account("18882", "localhost", "" + port, true));
		assertArrayEquals(PAGE, body(get(18882, "/big")));
		// 30000 seeded random bytes are sent as a POST body, and the origin echoes the upload
		// back, so the whole body must make the round trip through the SSL mapping.
		byte[] upload = new byte[30000];
		new Random(7).nextBytes(upload);
		String head = "POST /up HTTP/1.0\r\nHost: x\r\nContent-Length: 30000\r\n\r\n";
		assertArrayEquals(upload, body(send(18882, head, upload)));

		// the chunks cross to the relay encrypted, under a key stream that runs on
		RsaEngine client = new RsaEngine(), relay = new RsaEngine();
		// Both engines get the same three-byte key, standing for the two ends after the key
		// exchange.
		client.setKey(new byte[] {5, 6, 7});
		relay.setKey(new byte[] {5, 6, 7});
		byte[] plain = Arrays.copyOf(PAGE, 100), before = null;
		for (int round = 0; round < 2; round++) {
			ByteChunk sent = client.encryptChunk(new ByteChunk(plain, 0, plain.length));
			byte[] body = Arrays.copyOfRange(sent.data, 1, sent.length);
			assertEquals(62, sent.data[0]);
			// The same plain text is sent in both rounds, so if the second body matched the first,
			// the key stream would have restarted instead of running on.
			assertFalse(Arrays.equals(plain, body) || Arrays.equals(before, body));
			Buffer got = relay.decryptPacket(new Buffer(sent.data, sent.length));
			assertArrayEquals(plain, Arrays.copyOf(got.data, got.length));
			before = body;
		}
	}

	static int relayPort(SocketStreams session) throws IOException {
		// The remote port of the session's socket tells the test which relay was chosen.
		return session.socket.getPort();
	}

	@Test(timeout = 30000)
	public void relayChoice() throws Exception {
		// With no relay listening, no session can be opened.
		assertNull("none answers", HostSelector.openSession(null));

		relay(8080, 3);
		relay(8081, 7);
		assertEquals("higher rating", 8081, relayPort(HostSelector.openSession(null)));
		// close() also waits 200 ms, so both ports are free before the relays listen again.
		close();

		// Reinitialising u again keeps the tie case from reusing the previous choice.
		ClassManager.reinitClass("u");
		relay(8080, 6);
		relay(8081, 6);
		assertEquals("earlier of a tie", 8080, relayPort(HostSelector.openSession(null)));
		close();

		// the choice is reused: a server that never answers the probe still gets the session
		ServerSocket silent = new ServerSocket(8080, 5, InetAddress.getLoopbackAddress());
		open.add(silent);
		assertEquals(8080, relayPort(HostSelector.openSession(null)));
	}

	/** Answers one probe on fake with answer and tells whether the client then closed its end. */
	static boolean closedAfterAnswering(ServerSocket fake, int... answer) throws IOException {
		// Only one connection is handled. It must start with probe byte 91; after the answer bytes
		// are written, a read returning -1 means the client closed, while the 5 s timeout means
		// the client kept the connection open.
		try (Socket c = fake.accept()) {
			c.setSoTimeout(5000);
			assertEquals(91, c.getInputStream().read());
			for (int b : answer)
				c.getOutputStream().write(b);
			return c.getInputStream().read() == -1;
		} catch (SocketTimeoutException open) {
			return false;
		}
	}

	@Test(timeout = 30000)
	public void probesThatLoseAreClosed() throws Exception {
		ServerSocket fake = new ServerSocket(8081, 5, InetAddress.getLoopbackAddress());
		open.add(fake);
		new Thread(() -> new HostProbe("localhost", 8081).probe()).start();
		// Answering 93 makes the probe fail, and the client must close the connection.
		assertTrue("refused", closedAfterAnswering(fake, 93));

		relay(8080, 9);
		new Thread(() -> HostSelector.openSession(null)).start();
		assertTrue("rated lower", closedAfterAnswering(fake, 92, 5));
	}

	@Test(timeout = 30000)
	public void poolHandsOnASlotFreedInItsSecondWait() throws Exception {
		// The pool has one slot, and it is taken at once, so the waiter's acquire has to block.
		ObjectPool pool = new ObjectPool(1);
		ProtocolSession only = pool.acquire();
		ProtocolSession[] got = new ProtocolSession[1];
		Thread waiter = new Thread(() -> {
			try {
				got[0] = pool.acquire();
			} catch (InterruptedException e) {}
		});
		waiter.start();
		// The loop polls until the waiter is inside a timed wait, so the notify below reaches a
		// waiting thread.
		while (waiter.getState() != Thread.State.TIMED_WAITING)
			Thread.sleep(10);
		synchronized (pool) {
			pool.notify(); // the first wait ends as if its time had passed
		}
		// The pause lets the waiter start its second wait before the slot is released; it must
		// then get the same session back.
		Thread.sleep(500);
		pool.release(0);
		waiter.join();
		assertSame(only, got[0]);
	}
}
