/*
 * On a response, deletes the uploaded downscaled file and builds the cutout from the returned
 * label map. It then runs the native clean-up at level 15 and reports 121, or reports 151 when no
 * cutout was built.
 */
package com.km.aicut;

import com.android.volley.Response;

import java.io.File;

class ResponseListener implements Response.Listener<byte[]> {
	private final RemoteProcessTask task;

	ResponseListener(RemoteProcessTask task) {
		this.task = task;
	}

	@Override
	public void onResponse(byte[] response) {

		File originalFile = new File(task.screen.maskPath);
		if (originalFile.exists()) {
			originalFile.delete();
		}
		task.screen.resultBitmap = task.screen.buildMaskedImage(task.screen, response, task.screen.imageUrl);

		if (task.screen.resultBitmap != null) {
			task.screen.resultBitmap = task.screen.removeBackground(task.screen.resultBitmap, 15
	);
			task.reportProgress(121);

		} else {
			task.reportProgress(151);
		}
	}
}
