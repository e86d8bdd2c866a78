/* Stand-in for the sign-in and billing platform's exit handler, which can't be had here: not the platform. */
package com.tivicloud.event.handler;

public abstract class ExitHandler {

	protected abstract void onExit();

	protected abstract void onCancel();

	public final void handle(boolean exit) {
		if (exit) {
			onExit();
		} else {
			onCancel();
		}
	}
}
