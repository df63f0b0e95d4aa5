/*
 * Builds the admin console page by validating the session, reading its UserContext and forwarding
 * to the admin console JSP with request attributes derived from both. The curActive and configPage
 * values come from the session first and fall back to request parameters. They are then removed
 * from the session, so a session value applies to one rendering only. Pending success and error
 * messages in the UserContext go to the import, export or configuration slot that curActive names,
 * and are then cleared. The default task server and the application option markup are cached in
 * the session when first needed.
 */
package com.kd.kineticSurvey.consoles;

import com.kd.arsHelpers.HelperContext;
import com.kd.kineticSurvey.beans.UserContext;
import com.kd.kineticSurvey.impl.RemedyHandler;
import com.kd.kineticSurvey.servlets.KineticSurvlet;
import com.kd.kineticSurvey.servlets.Session;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AdminConsole extends KineticSurvlet {
	@Override
	protected void processRequest(HttpServletRequest request,
			HttpServletResponse response) {
		try {
			HttpSession session = Session.validateSession(request);
			UserContext userContext = (UserContext) session.getAttribute("UserContext");
			
			// A missing UserContext fails here with a NullPointerException, which the catch below
			// turns into a 500 response.
			String authType = userContext.getAuthenticationType();
			HelperContext helper = userContext.getArContext();
			
			RequestDispatcher dispatcher = null;
			
			// A session value overrides the request parameter; for example, session "export" and
			// parameter "import" give "export".
			String curActive = (String) session.getAttribute("curActive");
			if (curActive == null)
				curActive = request.getParameter("curActive");
			
			// Looked up once per session, and only when the UserContext holds a helper context.
			if ((session.getAttribute("kineticTaskServer") == null) && (helper != null)) {
				RemedyHandler remedyHandler = new RemedyHandler(helper);
				String kineticTaskServer = remedyHandler.getConfigurationValue("Default Kinetic Task Server");
				session.setAttribute("kineticTaskServer", kineticTaskServer);
			}
			
			String configPage = (String) session.getAttribute("configPage");
			if (configPage == null)
				configPage = request.getParameter("configPage");
			
			String importSuccessMessage = "";
			String importErrorMessage = "";
			String exportSuccessMessage = "";
			String exportErrorMessage = "";
			String configSuccessMessage = "";
			String configErrorMessage = "";
			
			// For example, curActive "export" fills only the two export slots and the other four
			// stay empty. A value matching none of the three names shows no message, yet the
			// messages are still cleared below.
			if (curActive != null) {			
				if (curActive.equals("import")) {
					importSuccessMessage = userContext.getSuccessMessage();
					importErrorMessage = userContext.getErrorMessage();
				}
				if (curActive.equals("export")) {
					exportSuccessMessage = userContext.getSuccessMessage();
					exportErrorMessage = userContext.getErrorMessage();
				}
				if (curActive.equals("web_properties")) {
					configSuccessMessage = userContext.getSuccessMessage();
					configErrorMessage = userContext.getErrorMessage();
				}
			}
			// Clearing happens on every request, so a message is shown at most once.
			userContext.setSuccessMessage("");
			userContext.setErrorMessage("");
			
			request.setAttribute("importSuccessMessage", importSuccessMessage);
			request.setAttribute("importErrorMessage", importErrorMessage);
			request.setAttribute("exportSuccessMessage", exportSuccessMessage);
			request.setAttribute("exportErrorMessage", exportErrorMessage);
			request.setAttribute("configSuccessMessage", configSuccessMessage);
			request.setAttribute("configErrorMessage", configErrorMessage);
			request.setAttribute("authType", authType);
			request.setAttribute("curActive", curActive);
			request.setAttribute("configPage", configPage);
			
			// Removed only after being copied into request attributes, so the next request falls
			// back to the request parameters.
			session.removeAttribute("curActive");
			session.removeAttribute("configPage");
			
			String selectedApplication = "";
			
			
			// selectedApplication is empty, so no option is marked selected; the markup is built
			// once and reused for the rest of the session.
			if (session.getAttribute("applicationOptions") == null)
				session.setAttribute("applicationOptions", getApplicationOptions(selectedApplication));
			
			dispatcher = request.getRequestDispatcher("/resources/consoles/jsp/adminConsole.jsp");
			dispatcher.forward(request, response);
			
		} catch (Exception e) {
			// Any exception, including a failed forward, is logged and answered with status 500 and
			// its message in X-Error-Message, unless the response is already committed.
			logger.error("Admin Console had an unexpected exception:", e);
			response.setHeader("X-Error-Message", e.getMessage());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
	/**
	 * Emits one option element per fixed application name and marks the one equal to selectedApp
	 * ignoring case; for example, "kinetic survey" selects the second option.
	 */
	private String getApplicationOptions(String selectedApp) {
		StringBuilder options = new StringBuilder();
		
		String[] applications = {"Kinetic Request", "Kinetic Survey"};
		
		for (String app : applications) {
			boolean selected = false;
			if (app.equalsIgnoreCase(selectedApp))
				selected = true;
			
			String option = buildOptionElement(app, app, selected);
			options.append(option);
		}
		return options.toString();
	}
	
	/**
	 * Produces, for example, <option value="Kinetic Request">Kinetic Request</option>; when
	 * selected, a selected attribute and a trailing space go before the closing bracket.
	 */
	private String buildOptionElement(String value, String label, boolean selected) {
		StringBuilder el = new StringBuilder();
		el.append("<option value=\"").append(value).append("\"");
		if (selected)
			el.append(" selected=\"selected\"").append(" ");
		el.append(">").append(label).append("</option>");
		return el.toString();
	}

}
