/*
 * Runs the admin console, manager and session check filters against one shared session, so a login
 * made by one filter is what the next filter sees. Whether a user may pass depends on that user's
 * admin flag and groups in the data HelperContext reads.
 */
package com.kd.kineticSurvey.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.kd.kineticSurvey.WebMocks;
import com.kd.kineticSurvey.beans.UserContext;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * Login through the filters that ask for it, and the guards' permissions after it.
 */
public class AuthenticationTest extends WebMocks {
	/**
	 * Expected as the login page message when a logged-in user lacks the permission, set through
	 * handleIncorrectPermissions and showLoginPage.
	 */
	private static final String CREDENTIALS_MSG = "This user does not have the required credentials for this resource";

	@Test
	public void adminConsoleAsksForLoginAndLetsTheSettingsUserIn() throws Exception {
		// No UserName or Password parameters, so authorizeSession shows the login page with a null
		// message and returns false.
		HttpServletRequest request = request("/AdminConsole");
		initialized(new AdminConsoleFilter()).doFilter(request, response, chain);
		verify(request).getRequestDispatcher("/WEB-INF/jsp/login.jsp");
		verify(chain, never()).doFilter(any(), any());

		// A second request in the same session, now with credentials, so the filter logs in and
		// passes it on.
		request = request("/AdminConsole", "UserName", "Demo", "Password", "demo");
		initialized(new AdminConsoleFilter()).doFilter(request, response, chain);
		verify(chain).doFilter(request, response);
		UserContext userContext = (UserContext) attributes.get("UserContext");
		assertTrue(userContext.isAuthenticated());
		// The AR context keeps the user name it was built with.
		assertEquals("Demo", userContext.getArContext().getUserName());
	}

	@Test
	public void wrongPasswordShowsTheLoginPageAgain() throws Exception {
		// login returns null for a wrong password, so the login page gets invalidLoginMsg.
		HttpServletRequest request = request("/AdminConsole", "UserName", "Demo", "Password", "wrong");
		initialized(new AdminConsoleFilter()).doFilter(request, response, chain);
		verify(request).setAttribute("message", "The user name or password is not valid");
		verify(dispatcher).forward(request, response);
		verify(chain, never()).doFilter(any(), any());
	}

	@Test
	public void surveyLoginOfAManagerOpensManagerPagesButNotTheConsole() throws Exception {
		// Leaves an authenticated UserContext in the session attributes, which the later filters
		// reuse.
		surveyLogin("manager", "manager-pass");
		HttpServletRequest managerPage = request("/manager/page");
		initialized(new ManagerFilter()).doFilter(managerPage, response, chain);
		verify(chain).doFilter(managerPage, response);

		HttpServletRequest console = request("/AdminConsole");
		initialized(new AdminConsoleFilter()).doFilter(console, response, chain);
		// The session stays logged in as manager, but the console refuses it through
		// handleIncorrectPermissions.
		verify(console).setAttribute("message", CREDENTIALS_MSG);
		// Checks only this request, because the chain was already called once for the manager
		// page.
		verify(chain, never()).doFilter(console, response);
	}

	@Test
	public void managerPagesNeedEveryRequiredGroup() throws Exception {
		surveyLogin("noMessages", "nomsg-pass");
		HttpServletRequest managerPage = request("/manager/page");
		initialized(new ManagerFilter()).doFilter(managerPage, response, chain);
		// 403 is SC_FORBIDDEN, set by handleIncorrectPermissions before the login page is shown.
		verify(response).setStatus(403);
		verify(managerPage).setAttribute("message", CREDENTIALS_MSG);
		verify(chain, never()).doFilter(managerPage, response);
	}

	@Test
	public void arAdminOpensTheConsole() throws Exception {
		surveyLogin("arAdmin", "admin-pass");
		HttpServletRequest console = request("/AdminConsole");
		initialized(new AdminConsoleFilter()).doFilter(console, response, chain);
		verify(chain).doFilter(console, response);
	}

	/** Default login on a survey whose template requires it. */
	private void surveyLogin(String userName, String password) throws Exception {
		// The template needs a login, and the credentials ride on this same request, so the first
		// request logs in.
		HttpServletRequest request = request("/survey/page", "srv", "LOGIN-SURVEY", "UserName", userName, "Password", password);
		initialized(new SessionCheckFilter()).doFilter(request, response, chain);
		verify(chain).doFilter(request, response);
		assertTrue(((UserContext) attributes.get("UserContext")).isAuthenticated());
	}
}
