/*
 * Feeds WebInterface.handleRequest the request text that the proxy would pass it, over accounts
 * loaded from an emptied store. Before each test the store is reset and loaded; after it, every
 * mapping is stopped and bk is reinitialised. The tests check page contents and the map, settings
 * and about actions. They also check that changes persist in the store and that a Referer from
 * another host leaves every setting as it was.
 */
package unnamed;

import static org.junit.Assert.*;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import calrarel.ClassManager;

/** The web interface as ProtocolSession asks it, over the accounts the program loaded. */
public class WebInterfaceTest {
	final TrafficStats stats = new ConsoleTrafficStats();
	WebInterface web;

	@Before
	public void load() throws Exception {
		SettingsStoreTest.freshStore();
		web = new WebInterface(SettingsStore.loadAccounts(), stats);
	}

	@After
	public void stop() {
		for (Object a : web.mappings)
			((Account)a).stop();
		ClassManager.reinitClass("bk");
	}

	String get(String path) {
		return get(path, "http://relay-config.example/map.html/");
	}

	String get(String path, String referer) {
		// By default the Referer is the config host's map page; aPageElsewhereChangesNothing shows
		// that actions are ignored under any other Referer.
		StringBuffer page = web.handleRequest("GET http://relay-config.example" + path + " HTTP/1.1\r\nHost: relay-config.example\r\nReferer: " + referer + "\r\n\r\n");
		return page == null ? null : page.toString();
	}

	/** Whether port accepts, asked until it answers as expected or 2 s pass (a closed listener lets go a moment later). */
	static boolean listening(int port, boolean expected) throws Exception {
		// Up to 20 tries, 100 ms apart, returning as soon as the port's state matches expected;
		// after about 2 s it returns the opposite of expected, so the caller's assertion fails.
		for (int i = 0; i < 20; i++) {
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
				if (expected)
					return true;
			} catch (ConnectException refused) {
				if (!expected)
					return false;
			}
			Thread.sleep(100);
		}
		return !expected;
	}

	@Test
	public void pages() throws Exception {
		// A request for any other host gets null.
		assertNull(web.handleRequest("GET http://elsewhere.example/ HTTP/1.1\r\n\r\n"));
		stats.addOut(3072);
		stats.addRead(1024);
		String stats = get("/");
		assertTrue(stats, stats.startsWith("HTTP/1.0 200\r\n"));
		// 3072 bytes out against 1024 read gives 3.0 KB uncompressed and a ratio of 67%.
		assertTrue(stats, stats.contains("uncompressed: 3.0 KB") && stats.contains("compr. ratio: 67%"));

		String map = get("/map.html/");
		assertTrue(map.contains("<option value=\"127.0.0.1;" + Settings.proxyPort + ";80|0|75\">\r\ninactive:127.0.0.1"));
		assertTrue(map.contains("<option value=\"pop.gmail.com [gmail sample];8995;995|1|75\">"));

		Settings.setMemoryUsage("1");
		String settings = get("/web.html/");
		assertTrue(settings.contains("name=pictqual value=75 ") && settings.contains("<option value=0 SELECTED>Original"));
		assertTrue(settings.contains("<option value=2 SELECTED>Low"));

		// The quote in the tun value must come out escaped as &quot; inside the attribute.
		Settings.setTun("a\"b");
		String about = get("/about.html/");
		assertTrue(about.contains("Version: 0.68 (mar 2007)") && about.contains("value=\"a&quot;b\""));

		// and one through the proxy port, as a browser asks
		Settings.webInterface = web;
		Account proxy = new Account("18884", "127.0.0.1", "80", false);
		web.mappings.addElement(proxy);
		proxy.start(this.stats);
		Thread.sleep(200);
		String answer = new String(RelayTest.get(18884, "http://relay-config.example/"));
		assertTrue(answer, answer.contains("open tunnels:"));
	}

	@Test
	public void actions() throws Exception {
		int size = web.mappings.size();
		get("/map.html/?a;0;localhost;18890;9000|0");
		assertEquals(size + 1, web.mappings.size());
		assertTrue(listening(18890, true));
		assertEquals(SettingsStoreTest.lines(web.mappings), SettingsStoreTest.lines(SettingsStore.loadAccounts()));

		get("/map.html/?a;" + (size + 1) + ";localhost;18891;9001|1");
		assertFalse(listening(18890, false));
		assertTrue(listening(18891, true));
		assertEquals("18891;localhost;9001;ssl", ((Account)web.mappings.lastElement()).serialize());

		get("/map.html/?a;1;elsewhere;18892;81|1");
		assertEquals("18892;127.0.0.1;81", ((Account)web.mappings.firstElement()).serialize());

		// input the page checks: nothing changes
		get("/map.html/?a;0;;18893;9000|0");
		get("/map.html/?a;x;localhost;18893;9000|0");
		get("/map.html/?d;1");
		get("/map.html/?d;x");
		// None of the four requests above changed the list: an empty host, a non-numeric index,
		// deleting index 1 and a non-numeric delete index.
		assertEquals(size + 1, web.mappings.size());

		get("/map.html/?d;" + (size + 1));
		assertEquals(size, web.mappings.size());
		assertFalse(listening(18891, false));
		assertEquals(SettingsStoreTest.lines(web.mappings), SettingsStoreTest.lines(SettingsStore.loadAccounts()));

		get("/web.html/?a;40;2;0");
		get("/about.html/?a;tun-2;");
		// The settings are reloaded from the store, so the checks that follow show what the
		// actions saved.
		ClassManager.reinitClass("bk");
		SettingsStore.loadAccounts();
		assertEquals(40, Settings.getJpegQuality());
		assertEquals(2, Settings.getGifQuality());
		assertEquals(64, Settings.getMemoryUsage());
		assertEquals("tun-2", Settings.getTun());

		assertTrue(get("/shutdown.html/").contains("bye..."));
		// After shutdown, other pages also answer bye....
		assertTrue(get("/map.html/").contains("bye..."));
	}

	@Test
	public void aPageElsewhereChangesNothing() throws Exception {
		int size = web.mappings.size();
		// The second Referer only starts with the config host's name, so actions must need the
		// exact host, not a prefix.
		for (String elsewhere : new String[] {"http://elsewhere.example/", "http://relay-config.example.elsewhere.example/"}) {
			assertTrue(get("/map.html/?a;0;localhost;18890;9000|0", elsewhere).contains("port mapping"));
			get("/map.html/?d;" + size, elsewhere);
			get("/web.html/?a;40;2;0", elsewhere);
			get("/about.html/?a;tun-2;", elsewhere);
			// From elsewhere, shutdown shows the stats page instead of shutting down.
			assertTrue(get("/shutdown.html/", elsewhere).contains("open tunnels:"));
		}
		assertEquals(size, web.mappings.size());
		assertFalse(listening(18890, false));
		assertEquals(75, Settings.getJpegQuality());
		assertEquals("", Settings.getTun());
		assertTrue(get("/map.html/").contains("port mapping"));
	}
}
