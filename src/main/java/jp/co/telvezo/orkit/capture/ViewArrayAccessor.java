/*
 * Gives reflective access to a platform array of views and the lock that guards it.
 */
package jp.co.telvezo.orkit.capture;

import java.lang.reflect.Field;

public interface ViewArrayAccessor {

	Object getOwner();
	Object getLock();
	Field getViewsField();

}
