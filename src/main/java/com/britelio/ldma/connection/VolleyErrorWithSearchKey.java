/*
 * Adds a search key and an HTTP status code to a VolleyError's message, so a handler can read back
 * the key and status that went with a failure. The status stays 0 when the two-argument
 * constructor is used.
 */
package com.britelio.ldma.connection;

import com.android.volley.VolleyError;

public class VolleyErrorWithSearchKey extends VolleyError {

	private String mSearchKey;
	private int statusCode;
	
	
	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public VolleyErrorWithSearchKey(String message, String mSearchKey) {
		super(message);
		this.mSearchKey = mSearchKey;
	}
	public VolleyErrorWithSearchKey(String message, String mSearchKey, int statusCode) {
		super(message);
		this.mSearchKey = mSearchKey;
		this.statusCode = statusCode;
	}


	public String getmSearchKey() {
		return mSearchKey;
	}

	public void setmSearchKey(String mSearchKey) {
		this.mSearchKey = mSearchKey;
	}
	
	
}
