/*
 * Holds the default (16 KiB) and maximum (64 KiB) lengths for collected system information and for
 * collected logs.
 */
package jp.co.telvezo.orcp1.common;

public class SupportLogConstants {

	// システム情報
	public static final int SysInfoLengthDefault = 16 * 1024;
	public static final int SysInfoLengthMaximum = 64 * 1024;

	// ログ収集
	public static final int LogLengthDefault = 16 * 1024;
	public static final int LogLengthMaximum = 64 * 1024;
}
