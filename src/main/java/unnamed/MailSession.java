/*
 * A protocol handler whose two lookup tables, a KeywordTable and a PrefixTrie, are built once from
 * Protocols.mailCommands and shared by all instances.
 */
package unnamed;

import calrarel.CalraRel;

public final class MailSession
	extends BaseProtocol {
	public static KeywordTable keywords;
	public static PrefixTrie commandSet;

	public MailSession() {
		fallback = commandSet;
		primary = keywords;
	}

	static {
		CalraRel.classLoaded("ag");
		keywords = new KeywordTable("smtppop3", Protocols.mailCommands);
		commandSet = new PrefixTrie(Protocols.mailCommands);
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("ag");
		keywords = new KeywordTable("smtppop3", Protocols.mailCommands);
		commandSet = new PrefixTrie(Protocols.mailCommands);
	}

	/**
	 * Instances constructed after this get null tables unless staticClinitSuperClone rebuilds
	 * them.
	 */
	public static void staticSuperCleaningRoutine() {
		keywords = null;
		commandSet = null;
	}
}
