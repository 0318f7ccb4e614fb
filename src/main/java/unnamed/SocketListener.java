/*
 * Runs a server-socket accept loop on its own thread and passes each accepted connection to the
 * subclass's handleConnection. dispatch pairs two SocketStreams with a pooled ProtocolSession,
 * records the pool's in-use count in stats, and wakes or starts the session's thread. shutdown
 * sets stopped and closes the server socket, and the loop in run ends once stopped is set.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.SocketConnection;

import calrarel.CalraRel;

public abstract class SocketListener extends Thread
{
  static {
    CalraRel.classLoaded("bf");
  }

  public static String VERSION = "0.68 (mar 2007)";
  private ServerSocketConnection serverSocket = null;

  public boolean running = false;

  public ObjectPool pool = null;

  protected boolean stopped = false;

  public TrafficStats stats = null;
  public int port = -1;

  public SocketListener() {
  }

  /**
   * stats must not be null, since the constructor logs through it at once.
   */
  public SocketListener(int port, int poolSize, boolean flag, TrafficStats stats) throws IOException {
    this.stats = stats;
    this.stats.log(" Initializing pools...\n");
    this.pool = new ObjectPool(poolSize);
    this.port = port;
  }

  private void openServer(int port) throws IOException {
    this.stats.log(" Obtaining socket connection (port " + port + ")...\n");

    this.serverSocket = ((ServerSocketConnection)Connector.open("socket://:" + port));
  }

  public void run() {
    try {
      openServer(this.port);
    } catch (IOException ex) {
      this.stopped = false;
      ex.printStackTrace();

      return;
    }

    // A shutdown that came while the server was opening still closes it.
    if (this.stopped) {
      this.stopped = false;
      // stopped is cleared first so shutdown does not return early; shutdown then sets it again,
      // so the accept loop below is skipped.
      shutdown();
    }

    this.stats.log(": Waiting for connections...\n");
    try
    {
      // IOExceptions from accepting are ignored, so the loop ends only once stopped is set.
      while (!this.stopped) {
        try {
          handleConnection((SocketConnection)this.serverSocket.acceptAndOpen());
        }
        catch (InterruptedIOException ex) {
          this.stats.log("msg: : " + ex.getMessage() + "\n");
        }
        catch (IOException ex)
        {
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    if (this.serverSocket != null) {
      shutdown();
    }

    // Every normal exit from run leaves stopped false.
    this.stopped = false;
  }

  public abstract void handleConnection(SocketConnection connection)
    throws IOException;

  public final synchronized void shutdown()
  {
    if (this.stopped) {
      return;
    }
    this.stopped = true;

    this.stats.log(": Shutting down...\n");

    if (this.serverSocket != null) {
      try {
        this.serverSocket.close();
      }
      catch (IOException ex)
      {
      }
      Thread.yield();
    }
  }

  public final boolean dispatch(SocketStreams link, SocketStreams peer, Filter filter, String label, RsaCipher cipher)
  {
    ProtocolSession session = null;

    try {
      session = this.pool.acquire();
    }
    catch (InterruptedException ex) {
    }
    // An interrupted acquire also leaves session null.
    if (session == null)
      return false;
    // The session is configured before its thread is woken or started, so it runs with the new
    // streams.
    session.configure(link, peer, this, filter, label, cipher);
    this.stats.setState(this.pool.inUse());

    // reuse a parked worker thread, otherwise start it
    if (session.isAlive())
      synchronized (session) {
        session.notify();
      }
    else {
      session.start();
    }
    return true;
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("bf");
    VERSION = "0.68 (mar 2007)";
  }

  public static void staticSuperCleaningRoutine() {
    VERSION = null;
  }
}
