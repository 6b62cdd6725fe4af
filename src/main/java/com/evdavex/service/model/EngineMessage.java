/*
 * Wraps one Runnable, fixed at construction, for the engine's worker to run.
 */
package com.evdavex.service.model;

/**
 * A job for the service engine's worker thread.
 */
public class EngineMessage {

	public final Runnable task;

	public EngineMessage(Runnable task) {
		this.task = task;
	}
}
