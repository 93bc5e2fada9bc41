/*
 * Builds random codes from a single shared SecureRandom. generateCode draws a non-negative integer
 * of up to the given number of bits and prints it in uppercase in the given radix, while
 * generateNumericCode appends independent decimal digits.
 */
package me.nordavio.discordsynthesis.core.util;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class SecureCodeGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final int DEFAULT_BITS = 30;
    private static final int DEFAULT_RADIX = 32;

    private SecureCodeGenerator() {
        
    }

    public static String generateCode() {
        return generateCode(DEFAULT_BITS, DEFAULT_RADIX);
    }

    public static String generateCode(int bits, int radix) {
        if (radix < 2 || radix > 36) {
            throw new IllegalArgumentException("Radix must be between 2 and 36");
        }

        // A negative bits value makes BigInteger throw. Leading zeros are dropped, so with the
        // defaults of 30 bits and radix 32 the code has at most 6 characters and can be shorter,
        // down to "0".
        BigInteger big = new BigInteger(bits, RANDOM);
        return big.toString(radix).toUpperCase();
    }

    public static String generateNumericCode(int digits) {
        if (digits < 1) {
            throw new IllegalArgumentException("Digits must be at least 1");
        }

        // Unlike generateCode, this keeps leading zeros, so the result is always exactly digits
        // characters long.
        StringBuilder code = new StringBuilder(digits);
        for (int i = 0; i < digits; i++) {
            code.append(RANDOM.nextInt(10));
        }
        return code.toString();
    }

}
