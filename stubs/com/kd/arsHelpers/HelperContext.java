// Stand-in for the AR server's helper library: a user's connection to the server. It reaches no
// server; the users and forms are read from the data file stubs/ars-data.json (system property
// ars.data gives another path).
package com.kd.arsHelpers;

import java.io.FileReader;
import java.io.Reader;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class HelperContext {
	private final String server;
	private final int port;
	private final String userName;
	private final String password;

	public HelperContext(String server, int port, String userName, String password) {
		this.server = server;
		this.port = port;
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isValidLogin() throws Exception {
		return validUser(data()) != null;
	}

	public boolean isAdminUser() throws Exception {
		return Boolean.TRUE.equals(user(data()).get("admin"));
	}

	public boolean userIsMemberOfGroup(String group) throws Exception {
		return userIsMemberOfGroup(new String[] {group});
	}

	/**
	 * True when the user is in any of the groups.
	 */
	public boolean userIsMemberOfGroup(String[] groups) throws Exception {
		JSONArray memberOf = (JSONArray) user(data()).get("groups");
		for (String group : groups)
			if (memberOf.contains(group))
				return true;
		return false;
	}

	/**
	 * The user's data; like the server, it refuses a context whose login is not valid.
	 */
	JSONObject user(JSONObject data) throws Exception {
		JSONObject user = validUser(data);
		if (user == null)
			throw new Exception("Login failed for user " + userName + " on " + server + ":" + port);
		return user;
	}

	private JSONObject validUser(JSONObject data) {
		JSONObject user = (JSONObject) ((JSONObject) data.get("users")).get(userName);
		return user != null && user.get("password").equals(password) ? user : null;
	}

	static JSONObject data() throws Exception {
		try (Reader reader = new FileReader(System.getProperty("ars.data", "stubs/ars-data.json"))) {
			return (JSONObject) new JSONParser().parse(reader);
		}
	}
}
