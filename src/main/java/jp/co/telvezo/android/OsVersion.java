package jp.co.telvezo.android;

import android.os.Build;

public class OsVersion {

    /**
     * Each check compares the running SDK level against a platform constant, so it is true on that
     * release and every later one.
     */
    public static boolean isMarshmallowOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isJellyBeanOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isIcsOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isHoneycombOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isGingerbreadOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    @SuppressWarnings("deprecation")
	public static String getFamilyPrefix() {
        // Values not listed fall to the default, so any release after Jelly Bean MR1 also gets
        // "j42"; CUR_DEVELOPMENT shares "c" with SDK level 3.
        switch(Build.VERSION.SDK_INT) {
        case Build.VERSION_CODES.CUPCAKE:
        case Build.VERSION_CODES.CUR_DEVELOPMENT:
            return "c";
        case Build.VERSION_CODES.DONUT:
            return "d";
        case Build.VERSION_CODES.ECLAIR:
        case Build.VERSION_CODES.ECLAIR_0_1:
        case Build.VERSION_CODES.ECLAIR_MR1:
            return "e";
        case Build.VERSION_CODES.FROYO:
            return "f";
        case Build.VERSION_CODES.GINGERBREAD:
        case Build.VERSION_CODES.GINGERBREAD_MR1:
            return "g";
        case Build.VERSION_CODES.HONEYCOMB:
        case Build.VERSION_CODES.HONEYCOMB_MR1:
        case Build.VERSION_CODES.HONEYCOMB_MR2:
            return "h";
        case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
        case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
            return "i";
        case Build.VERSION_CODES.JELLY_BEAN:
            return "j";
        case Build.VERSION_CODES.JELLY_BEAN_MR1:
            return "j42";
        default:
            return "j42";
        }
    }
}
