/*
 * Checks how the profiling filter sets the thread's active recording from the recording id in the
 * session. A recording that has not been stopped becomes active. The active recording is cleared
 * once its recording stops or the id names no recording. The test expects the chain to be called
 * in all three cases.
 */
package com.kd.kineticSurvey.filters;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.kd.kineticSurvey.WebMocks;
import com.kd.ksr.profiling.Profiler;
import com.kd.ksr.profiling.Recording;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class ProfilingRecordingFilterTest extends WebMocks {
	/**
	 * The session attribute that holds the recording's id.
	 */
	private static final String RECORDING_ID = "com.kd.ksr.profiling.RecordingId";

	@Test
	public void sessionRecordingIsActiveOnlyWhileItIsActive() throws Exception {
		ProfilingRecordingFilter filter = new ProfilingRecordingFilter();
		HttpServletRequest request = request("/survey/page");
		// Registered in Profiler's static map, which lives for the whole JVM rather than one test.
		Recording recording = Profiler.startRecording("rec-1");

		attributes.put(RECORDING_ID, "rec-1");
		filter.doFilter(request, response, chain);
		// The active recording is a ThreadLocal, so the test thread stands in for the request
		// thread.
		assertSame(recording, Profiler.getActiveRecording());

		recording.stop();
		filter.doFilter(request, response, chain);
		assertNull(Profiler.getActiveRecording());

		// Made active again, so the third case shows the filter clears it rather than leaving it
		// unset.
		Profiler.setActiveRecording(recording);
		attributes.put(RECORDING_ID, "unknown");
		filter.doFilter(request, response, chain);
		assertNull(Profiler.getActiveRecording());

		verify(chain, times(3)).doFilter(request, response);
	}
}
