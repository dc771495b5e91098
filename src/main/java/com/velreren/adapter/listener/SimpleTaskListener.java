/*
 * Both callbacks are empty, so a subclass that overrides neither ignores the task's end.
 */
package com.velreren.adapter.listener;

import java.io.Serializable;

/**
 * Told when a task has finished; override the form the task calls.
 */
public class SimpleTaskListener {

	public void onPostReturn() {
	}

	public void onPostReturn(Serializable result) {
	}
}
