/*
 * Sets the profiler's active recording from the recording id stored in the session before passing
 * the request on. The active recording is cleared when the session holds no id, the id is unknown
 * or the recording is not active. Errors are printed to standard error and never stop the request.
 */
package com.kd.kineticSurvey.filters;

import com.kd.kineticSurvey.servlets.Session;
import com.kd.ksr.profiling.Profiler;
import com.kd.ksr.profiling.Recording;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ProfilingRecordingFilter implements Filter {
	@Override
	public void init(FilterConfig config) throws ServletException { }

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain next) throws IOException, ServletException {
		try {
			HttpSession session = Session.validateSession((HttpServletRequest)request);
			String id = (String)session.getAttribute("com.kd.ksr.profiling.RecordingId");
			if (id != null){
				Recording recording = Profiler.getRecording(id);
				// An unknown id and an inactive recording are treated the same way.
				if (recording == null || !recording.active()){
					Profiler.clearActiveRecording();
				}
				else {
					Profiler.setActiveRecording(recording);
				}
			}
			else {
				Profiler.clearActiveRecording();
			}
		} catch (Exception e){
			e.printStackTrace(System.err);
		}
		// Called outside the try, so the request continues even when session validation or the
		// profiler lookup throws.
		next.doFilter(request, response);
	}

	@Override
	public void destroy() { }
}
