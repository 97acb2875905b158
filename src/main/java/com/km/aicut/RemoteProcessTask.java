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

/**
 * Loads the image and writes a full-size copy and a 500x500 fitted copy, then uploads the fitted
 * one. Progress codes: 131 preview, 100 percent, 121 done, 111 failure, 151 no mask.
 */
class RemoteProcessTask extends AsyncTask<String, Integer, Void> {
	final AICutScreen view;

	RemoteProcessTask(AICutScreen aiCutScreen) {
		this.view = aiCutScreen;
	}

	// Lets the upload listeners post progress codes.
	void reportProgress(Integer... values) {
		// publishProgress is protected in AsyncTask, so the listener classes reach it only through
		// this method.
		publishProgress(values);
	}

	@Override
	protected Void doInBackground(String... params) {
		try {

			DisplayMetrics dm = view.getResources().getDisplayMetrics();
			Bitmap bitmap = BitmapLoader.loadBitmapFromPath(view.getApplicationContext(), params[0], dm.widthPixels, dm.heightPixels);

			String outputFolderPath = FolderPaths.create(view.getApplicationContext()).output3dFolder;
			File directory = new File(outputFolderPath);
			if (!directory.exists()) {
				directory.mkdirs();
			}
			view.maskPath = outputFolderPath + File.separator + System.currentTimeMillis() + FolderPaths.trimmedSuffix + ".png";
			// A separate currentTimeMillis call, so this name can differ from the mask path's
			// timestamp.
			String original = outputFolderPath + File.separator + System.currentTimeMillis() + FolderPaths.fullSizeSuffix + ".png";
			if (bitmap != null) {

				view.writeBitmapFile(bitmap, original);
				bitmap = ImageScaling.scaleBitmap(bitmap, view.gridWidth, view.gridHeight, ImageScaling.ScaleMode.FIT);
				view.writeBitmapFile(bitmap, view.maskPath);

				view.resultBitmap = bitmap;
				// Shows the fitted image as a preview before the upload starts.
				publishProgress(131);

				MaskUploader.upload(view, new ErrorListener(this), new ResponseListener(this), new UploadProgressListener(this), view.maskPath);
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

		// Runs on the main thread; values[0] is the code.
		switch (values[0]) {

		case 121:

			view.progressView.setVisibility(View.GONE);
			view.findViewById(ResIds.layout_progress).setVisibility(View.GONE);
			if (view.loadingDialog != null)
				view.loadingDialog.dismissDialog();

			// Re-reads the stored count so the increment below builds on the saved value.
			view.readUsageCount();

			// A "person" cutout is saved directly, without offering the extract options.
			if (view.selectedLabel != null && view.selectedLabel.equals("person")) {

				view.saveBitmapFiles(view.resultBitmap);
			} else {
				view.showExtractOptions();
			}
			view.incrementUsageCount();
			break;
		case 111:
			cancel(true);
			view.showServerBusy();

			break;

		case 131:

			view.resultBitmap = ImageUtils.applyColorFilter(view.resultBitmap, 3, Color.BLACK);
			view.responseImage.setImageBitmap(view.resultBitmap);
			break;

		case 151:
			cancel(true);
			view.showExtractOptions();

			break;
		case 100:
			// Code 100 carries the percent in values[1].
			if (values != null && values.length > 1) {

				view.setProgressValue(values[1]);
			}
			break;

		default:
			break;
		}
		super.onProgressUpdate(values);

	}
}
