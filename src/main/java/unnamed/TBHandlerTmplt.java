package unnamed;

import calrarel.CalraRel;

/**
 * Holds the text the user gave the game last; SaveRms keeps it in record "tb".
 */
public final class TBHandlerTmplt {
	public String text = "";

	static {
		CalraRel.classLoaded("TBHandlerTmplt");
	}

	public void SaveRms() {
		Core.writeRecord("tb", text);
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("TBHandlerTmplt");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
