/*
 * Opens a socket session to the best-rated relay from a fixed host and port list. A host and port
 * chosen by probing are reused directly, with no handshake, until thirty minutes after that probe.
 * A cache hit does not refresh that time. Otherwise each host is probed in turn, the highest
 * rating byte wins, its open session is returned, and every other session is closed. The static
 * cache and probe array are shared, and synchronized on openSession lets only one caller at a time
 * use them.
 */
package unnamed;

import calrarel.CalraRel;

public final class HostSelector {
  /**
   * 1000 * 60 * 30 = 1,800,000 ms.
   */
  private static long cacheTimeout = 1000 * 60 * 30;
  private static String cachedHost = null;
  private static int cachedPort = -1;
  private static long cachedAt = 0;
  private static String[] hosts = new String[] {
      "relay1.example",
      "relay2.example"};
  /**
   * Parallel to hosts: ports[i] is the port for hosts[i].
   */
  private static int[] ports = new int[] {8080, 8081};
  private static HostProbe[] probes = null;

  public synchronized static final SocketStreams openSession(ProgressLog log) {
    int bestIndex = -1;
    byte bestStatus = -1;
    SocketStreams stream = null;
    long now = System.currentTimeMillis();

    if (cachedPort != -1 && (now - cachedAt < cacheTimeout)) {
      try {
        stream = new SocketStreams(HostProbe.openConnection(cachedHost,
            cachedPort));
      }
      catch (Exception ex) {
        stream = null;
      }
    }

    if (stream != null) {
      return stream;
    }

    probes = new HostProbe[hosts.length];

    for (int i = 0; i < hosts.length; i++) {
      if (log != null)
        log.appendText(".");
      probes[i] = new HostProbe(hosts[i], ports[i]);
      probes[i].result = probes[i].probe();
      // Strict >: a -1 result never wins, and on a tie the earlier host stays chosen. The previous
      // best's session is closed, and so is a losing probe's.
      if (probes[i].result > bestStatus) {
        bestStatus = probes[i].result;
        if (bestIndex >= 0)
          probes[bestIndex].closeSession();
        bestIndex = i;
      }
      else {
        probes[i].closeSession();
      }
    }

    // bestIndex stays -1 when every probe returned -1, and then null is returned.
    if (bestIndex >= 0) {
      cachedHost = probes[bestIndex].host;
      cachedPort = probes[bestIndex].port;
      cachedAt = System.currentTimeMillis();
      return probes[bestIndex].getSession();
    }
    else {
      return null;
    }
  }

  static {
    CalraRel.classLoaded("u");
  }

  /**
   * Restores every static field to its declared starting value.
   */
  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("u");
    cacheTimeout = 1000 * 60 * 30;
    cachedHost = null;
    cachedPort = -1;
    cachedAt = 0;
    hosts = new String[] { "relay1.example", "relay2.example" };
    ports = new int[] { 8080, 8081 };
    probes = null;
  }

  public static void staticSuperCleaningRoutine() {
    cacheTimeout = 0;
    cachedHost = null;
    cachedPort = 0;
    cachedAt = 0;
    hosts = null;
    ports = null;
    probes = null;
  }
}
