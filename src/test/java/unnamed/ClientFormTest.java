package unnamed;

import static org.junit.Assert.*;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.*;
import java.util.Vector;

import javax.microedition.lcdui.*;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import stubs.RelayStandIn;

/** The client MIDlet as MicroEmulator starts it, in a JVM of its own (see pom.xml). */
public class ClientFormTest {
	/**
	 * A connect that succeeds means something is listening on that loopback port; a refused one
	 * throws IOException and gives false.
	 */
	static boolean accepts(int port) {
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
			return true;
		} catch (IOException refused) {
			return false;
		}
	}

	@Test(timeout = 60000)
	public void startShowsTheChecksAndExitClosesEveryAccount() throws Exception {
		ServerSocket relay = RelayStandIn.listen(8080);
		Thread relays = new Thread(() -> RelayStandIn.accept(relay, 5));
		relays.setDaemon(true);
		relays.start();
		Thread host = new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.ClientForm"}));
		host.setDaemon(true);
		host.start();

		Form form = null;
		String text = "";
		// Polls every 100 ms until the proxy line appears; the 60-second timeout ends the test if
		// it never does.
		while (!text.contains("proxy: ")) {
			Thread.sleep(100);
			// only the MIDlet makes its Display: Display.getDisplay here could make a second one
			DisplayAccess display = MIDletBridge.getCurrentMIDlet() instanceof ClientForm
					? MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess() : null;
			if (display != null && (form = (Form)display.getCurrent()) != null)
				text = ((StringItem)form.get(0)).getText();
		}
		assertTrue(text, text.startsWith("version 0.68 (mar 2007)\nchecking status"));
		// The number of dots between "checking status" and OK may vary, so the pattern allows any
		// count.
		assertTrue(text, text.matches("(?s).*checking status\\.*OK\n.*"));
		String[] accounts = SettingsStore.defaultConfig.split("\n");
		for (String line : accounts)
			assertTrue(line, text.contains("\n" + Account.parse(line).server + " OK\n"));
		assertTrue(text, text.contains("\nwebui: http://relay-config.example/\nproxy: 127.0.0.1 port: 8880\n"));

		for (String line : accounts)
			assertTrue(line, accepts(Integer.parseInt(Account.parse(line).localPort)));
		// getCommands is not public, so reflection reads the form's commands, and the first one is
		// taken as exit.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Command exit = (Command)((Vector)commands.invoke(form)).elementAt(0);
		((ClientForm)MIDletBridge.getCurrentMIDlet()).commandAction(exit, form);
		// The half second gives the listeners time to shut down before the ports are probed again.
		Thread.sleep(500);
		for (String line : accounts)
			assertFalse(line, accepts(Integer.parseInt(Account.parse(line).localPort)));
		relay.close();
	}
}
