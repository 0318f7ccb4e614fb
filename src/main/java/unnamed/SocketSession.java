/*
 * Serves each accepted socket connection. It wraps the connection in streams and makes a new block
 * encoder, plus a new RSA cipher only while running is true. It then passes these, with the
 * current label, to dispatch.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.SocketConnection;

import calrarel.CalraRel;

public final class SocketSession extends SocketListener {
  private String label = null;

  public SocketSession(String server, int port, int poolSize, TrafficStats stats) throws
      ConnectionNotFoundException, IOException {
    super(port, poolSize, true, stats);
  }

  public final void handleConnection(SocketConnection connection) throws
      ConnectionNotFoundException, IOException {
    BlockEncoder encoder = new BlockEncoder();
    RsaCipher rsa = running ? new RsaCipher() : null;
    SocketStreams stream = new SocketStreams(connection);
    // The connection is closed here only when dispatch returns false; otherwise it stays open.
    if (!this.dispatch(stream, null, encoder, label, rsa)) {
      connection.close();
    }
  }

  public final synchronized void setLabel(String label) {
    this.label = label;
  }

  static {
    CalraRel.classLoaded("r");
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("r");
  }

  public static void staticSuperCleaningRoutine() {
  }

}
