/*
 * Stand-in for the Facebook SDK's DialogError (stubs/, not the SDK): the error a dialog reports.
 */
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
