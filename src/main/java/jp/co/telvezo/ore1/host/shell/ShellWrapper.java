/*
 * Puts the shortcut launcher and the process runner behind one shell interface: exec goes to the
 * shortcut side, and popen, pwait and pclose go to the process side, with state and return codes
 * passed through unchanged.
 */
package jp.co.telvezo.ore1.host.shell;

import jp.co.telvezo.orcp1.host.Shell;

/**
 * シェルラッパー.
 * <p>
 * 内部にShellShortcutとShellProcessを保持し、IShell経由で操作できるようにします。
 * </p>
 */
public class ShellWrapper implements Shell.IShell {

    private final Shell.IShellShortcut mShortcut;
    private final Shell.IShellProcess mProcess;

    public ShellWrapper(Shell.IShellShortcut shortcut, Shell.IShellProcess process) {
        super();
        // Neither argument is checked, so a null one fails only when its methods are first called.
        mShortcut = shortcut;
        mProcess = process;
    }

    // #region #exec(commandLine)

    @Override
    public int exec(String commandLine) {
        return mShortcut.exec(commandLine);
    }

    // #region #popen(commandLine)

    @Override
    public int popen(String commandLine) {
        return mProcess.popen(commandLine);
    }

    // #region #pwait()

    @Override
    public int pwait() {
        return mProcess.pwait();
    }

    // #region #pclose()

    @Override
    public Shell.Result pclose() {
        return mProcess.pclose();
    }

}
