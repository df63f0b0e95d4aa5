/*
 * Guards a resource by authentication and admin permission. An unauthenticated session is set to
 * "Config" authentication with the current URL as originating page, then handed to the
 * authenticator. An authenticated session must pass hasPermission, or the authenticator reports
 * incorrect permissions and the chain stops. Only requests that pass reach the chain, after the
 * UserContext is stored in the session. Any exception is logged, the chain stops and nothing is
 * written to the response here.
 */
package com.kd.kineticSurvey.filters;

import com.kd.kineticSurvey.authentication.Authenticator;
import com.kd.kineticSurvey.beans.UserContext;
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

public class AdminConsoleFilter implements Filter {
	private static final Logger logger = SurveyLogger.getLogger();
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
		// A fresh context is created when the session has none; it is saved to the session only if
		// the request passes.
		if (userContext == null) {
			userContext = new UserContext();
		}
		
		try {
    		if ( !userContext.isAuthenticated() ) {			
    			initAuthenticationType(userContext, request);
    			
    			Authenticator authenticator = Authenticator.getAuthenticatorInstance(request, response, userContext);

    			// A false result stops the request here, and the context is not stored in the
    			// session by this filter.
    			boolean authorized = authenticator.authorizeSession();
    			if (!authorized)
    				return;
    		}
    		else {
                // On denial the context is reset to Default authentication with an empty URL and
                // the current page as origin, so a later login returns to the requested page.
                if ( !hasPermission( userContext ) ) {
                            
                    // Reset authType to Default so that the next attempt uses Default auth
                    userContext.setAuthenticationType("Default");
                    userContext.setAuthenticationURL("");
                    userContext.setOriginatingPage(SurveyUtilities.buildOriginalURL(request));
                    userContext.setOriginatingPageShort(SurveyUtilities.buildOriginalURL(request,false));
                    
                    Authenticator authenticator = Authenticator.getAuthenticatorInstance(request, response, userContext);
                    
                  authenticator.handleIncorrectPermissions(credentialsMsg);
                    
                    return;
                }
            }
		}
		catch (Exception e) {
			logger.error("Console Filter Failed: ", e);
            return;
		}

		httpSession.setAttribute("UserContext", userContext);
		
		chain.doFilter(request, response);
	}
	
	private void initAuthenticationType(UserContext uc, HttpServletRequest request) {
		uc.setAuthenticationType("Config");
		uc.setOriginatingPage(SurveyUtilities.buildOriginalURL(request));
		uc.setOriginatingPageShort(SurveyUtilities.buildOriginalURL(request,false));
	}
	
    /**
     * Config-authenticated sessions pass with no further check; otherwise admin status comes from
     * the helper context. Any exception, including a missing context, is logged and counts as no
     * permission.
     */
    private boolean hasPermission( UserContext uc ) {
        // a session authenticated with Config always has access
        if ( uc.getAuthenticationType()!=null && uc.getAuthenticationType().equalsIgnoreCase("Config") && uc.isAuthenticated() )
            return true;
        boolean hasPermission = false;
        try {
            hasPermission = uc.getArContext().isAdminUser();
        }
        catch (Exception e) {
            logger.error("There was a problem checking permissions for " + uc.getUserName() + ".", e);
        }
        return hasPermission;
    }
    
    private static String authRequiredMsg = "Authentication Required";
    
    private static String credentialsMsg = "This user does not have the required credentials for this resource";
}
