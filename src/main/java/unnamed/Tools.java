package unnamed;

import calrarel.CalraRel;

public final class Tools {
	static {
		CalraRel.classLoaded("J");
	}

	/**
	 * True when the URL text names host, with or without a scheme, port or path.
	 */
	public static boolean matches(String text, String host) {
		int start = text.indexOf("://") + 1;
		start = start == 0 ? 0 : start + 2;
		int end = start;
		while (end < text.length() && text.charAt(end) != '/' && text.charAt(end) != ':')
			end++;
		return text.substring(start, end).equalsIgnoreCase(host);
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("J");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
