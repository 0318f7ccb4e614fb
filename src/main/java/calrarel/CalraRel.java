package calrarel;

import java.io.PrintStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The harness the project's classes report to: the keys of the classes loaded so far (the keys
 * ClassManager routes), the console, the record stores and a first look at each command.
 */
public final class CalraRel {
	public static PrintStream out = System.out;

	/** Keys of the classes that have run their static initialisation, in ClassManager's terms. */
	public static final Hashtable loaded = new Hashtable();

	public static void classLoaded(String key) {
		loaded.put(key, key);
	}

	/**
	 * Opens the record store for the class registered as key.
	 */
	public static RecordStore openRecordStore(String name, boolean create, String key) throws RecordStoreException {
		return RecordStore.openRecordStore(name, create);
	}

	/**
	 * Returns true when the harness consumes the command; it consumes none, so each reaches the
	 * MIDlet's own listener.
	 */
	public static boolean previewCommandAction(MIDlet midlet, Command command, Displayable displayable) {
		return false;
	}
}
