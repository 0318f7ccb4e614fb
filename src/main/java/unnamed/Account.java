package unnamed;

import java.io.IOException;

import calrarel.CalraRel;

/**
 * One line of the settings store, "localPort;server;remotePort[;ssl]": a local port whose
 * connections go through the relay to server:remotePort. The account whose server is 127.0.0.1
 * is the HTTP proxy, and names no server to the relay.
 */
public final class Account {
	public String localPort;
	public String server;
	public String remotePort;
	public boolean useSsl;
	public SocketSession thread;

	static {
		CalraRel.classLoaded("ab");
	}

	public Account(String localPort, String server, String remotePort, boolean useSsl) {
		this.localPort = localPort;
		this.server = server;
		this.remotePort = remotePort;
		this.useSsl = useSsl;
	}

	public static Account parse(String line) {
		int p1 = line.indexOf(';');
		int p2 = line.indexOf(';', p1 + 1);
		int p3 = line.indexOf(';', p2 + 1);
		return new Account(line.substring(0, p1), line.substring(p1 + 1, p2),
				line.substring(p2 + 1, p3 == -1 ? line.length() : p3), p3 != -1 && line.substring(p3 + 1).equals("ssl"));
	}

	public String serialize() {
		return localPort + ";" + server + ";" + remotePort + (useSsl ? ";ssl" : "");
	}

	/**
	 * Opens the listener on the local port, closing one that runs already.
	 */
	public void start(TrafficStats stats) throws IOException {
		stop();
		thread = new SocketSession(server, Integer.parseInt(localPort), 16, stats);
		if (!server.equals("127.0.0.1"))
			thread.setLabel(server + ":" + remotePort);
		thread.running = useSsl;
		thread.start();
	}

	public void stop() {
		if (thread != null)
			thread.shutdown();
	}

	/**
	 * Starts the account and tells whether its listener is up.
	 */
	public boolean check(TrafficStats stats) {
		try {
			start(stats);
			thread.join(300);
			return thread.isAlive();
		} catch (Exception e) {
			return false;
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("ab");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
