/*
 * Static native functions that turn a byte count and milliseconds into a rate.
 */
package jp.co.telvezo.base;

/**
 * スループット計算関数のラッパークラスです。
 */
public class Throughput {
	public static native double bps(int bytes, int elapsedTimeInMs);

	public static native double kbps(int bytes, int elapsedTimeInMs);

	public static native double Mbps(int bytes, int elapsedTimeInMs);
}
