/*
 * Holds default and maximum byte sizes for shell command lines (1024/4096) and shell responses
 * (4096/16384).
 */
package jp.co.telvezo.orcp1.common;

public class ShellConstants {
	public class CommnadLineBytes {
		public static final int DEFAULT	= 1024;
		public static final int MAX		= 4096;
	}

	public class ResponseBytes {
		public static final int DEFAULT	= 4096;
		public static final int MAX		= 16384;
	}
}
