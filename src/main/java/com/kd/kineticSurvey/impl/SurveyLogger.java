/*
 * Gives callers the log4j logger named com.kd.kineticSurvey.
 */
package com.kd.kineticSurvey.impl;

import org.apache.log4j.Logger;

public class SurveyLogger {
	public static Logger getLogger() {
		return Logger.getLogger("com.kd.kineticSurvey");
	}
}
