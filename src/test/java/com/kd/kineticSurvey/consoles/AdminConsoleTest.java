/*
 * Checks the admin console servlet for a Config session that asks for the import tab. The servlet
 * is called directly, with no filter in front. The test expects it to pass the session's success
 * and error messages to the import tab's request attributes and leave the export message empty. It
 * then clears both messages in the session, stores the application options and task server URL as
 * session attributes, and forwards to the console page.
 */
package com.kd.kineticSurvey.consoles;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.verify;

import com.kd.kineticSurvey.WebMocks;
import com.kd.kineticSurvey.beans.UserContext;
import com.kd.kineticSurvey.impl.RemedyHandler;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class AdminConsoleTest extends WebMocks {
	@Test
	public void importTabGetsItsMessagesOnce() throws Exception {
		UserContext userContext = new UserContext();
		userContext.setAuthenticationType("Config");
		// The AR context of the user from the settings, read from kineticSurvey.properties.
		userContext.setArContext(RemedyHandler.getDefaultHelperContext());
		userContext.setSuccessMessage("Imported");
		userContext.setErrorMessage("One skipped");
		attributes.put("UserContext", userContext);
		HttpServletRequest request = request("/AdminConsole", "curActive", "import");

		// HttpServlet.service sends the mock's GET method to doGet, and from there to
		// processRequest.
		new AdminConsole().service(request, response);

		verify(request).setAttribute("importSuccessMessage", "Imported");
		verify(request).setAttribute("importErrorMessage", "One skipped");
		verify(request).setAttribute("exportSuccessMessage", "");
		verify(request).setAttribute("authType", "Config");
		// Empty strings in the session show the messages were used up, so a second request would
		// not show them again.
		assertEquals("", userContext.getSuccessMessage());
		assertEquals("", userContext.getErrorMessage());
		assertEquals("<option value=\"Kinetic Request\">Kinetic Request</option><option value=\"Kinetic Survey\">Kinetic Survey</option>",
				attributes.get("applicationOptions"));
		assertEquals("http://localhost:8081/kineticTask", attributes.get("kineticTaskServer"));
		verify(request).getRequestDispatcher("/resources/consoles/jsp/adminConsole.jsp");
		verify(dispatcher).forward(request, response);
	}
}
