/*
 * Maps a string to a port number by hashing its bytes with FNV.hashFNV1A and folding the hash into
 * an inclusive range. The one-argument form uses 49152 to 65535.
 */
package jp.co.telvezo.util;

import java.math.BigInteger;

/**
 * ポート番号ユーティリティクラス
 */
public class PortNumberUtils {

    /**
     * ポート番号を取得する。
     * @param source ハッシュ化したい文字列
     * @param min ポート番号範囲の最小値
     * @param max ポート番号範囲の最大値
     * @return 指定された文字列からのハッシュ値より算出されたポート番号(minとmaxの範囲を含む)
     */
    public static int getPortNumber(String source, int min, int max) {
        if ( min <= 0 ) {
            throw new IllegalArgumentException("min must > 0.");
        }
        if ( max <= 0 ) {
            throw new IllegalArgumentException("max must > 0.");
        }
        if ( min >= 65536 ) {
            throw new IllegalArgumentException("min must < 65536.");
        }
        if ( max >= 65536 ) {
            throw new IllegalArgumentException("max must < 65536.");
        }
        // Equal bounds are rejected too, so the range always holds at least two ports.
        if ( min >= max ) {
            throw new IllegalArgumentException("must min > max.");
        }

        // Both ends are included, so 49152 to 65535 gives 16384 slots. BigInteger.mod always
        // yields 0 to range minus 1, so the result stays within min..max.
        final int range = max - min + 1;
        final BigInteger n = BigInteger.valueOf(range);

        BigInteger hash = FNV.hashFNV1A(source.getBytes());
        BigInteger offset = hash.mod(n);

        return min + offset.intValue();
    }

    /**
     * ポート番号を取得する。(49152から65535の範囲からポート番号を作成する。）
     * @param source ハッシュ化したい文字列
     * @return 指定された文字列からのハッシュ値より算出されたポート番号
     */
    public static int getPortNumber(String source) {
        return getPortNumber(source, 49152, 65535);
    }

}
