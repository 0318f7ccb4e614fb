package unnamed;

import calrarel.CalraRel;

/**
 * The client's settings and shared state: the codecs' zlib streams, packet sizes, what the
 * handshake tells the relay, the proxy account's ports and the values the web interface edits.
 */
public final class Settings {
	public static ZStream inflater;
	public static ZStream deflater;
	public static int maxPacketSize;
	/** Compression memory in bytes; the web page's memory usage is this in KB (1, 8 or 64). */
	public static int bufferSize;
	public static int defaultBufferSize;
	public static byte[] protocolTag;
	public static byte[] identity;
	public static String emptyToken;
	/** When set, the block step runs only while isEnabled() says the memory allows it. */
	public static boolean enabled;
	public static int proxyPort;
	public static int remotePort;
	public static WebInterface webInterface;
	static int jpegQuality;
	static int gifQuality;
	static String tun;

	static {
		CalraRel.classLoaded("bk");
		init();
	}

	private static void init() {
		inflater = new ZStream();
		deflater = new ZStream();
		maxPacketSize = 8192;
		defaultBufferSize = 8 * 1024;
		bufferSize = defaultBufferSize;
		protocolTag = null;
		identity = "midp client".getBytes();
		emptyToken = "";
		enabled = false;
		proxyPort = 8880;
		remotePort = 80;
		webInterface = null;
		jpegQuality = 75;
		gifQuality = 0;
		tun = "";
	}

	static boolean isEnabled() {
		return Runtime.getRuntime().freeMemory() > bufferSize;
	}

	static byte majorVersion() {
		return 0;
	}

	static byte minorVersion() {
		return 68;
	}

	/** The amount in bytes, KB or MB, one decimal above bytes; amountUnit gives the unit. */
	static String formatAmount(long n) {
		if (n < 1024)
			return String.valueOf(n);
		long tenths = n < 1024 * 1024 ? n * 10 / 1024 : n * 10 / (1024 * 1024);
		return tenths / 10 + "." + tenths % 10;
	}

	static String amountUnit(long n) {
		return n < 1024 ? " B" : n < 1024 * 1024 ? " KB" : " MB";
	}

	static int getJpegQuality() {
		return jpegQuality;
	}

	static void setJpegQuality(String value) {
		jpegQuality = Integer.parseInt(value);
	}

	static int getGifQuality() {
		return gifQuality;
	}

	static void setGifQuality(String value) {
		gifQuality = Integer.parseInt(value);
	}

	static int getMemoryUsage() {
		return bufferSize / 1024;
	}

	static void setMemoryUsage(String value) {
		bufferSize = Integer.parseInt(value) * 1024;
	}

	static String getTun() {
		return tun;
	}

	/** Returns true when the value changed. */
	static boolean setTun(String value) {
		if (value.equals(tun))
			return false;
		tun = value;
		return true;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bk");
		init();
	}

	public static void staticSuperCleaningRoutine() {
		inflater = null;
		deflater = null;
		protocolTag = null;
		identity = null;
		emptyToken = null;
		webInterface = null;
		tun = null;
	}
}
