// Stand-in for the AR server's helper library: one entry of a form, with the fields that were asked for.
package com.kd.arsHelpers;

import java.util.Map;

public class SimpleEntry {
	private final Map<String, String> fields;

	public SimpleEntry(Map<String, String> fields) {
		this.fields = fields;
	}

	/**
	 * The value of the field, or null when the entry has none.
	 */
	public String getEntryFieldValue(String fieldId) {
		return fields.get(fieldId);
	}
}
