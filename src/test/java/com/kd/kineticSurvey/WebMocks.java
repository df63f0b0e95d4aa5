/*
 * Builds Mockito doubles of the servlet container for filter and servlet tests. Each test instance
 * gets one session whose attributes live in a plain map, plus any number of GET requests that all
 * return that session. Tests seed or read the map directly to set or check session state. The
 * shared response, chain and dispatcher let them verify status codes, redirects, forwards and
 * whether a filter passed the request on.
 */
package com.kd.kineticSurvey;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The container's objects for tests: one session that keeps its attributes, and requests in it.
 */
public abstract class WebMocks {
	/**
	 * JUnit makes a new instance for each test method, so this map starts empty in every test.
	 */
	protected final Map<String, Object> attributes = new HashMap<String, Object>();
	protected final HttpSession session = mock(HttpSession.class);
	protected final HttpServletResponse response = mock(HttpServletResponse.class);
	protected final FilterChain chain = mock(FilterChain.class);
	protected final RequestDispatcher dispatcher = mock(RequestDispatcher.class);

	protected WebMocks() {
		// Only getAttribute and setAttribute are backed by the map. Other session calls return
		// Mockito defaults and store nothing.
		when(session.getAttribute(anyString())).thenAnswer(call -> attributes.get(call.getArgument(0)));
		doAnswer(call -> attributes.put(call.getArgument(0), call.getArgument(1))).when(session).setAttribute(anyString(), any());
	}

	/** A GET request for the path with the parameters given as name, value pairs. */
	protected HttpServletRequest request(String path, String... parameters) {
		HttpServletRequest request = mock(HttpServletRequest.class);
		// Only getSession(true) returns the session; getSession() and getSession(false) return
		// null on these requests.
		when(request.getSession(true)).thenReturn(session);
		when(request.getMethod()).thenReturn("GET");
		when(request.getRequestURI()).thenReturn(path);
		when(request.getRequestURL()).thenReturn(new StringBuffer("http://localhost:8080" + path));
		when(request.getRequestDispatcher(anyString())).thenReturn(dispatcher);
		StringBuilder query = new StringBuilder();
		// Parameters come in name, value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException. Example: ("UserName", "Demo", "Password", "demo") gives
		// the query UserName=Demo&Password=demo, with no URL encoding.
		for (int i = 0; i < parameters.length; i += 2) {
			when(request.getParameter(parameters[i])).thenReturn(parameters[i + 1]);
			query.append(i == 0 ? "" : "&").append(parameters[i]).append("=").append(parameters[i + 1]);
		}
		// Null with no parameters, as the servlet API gives for a URL without a query, so
		// buildOriginalURL adds no "?".
		when(request.getQueryString()).thenReturn(parameters.length == 0 ? null : query.toString());
		return request;
	}

	protected static <F extends Filter> F initialized(F filter) throws Exception {
		// The mock config returns null for every init parameter.
		filter.init(mock(FilterConfig.class));
		return filter;
	}
}
