/*
 * Guards a resource by authentication and group membership. An unauthenticated session is set to
 * "Config" authentication with the current URL as origin, saved to the session and passed to the
 * authenticator. An authenticated session must be Config-authenticated or belong to the required
 * and manager groups. Failing that, it is reset to Default authentication, the authenticator
 * reports incorrect permissions and the context is saved again. Requests that pass store the
 * UserContext and continue down the chain; exceptions are logged and stop the request with no
 * response written here.
 */
package com.kd.kineticSurvey.filters;

import com.kd.arsHelpers.HelperContext;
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

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class ManagerFilter implements Filter {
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
				initAuthenticationType(userContext, request);
    			
    			Authenticator authenticator = Authenticator.getAuthenticatorInstance(request, response, userContext);
    			// Saved before authorizeSession, so the Config type and originating page are kept
    			// in the session even when authorization returns false and the chain stops.
    			httpSession.setAttribute("UserContext", userContext);
    			boolean authorized = authenticator.authorizeSession();
    			if (!authorized)
    				return;
    		}
    		else {
                if ( !hasPermission( userContext ) ) {					
                    // Reset authType to Default so that the next attempt uses Default auth
                    userContext.setAuthenticationType("Default");
                    userContext.setAuthenticationURL("");
                    userContext.setOriginatingPage(SurveyUtilities.buildOriginalURL(request));
                    userContext.setOriginatingPageShort(SurveyUtilities.buildOriginalURL(request,false));
                    
                    Authenticator authenticator = Authenticator.getAuthenticatorInstance(request, response, userContext);
                    
                  authenticator.handleIncorrectPermissions(publicCredentialsMsg);
                  // Saved after denial, so the Default reset and new origin are kept for the next
                  // attempt.
                  httpSession.setAttribute("UserContext", userContext);
                    return;
                }
            }
		}
		catch (Exception e) {
			Logger logger = SurveyLogger.getLogger();
			logger.error("Manager Filter Failed: ", e);
            return;
		}

		httpSession.setAttribute("UserContext", userContext);
		
		chain.doFilter(request, response);
	}
	
	private void initAuthenticationType(UserContext uc, HttpServletRequest request){
		uc.setAuthenticationType("Config");
		uc.setOriginatingPage(SurveyUtilities.buildOriginalURL(request));
		uc.setOriginatingPageShort(SurveyUtilities.buildOriginalURL(request,false));
	}
	
	/**
	 * The loop returns false at the first missing required group. For example, a user lacking
	 * KS_CORE is refused before any manager group is checked.
	 */
	private boolean hasPermission(UserContext uc) {
       // a session authenticated with Config always has access
       if (uc.getAuthenticationType() != null && uc.getAuthenticationType().equalsIgnoreCase("Config") && uc.isAuthenticated())
           return true;
		
		boolean hasPermission = false;
		try {
			HelperContext hc = uc.getArContext();	
			// the user must belong to every required group and to at least one manager group
			for (int i = 0; i < requiredGroups.length; i++) {
				if (!hc.userIsMemberOfGroup(requiredGroups[i])) {
					logPrivateCredentialsMsg(hc.getUserName());
					return false;
				}
			}
			
			hasPermission = hc.userIsMemberOfGroup(groups);
			
			if (!hasPermission)
				logPrivateCredentialsMsg(hc.getUserName());
			
			return hasPermission;
		}
        catch ( Exception e ) {
        	// Failures are logged only at debug level, and hasPermission stays false.
        	SurveyLogger.getLogger().debug(e);
        	// an unexpected exception denies access
        }		
		return hasPermission;
	}
	
	/**
	 * Writes three debug lines: the user name, then each group list joined with ", ", for example
	 * "KS_SRV, KS_CORE, KS_MSG".
	 */
	private void logPrivateCredentialsMsg(String user) {
		Logger logger = SurveyLogger.getLogger();
        logger.debug("User [" + user + "] attempted to access the Administration Console, but does not have the proper credentials.");		
        logger.debug("    user must belong to all of the following groups: " + StringUtils.join(requiredGroups, ", "));
        logger.debug("    and at least one of the following groups: " + StringUtils.join(groups, ", "));
	}
	
	private static String publicCredentialsMsg = "This user does not have the required credentials for this resource";
	
	/**
	 * Both group lists are read on every permission check and in the debug log, so a change here
	 * changes both who passes and what is logged.
	 */
	private String[] requiredGroups = { "KS_SRV", "KS_CORE" , "KS_MSG"};
	
	    private String[] groups = { "KS_SRV_Manager", "KS_RQT_Manager"};
}
