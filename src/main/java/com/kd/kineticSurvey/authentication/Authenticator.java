package com.kd.kineticSurvey.authentication;

import com.kd.arsHelpers.HelperContext;
import com.kd.kineticSurvey.beans.UserContext;
import com.kd.kineticSurvey.impl.RemedyHandler;
import com.kd.kineticSurvey.impl.SurveyUtilities;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * Logs a session in with the login form's UserName and Password. The context's authentication
 * type chooses the check: Config (case ignored) the user of the settings, any other the AR server.
 */
public abstract class Authenticator {
	protected HttpServletRequest request;
	protected HttpServletResponse response;
	protected UserContext userContext;

	public static Authenticator getAuthenticatorInstance(HttpServletRequest request,
			HttpServletResponse response, UserContext userContext) {
		Authenticator authenticator = "Config".equalsIgnoreCase(userContext.getAuthenticationType())
				? new ConfigAuthenticator() : new DefaultAuthenticator();
		authenticator.request = request;
		authenticator.response = response;
		authenticator.userContext = userContext;
		return authenticator;
	}

	/**
	 * Returns the AR context of a valid login, or null.
	 */
	protected abstract HelperContext login(String userName, String password) throws Exception;

	/**
	 * True when the request's credentials log the session in; otherwise the login page is shown.
	 */
	public boolean authorizeSession() throws Exception {
		String userName = request.getParameter("UserName");
		String password = request.getParameter("Password");
		if (userName == null || password == null) {
			showLoginPage(null);
			return false;
		}
		HelperContext context = login(userName, password);
		if (context == null) {
			showLoginPage(invalidLoginMsg);
			return false;
		}
		userContext.setUserName(userName);
		userContext.setArContext(context);
		userContext.setAuthenticated(true);
		return true;
	}

	/**
	 * The session is logged in without the permission: it is logged out and asked for a new login.
	 */
	public void handleIncorrectPermissions(String message) throws Exception {
		userContext.setAuthenticated(false);
		response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		showLoginPage(message);
	}

	protected void showLoginPage(String message) throws Exception {
		request.setAttribute("message", message);
		request.setAttribute("loginAction", SurveyUtilities.buildOriginalURL(request, false));
		request.getRequestDispatcher("/WEB-INF/jsp/login.jsp").forward(request, response);
	}

	private static class ConfigAuthenticator extends Authenticator {
		@Override
		protected HelperContext login(String userName, String password) throws Exception {
			if (userName.equals(RemedyHandler.getSetting("ar.user")) && password.equals(RemedyHandler.getSetting("ar.password")))
				return RemedyHandler.getDefaultHelperContext();
			return null;
		}
	}

	private static class DefaultAuthenticator extends Authenticator {
		@Override
		protected HelperContext login(String userName, String password) throws Exception {
			HelperContext context = RemedyHandler.getHelperContext(userName, password);
			return context.isValidLogin() ? context : null;
		}

		/**
		 * A survey template's authentication URL takes the place of the built-in login page.
		 */
		@Override
		protected void showLoginPage(String message) throws Exception {
			if (StringUtils.isBlank(userContext.getAuthenticationURL()))
				super.showLoginPage(message);
			else
				response.sendRedirect(userContext.getAuthenticationURL());
		}
	}

	private static String invalidLoginMsg = "The user name or password is not valid";
}
