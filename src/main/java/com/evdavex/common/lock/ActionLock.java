package com.evdavex.common.lock;

/**
 * Taken while a window switch runs and given back when it ends; nothing here waits on it.
 */
public final class ActionLock {

    private ActionLock() {
    }

    public static void lock() {
    }

    public static void unlock() {
    }
}
