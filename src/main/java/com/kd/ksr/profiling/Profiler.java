package com.kd.ksr.profiling;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the recordings by id, and the active recording of the current request thread.
 */
public class Profiler {
	private static final Map<String, Recording> recordings = new ConcurrentHashMap<String, Recording>();
	private static final ThreadLocal<Recording> activeRecording = new ThreadLocal<Recording>();

	public static Recording startRecording(String id) {
		Recording recording = new Recording();
		recordings.put(id, recording);
		return recording;
	}

	/**
	 * Returns null when no recording has the id.
	 */
	public static Recording getRecording(String id) {
		return recordings.get(id);
	}

	public static Recording getActiveRecording() {
		return activeRecording.get();
	}

	public static void setActiveRecording(Recording recording) {
		activeRecording.set(recording);
	}

	public static void clearActiveRecording() {
		activeRecording.remove();
	}
}
