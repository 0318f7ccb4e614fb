package unnamed;

import calrarel.CalraRel;

public final class RsaCipher {
	public RsaEngine engine = new RsaEngine();
	public byte[] secret = null;
	/**
	 * Public exponent is fixed at 65537; modulus must be set before encrypt is called.
	 */
	public BigNumber e = new BigNumber("65537");
	public BigNumber modulus = null;

	public final byte[] encrypt(byte[] data) {
		return RsaEngine.crypt(data, e, modulus);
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
