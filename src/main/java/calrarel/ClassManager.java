/*
 * Dispatches a registered class name to one of two static hooks on the matching class. reinitClass
 * calls staticClinitSuperClone, which repeats the work of that class's static initializer.
 * cleanClass calls staticSuperCleaningRoutine, which clears the class's static fields. Both
 * methods test the same keys in the same order as a chain of string comparisons. A name with no
 * key matches nothing, so either call returns without effect or error, while a null name throws
 * NullPointerException at the first equals call.
 */
package calrarel;

import unnamed.Browser;
import unnamed.CommandThread;
import unnamed.ClientForm;
import unnamed.Task;
import unnamed.HandlerUI;
import unnamed.Tools;
import unnamed.TBHandlerTmplt;
import unnamed.Core;
import unnamed.Account;
import unnamed.SettingsStore;
import unnamed.RsaCipher;
import unnamed.MailSession;
import unnamed.ProgressLog;
import unnamed.SocketStreams;
import unnamed.ByteChunk;
import unnamed.KeywordTable;
import unnamed.ConsoleTrafficStats;
import unnamed.BlockEncoder;
import unnamed.ByteUtils;
import unnamed.TrafficStats;
import unnamed.SocketListener;
import unnamed.HttpTokens;
import unnamed.Inflater;
import unnamed.ObjectPool;
import unnamed.Settings;
import unnamed.Main;
import unnamed.ZStream;
import unnamed.SocketSession;
import unnamed.HttpService;
import unnamed.HostSelector;
import unnamed.ProtocolSession;
import unnamed.DecodingCodec;
import unnamed.WebInterface;
import unnamed.PrefixTrie;

/**
 * Routes a registered class name to that class's static reset hooks. Keys are the names classes
 * report to CalraRel.classLoaded, not their Java names: CommandThread reports "C", so "C" routes to
 * CommandThread.
 */
public abstract class ClassManager {

	/**
	 * The first matching comparison runs one hook and ends the chain; the keys are all distinct,
	 * so order only changes how many comparisons run. For "Browser", for example, the hook reports
	 * the name to CalraRel.classLoaded again, sets KeyState to true and gives HandlerUrl a fresh
	 * two-element array, which is exactly what Browser's static block does, so the class looks
	 * newly loaded without the JVM loading it again.
	 */
	public static void reinitClass(String className) {
		// Several keys differ from their target class, such as "a" for Core and "f" for Main. A
		// class added here needs the same key in cleanClass.
		if(className.equals("a")) Core.staticClinitSuperClone();
		else if(className.equals("Browser")) Browser.staticClinitSuperClone();
		else if(className.equals("C")) CommandThread.staticClinitSuperClone();
		else if(className.equals("HandlerUI")) HandlerUI.staticClinitSuperClone();
		else if(className.equals("J")) Tools.staticClinitSuperClone();
		else if(className.equals("TBHandlerTmplt")) TBHandlerTmplt.staticClinitSuperClone();
		else if(className.equals("Code")) Task.staticClinitSuperClone();
		else if(className.equals("f")) Main.staticClinitSuperClone();
		else if(className.equals("ao")) ByteChunk.staticClinitSuperClone();
		else if(className.equals("bb")) BlockEncoder.staticClinitSuperClone();
		else if(className.equals("w")) DecodingCodec.staticClinitSuperClone();
		else if(className.equals("bc")) ByteUtils.staticClinitSuperClone();
		else if(className.equals("ClientForm")) ClientForm.staticClinitSuperClone();
		else if(className.equals("v")) ProtocolSession.staticClinitSuperClone();
		else if(className.equals("r")) SocketSession.staticClinitSuperClone();
		else if(className.equals("u")) HostSelector.staticClinitSuperClone();
		else if(className.equals("y")) PrefixTrie.staticClinitSuperClone();
		else if(className.equals("be")) TrafficStats.staticClinitSuperClone();
		else if(className.equals("bf")) SocketListener.staticClinitSuperClone();
		else if(className.equals("s")) HttpService.staticClinitSuperClone();
		else if(className.equals("bg")) HttpTokens.staticClinitSuperClone();
		else if(className.equals("bh")) Inflater.staticClinitSuperClone();
		else if(className.equals("ad")) SettingsStore.staticClinitSuperClone();
		else if(className.equals("ak")) ProgressLog.staticClinitSuperClone();
		else if(className.equals("ab")) Account.staticClinitSuperClone();
		else if(className.equals("bi")) ObjectPool.staticClinitSuperClone();
		else if(className.equals("ag")) MailSession.staticClinitSuperClone();
		else if(className.equals("bk")) Settings.staticClinitSuperClone();
		else if(className.equals("aq")) KeywordTable.staticClinitSuperClone();
		else if(className.equals("af")) RsaCipher.staticClinitSuperClone();
		else if(className.equals("as")) ConsoleTrafficStats.staticClinitSuperClone();
		else if(className.equals("am")) SocketStreams.staticClinitSuperClone();
		else if(className.equals("x")) WebInterface.staticClinitSuperClone();
		else if(className.equals("m")) ZStream.staticClinitSuperClone();
	}

