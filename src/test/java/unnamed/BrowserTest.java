package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.AppServerStandIn;

public class BrowserTest {
	/**
	 * Opening without create makes a store that was never written fail the test instead of reading
	 * as empty; record 1 is the one Core.writeRecord keeps.
	 */
	static String record(String name) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, false);
		String value = new String(store.getRecord(1));
		store.closeRecordStore();
		return value;
	}

	@Test
	public void startBuildsMainOnceAndDestroySavesState() throws Exception {
		Browser browser = Emulator.boot();
		Main game = Browser.game;
		assertNotNull(game);
		browser.startPoint();
		browser.pauseApp();
		browser.startApp();
		// Starting, pausing and starting again must keep the Main that boot built.
		assertSame(game, Browser.game);

		Main.startArg = "start-7";
		new CommandThread(new Core(null), "typed text").run();
		assertTrue(Core.dirty);
		browser.destroyApp(true);
		assertEquals("start-7", record("h1"));
		assertEquals("typed text", record("tb"));
		// The state store holds Core.exitCode as text, expected to be -1 after destroyApp.
		assertEquals("-1", record("state"));
		assertFalse(Core.dirty);
	}

	@Test
	public void commandThreadModes() throws Exception {
		Emulator.boot();
		Core session = new Core(null);
		new CommandThread(session, "hello").run();
		assertSame(session, Browser.game.session);
		assertEquals("hello", Main.TBHT.text);

		HttpServer server = AppServerStandIn.start(0);
		try {
			Task task = new Task();
			task.server = new Core("app.example:" + server.getAddress().getPort());
			task.path = "/task";
			task.host = "site.example";
			new CommandThread(task).run();
			assertEquals("GET /task?c=overlay:60&s=0", AppServerStandIn.received.remove(0));

			task.running = true;
			new CommandThread(task, "http://site.example/a/b/page42").run();
			// The URL's host matches task.host, so only the last path segment goes out, as u.
			assertEquals("GET /task?c=overlay:60&s=1&u=page42", AppServerStandIn.received.remove(0));
			assertFalse(task.running);

			task.running = true;
			new CommandThread(task, "http://elsewhere.example/page42").run();
			// For a host that does not match, nothing is sent, yet running is still cleared.
			assertTrue(AppServerStandIn.received.isEmpty());
			assertFalse(task.running);
		} finally {
			server.stop(0);
		}
	}
}
