package jp.co.telvezo.orkit.ui;

import java.lang.reflect.Field;

/**
 * Gives reflective access to the window manager's view array, along with the object to read it
 * from and the object to lock while reading.
 */
public interface ViewArrayAccessor {

	/**
	 * mViews is owned by the object.
	 * 
	 * @return the object owned mViews member variable.
	 */
	Object getOwner();

	/**
	 * mViews must be locked by the object.
	 * 
	 * @return the object need lock with access mViews member variable.
	 */
	Object getLock();

	/**
	 * get mViews field.
	 * 
	 * @return A field associated mViews.
	 */
	Field getViewsField();
}
