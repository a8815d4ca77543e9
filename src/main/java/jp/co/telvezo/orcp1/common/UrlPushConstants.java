/*
 * Holds the default (4 KiB) and maximum (8 KiB) URL lengths for URL push.
 */
package jp.co.telvezo.orcp1.common;

public class UrlPushConstants {
	
	// URL長
	public static class UrlLength {

		public static final int DEFAULT 	= 4*1024;					 	//!< デフォルト
		public static final int MAX			= 8*1024;						//!< 最大
	}
}
