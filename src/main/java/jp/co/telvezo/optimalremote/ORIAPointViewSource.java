/*
 * Inflates two point views, normal and good, once when constructed and hands out that same array
 * on every getViews call.
 */
package jp.co.telvezo.optimalremote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

class ORIAPointViewSource {

    private final View[] mViews;

    @SuppressLint("InflateParams")
    public ORIAPointViewSource(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must be not null.");
        }

        // Inflated with a null parent, which the InflateParams suppression covers; normal is at
        // index 0 and good at index 1.
        mViews = new View[] {
            LayoutInflater.from(context).inflate(R.layout.optimal_remote_point_normal, null),
            LayoutInflater.from(context).inflate(R.layout.optimal_remote_point_good, null)
        };
    }

    public View[] getViews() {
        return mViews;
    }
}
