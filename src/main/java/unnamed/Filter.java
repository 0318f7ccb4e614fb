/*
 * A processing stage that reports an integer state and turns a Buffer into a ByteChunk for a given
 * direction.
 */
package unnamed;

public interface Filter {
	int getState();

	ByteChunk process(Buffer buffer, int direction);
}
