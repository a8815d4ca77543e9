package jp.co.telvezo.util;

import java.math.BigInteger;

/**
 * FNV hash (Fowler-Noll-Vo).
 */
public class FNV {

    private static final BigInteger OFFSET_BASIS_64 = new BigInteger("cbf29ce484222325", 16);
    private static final BigInteger PRIME_64 = new BigInteger("100000001b3", 16);
    private static final BigInteger MASK_64 = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE);

    /**
     * 64-bit FNV-1a: each byte is XORed in, then the hash is multiplied by the prime. The result is
     * unsigned, 0 to 2^64-1.
     */
    public static BigInteger hashFNV1A(byte[] data) {
        BigInteger hash = OFFSET_BASIS_64;
        for (byte b : data) {
            // The mask 0xff reads the byte as 0 to 255, since a negative byte would otherwise
            // sign-extend. The AND with MASK_64 keeps the product modulo 2^64. An empty array
            // returns the offset basis unchanged.
            hash = hash.xor(BigInteger.valueOf(b & 0xff)).multiply(PRIME_64).and(MASK_64);
        }
        return hash;
    }
}
