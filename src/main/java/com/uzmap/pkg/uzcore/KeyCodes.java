/*
 * Maps Android key codes, plus two numeric codes for press and long press, to KeyAction values
 * that each pair an event name with its code, and offers string tests for key, scroll, appear,
 * focus and navigation item names.
 */
package com.uzmap.pkg.uzcore;

import android.view.KeyEvent;

public class KeyCodes {

	/**
	 * Returns null for any code outside the six KeyAction codes, e.g. KEYCODE_HOME.
	 */
	public static final KeyAction fromKeyCode(int keyCode) {
		switch (keyCode) {
		case KeyCodes.BACK_CODE:
			return KeyAction.BACK;
		case KeyCodes.VOLUME_DOWN_CODE:
			return KeyAction.VOLUME_DOWN;
		case KeyCodes.VOLUME_UP_CODE:
			return KeyAction.VOLUME_UP;
        case KeyCodes.MENU_CODE:
            return KeyAction.MENU;
		case KeyCodes.PRESS_CODE:
			return KeyAction.PRESS;
		case KeyCodes.LONG_PRESS_CODE:
			return KeyAction.LONG_PRESS;
		}
		return null;
	}

	private static final int BACK_CODE = KeyEvent.KEYCODE_BACK;
	private static final int MENU_CODE = KeyEvent.KEYCODE_MENU;
	/**
	 * Press and long press use these plain numbers rather than KeyEvent constants.
	 */
	private static final int PRESS_CODE = 1001;
	private static final int LONG_PRESS_CODE = 1000;
	private static final int VOLUME_UP_CODE = KeyEvent.KEYCODE_VOLUME_UP;
	private static final int VOLUME_DOWN_CODE = KeyEvent.KEYCODE_VOLUME_DOWN;

    public static boolean isScrollToBottomEvent(String name) {
        return ("scrolltobottom").equals(name);
    }

    /**
     * Five codes match here; PRESS_CODE maps in fromKeyCode but is not among them.
     */
    public static final boolean isKeyEvent(int keyCode) {
        return keyCode == BACK_CODE || keyCode == MENU_CODE || keyCode == VOLUME_UP_CODE || keyCode == VOLUME_DOWN_CODE || keyCode == LONG_PRESS_CODE;
    }
	
	/**
	 * Matches four of the KeyAction event names; keypress and longpress are not included.
	 */
	public static boolean isKeyEventName(String name) {
		return ("keyback").equals(name) || ("keymenu").equals(name) || ("volumedown").equals(name) || ("volumeup").equals(name);
	}

	public static boolean isViewAppearEvent(String name) {
		return ("viewappear").equals(name);
	}
    public static boolean isFocusChangeEvent(String name) {
        return ("focuschange").equals(name);
    }
	/**
	 * True for the five listed navigation and tab item types, compared case-sensitively.
	 */
	public static boolean isNavItem(String type) {
		return ("navbackbtn").equals(type) || ("navitembtn").equals(type) || ("tabitembtn").equals(type)
				 || ("tabframe").equals(type) || ("navtitle").equals(type);
	}

    public static enum KeyAction {
		BACK("keyback", BACK_CODE), VOLUME_UP("volumeup", VOLUME_UP_CODE), VOLUME_DOWN("volumedown",
				VOLUME_DOWN_CODE), MENU("keymenu", MENU_CODE), PRESS("keypress", PRESS_CODE), LONG_PRESS("longpress",
				LONG_PRESS_CODE);

        public final String eventName;
        public final int keyCode;

		KeyAction(String eventName, int keyCode) {
			this.eventName = eventName;
			this.keyCode = keyCode;
		}
    }

}
