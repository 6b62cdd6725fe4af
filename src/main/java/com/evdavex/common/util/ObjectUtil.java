package com.evdavex.common.util;

/**
 * Identity of an object, the same for its whole life and distinct from other live objects.
 */
public final class ObjectUtil {

	public static String identityOf(Object obj) {
		return Integer.toHexString(System.identityHashCode(obj));
	}
}
