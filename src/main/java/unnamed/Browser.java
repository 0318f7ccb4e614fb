/*
 * Runs the application lifecycle: startPoint records the instance and display and creates Main
 * once, a resume after pauseApp skips that creation, and destroyApp saves Core state and the TBHT
 * records.
 */
package unnamed;

import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;
import calrarel.CalraRel;

public class Browser extends FakeMIDlet implements HandlerUIIFace {
	
	private boolean paused;
	private static boolean started;
	public static boolean destroying;
	public static Browser instance;
	public static Main game;
	public static FakeDisplay display;
	HandlerUI handlerUI;
	
	public static boolean KeyState;
	public static String[] HandlerUrl;
	
	static {
		CalraRel.classLoaded("Browser");
		KeyState = true;
		HandlerUrl = new String[2];
	}
	
	public static void exit() {
		instance.destroyApp(false);
		instance.notifyDestroyed();
	}
	
	public void pauseApp() {
		paused = true;
	}
	
	public void startPoint() {
		instance = this;
		display = FakeDisplay.getDisplay(this);
		
		// A resume clears the flag and returns before the started check, so Main is not created a
		// second time.
		if (paused) {
			paused = false;
			return;
		}
		if (started) return;
		started = true;
		new Main();
	}
	
	public void destroyApp(boolean unconditional) {
		destroying = true;
		// Saving runs only once game is set; exitCode becomes -1 first when Core.dirty, and the
		// timer is cancelled only when Core is not connected.
		if(game != null){
			if (Core.dirty) {
				Core.exitCode = -1;
			}
			Core.saveState(true);
			if(Main.TBHT != null) {
				Main.TBHT.SaveRms();
			}
			Core.writeRecord("h1", Main.startArg);
			if (!Core.connected) game.timer.cancel();
		}
		started = false;
	}
	
	public void startApp() {
		handlerUI = new HandlerUI(this);
	}
	
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("Browser");
		KeyState = true;
		HandlerUrl = new String[2];
	}

	public static void staticSuperCleaningRoutine() {
		started = false;
		destroying = false;
		instance = null;
		game = null;
		display = null;
		// KeyState ends false here, while the static block and reinit hook set it true.
		KeyState = false;
		HandlerUrl = null;
	}
	
}
