/*
 * A single callback that carries whether the app should go on and the update's EventResult.
 */
package com.evdavex.update.handler;

import com.evdavex.web.event.EventResult;

/**
 * Registered with the core at start-up; UpdateEngine tells it when a smart update is installed.
 */
public interface UpdateHandler {

	void onSmartUpdateFinish(boolean shouldContinue, EventResult result);
}
