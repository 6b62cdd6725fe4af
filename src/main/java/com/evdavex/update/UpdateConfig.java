/*
 * Adapts a host's Callbacks object to UpdateHandler. The only handler method, onSmartUpdateFinish,
 * passes both arguments straight through, and no other Callbacks method is called from here.
 */
package com.evdavex.update;

import android.app.Activity;

import com.evdavex.update.handler.UpdateHandler;
import com.evdavex.web.event.EventResult;

/**
 * The update handler of an embedding host: forwards the engine's reports to the host's callbacks.
 */
public class UpdateConfig implements UpdateHandler {

	public interface Callbacks {
		Activity getActivity();

		boolean requestFinishApp(boolean upgrade);

		boolean requestRebootApp();

		boolean isFromNativeSDK();

		void onSmartUpdateFinish(boolean shouldContinue, EventResult result);
	}

	/**
	 * No null check is made, so a null value makes onSmartUpdateFinish throw.
	 */
	private final Callbacks callbacks;

	public UpdateConfig(Callbacks callbacks) {
		this.callbacks = callbacks;
	}

	@Override
	public void onSmartUpdateFinish(boolean shouldContinue, EventResult result) {
		callbacks.onSmartUpdateFinish(shouldContinue, result);
	}
}
