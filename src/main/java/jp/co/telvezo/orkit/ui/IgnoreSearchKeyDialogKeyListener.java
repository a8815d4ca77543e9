/*
 * Swallows the search key on dialogs: a key-down of KEYCODE_SEARCH is reported as handled, and
 * every other event, including its key-up, falls through to default handling.
 */
package jp.co.telvezo.orkit.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class IgnoreSearchKeyDialogKeyListener implements DialogInterface.OnKeyListener {
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch(event.getKeyCode()) {
			case KeyEvent.KEYCODE_SEARCH:
				return true;
			}
		}
		
		return false;
	}	
}
