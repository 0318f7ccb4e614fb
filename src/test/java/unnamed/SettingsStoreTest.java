/*
 * Exercises SettingsStore on the emulator's record store. An emptied store must load the accounts
 * in defaultConfig, and saved accounts and settings must read back unchanged after class bk is
 * reinitialised. freshStore is also used by other tests to start from the first-start state.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

import calrarel.ClassManager;

public class SettingsStoreTest {
	/** An empty settings store and the default settings, as at the first start. */
	static void freshStore() throws Exception {
		// The emulator has to be running before RecordStore can list or delete stores.
		Emulator.boot();
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++)
			RecordStore.deleteRecordStore(stores[i]);
		ClassManager.reinitClass("bk");
	}

	static String lines(Vector accounts) {
		StringBuilder all = new StringBuilder();
		for (Object a : accounts)
			all.append(((Account)a).serialize()).append('\n');
		return all.toString();
	}

	@After
	public void defaults() {
		ClassManager.reinitClass("bk");
	}

	@Test
	public void seedsAnEmptyStoreThenReadsBackWhatWasSaved() throws Exception {
		freshStore();
		Vector accounts = SettingsStore.loadAccounts();
		assertEquals(SettingsStore.defaultConfig, lines(accounts));
		// The fourth default account is an ssl one.
		assertTrue(((Account)accounts.elementAt(3)).useSsl);

		Settings.setJpegQuality("40");
		Settings.setGifQuality("2");
		Settings.setMemoryUsage("64");
		Settings.setTun("tun-1");
		accounts.addElement(new Account("9100", "localhost", "9000", true));
		SettingsStore.saveAccounts(accounts);

		// Reinitialising bk drops the settings held in memory, so the values checked below can
		// only come from the store.
		ClassManager.reinitClass("bk");
		assertEquals(lines(accounts), lines(SettingsStore.loadAccounts()));
		assertEquals(40, Settings.getJpegQuality());
		assertEquals(2, Settings.getGifQuality());
		assertEquals(64, Settings.getMemoryUsage());
		assertEquals("tun-1", Settings.getTun());
	}
}
