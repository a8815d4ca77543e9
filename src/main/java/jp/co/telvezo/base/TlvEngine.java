/*
 * Only holds integer status constants; the non-negative ones run from IDLE 0 to DONE 5, and ERROR
 * -1, TIMEOUT -2 and INVALID -100 are negative.
 */
package jp.co.telvezo.base;

/**
 * TLV Engine 仕様定義用のクラスです。
 * 
 */
public class TlvEngine {
	
	public static class Status {
		/** 不正な状態を表す値。 */
		public static final int INVALID = -100;
		/** アイドル状態を表す値。 */
		public static final int IDLE  = 0;
		public static final int REST  = 1;
		public static final int SIP   = 2;
		public static final int HALF  = 3;
		public static final int FULL  = 4;
		/** 完了を表す値。 */
		public static final int DONE  = 5;
		/** エラーを表す値。 */
		public static final int ERROR = -1;
		/** タイムアウトを表す値。 */
		public static final int TIMEOUT = -2;
	}
}
