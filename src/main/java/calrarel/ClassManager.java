package calrarel;

import unnamed.B;
import unnamed.Browser;
import unnamed.CommandThread;
import unnamed.ClientForm;
import unnamed.Task;
import unnamed.HandlerUI;
import unnamed.I;
import unnamed.Tools;
import unnamed.TBHandlerTmplt;
import unnamed.TextBoxHandler;
import unnamed.Z;
import unnamed.Core;
import unnamed.aa;
import unnamed.Account;
import unnamed.ac;
import unnamed.SettingsStore;
import unnamed.af;
import unnamed.ag;
import unnamed.ai;
import unnamed.ProgressLog;
import unnamed.al;
import unnamed.SocketStreams;
import unnamed.an;
import unnamed.an$1;
import unnamed.ao;
import unnamed.aq;
import unnamed.ConsoleTrafficStats;
import unnamed.bb;
import unnamed.bc;
import unnamed.TrafficStats;
import unnamed.SocketListener;
import unnamed.bg;
import unnamed.bh;
import unnamed.bi;
import unnamed.bj;
import unnamed.Settings;
import unnamed.d;
import unnamed.e;
import unnamed.Main;
import unnamed.Main$1;
import unnamed.g;
import unnamed.m;
import unnamed.r;
import unnamed.s;
import unnamed.HostSelector;
import unnamed.v;
import unnamed.w;
import unnamed.WebInterface;
import unnamed.y;

/**
 * Routes a registered class name to that class's static reset hooks. Keys are the names classes
 * report to CalraRel.classLoaded, not their Java names: CommandThread reports "C", so "C" routes to
 * CommandThread.
 */
public abstract class ClassManager {

	/**
	 * Reruns the static initialisation of the class registered as className. Matching is exact and
	 * case sensitive. An unknown name does nothing, and a null name throws NullPointerException.
	 * Each key appears once, so the order of the tests does not change the result.
	 */
	public static void reinitClass(String className) {
		// Several keys differ from their target class, such as "a" for Core and "h" for Main$1. A
		// class added here needs the same key in cleanClass.
		if(className.equals("a")) Core.staticClinitSuperClone();
		else if(className.equals("B")) B.staticClinitSuperClone();
		else if(className.equals("Browser")) Browser.staticClinitSuperClone();
		else if(className.equals("C")) CommandThread.staticClinitSuperClone();
		else if(className.equals("d")) d.staticClinitSuperClone();
		else if(className.equals("e")) e.staticClinitSuperClone();
		else if(className.equals("g")) g.staticClinitSuperClone();
		else if(className.equals("h")) Main$1.staticClinitSuperClone();
		else if(className.equals("HandlerUI")) HandlerUI.staticClinitSuperClone();
		else if(className.equals("I")) I.staticClinitSuperClone();
		else if(className.equals("J")) Tools.staticClinitSuperClone();
		else if(className.equals("Z")) Z.staticClinitSuperClone();
		else if(className.equals("TBHandlerTmplt")) TBHandlerTmplt.staticClinitSuperClone();
		else if(className.equals("TextBoxHandler")) TextBoxHandler.staticClinitSuperClone();
		else if(className.equals("Code")) Task.staticClinitSuperClone();
		else if(className.equals("f")) Main.staticClinitSuperClone();
		else if(className.equals("ao")) ao.staticClinitSuperClone();
		else if(className.equals("bb")) bb.staticClinitSuperClone();
		else if(className.equals("w")) w.staticClinitSuperClone();
		else if(className.equals("ar")) an$1.staticClinitSuperClone();
		else if(className.equals("an")) an.staticClinitSuperClone();
		else if(className.equals("bc")) bc.staticClinitSuperClone();
		else if(className.equals("ClientForm")) ClientForm.staticClinitSuperClone();
		else if(className.equals("v")) v.staticClinitSuperClone();
		else if(className.equals("r")) r.staticClinitSuperClone();
		else if(className.equals("u")) HostSelector.staticClinitSuperClone();
		else if(className.equals("al")) al.staticClinitSuperClone();
		else if(className.equals("aa")) aa.staticClinitSuperClone();
		else if(className.equals("y")) y.staticClinitSuperClone();
		else if(className.equals("be")) TrafficStats.staticClinitSuperClone();
		else if(className.equals("bf")) SocketListener.staticClinitSuperClone();
		else if(className.equals("s")) s.staticClinitSuperClone();
		else if(className.equals("bg")) bg.staticClinitSuperClone();
		else if(className.equals("bh")) bh.staticClinitSuperClone();
		else if(className.equals("ad")) SettingsStore.staticClinitSuperClone();
		else if(className.equals("ak")) ProgressLog.staticClinitSuperClone();
		else if(className.equals("ab")) Account.staticClinitSuperClone();
		else if(className.equals("bi")) bi.staticClinitSuperClone();
		else if(className.equals("ac")) ac.staticClinitSuperClone();
		else if(className.equals("ag")) ag.staticClinitSuperClone();
		else if(className.equals("bj")) bj.staticClinitSuperClone();
		else if(className.equals("bk")) Settings.staticClinitSuperClone();
		else if(className.equals("aq")) aq.staticClinitSuperClone();
		else if(className.equals("af")) af.staticClinitSuperClone();
		else if(className.equals("as")) ConsoleTrafficStats.staticClinitSuperClone();
		else if(className.equals("am")) SocketStreams.staticClinitSuperClone();
		else if(className.equals("ai")) ai.staticClinitSuperClone();
		else if(className.equals("x")) WebInterface.staticClinitSuperClone();
		else if(className.equals("m")) m.staticClinitSuperClone();
	}

