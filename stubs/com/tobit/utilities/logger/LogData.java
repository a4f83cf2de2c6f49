/*
 * Stand-in for the maker's logging library: the key/value data attached to a log line.
 */
package com.tobit.utilities.logger;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogData {

	private final Map<String, Object> values = new LinkedHashMap<>();

	public LogData add(String key, Object value) {
		values.put(key, value);
		return this;
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
