package unnamed;

import java.util.Timer;

import calrarel.CalraRel;

/**
 * The browser's game: its timer, its session and the text box handler whose text is kept.
 */
public final class Main {
	public static TBHandlerTmplt TBHT;
	/** What Browser writes to record "h1" when it is destroyed. */
	public static String startArg;
	public Timer timer = new Timer();
	public Core session;

	static {
		CalraRel.classLoaded("f");
		startArg = "";
	}

	public Main() {
		Browser.game = this;
		TBHT = new TBHandlerTmplt();
		attach(new Core(null));
	}

	public void attach(Core core) {
		session = core;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("f");
		startArg = "";
	}

	public static void staticSuperCleaningRoutine() {
		TBHT = null;
		startArg = null;
	}
}
