package com.obrorix.loadpic.gallery.data;

/**
 * Builds hash codes field by field: each step multiplies the running value by an odd prime and
 * adds the field's own hash.
 */
public final class HashCodeUtil {
	private static final int ODD_PRIME_NUMBER = 37;

	public static int hash(int seed, long value) {
		// Seed 17, value 1 gives 37 * 17 + 1 = 630; overflow wraps.
		return ODD_PRIME_NUMBER * seed + (int) (value ^ (value >>> 32));
	}
}
