// Stand-in for the AR server's helper library: queries the forms of the data file that
// HelperContext reads, for the context's user.
package com.kd.arsHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ArsPrecisionHelper {
	// '<field id>' = "<value>", with each " inside the value doubled
	private static final Pattern QUALIFICATION = Pattern.compile("'([^']+)' = \"((?:[^\"]|\"\")*)\"");

	private final HelperContext context;

	public ArsPrecisionHelper(HelperContext context) {
		this.context = context;
	}

	/**
	 * The first entry of the form that matches the qualification, with the fields asked for, or
	 * null when none matches.
	 */
	public SimpleEntry getFirstSimpleEntry(String form, String qualification, String[] fieldIds) throws Exception {
		JSONObject data = HelperContext.data();
		context.user(data);
		Matcher matcher = QUALIFICATION.matcher(qualification);
		if (!matcher.matches())
			throw new Exception("Unsupported qualification: " + qualification);
		String value = matcher.group(2).replace("\"\"", "\"");
		JSONArray entries = (JSONArray) ((JSONObject) data.get("forms")).get(form);
		if (entries == null)
			throw new Exception("Form does not exist on server: " + form);
		for (Object entry : entries) {
			JSONObject fields = (JSONObject) entry;
			if (value.equals(fields.get(matcher.group(1)))) {
				Map<String, String> values = new HashMap<String, String>();
				for (String fieldId : fieldIds)
					values.put(fieldId, (String) fields.get(fieldId));
				return new SimpleEntry(values);
			}
		}
		return null;
	}
}
