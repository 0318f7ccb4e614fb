package unnamed;

import calrarel.CalraRel;

public final class RsaCipher {
	public RsaEngine rsa = new RsaEngine();
	public byte[] random = null;
	/**
	 * Public exponent is fixed at 65537; n must be set before encrypt is called.
	 */
	public BigNumber e = new BigNumber("65537");
	public BigNumber n = null;

	public final byte[] encrypt(byte[] data) {
		return RsaEngine.crypt(data, e, n);
	}

	static {
		CalraRel.classLoaded("af");
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("af");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
