/*
 * Receives a request's outcome: the response body on success, or the exception message on failure.
 */
package com.norvolio.aecenter.http;

public interface HttpCallback {

	public void onSuceess(String response);

	public void onError(String error);
}
