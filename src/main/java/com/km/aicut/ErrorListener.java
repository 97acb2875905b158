package com.km.aicut;

import e.a.a.o;
import e.a.a.t;

class ErrorListener implements o.a {
	private final RemoteProcessTask task;

	ErrorListener(RemoteProcessTask task) {
		this.task = task;
	}

	@Override
	public void a(t err) {
		// Every error maps to code 111: a server-busy toast, then the screen closes.
		task.reportProgress(111);

	}

	
}
