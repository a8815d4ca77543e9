package jp.co.telvezo.android.framebuffer;

import android.graphics.Point;
import android.view.Display;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Determines the real size of a display.
 *
 * Uses Display.getRealSize() when available, otherwise Display.getRawWidth()
 * and Display.getRawHeight() (both looked up by reflection), and finally falls
 * back to Display.getWidth() and Display.getHeight().
 */
public class DisplayUtility
{
    private final Method mGetRealSize;

    private final Method mGetRawWidth, mGetRawHeight;

    /**
     * At most one strategy is kept: when getRealSize exists the raw getters stay null and are
     * never looked up.
     */
    public DisplayUtility(){
		Method getRealSize = null;
		Method getRawWidth = null;
		Method getRawHeight = null;

		Class[] paramTypes = new Class[] { Point.class };

		try {
			getRealSize = Display.class.getMethod("getRealSize", paramTypes);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		if(getRealSize != null){
			mGetRealSize = getRealSize;
			mGetRawWidth = null;
			mGetRawHeight = null;
		}else{
			// both raw methods are used only when both can be found
			try {
				// Both lookups finish before either field is assigned, so a missing getRawHeight
				// leaves both raw getters null.
				Method tmpGetRawWidth  = Display.class.getMethod("getRawWidth");
				Method tmpGetRawHeight = Display.class.getMethod("getRawHeight");
				getRawWidth  = tmpGetRawWidth;
				getRawHeight = tmpGetRawHeight;
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			mGetRealSize = null;
			mGetRawWidth = getRawWidth;
			mGetRawHeight = getRawHeight;
		}
    }

    /**
     * Tries getRealSize, then the raw getters, then the plain size; any reflection failure is
     * logged and falls through to the next method.
     */
    public Point getRealSize(Display display){
		if(mGetRealSize != null){
			try {
				// getRealSize fills the Point passed to it, so the initial zeros are overwritten
				// on success.
				Point ret = new Point(0, 0);
				mGetRealSize.invoke(display, ret);
				return ret;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		// The first operand is tested twice, so only mGetRawWidth being non-null is checked before
		// both raw getters are invoked.
		if((mGetRawWidth != null) && (mGetRawWidth != null)){
			try {
				int w = ((Integer)mGetRawWidth.invoke(display)).intValue();
				int h = ((Integer)mGetRawHeight.invoke(display)).intValue();
				return new Point(w, h);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return new Point(display.getWidth(), display.getHeight());
    }
}