	/**
	 * Pairs with reinitClass: cleaning a key and then reinitializing it gives that class fresh
	 * static state. What a hook clears varies by class: Browser's nulls its instance, game,
	 * display and HandlerUrl and resets its flags, ClientForm's nulls its three message strings,
	 * and CommandThread's does nothing. Fields that a cleaner nulls but the matching reinit hook
	 * does not restore, such as Browser.instance, stay null until the program sets them again.
	 */
	public static void cleanClass(String className) {
		// Each branch must name the same class as the matching branch in reinitClass, or one key
		// would clean one class and reinitialize another. The comparisons use String.equals, so
		// keys are case sensitive and "browser" matches nothing.
		if(className.equals("a")) Core.staticSuperCleaningRoutine();
		else if(className.equals("Browser")) Browser.staticSuperCleaningRoutine();
		else if(className.equals("C")) CommandThread.staticSuperCleaningRoutine();
		else if(className.equals("HandlerUI")) HandlerUI.staticSuperCleaningRoutine();
		else if(className.equals("J")) Tools.staticSuperCleaningRoutine();
		else if(className.equals("TBHandlerTmplt")) TBHandlerTmplt.staticSuperCleaningRoutine();
		else if(className.equals("Code")) Task.staticSuperCleaningRoutine();
		else if(className.equals("f")) Main.staticSuperCleaningRoutine();
		else if(className.equals("ao")) ByteChunk.staticSuperCleaningRoutine();
		else if(className.equals("bb")) BlockEncoder.staticSuperCleaningRoutine();
		else if(className.equals("w")) DecodingCodec.staticSuperCleaningRoutine();
		else if(className.equals("bc")) ByteUtils.staticSuperCleaningRoutine();
		else if(className.equals("ClientForm")) ClientForm.staticSuperCleaningRoutine();
		else if(className.equals("v")) ProtocolSession.staticSuperCleaningRoutine();
		else if(className.equals("r")) SocketSession.staticSuperCleaningRoutine();
		else if(className.equals("u")) HostSelector.staticSuperCleaningRoutine();
		else if(className.equals("y")) PrefixTrie.staticSuperCleaningRoutine();
		else if(className.equals("be")) TrafficStats.staticSuperCleaningRoutine();
		else if(className.equals("bf")) SocketListener.staticSuperCleaningRoutine();
		else if(className.equals("s")) HttpService.staticSuperCleaningRoutine();
		else if(className.equals("bg")) HttpTokens.staticSuperCleaningRoutine();
		else if(className.equals("bh")) Inflater.staticSuperCleaningRoutine();
		else if(className.equals("ad")) SettingsStore.staticSuperCleaningRoutine();
		else if(className.equals("ak")) ProgressLog.staticSuperCleaningRoutine();
		else if(className.equals("ab")) Account.staticSuperCleaningRoutine();
		else if(className.equals("bi")) ObjectPool.staticSuperCleaningRoutine();
		else if(className.equals("ag")) MailSession.staticSuperCleaningRoutine();
		else if(className.equals("bk")) Settings.staticSuperCleaningRoutine();
		else if(className.equals("aq")) KeywordTable.staticSuperCleaningRoutine();
		else if(className.equals("af")) RsaCipher.staticSuperCleaningRoutine();
		else if(className.equals("as")) ConsoleTrafficStats.staticSuperCleaningRoutine();
		else if(className.equals("am")) SocketStreams.staticSuperCleaningRoutine();
		else if(className.equals("x")) WebInterface.staticSuperCleaningRoutine();
		else if(className.equals("m")) ZStream.staticSuperCleaningRoutine();
	}

}
