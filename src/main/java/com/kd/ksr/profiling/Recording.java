package com.kd.ksr.profiling;

/**
 * A profiling recording: active from its start until it is stopped.
 */
public class Recording {
	private volatile boolean active = true;

	public boolean active() {
		return active;
	}

	public void stop() {
		active = false;
	}
}
