/*
 * Stores accounts and settings as newline-separated text in record 1 of the application's record
 * store. loadAccounts seeds an empty store with a default config and calls itself to reread it.
 * When parsing, lines starting with one of four setting keys go to Settings setters, and every
 * other line goes to Account.parse. saveAccounts writes the accounts and then the four settings,
 * replacing record 1. Checked exceptions are rethrown undeclared through sneakyThrow.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import calrarel.CalraRel;

public final class SettingsStore {
	/**
	 * Loads account data from the recordstore.
	 * @return Loaded accounts.
	 */
	public static Vector loadAccounts() {
		try {
			RecordStore rms = null;
			Vector accounts = new Vector(4, 2);
			byte[] data;
			try {
				rms = CalraRel.openRecordStore("Toonel", true, "ad");

				// First run: the store is closed and nulled before the recursive call, so finally
				// does not close it a second time, and the new record 1 is then parsed.
				if (rms.getNumRecords() == 0) {
					String c = defaultConfig + "TUN=" + Settings.getTun() + "\n";
					data = c.getBytes();
					rms.addRecord(data, 0, data.length);
					rms.closeRecordStore();
					rms = null;
					return loadAccounts();
				}

				data = rms.getRecord(1);
				if (data != null) {
					String config = new String(data);
					int end;
					do {
						// Each pass takes the text up to the next newline, or the rest of the text
						// when no newline remains.
						if ((end = config.indexOf("\n")) == -1) {
							end = config.length();
						}
						String p;
						String c = config.substring(0, end);
						// Keys are matched by prefix, so any line beginning with "TUN" is treated
						// as the TUN setting.
						if (c.startsWith("TUN")) {
							if ((p = parseValue(c)) != null) {
								Settings.setTun(p);
							}
						} else if (c.startsWith("PictureQuality")) {
							if ((p = parseValue(c)) != null) {
								Settings.setJpegQuality(p);
							}
						} else if (c.startsWith("GIFCompression")) {
							if ((p = parseValue(c)) != null) {
								Settings.setGifQuality(p);
							}
						} else if (c.startsWith("MemoryUsage")) {
							if ((p = parseValue(c)) != null) {
								Settings.setMemoryUsage(p);
							}
						} else {
							accounts.addElement(Account.parse(c));
						}
						// The loop ends after a line whose newline is the final character of the
						// text.
						if (end == config.length() - 1) {
							break;
						}
						config = config.substring(end + 1, config.length());
					} while (true);
				}
			} catch (RecordStoreNotFoundException e) {
				// no store: return what was read so far
			} finally {
				if (rms != null) {
					rms.closeRecordStore();
				}
			}
			return accounts;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Returns the trimmed text after the first '=', or null when there is no '=' or it is the
	 * first character; for example "MemoryUsage= 2 " gives "2".
	 */
	private static String parseValue(String line) {
		int e;
		if ((e = line.indexOf("=")) > 0) {
			return line.substring(e + 1).trim();
		} else {
			return null;
		}
	}

	/**
	 * Saves account data to the recordstore.
	 * @param accounts Accounts to be saved.
	 */
	public static void saveAccounts(Vector accounts) throws IOException {
		try {
			byte[] data;
			RecordStore rms = null;
			try {
				String config = "";
				Enumeration en = accounts.elements();

				while (en.hasMoreElements()) {
					Account a = (Account) en.nextElement();
					config = config + a.serialize() + "\n";
				}
				// The key spellings must match the prefixes loadAccounts checks, or the settings
				// will be read back as accounts.
				config = config + "GIFCompression" + "=" + Settings.getGifQuality() + "\n";
				config = config + "PictureQuality" + "=" + Settings.getJpegQuality() + "\n";
				config = config + "MemoryUsage" + "=" + Settings.getMemoryUsage() + "\n";
				config = config + "TUN" + "=" + Settings.getTun() + "\n";

				data = config.getBytes();
				// Opened without create, so the store and its record 1 must already exist, which
				// loadAccounts ensures on first run.
				rms = CalraRel.openRecordStore("Toonel", false, "ad");
				rms.setRecord(1, data, 0, data.length);
			} finally {
				if (rms != null) {
					rms.closeRecordStore();
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Four lines of semicolon-separated fields: the first is built from Settings.proxyPort and
	 * Settings.remotePort, and the rest are sample accounts.
	 */
	public static String defaultConfig;

	static {
		CalraRel.classLoaded("ad");
		defaultConfig =
			(Settings.proxyPort + ";" + "127.0.0.1" + ";" + Settings.remotePort + "\n") +
			("25" + ";" + "SMTP Server [Outgoing mail sample]" + ";" + "25" + "\n") +
			("110" + ";" + "POP  Server [Incoming mail sample]" + ";" + "110" + "\n") +
			("8995" + ";" + "pop.gmail.com [gmail sample]" + ";" + "995" + ";" + "ssl\n");
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("ad");
		defaultConfig =
			(Settings.proxyPort + ";" + "127.0.0.1" + ";" + Settings.remotePort + "\n") +
			("25" + ";" + "SMTP Server [Outgoing mail sample]" + ";" + "25" + "\n") +
			("110" + ";" + "POP  Server [Incoming mail sample]" + ";" + "110" + "\n") +
			("8995" + ";" + "pop.gmail.com [gmail sample]" + ";" + "995" + ";" + "ssl\n");
	}

	public static void staticSuperCleaningRoutine() {
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// Because of the declared return type, callers can write throw sneakyThrow(t) and the
		// compiler sees the path end; the method itself never returns.
		throw (T) t;
	}
}
