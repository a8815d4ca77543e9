package jp.co.telvezo.orcp1.host;

/**
 * Remote shell channel: the peer's command lines are run through the host's IShell, either at
 * once (exec) or as a process that is opened, waited for and closed.
 */
public class Shell {
	public static interface ICallback {
		public void onCreate( final Shell shell );
		public void onDestroy();
		public void onStateChanged( final int prev, final int current );
		public void onExecute( final String commandLine );
		public void onProcessOpen( final String commandLine );
		public void onProcessClose();
	}

	/**
	 * Return codes: 0 done, 3 still running, 7 wrong state, 8 failed.
	 */
	public static interface IShellShortcut {
		public int exec( final String commandLine );
	}

	public static interface IShellProcess {
		public int popen( final String commandLine );
		public int pwait();
		public Result pclose();
	}

	public static interface IShell extends IShellShortcut, IShellProcess {
	}

	public static class Result {
		/**
		 * openResult is -1 only when the process could not start; exitCode is -1 for a timeout
		 * or a refused command.
		 */
		public Result( final int openResult, final int exitCode, final String response ) {
			this.openResult = openResult;
			this.exitCode = exitCode;
			this.response = response;
		}

		// メンバ変数
		public final int openResult;
		public final int exitCode;
		public final String response;
	}

	// コンストラクタ
	private Shell( final long objectId ) {
		if ( objectId == 0 ) {
			throw new IllegalArgumentException( "objectId is 0." );
		}
		mObjectId = objectId;
	}

	// メンバ変数
	private final long mObjectId;
}
