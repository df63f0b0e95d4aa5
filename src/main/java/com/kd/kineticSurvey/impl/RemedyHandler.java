package com.kd.kineticSurvey.impl;

import com.kd.arsHelpers.ArsPrecisionHelper;
import com.kd.arsHelpers.HelperContext;
import com.kd.arsHelpers.SimpleEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Access to the AR server named in kineticSurvey.properties.
 */
public class RemedyHandler {
	private static final String CONFIGURATION_FORM = "KS_SRV_Configuration";
	private static final String NAME_FIELD = "700001001";
	private static final String VALUE_FIELD = "700001002";

	private HelperContext context;

	public RemedyHandler(HelperContext context) {
		this.context = context;
	}

	private static final Properties settings = new Properties();
	static {
		try (InputStream in = RemedyHandler.class.getResourceAsStream("/kineticSurvey.properties")) {
			settings.load(in);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static String getSetting(String name) {
		return settings.getProperty(name);
	}

	/**
	 * A context for the user on the AR server of the settings.
	 */
	public static HelperContext getHelperContext(String userName, String password) {
		return new HelperContext(getSetting("ar.server"), Integer.parseInt(getSetting("ar.port")), userName, password);
	}

	/**
	 * A context for the user of the settings.
	 */
	public static HelperContext getDefaultHelperContext() {
		return getHelperContext(getSetting("ar.user"), getSetting("ar.password"));
	}

	/**
	 * The value of the named entry of the configuration form, or null when there is none.
	 */
	public String getConfigurationValue(String name) throws Exception {
		String[] fieldList = {VALUE_FIELD};
		SimpleEntry entry = new ArsPrecisionHelper(context).getFirstSimpleEntry(CONFIGURATION_FORM,
				"'" + NAME_FIELD + "' = \"" + name.replace("\"", "\"\"") + "\"", fieldList);
		return entry == null ? null : entry.getEntryFieldValue(VALUE_FIELD);
	}
}
