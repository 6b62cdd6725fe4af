/*
 * Immutable holder for one engine event, whose name is fixed at construction.
 */
package com.evdavex.service.model;

/**
 * A named event the service engine reports to the analysis host.
 */
public class EngineEvent {

	public final String name;

	public EngineEvent(String name) {
		this.name = name;
	}
}
