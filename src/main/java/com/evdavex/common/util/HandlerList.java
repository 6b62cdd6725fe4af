package com.evdavex.common.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of handlers that may be added or removed while it is being walked (each walk sees the
 * list as it was when the walk began).
 */
public class HandlerList<T> extends CopyOnWriteArrayList<T> {

	private static final long serialVersionUID = 1L;
}
