/*
 * Turns any upload failure into progress code 111, which shows the server-busy message and closes
 * the screen.
 */
package com.km.aicut;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ErrorListener implements Response.ErrorListener {
	private final RemoteProcessTask task;

	ErrorListener(RemoteProcessTask task) {
		this.task = task;
	}

	@Override
	public void onErrorResponse(VolleyError err) {
		task.reportProgress(111);

	}

	
}
