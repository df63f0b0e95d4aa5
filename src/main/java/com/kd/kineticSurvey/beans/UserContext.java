/*
 * Holds one session's login state and the messages a page shows once. On a valid login,
 * Authenticator.authorizeSession sets userName, arContext and authenticated together.
 * handleIncorrectPermissions clears only authenticated, so the user name and AR context stay until
 * the next login replaces them.
 */
package com.kd.kineticSurvey.beans;

import com.kd.arsHelpers.HelperContext;

/**
 * The user state of one session, kept in its UserContext attribute.
 */
public class UserContext {
	/**
	 * False until a login succeeds, and false again after a permission refusal.
	 */
	private boolean authenticated;
	/**
	 * The value "Config", with case ignored, checks the user from the settings. Any other value,
	 * null included, checks against the AR server.
	 */
	private String authenticationType;
	/**
	 * Used only by the AR server check. When it is blank or null, the built-in login page is
	 * shown; otherwise the response redirects here.
	 */
	private String authenticationURL;
	private String originatingPage;
	private String originatingPageShort;
	private String userName;
	/**
	 * The AR context of the logged-in user, as returned by the authenticator's login.
	 */
	private HelperContext arContext;
	/**
	 * AdminConsoleTest expects the console to copy this and errorMessage into request attributes
	 * and then reset both to empty strings, so each message is shown only once.
	 */
	private String successMessage;
	private String errorMessage;

	public boolean isAuthenticated() { return authenticated; }
	public void setAuthenticated(boolean authenticated) { this.authenticated = authenticated; }
	public String getAuthenticationType() { return authenticationType; }
	public void setAuthenticationType(String authenticationType) { this.authenticationType = authenticationType; }
	public String getAuthenticationURL() { return authenticationURL; }
	public void setAuthenticationURL(String authenticationURL) { this.authenticationURL = authenticationURL; }
	public String getOriginatingPage() { return originatingPage; }
	public void setOriginatingPage(String originatingPage) { this.originatingPage = originatingPage; }
	public String getOriginatingPageShort() { return originatingPageShort; }
	public void setOriginatingPageShort(String originatingPageShort) { this.originatingPageShort = originatingPageShort; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public HelperContext getArContext() { return arContext; }
	public void setArContext(HelperContext arContext) { this.arContext = arContext; }
	public String getSuccessMessage() { return successMessage; }
	public void setSuccessMessage(String successMessage) { this.successMessage = successMessage; }
	public String getErrorMessage() { return errorMessage; }
	public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
}
