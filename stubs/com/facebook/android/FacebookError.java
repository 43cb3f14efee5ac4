/*
 * Stand-in for the Facebook SDK's FacebookError (stubs/, not the SDK): an error the service returns.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
