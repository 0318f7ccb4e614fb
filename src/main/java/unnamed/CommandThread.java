/*
 * Runs one queued action on its own thread, chosen by the mode each constructor sets: 0 for a Core
 * command, -1 for a host-matched overlay, 1 for an overlay reset and 2 for a text box refresh.
 */
package unnamed;

import javax.microedition.lcdui.TextBox;

import calrarel.CalraRel;

public final class CommandThread extends Thread {
	public Task task;
	public Core core;
	public int mode;
	public String text;
	public TextBox textBox;
	
	static {
		CalraRel.classLoaded("C");
	}
	
	public final void run() {
		if (mode != 2) {
			if (mode == 1) {
				task.server.sendCommand("overlay:"+Core.escape(60), task.path, "s=0");
				return;
			} else if (mode != -1) {
				Browser.game.attach(core);
				Browser.game.session.handleCommand(text);
				return;
			} else if (Tools.matches(text, task.host)) {
				String url = text.substring(text.lastIndexOf('/') + 1);
				task.server.sendCommand("overlay:"+Core.escape(60), task.path, "s=1&u=" + url);
			}
			task.running = false;
			return;
		}
		textBox.setString(textBox.getString());
	}
	
	public CommandThread(Core core, String text) {
		this.core = core;
		this.text = text;
	}
	
	public CommandThread(Task task, String text) {
		mode = -1;
		this.task = task;
		this.text = text;
	}
	
	public CommandThread(Task task) {
		mode = 1;
		this.task = task;
	}
	
	public CommandThread(TextBox textBox) {
		mode = 2;
		this.textBox = textBox;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("C");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
