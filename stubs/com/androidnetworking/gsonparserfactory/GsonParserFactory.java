/*
 * Stand-in for Fast Android Networking's gson parser factory, which no registry here serves: the
 * called member only, handing the work on to Gson.
 */
package com.androidnetworking.gsonparserfactory;

import com.google.gson.Gson;

public class GsonParserFactory {

	private final Gson gson = new Gson();

	public String getString(Object object) {
		return gson.toJson(object);
	}
}
