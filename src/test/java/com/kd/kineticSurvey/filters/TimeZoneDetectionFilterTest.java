/*
 * Checks the three ways the time zone filter settles the browser's offset. An Ajax request with
 * tzOffset gets a tzOffset cookie and a JSON answer. A request with the cookie gets the offset as
 * a request attribute and passes on. A request with neither is forwarded to the detection page.
 */
package com.kd.kineticSurvey.filters;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.kd.kineticSurvey.WebMocks;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class TimeZoneDetectionFilterTest extends WebMocks {
	@Test
	public void ajaxOffsetSetsTheCookieAndAnswersJson() throws Exception {
		HttpServletRequest request = request("/survey/page", "tzOffset", "-300");
		// This header is what marks the request as Ajax.
		when(request.getHeader("X-Requested-With")).thenReturn("XMLHttpRequest");
		// setAttribute on the mock stores nothing, so getAttribute is stubbed with the same
		// offset.
		when(request.getAttribute("tzOffset")).thenReturn("-300");
		StringWriter body = new StringWriter();
		// The writer flushes on println, so body holds the answer when it is checked.
		when(response.getWriter()).thenReturn(new PrintWriter(body, true));

		new TimeZoneDetectionFilter().doFilter(request, response, chain);

		ArgumentCaptor<Cookie> cookie = ArgumentCaptor.forClass(Cookie.class);
		verify(response).addCookie(cookie.capture());
		assertEquals("tzOffset", cookie.getValue().getName());
		assertEquals("-300", cookie.getValue().getValue());
		// trim drops the line ending the writer adds.
		assertEquals("{\"responseCode\":200,\"responseMessage\":\"-300\"}", body.toString().trim());
		// The Ajax answer ends the request; the page itself is not served.
		verify(chain, never()).doFilter(any(), any());
	}

	@Test
	public void cookieSetsTheOffsetAndPasses() throws Exception {
		HttpServletRequest request = request("/survey/page");
		// The offset cookie is not first, so the filter must find it by name among the others.
		when(request.getCookies()).thenReturn(new Cookie[] {new Cookie("JSESSIONID", "x"), new Cookie("tzOffset", "60")});
		new TimeZoneDetectionFilter().doFilter(request, response, chain);
		// The cookie's value is passed on as the string "60".
		verify(request).setAttribute("tzOffset", "60");
		verify(chain).doFilter(request, response);
	}

	@Test
	public void withoutOffsetTheDetectionPageIsShown() throws Exception {
		// No parameter, and getCookies returns null on the mock, so the filter has no offset.
		HttpServletRequest request = request("/survey/page");
		new TimeZoneDetectionFilter().doFilter(request, response, chain);
		verify(request).getRequestDispatcher("/WEB-INF/jsp/detectTimezone.jsp");
		verify(dispatcher).forward(request, response);
		verify(chain, never()).doFilter(any(), any());
	}
}
