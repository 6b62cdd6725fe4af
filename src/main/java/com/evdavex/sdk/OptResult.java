/*
 * Holds a yes/no answer and passes itself to its receiver every time setResult is called. Until
 * the first call, getResult is false.
 */
package com.evdavex.sdk;

/**
 * The answer to an operation that the host app may take over (such as opening a window): the host
 * keeps it and calls setResult when it has decided, which hands it to the receiver.
 */
public class OptResult {

	public interface ResultReceiver {
		void onComplete(OptResult res);
	}

	private final ResultReceiver receiver;
	private boolean result;

	public OptResult(ResultReceiver receiver) {
		this.receiver = receiver;
	}

	public boolean getResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
		// With no receiver, the answer is only stored.
		if (receiver != null) {
			receiver.onComplete(this);
		}
	}
}
