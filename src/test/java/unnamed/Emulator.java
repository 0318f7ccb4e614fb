package unnamed;

import org.microemu.app.Headless;

/** Boots the Browser MIDlet in MicroEmulator once, so record stores and screens work in tests. */
final class Emulator {
	static synchronized Browser boot() throws InterruptedException {
		if (Browser.instance == null) {
			Thread host = new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.Browser"}));
			host.setDaemon(true);
			host.start();
			for (int i = 0; i < 200 && Browser.game == null; i++)
				Thread.sleep(50);
		}
		return Browser.instance;
	}
}
