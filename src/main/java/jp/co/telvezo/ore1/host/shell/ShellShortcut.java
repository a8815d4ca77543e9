/*
 * Opens Android screens by fixed shortcut names instead of running programs. The constructor fills
 * a name-to-Intent table through setup. Each add variant ends in the Intent overload, which adds
 * launch flags and stores the Intent. exec looks up the whole command line in that table and
 * starts the matching activity.
 */
package jp.co.telvezo.ore1.host.shell;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

import jp.co.telvezo.android.OsVersion;
import jp.co.telvezo.orcp1.host.Shell;

/**
 * シェルショートカット.
 */
public class ShellShortcut implements Shell.IShellShortcut {

    private static final String TAG = "ShortcutShell";

    private final Context mContext;
    private final HashMap<String, Intent> mShortcutIntents;

    public ShellShortcut(Context context) {
        super();
        if (context == null) {
            throw new NullPointerException("context is null.");
        }
        mContext = context;
        mShortcutIntents = new HashMap<String, Intent>();
        // setup runs inside the constructor, so a subclass override runs before that subclass's
        // own fields are initialised.
        setup();
    }

    /**
     * ショートカットを登録します。
     */
    protected void setup() {
        add("[ANDROID]WirelessSettings", "android.settings.WIRELESS_SETTINGS");
        add("[ANDROID]CallFeaturesSetting", "com.android.phone", "com.android.phone.CallFeaturesSetting");
        add("[ANDROID]SoundSettings", "android.settings.SOUND_SETTINGS");
        add("[ANDROID]DisplaySettings", "android.settings.DISPLAY_SETTINGS");
        add("[ANDROID]SecuritySettings", "android.settings.SECURITY_SETTINGS");
        add("[ANDROID]ApplicationSettings", "android.settings.APPLICATION_SETTINGS");
        add("[ANDROID]ManageAccountsSettings", "android.settings.SYNC_SETTINGS");
        add("[ANDROID]PrivacySettings", "android.settings.PRIVACY_SETTINGS");
        add("[ANDROID]Memory", "android.settings.INTERNAL_STORAGE_SETTINGS");
        add("[ANDROID]AccessibilitySettings", "android.settings.ACCESSIBILITY_SETTINGS");
        add("[ANDROID]DateTimeSettings", "android.settings.DATE_SETTINGS");
        add("[ANDROID]DeviceInfoSettings", "android.settings.DEVICE_INFO_SETTINGS");

        // On Honeycomb and newer both names open the same combined input and language activity;
        // older systems use two separate activities.
        if (OsVersion.isHoneycombOrNewer()) {
            add("[ANDROID]LanguageSettings", "com.android.settings",
                "com.android.settings.Settings$InputMethodAndLanguageSettingsActivity");
            add("[ANDROID]VoiceInputOutputSettings", "com.android.settings",
                "com.android.settings.Settings$InputMethodAndLanguageSettingsActivity");
        }
        else {
            add("[ANDROID]LanguageSettings", "com.android.settings", "com.android.settings.LanguageSettings");
            add("[ANDROID]VoiceInputOutputSettings", "com.android.settings",
                "com.android.settings.VoiceInputOutputSettings");
        }
    }

    protected void add(String name, String action) {
        add(name, new Intent(action));
    }

    protected void add(String name, String packageName, String className) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(packageName, className);
        add(name, intent);
    }

    protected void add(String name, Intent intent) {
        decorateIntent(name, intent);
        // A repeated name replaces the earlier Intent, because HashMap.put overwrites.
        mShortcutIntents.put(name, intent);
    }

    protected void decorateIntent(String name, Intent intent) {
        // NEW_TASK is required to start an activity from a non-activity Context; NO_HISTORY keeps
        // the screen off the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    // #region #exec(commandLine)

    @Override
    public int exec(String commandLine) {
        Log.d(TAG, String.format("exec(%s)", commandLine));
        // The key is the whole command line, so "[ANDROID]SoundSettings" matches but
        // "[ANDROID]SoundSettings x" finds nothing and returns 8.
        Intent intent = mShortcutIntents.get(commandLine);
        if (intent == null) {
            return 8;
        }
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivity() failed." + e);
            // Unknown names and missing activities both return 8; 0 means the activity was
            // started.
            return 8;
        }
        return 0;
    }

}
