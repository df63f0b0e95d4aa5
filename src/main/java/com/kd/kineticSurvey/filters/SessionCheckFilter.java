/*
 * Decides per request whether an unauthenticated session must authenticate, then runs the
 * authenticator only when needed. The decision comes from the survey template named by the srv
 * parameter: its authentication type, URL and required flag are copied into the UserContext. An
 * auth=forced parameter requires authentication without the lookup. Authenticated sessions and
 * templates that need no authentication go straight to the chain, with the UserContext saved to
 * the session. Exceptions are logged and answered with a 500 error that carries the exception
 * message.
 */
package com.kd.kineticSurvey.filters;

import com.kd.arsHelpers.ArsPrecisionHelper;
import com.kd.arsHelpers.SimpleEntry;
import com.kd.kineticSurvey.authentication.Authenticator;
import com.kd.kineticSurvey.beans.UserContext;
import com.kd.kineticSurvey.impl.RemedyHandler;
import com.kd.kineticSurvey.impl.SurveyLogger;
import com.kd.kineticSurvey.impl.SurveyUtilities;
import com.kd.kineticSurvey.servlets.Session;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class SessionCheckFilter implements Filter {
	private FilterConfig filterConfig = null;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
		
	}

	@Override
	public void destroy() {
		this.filterConfig = null;
		
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
			FilterChain chain) throws IOException, ServletException {
		
        // Before init or after destroy the filter ends the request without calling the chain.
        if ( filterConfig == null )
            return;
        		
		HttpServletRequest request = (HttpServletRequest)servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;
		
		HttpSession httpSession = Session.validateSession(request);
		UserContext userContext = (UserContext) httpSession.getAttribute("UserContext");

		if (userContext == null) {
			userContext = new UserContext();
		}
		
		try {
    		if ( !userContext.isAuthenticated() ) {
    			// When no authentication is required, the context still gets the template's type,
    			// URL and origin, which are saved below.
    			boolean authRequired = initAuthenticationType(userContext, request);
    			if (authRequired) {
	    			Authenticator authenticator = Authenticator.getAuthenticatorInstance(request, response, userContext);
	
	    			boolean authorized = authenticator.authorizeSession();
	    			if (!authorized)
	    				return;
    			}
    		}
		}
		catch (Exception e) {
			Logger logger = SurveyLogger.getLogger();
			logger.error("Session Check Filter Failed: ", e);
            // The header is set before sendError because sendError commits the response, and later
            // header changes would be ignored.
            response.setHeader("X-Error-Message", e.getMessage());
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            return;
		}

		httpSession.setAttribute("UserContext", userContext);
		
		chain.doFilter(request, response);
	}
	
	/**
	 * Returns true for auth=forced in any case and leaves the context unchanged. Otherwise it
	 * reads the three fields of the first template whose field '179' equals srv.
	 */
	private boolean initAuthenticationType(UserContext uc, HttpServletRequest request) throws Exception{
		String forcedAuth = request.getParameter("auth");
		if (forcedAuth != null && forcedAuth.equalsIgnoreCase("forced"))
			return true;
		
		ArsPrecisionHelper helper = new ArsPrecisionHelper(RemedyHandler.getDefaultHelperContext());

		String srv = request.getParameter("srv");
		// double any quotes so the parameter stays inside the qualification string literal
		String escapedSrv = srv == null ? null : srv.replace("\"", "\"\"");
		
		String[] fieldList = {AUTH_REQUIRED_FIELD, AUTH_TYPE_FIELD, AUTH_URL_FIELD};
		SimpleEntry template = helper.getFirstSimpleEntry("KS_SRV_SurveyTemplate", "'179' = \"" + escapedSrv + "\"", fieldList);
		
		// A missing or blank type falls back to "Default", and a missing URL becomes empty; for
		// example, a type of "   " gives Default.
		String authType = "Default";
		String entryAuthType = template.getEntryFieldValue(AUTH_TYPE_FIELD);
		if (entryAuthType != null && entryAuthType.trim().length() > 0)
			authType = entryAuthType;
		
		String authUrl = "";
		String entryAuthUrl = template.getEntryFieldValue(AUTH_URL_FIELD);
		if (entryAuthUrl != null)
			authUrl = entryAuthUrl;
		
		uc.setAuthenticationType(authType);
		uc.setAuthenticationURL(authUrl);
		uc.setOriginatingPage(SurveyUtilities.buildOriginalURL(request));
		uc.setOriginatingPageShort(SurveyUtilities.buildOriginalURL(request,false));
		
		// Any non-blank text in the required field counts as required, whatever the text says.
		if (template.getEntryFieldValue(AUTH_REQUIRED_FIELD) != null && template.getEntryFieldValue(AUTH_REQUIRED_FIELD).trim().length() > 0)
			return true;
		else
			return false;
	}
	
	private static String authRequiredMsg = "Authentication Required";
    
    private static String credentialsMsg = "This user does not have the required credentials for this resource";
    
    private static String AUTH_REQUIRED_FIELD = "700003001";
	private static String AUTH_TYPE_FIELD = "700003000";
	private static String AUTH_URL_FIELD = "700003002";
}
