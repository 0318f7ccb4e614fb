/*
 * Shows a status form and fills it with a connection report: first a probe session through
 * HostSelector, then a check of each saved account, then the web interface and proxy addresses.
 * ProgressLog writes into the form's label, and the same log is set as listener on the
 * ConsoleTrafficStats sink that the accounts and WebInterface receive. destroyApp stops every
 * account on an unconditional exit.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDletStateChangeException;

import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;
import calrarel.CalraRel;

public class ClientForm extends FakeMIDlet implements CommandListener {
	private FakeDisplay display;
	private StatusForm statusForm;
	private Command exitCommand = new Command("Exit", Command.EXIT, 1);
	private Vector entries;
	private TrafficStats sink = new ConsoleTrafficStats();
	
	static String statusText, okText, noConnectionText;
	
	static {
		CalraRel.classLoaded("ClientForm");
		statusText = "checking status";
		okText = "OK\n";
		noConnectionText = "no connection\n";
	}
	
	// Form whose label receives the status log output
	private static class StatusForm extends Form {
		public StringItem label = new StringItem("relay.example\n", "");
		
		static {
			CalraRel.classLoaded("p");
		}
		
		StatusForm(String title) {
			super(title);
			append(label);
		}
		
		public static void staticClinitSuperClone() {
			CalraRel.classLoaded("p");
		}
		
		public static void staticSuperCleaningRoutine() {}
	}
	
	private void runStatusCheck() {
		display = FakeDisplay.getDisplay(this);
		
		statusForm = new StatusForm("Relay.example");
		statusForm.addCommand(exitCommand);
		statusForm.setCommandListener(this);
		display.setCurrent(statusForm);
		
		ProgressLog log = new ProgressLog(statusForm.label, "");
		sink.setListener(log);
		log.appendText("version "+SocketListener.VERSION+"\n");
		log.appendText(statusText);
		SocketStreams c = HostSelector.openSession(log);
		log.appendText(c == null ? noConnectionText : okText);
		// The probe session only tests reachability, so its socket is closed at once and a failure
		// to close is ignored.
		try {
			if (c != null)
				c.socket.close();
		} catch (Exception e) {}
		try {
			entries = SettingsStore.loadAccounts();
			Settings.webInterface = new WebInterface(entries, sink);
			
			// With no saved accounts the WebInterface is still built, from null, but no account
			// lines or address block are written.
			if (entries != null) {
				for (Enumeration i = entries.elements(); i.hasMoreElements();) {
					Account account = (Account) i.nextElement();
					log.appendText(account.server);
					boolean ok = account.check(sink);
					// A char plus a String concatenates, so a passing check appends " OK\n" after
					// the server name.
					log.appendText(' ' + (ok ? okText : noConnectionText));
				}
				String version = "version "+SocketListener.VERSION+"\n";
				String status = ".\nwebui: http://relay-config.example/\nproxy: 127.0.0.1 port: "+Settings.proxyPort+"\n.\n";
				log.appendText(status);
				// The version line is built again here so that the saved prefix repeats it
				// together with the address block.
				log.setPrefix(version+status);
			}
		} catch (Throwable t) {
			log.appendText(t.toString());
		}
	}
	
	
	public void startApp() throws MIDletStateChangeException {
		// display is set by runStatusCheck, so only the first startApp runs the check; later
		// starts leave the form as it is.
		if(display == null)
			runStatusCheck();
	}
	
	/**
	 * CalraRel sees each command first. A command it consumes never reaches the exit handling here.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (CalraRel.previewCommandAction(this, command, displayable))
			return;
		if (command == exitCommand) {
			try {
				destroyApp(true);
			} catch (MIDletStateChangeException e) {}
			notifyDestroyed();
		}
	}

	public void pauseApp() {}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		// Only an unconditional destroy stops the accounts; a conditional one refuses by throwing
		// MIDletStateChangeException.
		if(unconditional){
			if(entries != null)
				for (Enumeration i = entries.elements(); i.hasMoreElements();){
					Account account = (Account) i.nextElement();
					account.stop();
				}
			notifyDestroyed();
		} else throw new MIDletStateChangeException();
	}


	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("ClientForm");
		statusText = "checking status";
		okText = "OK\n";
		noConnectionText = "no connection\n";
	}


	public static void staticSuperCleaningRoutine() {
		statusText = null;
		okText = null;
		noConnectionText = null;
	}

}
