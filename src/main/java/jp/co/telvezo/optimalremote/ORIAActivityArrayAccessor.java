package jp.co.telvezo.optimalremote;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * Finds this process's foreground activity among the activities the process's ActivityThread
 * keeps, read through reflection like the view accessors in orkit.ui.
 */
class ORIAActivityArrayAccessor {

    private static final String TAG = "ORIAActivityArrayAccessor";

    /**
     * Any context of the process will do: the activities are the process's, not the context's.
     */
    public ORIAActivityArrayAccessor(Context context) {
    }

    /**
     * @return the resumed activity, or null if none is resumed
     */
    public Activity findForegroundActivity() {
        try {
            final Class<?> threadClass = Class.forName("android.app.ActivityThread");
            final Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            if (thread == null) {
                return null;
            }
            final Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            final Field resumedField = Activity.class.getDeclaredField("mResumed");
            resumedField.setAccessible(true);

            // The map belongs to the main thread; a copy keeps the walk short when called from
            // another thread.
            for (Object record : new ArrayList<Object>(((Map<?, ?>) activitiesField.get(thread)).values())) {
                final Field activityField = record.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);
                final Activity activity = (Activity) activityField.get(record);
                if (activity != null && resumedField.getBoolean(activity)) {
                    return activity;
                }
            }
        } catch (final ReflectiveOperationException e) {
            Log.e(TAG, "Failed to read the activities: " + e);
        } catch (final RuntimeException e) {
            // The main thread changed the map during the copy; the next call reads it again.
            Log.w(TAG, "The activities changed while being read: " + e);
        }
        return null;
    }
}
