package com.kd.kineticSurvey.impl;

import javax.servlet.http.HttpServletRequest;

public class SurveyUtilities {
	public static String buildOriginalURL(HttpServletRequest request) {
		return buildOriginalURL(request, true);
	}

	/**
	 * The URL of the request with its query string. Example: http://host:8080/survey/x?srv=1 in
	 * full, /survey/x?srv=1 in the short form (full false).
	 */
	public static String buildOriginalURL(HttpServletRequest request, boolean full) {
		String url = full ? request.getRequestURL().toString() : request.getRequestURI();
		if (request.getQueryString() != null)
			url += "?" + request.getQueryString();
		return url;
	}
}
