/*
 * Declares readBlock and writeBlock, left entirely to implementing classes.
 */
package unnamed;

public interface DataSource {
  public byte[] readBlock(int n);

  public int writeBlock(byte[] buf, int off);
}
