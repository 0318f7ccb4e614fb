package unnamed;

import calrarel.CalraRel;

public final class ConsoleTrafficStats extends TrafficStats {
  static {
    CalraRel.classLoaded("as");
  }

  /**
   * Writes the text exactly as given to CalraRel.out; no newline is added.
   */
  public final void log(String text) {
    CalraRel.out.print(text);
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("as");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
