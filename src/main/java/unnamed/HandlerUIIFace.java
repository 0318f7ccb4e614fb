package unnamed;

/**
 * A MIDlet that a HandlerUI starts.
 */
public interface HandlerUIIFace {
	void startPoint();
}
