/*
 * Loads the input image off the main thread, writes a full-size copy and a copy fitted to the grid
 * size, shows that copy as a preview and uploads it through MaskUploader. The three upload
 * listeners report back through reportProgress, and onProgressUpdate turns each numeric code into
 * screen actions on the main thread. Code 100 carries upload percent, 131 updates the preview, 121
 * means a cutout was built, 151 means no cutout and 111 means failure.
 */
package com.km.aicut;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;

import app.resource.ids.ResIds;
import app.imaging.BitmapLoader;
import app.imaging.FolderPaths;
import app.imaging.ImageScaling;
import app.imaging.ImageUtils;
import app.segmentation.MaskUploader;

import java.io.File;

class RemoteProcessTask extends AsyncTask<String, Integer, Void> {
	final AICutScreen screen;

	RemoteProcessTask(AICutScreen aiCutScreen) {
		this.screen = aiCutScreen;
	}

	// Lets the upload listeners post progress codes.
	void reportProgress(Integer... values) {
		publishProgress(values);
	}

	@Override
	protected Void doInBackground(String... params) {
		try {

			DisplayMetrics dm = screen.getResources().getDisplayMetrics();
			Bitmap bitmap = BitmapLoader.loadBitmapFromPath(screen.getApplicationContext(), params[0], dm.widthPixels, dm.heightPixels);

			String outputFolderPath = FolderPaths.create(screen.getApplicationContext()).output3dFolder;
			File directory = new File(outputFolderPath);
			if (!directory.exists()) {
				directory.mkdirs();
			}
			// Two separate timestamps name the files. maskPath is stored on the screen so
			// ResponseListener can delete the upload copy and MaskTask can reload from it.
			screen.maskPath = outputFolderPath + File.separator + System.currentTimeMillis() + FolderPaths.trimmedSuffix + ".png";
			String original = outputFolderPath + File.separator + System.currentTimeMillis() + FolderPaths.fullSizeSuffix + ".png";
			if (bitmap != null) {

				screen.writeBitmapFile(bitmap, original);
				bitmap = ImageScaling.scaleBitmap(bitmap, screen.gridWidth, screen.gridHeight, ImageScaling.ScaleMode.FIT);
				screen.writeBitmapFile(bitmap, screen.maskPath);

				screen.resultBitmap = bitmap;
				publishProgress(131);

				MaskUploader.upload(screen, new ErrorListener(this), new ResponseListener(this), new UploadProgressListener(this), screen.maskPath);
			} else {

				publishProgress(111);
			}
		} catch (Exception e) {

			e.printStackTrace();
			publishProgress(111);
		}

		return null;
	}

	protected void onProgressUpdate(Integer... values) {

		// The first value is the code; only code 100 reads a second value.
		switch (values[0]) {

		case 121:

			// On success the progress area is hidden. A "person" label is saved straight away,
			// while any other label opens the extract options; usage is counted afterwards in
			// either case.
			screen.progressView.setVisibility(View.GONE);
			screen.findViewById(ResIds.layout_progress).setVisibility(View.GONE);
			if (screen.loadingDialog != null)
				screen.loadingDialog.dismissDialog();

			screen.readUsageCount();

			if (screen.selectedLabel != null && screen.selectedLabel.equals("person")) {

				screen.saveBitmapFiles(screen.resultBitmap);
			} else {
				screen.showExtractOptions();
			}
			screen.incrementUsageCount();
			break;
		case 111:
			// Failure cancels this task and closes the screen; code 151 also cancels but keeps the
			// screen open with label options.
			cancel(true);
			screen.showServerBusy();

			break;

		case 131:

			screen.resultBitmap = ImageUtils.applyColorFilter(screen.resultBitmap, 3, Color.BLACK);
			screen.responseImage.setImageBitmap(screen.resultBitmap);
			break;

		case 151:
			cancel(true);
			screen.showExtractOptions();

			break;
		case 100:
			if (values != null && values.length > 1) {

				screen.setProgressValue(values[1]);
			}
			break;

		default:
			break;
		}
		super.onProgressUpdate(values);

	}
}
