package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import calrarel.CalraRel;

/**
 * The browser's session state and its link to the app's server. dirty marks text not yet saved;
 * the state (the exit code) and other values each go to a record store of their own name.
 */
public final class Core {
	public static boolean dirty;
	public static int exitCode;
	/** True while a command is on its way to the server. */
	public static boolean connected;
	/** host[:port] of the app's server; null for a session that sends nothing. */
	public String server;

	static {
		CalraRel.classLoaded("a");
	}

	public Core(String server) {
		this.server = server;
	}

	/**
	 * The text the user gave: the text box handler keeps it until it is saved.
	 */
	public void handleCommand(String text) {
		Main.TBHT.text = text;
		dirty = true;
	}

	/**
	 * Sends command and params to path on the server as an HTTP GET; answers the response code.
	 */
	public int sendCommand(String command, String path, String params) {
		connected = true;
		HttpConnection c = null;
		try {
			c = (HttpConnection)Connector.open("http://" + server + path + "?c=" + command + "&" + params);
			return c.getResponseCode();
		} catch (IOException e) {
			return -1;
		} finally {
			connected = false;
			try {
				if (c != null)
					c.close();
			} catch (IOException e) {}
		}
	}

	/**
	 * The original app looks its strings up by id in a table that is not part of this project;
	 * the id itself stands in for the string.
	 */
	public static String escape(int id) {
		return String.valueOf(id);
	}

	/** Saves the exit code when anything changed, or always when force is set. */
	public static void saveState(boolean force) {
		if (dirty || force) {
			writeRecord("state", String.valueOf(exitCode));
			dirty = false;
		}
	}

	/** Keeps value as the only record of the store called name. */
	public static void writeRecord(String name, String value) {
		try {
			RecordStore rs = CalraRel.openRecordStore(name, true, "a");
			byte[] data = value.getBytes();
			if (rs.getNumRecords() == 0)
				rs.addRecord(data, 0, data.length);
			else
				rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
			CalraRel.out.println(e.toString());
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("a");
	}

	public static void staticSuperCleaningRoutine() {
		dirty = false;
		exitCode = 0;
		connected = false;
	}
}
