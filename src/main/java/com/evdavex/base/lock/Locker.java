package com.evdavex.base.lock;

/**
 * Process-wide lock of the file system; while it is set SuperWebview leaves URLs as given.
 */
public final class Locker {

    private static volatile boolean locked;

    public static boolean isLocked() {
        return locked;
    }
}
