/*
 * Plain mutable data holder whose public fields are filled from one server entry.
 */
package com.uzmap.pkg.openapi;

/**
 * One smart-update (increment) package as the MAM server lists it.
 */
public class IncPackage {

	/** Increment number. */
	public int version;
	public String url;
	public boolean silent;
	public String extra;
	public int index;
}
