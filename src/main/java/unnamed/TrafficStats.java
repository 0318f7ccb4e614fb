/*
 * Accumulates byte totals and read and write counts. setState pushes combined figures to an
 * optional ProgressLog before storing the new state, and subclasses supply log.
 */
package unnamed;

import calrarel.CalraRel;

public abstract class TrafficStats {
  private long totalIn = 0L;
  private long totalOut = 0L;
  private long readCount = 0L;
  private long writeCount = 0L;
  private int state = 0;
  /**
   * Optional; while null, setState only stores the state.
   */
  ProgressLog listener = null;

  static {
    CalraRel.classLoaded("be");
  }

  public abstract void log(String text);

  public final long getTotalIn() { return this.totalIn; }

  public final long getTotalOut()
  {
    return this.totalOut; } 
  public final long getReadCount() { return this.readCount; } 
  public final long getWriteCount() {
    return this.writeCount;
  }

  public final void addIn(int i) {
    this.totalIn += i;
  }

  public final void addOut(int i) {
    this.totalOut += i;
  }

  public final void addWrite(int i) {
    this.writeCount += i;
  }

  public final void addRead(int i) {
    this.readCount += i;
  }

  public final int getState()
  {
    return this.state; } 
  public final synchronized void setState(int newState) {
    if (this.listener != null) {
      long read = getReadCount();
      long out = getTotalOut();
      long write = getWriteCount();
      long in = getTotalIn();
      // Passes read plus write counts and out plus in bytes; for example, 3 reads, 2 writes, 100
      // out and 50 in give showStats(5, 150, newState).
      this.listener.showStats(read + write, out + in, newState);
    }
    this.state = newState;
  }

  public final void setListener(ProgressLog listener) {
    this.listener = listener;
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("be");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
