/*
 * Keeps a fixed set of ProtocolSession objects, built once by the constructor and each told its
 * slot index and this pool. acquire marks a free slot taken, and release marks it free again and
 * wakes one waiting acquirer. Both synchronize on the pool, so the flags, availableCount and
 * lastIndex change under one lock.
 */
package unnamed;

import calrarel.CalraRel;

public final class ObjectPool
{
  protected int size;
  public ProtocolSession[] items;
  /**
   * available[i] is true while items[i] is free; availableCount should equal the number of true
   * flags, which countsAgree checks.
   */
  private boolean[] available;
  protected int availableCount = 0;
  private int lastIndex = 0;

  private long waitMillis = 10000L;
  /**
   * Lowest availableCount seen since allocation; adjustMin only ever lowers it.
   */
  private int minAvailable;

  static {
    CalraRel.classLoaded("bi");
  }

  public ObjectPool(int capacity)
  {
    allocate(capacity);
  }

  private synchronized boolean countsAgree()
  {
    int i = 0;
    for (int j = 0; j < this.size; j++) {
      if (this.available[j]) {
        i++;
      }

    }

    if (i == this.availableCount) {
      return true;
    }
    return false;
  }

  /**
   * Tries the last released slot first, then scans all slots. If none is free it waits up to
   * waitMillis and looks again, twice, so it returns null after two waits, about 20 s.
   */
  public final synchronized ProtocolSession acquire()
    throws InterruptedException
  {
    for (int i = 0; i < 3; i++)
    {
      if (this.available[this.lastIndex]) {
        this.available[this.lastIndex] = false;
        this.availableCount -= 1;
        adjustMin();
        return this.items[this.lastIndex];
      }

      for (int j = 0; j < this.size; j++) {
        if (this.available[j]) {
          this.available[j] = false;
          this.availableCount -= 1;
          adjustMin();
          return this.items[j];
        }
      }

      if (i < 2)
        wait(this.waitMillis);
    }
    return null;
  }

  public final synchronized void release(int index)
  {
    // -1 is ignored; any other index is marked free and becomes the first slot acquire tries.
    if (index == -1) {
      return;
    }
    this.available[index] = true;
    this.availableCount += 1;
    this.lastIndex = index;
    notify(); } 
  private synchronized boolean allocate(int capacity) {
    this.size = capacity;
    this.minAvailable = capacity;
    this.items = new ProtocolSession[capacity];
    this.available = new boolean[capacity];
    for (int i = 0; i < this.size; i++) {
      this.items[i] = new ProtocolSession();
      // Each session receives its slot index and this pool.
      this.items[i].setPool(i, this);
      this.available[i] = true;
    }

    this.availableCount = this.size;
    this.lastIndex = 0;
    return countsAgree();
  } 
  /**
   * For example, 10 slots with 7 free give 3.
   */
  public final int inUse() {
    return this.size - this.availableCount;
  }

  private void adjustMin()
  {
    if (this.availableCount <= this.minAvailable) {
      this.minAvailable = this.availableCount;
    }
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("bi");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
