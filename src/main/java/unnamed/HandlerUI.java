package unnamed;

import calrarel.CalraRel;

/**
 * Starts the MIDlet that made it at its start point.
 */
public final class HandlerUI {
	static {
		CalraRel.classLoaded("HandlerUI");
	}

	public HandlerUI(HandlerUIIFace midlet) {
		midlet.startPoint();
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("HandlerUI");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
