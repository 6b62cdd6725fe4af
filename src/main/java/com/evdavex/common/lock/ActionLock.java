package com.evdavex.common.lock;

/**
 * Held while a window switch runs, so that pages can tell a switch is under way.
 */
public final class ActionLock {

    private static boolean locked;

    private ActionLock() {
    }

    public static synchronized void lock() {
        locked = true;
    }

    public static synchronized void unlock() {
        locked = false;
    }

    public static synchronized boolean isLocked() {
        return locked;
    }
}
