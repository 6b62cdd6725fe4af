/*
 * A single no-argument action run through execute, returning nothing.
 */
package com.uzmap.pkg.uzcore;

public interface Callback {
	void execute();
}
