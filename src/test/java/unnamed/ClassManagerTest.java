/*
 * Checks that ClassManager reaches a class by its registered key: a clean empties its statics, a
 * reinit refills them, and a null key throws.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import calrarel.ClassManager;

public class ClassManagerTest {
	@Test
	public void cleanAndReinitReachTheRegisteringClass() {
		ClassManager.cleanClass("Browser");
		assertFalse(Browser.KeyState);
		assertNull(Browser.HandlerUrl);
		ClassManager.reinitClass("Browser");
		assertTrue(Browser.KeyState);
		assertEquals(2, Browser.HandlerUrl.length);

		// "bf" is SocketListener's key, not its name
		ClassManager.cleanClass("bf");
		assertNull(SocketListener.VERSION);
		ClassManager.reinitClass("bf");
		assertEquals("0.68 (mar 2007)", SocketListener.VERSION);

		// The class name is not its key, so this clean, and the reinit with an unknown key after
		// it, both leave VERSION set.
		ClassManager.cleanClass("SocketListener");
		ClassManager.reinitClass("nothing");
		assertEquals("0.68 (mar 2007)", SocketListener.VERSION);
		assertTrue(Browser.KeyState);
	}

	@Test(expected = NullPointerException.class)
	public void nullKeyThrows() {
		ClassManager.reinitClass(null);
	}
}
