/*
 * Stand-in for Login with Amazon's RequestContext, which no registry here serves. A sign-in
 * service is not rebuilt: no Amazon login runs here, so the app never holds one. Not the real
 * library.
 */
package com.amazon.identity.auth.device.api.workflow;

public class RequestContext {

	public void onResume() {
	}
}
