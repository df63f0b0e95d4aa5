/*
 * Checks how the session check filter treats a survey request, depending on the login its srv
 * template asks for. A template needing login shows the login page. A template with an
 * authentication URL redirects there. An open template passes, with an unauthenticated Default
 * context. An unknown template gets a 500 error.
 */
package com.kd.kineticSurvey.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.kd.kineticSurvey.WebMocks;
import com.kd.kineticSurvey.beans.UserContext;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class SessionCheckFilterTest extends WebMocks {
	@Test
	public void templateRequiringLoginShowsTheLoginPage() throws Exception {
		// No credentials, so authorizeSession calls showLoginPage with a null message.
		HttpServletRequest request = request("/survey/page", "srv", "LOGIN-SURVEY");
		initialized(new SessionCheckFilter()).doFilter(request, response, chain);
		// Built with buildOriginalURL(request, false): the URI /survey/page plus "?" plus the
		// query, so the login form posts back to the same survey page.
		verify(request).setAttribute("loginAction", "/survey/page?srv=LOGIN-SURVEY");
		verify(request).getRequestDispatcher("/WEB-INF/jsp/login.jsp");
		verify(dispatcher).forward(request, response);
		verify(chain, never()).doFilter(any(), any());
	}

	@Test
	public void templateWithAuthenticationUrlRedirectsThere() throws Exception {
		// DefaultAuthenticator.showLoginPage redirects when the context's authentication URL is
		// not blank.
		initialized(new SessionCheckFilter()).doFilter(request("/survey/page", "srv", "PORTAL-SURVEY"), response, chain);
		verify(response).sendRedirect("https://portal.invalid/login");
		verify(chain, never()).doFilter(any(), any());
	}

	@Test
	public void templateWithoutLoginPassesAndStoresTheContext() throws Exception {
		HttpServletRequest request = request("/survey/page", "srv", "OPEN-SURVEY");
		initialized(new SessionCheckFilter()).doFilter(request, response, chain);
		verify(chain).doFilter(request, response);
		UserContext userContext = (UserContext) attributes.get("UserContext");
		assertFalse(userContext.isAuthenticated());
		// With "Default" as the type, a later login would go through the AR server check.
		assertEquals("Default", userContext.getAuthenticationType());
	}

	@Test
	public void unknownTemplateAnswers500WithTheMessage() throws Exception {
		// The id contains double quotes. The test expects the filter to answer with the error
		// header and a 500 rather than let an exception out.
		initialized(new SessionCheckFilter()).doFilter(request("/survey/page", "srv", "NO \"SUCH\" SURVEY"), response, chain);
		// Only the header name is fixed; any message text passes.
		verify(response).setHeader(eq("X-Error-Message"), anyString());
		verify(response).sendError(eq(500), anyString());
		verify(chain, never()).doFilter(any(), any());
	}
}
