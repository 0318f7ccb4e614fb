package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import calrarel.CalraRel;

/**
 * Probes one relay with a one-byte handshake. On success the session stays open for the caller to
 * take with getSession; on a refusal or an error it is closed.
 */
final class HostProbe extends Thread {
  private SocketStreams session;

  public byte result = -1;
  public String host = null;
  public int port = -1;

  public HostProbe(String host, int port) {
    this.host = host;
    this.port = port;
    // session is still null here, so this only sets it to null.
    closeSession();
  }

  public final SocketStreams getSession() {
    return this.session;
  }

  public final void closeSession() {
    if (session != null) {
      try {
        session.close();
      }
      catch (IOException ex) {
      }
    }
    session = null;
  }

  static SocketConnection openConnection(String host, int port) throws IOException {
    return (SocketConnection)Connector.open("socket://" + host + ":" + port);
  }

  /**
   * Returns the server's byte on success and -1 on any failure.
   */
  public final byte probe() {
    try {
      return handshake(openConnection(host, port));
    }
    catch (Exception ex) {
      return -1;
    }
  }

  // sends a request byte, expects an accept byte followed by the server's rating
  private byte handshake(SocketConnection sc) {
    try {
      session = new SocketStreams(sc);
      InputStream is = session.openInput();
      OutputStream os = session.openOutput();
      os.write(91);
      os.flush();
      // read() gives -1 at end of stream, which as a byte equals the failure value. Replies above
      // 127 become negative.
      if (is.read() != 92) {
        closeSession();
        return -1;
      }
      return (byte)is.read();
    }
    catch (Exception ex) {
      closeSession();
      return -1;
    }
  }

  static {
    CalraRel.classLoaded("n");
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("n");
  }

  public static void staticSuperCleaningRoutine() {
  }

}