	/**
	 * Resets the statics of the class registered as className, leaving them blank rather than at
	 * their initial values. Browser, for example, ends with KeyState false and HandlerUrl null,
	 * not true and a two-element array, until reinitClass runs for it. Both chains must therefore
	 * list the same keys. A null name throws, and an unknown name does nothing.
	 */
	public static void cleanClass(String className) {
		if(className.equals("a")) Core.staticSuperCleaningRoutine();
		else if(className.equals("B")) B.staticSuperCleaningRoutine();
		else if(className.equals("Browser")) Browser.staticSuperCleaningRoutine();
		else if(className.equals("C")) CommandThread.staticSuperCleaningRoutine();
		else if(className.equals("d")) d.staticSuperCleaningRoutine();
		else if(className.equals("e")) e.staticSuperCleaningRoutine();
		else if(className.equals("g")) g.staticSuperCleaningRoutine();
		else if(className.equals("h")) Main$1.staticSuperCleaningRoutine();
		else if(className.equals("HandlerUI")) HandlerUI.staticSuperCleaningRoutine();
		else if(className.equals("I")) I.staticSuperCleaningRoutine();
		else if(className.equals("J")) Tools.staticSuperCleaningRoutine();
		else if(className.equals("Z")) Z.staticSuperCleaningRoutine();
		else if(className.equals("TBHandlerTmplt")) TBHandlerTmplt.staticSuperCleaningRoutine();
		else if(className.equals("TextBoxHandler")) TextBoxHandler.staticSuperCleaningRoutine();
		else if(className.equals("Code")) Task.staticSuperCleaningRoutine();
		else if(className.equals("f")) Main.staticSuperCleaningRoutine();
		else if(className.equals("ao")) ao.staticSuperCleaningRoutine();
		else if(className.equals("bb")) bb.staticSuperCleaningRoutine();
		else if(className.equals("w")) w.staticSuperCleaningRoutine();
		else if(className.equals("ar")) an$1.staticSuperCleaningRoutine();
		else if(className.equals("an")) an.staticSuperCleaningRoutine();
		else if(className.equals("bc")) bc.staticSuperCleaningRoutine();
		else if(className.equals("ClientForm")) ClientForm.staticSuperCleaningRoutine();
		else if(className.equals("v")) v.staticSuperCleaningRoutine();
		else if(className.equals("r")) r.staticSuperCleaningRoutine();
		else if(className.equals("u")) HostSelector.staticSuperCleaningRoutine();
		else if(className.equals("al")) al.staticSuperCleaningRoutine();
		else if(className.equals("aa")) aa.staticSuperCleaningRoutine();
		else if(className.equals("y")) y.staticSuperCleaningRoutine();
		else if(className.equals("be")) TrafficStats.staticSuperCleaningRoutine();
		else if(className.equals("bf")) SocketListener.staticSuperCleaningRoutine();
		else if(className.equals("s")) s.staticSuperCleaningRoutine();
		else if(className.equals("bg")) bg.staticSuperCleaningRoutine();
		else if(className.equals("bh")) bh.staticSuperCleaningRoutine();
		else if(className.equals("ad")) SettingsStore.staticSuperCleaningRoutine();
		else if(className.equals("ak")) ProgressLog.staticSuperCleaningRoutine();
		else if(className.equals("ab")) Account.staticSuperCleaningRoutine();
		else if(className.equals("bi")) bi.staticSuperCleaningRoutine();
		else if(className.equals("ac")) ac.staticSuperCleaningRoutine();
		else if(className.equals("ag")) ag.staticSuperCleaningRoutine();
		else if(className.equals("bj")) bj.staticSuperCleaningRoutine();
		else if(className.equals("bk")) Settings.staticSuperCleaningRoutine();
		else if(className.equals("aq")) aq.staticSuperCleaningRoutine();
		else if(className.equals("af")) af.staticSuperCleaningRoutine();
		else if(className.equals("as")) ConsoleTrafficStats.staticSuperCleaningRoutine();
		else if(className.equals("am")) SocketStreams.staticSuperCleaningRoutine();
		else if(className.equals("ai")) ai.staticSuperCleaningRoutine();
		else if(className.equals("x")) WebInterface.staticSuperCleaningRoutine();
		else if(className.equals("m")) m.staticSuperCleaningRoutine();
	}

}
