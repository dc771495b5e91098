/*
 * A single callback with no arguments; the outcome of the check is not passed to it.
 */
package com.velreren.listener;

/**
 * Told when the version check, or the download it started, is over.
 */
public interface CheckNewVersionListener {
	void onFinished();
}
