/*
 * Relays the upload percentage as code 100 with the percent as a second value, which feeds the
 * screen's progress view.
 */
package com.km.aicut;

import app.segmentation.MaskUploadRequest;

class UploadProgressListener implements MaskUploadRequest.ProgressListener {
	private final RemoteProcessTask task;

	UploadProgressListener(RemoteProcessTask task) {
		this.task = task;
	}

	@Override
	public void onProgress(long timeElapsed, int percentComplete) {
		task.reportProgress(100, percentComplete);
	}
}
