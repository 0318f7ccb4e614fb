package unnamed;

import calrarel.CalraRel;

/**
 * A page task: the site's host, the path on the app's server, and the server that takes the
 * task's commands. running stays true until the task's command thread is done with it.
 */
public final class Task {
	public Core server;
	public String path;
	public String host;
	public boolean running;

	static {
		CalraRel.classLoaded("Code");
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("Code");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
