package unnamed;

import java.math.BigInteger;
import java.util.Random;

import calrarel.CalraRel;

/**
 * The key exchange's numbers; the arithmetic is java.math.BigInteger's.
 */
public final class BigNumber extends BigInteger {
	static {
		CalraRel.classLoaded("BigNumber");
	}

	public BigNumber(String value) {
		super(value);
	}

	/** A random number below 2^bits. */
	public BigNumber(int bits, Random random) {
		super(bits, random);
	}

	/** From the two's-complement bytes that toByteArray gives. */
	public BigNumber(byte[] bytes) {
		super(bytes);
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("BigNumber");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
