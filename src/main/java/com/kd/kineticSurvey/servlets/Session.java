package com.kd.kineticSurvey.servlets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class Session {
	/**
	 * Returns the request's session, made when there is none.
	 */
	public static HttpSession validateSession(HttpServletRequest request) {
		return request.getSession(true);
	}
}
