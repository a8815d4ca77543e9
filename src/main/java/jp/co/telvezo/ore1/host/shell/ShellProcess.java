/*
 * Runs one permitted program at a time as a child process and collects its standard output for a
 * caller that polls. popen checks the state and program name, starts the process and records the
 * start time. pwait is then called repeatedly, moving available output into a shared buffer until
 * the process exits or the timeout passes. pclose hands back the stored result and returns the
 * object to idle. Refused commands and failed starts store a result at once, so the caller still
 * collects them through pwait and pclose.
 */
package jp.co.telvezo.ore1.host.shell;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import jp.co.telvezo.orcp1.host.Shell;

/**
 * シェルプロセス.
 */
public class ShellProcess implements Shell.IShellProcess {

    private static final String TAG = "ShellProcess";
    public static final int DEFAULT_TIMEOUT_MILLIS = 60000;
    public static final int DEFAULT_BUFFER_SIZE = 1024;

    /**
     * Fixed results stored when a run times out, a command is refused, or a start fails; pclose
     * returns these same instances.
     */
    private static final Shell.Result RESULT_TIMEOUT = new Shell.Result(0, -1, "Timeout");
    private static final Shell.Result RESULT_NOT_PERMITTED = new Shell.Result(0, -1, "This command is not permitted");
    private static final Shell.Result RESULT_OPEN_FAILED = new Shell.Result(-1, -1, "");

    private static final int EOK = 0;
    private static final int EINPROGRESS = 3;
    private static final int EILLSTAT = 7;

    /**
     * Status moves IDLE to OPENED on a successful start, IDLE or OPENED to DONE once a result is
     * stored, and DONE back to IDLE in pclose.
     */
    private class Status {
        private static final int IDLE = 0;
        private static final int OPENED = 1;
        private static final int DONE = 2;
    }

    // --------------------------------------------------------------------------------------------

    private final long mTimeoutMillis;
    private final byte[] mBuffer;
    private int mStatus = Status.IDLE;
    private Process mProcess = null;
    private InputStream mInputStream = null;
    private long mStartMillis = 0;
    private StringBuffer mResponseBuilder = null;
    private Shell.Result mResult = null;

    public ShellProcess() {
        this(DEFAULT_TIMEOUT_MILLIS, DEFAULT_BUFFER_SIZE);
    }

    public ShellProcess(long timeoutMillis, int bufferSize) {
        mTimeoutMillis = timeoutMillis;
        mBuffer = new byte[bufferSize];
    }

    @Override
    public int popen(String commandLine) {
        // The line is split on single spaces with no quoting, so no argument can contain a space;
        // the first token is the program name checked against the permitted list.
        String[] commandLineArgs = commandLine.split(" ");
        String command = commandLineArgs[0];

        // One process per instance: a second popen before pclose returns EILLSTAT and leaves the
        // current run untouched.
        if (mStatus != Status.IDLE) {
            Log.e(TAG, String.format("command is still runnning. ignore '%s'.", command));
            return EILLSTAT;
        }
        if (!canOpen(command)) {
            return setResult(RESULT_NOT_PERMITTED);
        }
        ProcessBuilder pb = new ProcessBuilder(commandLineArgs);
        try {
            mProcess = pb.start();
        } catch (IOException e) {
            Log.e(TAG, "ProcessBuilder#start() failed." + e);
            return setResult(RESULT_OPEN_FAILED);
        }

        mInputStream = mProcess.getInputStream();
        mStartMillis = SystemClock.uptimeMillis();
        mResponseBuilder = new StringBuffer();
        setStatus(Status.OPENED);
        return EOK;
    }

    /**
     * Meant to be polled: each call reads at most one buffer of output and returns EINPROGRESS
     * until the process ends or the timeout passes; once it has ended, the rest is read.
     */
    @Override
    public int pwait() {
        if (mStatus == Status.DONE) {
            return EOK;
        }
        else if (mStatus != Status.OPENED) {
            return EILLSTAT;
        }
        // Exit state is sampled once before reading, so output written just before the exit is
        // still drained in this call.
        boolean terminated = isTerminated();
        try {
            // While the process runs, the condition stops after one buffer read; once it has
            // ended, reading goes on until available() reports nothing.
            while (appendResponse() && terminated) {
            }
        } catch (IOException e) {
            // A read failure ends the run with the output gathered so far and an exit value of 0.
            e.printStackTrace();
            String response = mResponseBuilder.toString();
            return setResult(new Shell.Result(0, 0, response));
        }

        if (terminated) {
            int exitCode = mProcess.exitValue();
            // The process has ended: this only closes its streams.
            mProcess.destroy();
            String response = mResponseBuilder.toString();
            return setResult(new Shell.Result(0, exitCode, response));
        }
        // Example: started at uptime 1000 with the 60000 ms default, the run is stopped on the
        // first poll after uptime 61000.
        if (SystemClock.uptimeMillis() > mStartMillis + mTimeoutMillis) {
            try {
                mInputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "failed to close mInputStream." + e);
            }
            mProcess.destroy();
            return setResult(RESULT_TIMEOUT);
        }
        return EINPROGRESS;
    }

    @Override
    public Shell.Result pclose() {
        // Null means the result is not ready yet, so the caller keeps polling pwait until it
        // returns EOK.
        if (mStatus != Status.DONE) {
            return null;
        }
        Shell.Result result = mResult;
        setStatus(Status.IDLE);
        return result;
    }

    protected boolean canOpen(String command) {
        final String[] PERMITTED_COMMANDS = {
                "netcfg", "ifconfig", "netstat", "ping", "route",
        };
        boolean permitted = false;
        for (String permittedCommand : PERMITTED_COMMANDS) {
            if (command.equals(permittedCommand)) {
                permitted = true;
                break;
            }
        }
        return permitted;
    }

    private boolean appendResponse() throws IOException {
        if (mInputStream == null) {
            return false;
        }
        // Checking available() keeps the read from blocking while the process still runs, so a
        // pwait call never waits for output.
        if (mInputStream.available() <= 0) {
            return false;
        }
        int len = mInputStream.read(mBuffer);
        if (len <= 0) {
            return false;
        }
        mResponseBuilder.append(new String(mBuffer, 0, len));
        return true;
    }

    private boolean isTerminated() {
        if (mProcess == null) {
            return true;
        }
        try {
            // exitValue() throws IllegalThreadStateException while the process is still running,
            // which serves as a non-blocking liveness check.
            mProcess.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    private void setStatus(int status) {
        mStatus = status;
    }

    private int setResult(Shell.Result result) {
        mResult = result;
        setStatus(Status.DONE);
        return EOK;
    }

}
