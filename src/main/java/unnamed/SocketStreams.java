/*
 * Wraps a SocketConnection and opens its data input and output streams lazily, caching each one so
 * repeated calls return the same stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.SocketConnection;

import calrarel.CalraRel;

public final class SocketStreams {
	public SocketStreams(SocketConnection socket) {
		this.socket = socket;
	}

	/**
	 * The first call opens the stream, and later calls return the cached one.
	 */
	public final InputStream openInput()
		throws IOException {
		if (input == null) {
			input = socket.openDataInputStream();
		}
		return input;
	}

	public final OutputStream openOutput()
		throws IOException {
		if (output == null) {
			output = socket.openDataOutputStream();
		}
		return output;
	}

	/**
	 * Closes only the connection; the cached streams are not closed here.
	 */
	public final void close() throws IOException {
		socket.close();
	}

	/**
	 * Set once by the constructor and used by all three methods.
	 */
	protected SocketConnection socket = null;
	protected DataInputStream input = null;
	protected DataOutputStream output = null;

	static {
		CalraRel.classLoaded("am");
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("am");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
