/*
 * Makes sure a request carries a tzOffset request attribute, taken from a tzOffset parameter or,
 * failing that, a tzOffset cookie. An Ajax request carrying the parameter is answered directly
 * with JSON and a tzOffset cookie instead of continuing down the chain. A request with neither
 * parameter nor cookie is forwarded to a detection page, and the chain is not called.
 */
package com.kd.kineticSurvey.filters;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

public class TimeZoneDetectionFilter
	implements Filter {
	
	public static final String CHARSET = "UTF-8";
	
	public static final String COOKIE_NAME = "tzOffset";
	
	@Override
	public void init(FilterConfig fc)
		throws ServletException
	{}

	@Override
	public void destroy()
	{}
	
	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
						 FilterChain filterChain)
		throws IOException, ServletException {

		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = null;
		
		if(servletResponse instanceof HttpServletResponse) {
			response = (HttpServletResponse) servletResponse;
		} else {
			// Only HTTP responses are accepted; the request is cast without a check.
			throw new ServletException("The request could not be processed.");
		}

		String timezone = getCookieValue(request, COOKIE_NAME);

		// The parameter takes precedence, so a request with both a parameter and a cookie uses the
		// parameter value.
		if(request.getParameter(COOKIE_NAME)!=null) {

			request.setAttribute("tzOffset", TimeZoneDetectionFilter.getTimeZone(request.getParameter("tzOffset")));
			if (isAjaxRequest(request)) {
				String cookieValue = (String) request.getAttribute("tzOffset");
				Cookie cookie = new Cookie(COOKIE_NAME, cookieValue);
				// A max age of Integer.MAX_VALUE seconds keeps the cookie for as long as the
				// browser allows.
				cookie.setMaxAge(Integer.MAX_VALUE);
				response.addCookie(cookie);
				response.setCharacterEncoding(CHARSET);
				response.setContentType("application/json");
				PrintWriter out = response.getWriter();
				// LinkedHashMap keeps responseCode before responseMessage, so the body looks like
				// {"responseCode":200,"responseMessage":...} with the raw parameter echoed back.
				Map<String, Object> output = new LinkedHashMap<String, Object>();
				output.put("responseCode", (long) HttpServletResponse.SC_OK);
				output.put("responseMessage", request.getParameter("tzOffset"));
				out.println(JSONValue.toJSONString(output));
			} else {
				// Non-Ajax requests with the parameter continue with the attribute set, but no
				// cookie is written.
				filterChain.doFilter(request, response);
			}

		} else if(timezone!=null) {
			request.setAttribute("tzOffset", TimeZoneDetectionFilter.getTimeZone(timezone));
			filterChain.doFilter(request, response);
		} else {
			response.setCharacterEncoding(CHARSET);
			  RequestDispatcher dispatcher = request.getRequestDispatcher("/WEB-INF/jsp/detectTimezone.jsp");
		      dispatcher.forward(request, response);
		}
	}
	/**
	 * Returns its argument unchanged.
	 */
	private static String getTimeZone(String timeZone){
        return timeZone;
    }

	/**
	 * The first cookie whose name matches exactly wins; the result is null when the request has no
	 * cookies or no match.
	 */
	private String getCookieValue(HttpServletRequest request, String cookieName) {
		String result = null;
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (cookieName.equals(cookie.getName())) {
					result = cookie.getValue();
					break;
				}
			}
		}
		
		return result;
	}
	
	private boolean isAjaxRequest(HttpServletRequest request) {
		// Accepts the marker as a header or a parameter, matched case-sensitively.
		return "XMLHttpRequest".equals(request.getHeader("X-Requested-With"))||"XMLHttpRequest".equals(request.getParameter("X-Requested-With"));
	}
	
	@SuppressWarnings("unused")
	private boolean isPost(HttpServletRequest request) {
		// A _method parameter counts as the method, so a GET request with _method=POST returns
		// true.
		return "POST".equalsIgnoreCase(request.getMethod())||"POST".equalsIgnoreCase(request.getParameter("_method"));
	}
	
	@SuppressWarnings("unused")
	private boolean isGet(HttpServletRequest request) {
		return "GET".equalsIgnoreCase(request.getMethod())||"GET".equalsIgnoreCase(request.getParameter("_method"));
	}
	
	@SuppressWarnings("unused")
	private boolean isDelete(HttpServletRequest request) {
		return "DELETE".equalsIgnoreCase(request.getMethod())||"DELETE".equalsIgnoreCase(request.getParameter("_method"));
	}

}
