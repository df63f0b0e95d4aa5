/*
 * Gives every subclass one shared log4j logger and routes both GET and POST to a single handler,
 * so a subclass writes its logic once. Other HTTP methods keep HttpServlet's default handling.
 */
package com.kd.kineticSurvey.servlets;

import com.kd.kineticSurvey.impl.SurveyLogger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Base of the application's servlets: GET and POST are both handled by processRequest.
 */
public abstract class KineticSurvlet extends HttpServlet {
	/**
	 * Static, so all subclasses share the one logger fetched when this class loads.
	 */
	protected static final Logger logger = SurveyLogger.getLogger();

	/**
	 * Gets both GET and POST requests, so it must check request.getMethod() if the two need
	 * different handling.
	 */
	protected abstract void processRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		processRequest(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		processRequest(request, response);
	}
}
