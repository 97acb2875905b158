/*
 * Turns a chosen photo into a background-free cutout. It sends a downscaled copy to a segmentation
 * service and masks the screen-sized original with the label map that comes back. onCreate checks
 * a usage quota from the intent and stored counters, then starts RemoteProcessTask, whose
 * listeners call back into this screen through shared fields such as resultBitmap, sourceBitmap,
 * scaledBitmap and maskPath. Upload progress is drawn directly below 100, and after that a Timer
 * advances it by posting ticks to the main-thread handler. When more than one subject is found, a
 * spinner lets the user pick labels and MaskTask rebuilds the cutout. Saving writes three PNG
 * files on parallel tasks and, in result-return mode, finishes with the output path once all three
 * are done.
 */
package com.km.aicut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.km.aicut.utils.DexatiProgressView;
import com.km.autobackgroundremover_native.AutoBgRemoverNdkClass;

import app.resource.ids.LayoutIds;
import app.resource.ids.MenuIds;
import app.resource.ids.ResArrays;
import app.resource.ids.ResIds;
import app.resource.ids.StringIds;
import app.imaging.AppPreferences;
import app.imaging.BitmapLoader;
import app.imaging.FolderPaths;
import app.imaging.ImageScaling;
import app.imaging.ImageUtils;
import app.core.gallery.util.NetworkUtils;
import app.imaging.ProcessDialog;
import app.imaging.ResultSorter;
import app.imaging.SegmentationLabels;
import app.segmentation.detection.DetectionType;
import app.segmentation.ui.DetectionAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class AICutScreen extends AppCompatActivity {

	/**
	 * imageUrl holds the input image path from the "url" extra and is read as a local file. The
	 * other three are save destinations; maskPath is first set by RemoteProcessTask to the
	 * downscaled upload copy and later reassigned by saveBitmapFiles.
	 */
	String imageUrl, outputPath, cutoutPath, maskPath;
	/**
	 * resultBitmap is the current cutout or preview, sourceBitmap is the decoded label map resized
	 * to match scaledBitmap, and scaledBitmap is the original photo loaded at screen size, onto
	 * which every mask is merged.
	 */
	Bitmap resultBitmap, sourceBitmap, scaledBitmap;

	ImageView responseImage;
	private TextView processMsgText;
	DexatiProgressView progressView;
	private LinearLayout errorMsgLayout;
	private Button newImageButton, retryButton;
	private Menu optionsMenu;
	/**
	 * Placeholder values; onCreate replaces usageLimit with the "total_count" extra and usageCount
	 * with the stored count before either is compared.
	 */
	private int usageCount = 100, usageLimit = 10000;
	private AsyncTask<String, Integer, Void> processTask;
	/**
	 * Box that the upload copy is fitted into before it is written and sent.
	 */
	int gridWidth = 500, gridHeight = 500;
	private View extractOptionsLayout;
	Spinner extractSpinner;
	private String maskFileName;
	ArrayList<DetectionType> labelItems;
	private DetectionAdapter extractAdapter;
	ProcessDialog loadingDialog;
	boolean isPaidUser = false;
	/**
	 * Progress ceiling, used both as the view's maximum and as the point where the timer stops
	 * counting.
	 */
	int maxValue = 350;
	/**
	 * Number of finished SaveImageTask runs; the result is returned when it reaches 3.
	 */
	int savedCount;
	/**
	 * Latest progress value, written by setProgressValue on the main thread and incremented by the
	 * timer thread.
	 */
	private int value;
	String selectedLabel;
	private Timer timer;
	private boolean userChanged;
	/**
	 * Cleared while ReplaceBitmapTask rewrites the mask file and set again when that task
	 * finishes.
	 */
	private boolean isReady;
	/**
	 * Built while the activity is constructed on the main thread, so timer ticks sent as message 5
	 * update the progress view there; other message codes are consumed without effect.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				progressView.updateProgress(msg.arg1, "");
				break;

			default:
				break;
			}

			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SegmentationLabels.initLabelNames(this);
		setContentView(LayoutIds.activity_aicut);
		// initViews must run before startProcessing, because it reads imageUrl from the extras and
		// binds the views that processing shows and hides.
		this.initViews();
		// A missing "total_count" extra gives a limit of 0, so the check below turns away any
		// non-paid user.
		usageLimit = getIntent().getIntExtra("total_count", 0);
		isPaidUser = getIntent().getBooleanExtra("paid_user", false);
		readUsageCount();
		// Quota used up by a free user: the caller receives an empty path with isLimitOver true
		// and no processing starts. For example, a count of 10 against a limit of 10 ends here.
		if (usageCount >= usageLimit && !isPaidUser) {

			Intent returnIntent = new Intent();
			returnIntent.putExtra("path", "");
			returnIntent.putExtra("isLimitOver", true);
			setResult(RESULT_OK, returnIntent);
			finish();
		} else {

			// Otherwise the bottom container is made visible before processing starts.
			FrameLayout adView = findViewById(ResIds.adViewBottom);
			adView.setVisibility(View.VISIBLE);
			e.c.a.b.f(adView, this);

			startProcessing();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
		getMenuInflater().inflate(MenuIds.menu_aicut, menu);
		optionsMenu.findItem(ResIds.action_save_ai).setVisible(true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {

		cancelTimer();

		if (processTask != null && !processTask.isCancelled()) {
			processTask.cancel(true);
		}
		
		
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The save item only acts when the caller asked for a result, the quota is not used up or
		// the user is paid, and a cutout exists. SaveImageTask later dismisses the dialog created
		// here.
		if (id == ResIds.action_save_ai) {

			if (isResultReturn()) {

				if (usageCount < usageLimit || isPaidUser) {

					if (resultBitmap != null) {

						loadingDialog = new ProcessDialog(AICutScreen.this);
						saveBitmapFiles(resultBitmap);
					}
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Besides answering whether the "result_return" extra is set, it re-shows the save item when
	 * the quota still allows saving.
	 */
	private boolean isResultReturn() {

		if (getIntent().getBooleanExtra("result_return", false)) {

			if (optionsMenu != null && (usageCount < usageLimit || isPaidUser)) {
				optionsMenu.findItem(ResIds.action_save_ai).setVisible(true);
			}
			return true;
		}
		return false;
	}

	private void finishWithResult() {

		// Without the "result_return" extra the screen just closes and the caller gets no result
		// intent.
		if (getIntent().getBooleanExtra("result_return", false)) {

			Intent returnIntent = new Intent();
			returnIntent.putExtra("path", outputPath);
			returnIntent.putExtra("open_advance_edit", false);
			setResult(RESULT_OK, returnIntent);
		}
		finish();
	}

	/**
	 * Works on a copy, drops the first entry typed "background", and reports a single subject when
	 * at most one entry remains. For example, background plus person gives true; background,
	 * person and dog gives false.
	 */
	private boolean isSingleSubject(List<DetectionType> labelItems) {

		List<DetectionType> temp = new ArrayList<>(labelItems);

		for (int i = 0, size = temp.size(); i < size; i++) {
			DetectionType labelItem = temp.get(i);
			if (labelItem.getType().equals("background")) {
				temp.remove(i);
				break;
			}
		}
		if (temp.size() > 1) {
			return false;
		}
		return true;
	}

	private void showError(boolean internet) {

		// Both branches cancel the result and close the screen; the network case shows two joined
		// strings.
		if (internet) {
			Toast.makeText(this, getString(StringIds.txt_network_error1) + getString(StringIds.txt_network_error2), Toast.LENGTH_LONG).show();

		} else {

			// The server message is formatted with the background option stored in preferences.
			// Any exception while building it is printed, and only the closing steps run.
			try {
				Toast.makeText(
						this,
						String.format(getString(StringIds.txt_server_error1), getResources().getStringArray(ResArrays.background_options)[AppPreferences.getColorizeOption(this)]),
						Toast.LENGTH_LONG).show();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		this.setResult(RESULT_CANCELED);
		finish();

	}

	/**
	 * Used for failure code 111 from RemoteProcessTask; the caller receives RESULT_CANCELED.
	 */
	void showServerBusy() {

		Toast.makeText(this, getString(StringIds.txt_server_error_server_busy), Toast.LENGTH_LONG).show();
		this.setResult(RESULT_CANCELED);
		finish();
	}

	private void initViews() {

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {

			imageUrl = bundle.getString("url");
			bundle.getString("licence");

		}

		Toolbar toolbar = findViewById(ResIds.toolbar);
		this.setSupportActionBar(toolbar);

		this.responseImage = findViewById(ResIds.iv_response);

		this.progressView = findViewById(ResIds.iv_progress);
		resetProgressView();

		this.processMsgText = findViewById(ResIds.tv_process_msg);
		errorMsgLayout = findViewById(ResIds.layoutErrorMsgs);

		this.newImageButton = findViewById(ResIds.button_newImage);
		retryButton = findViewById(ResIds.button_retry);
		// The new image button only resets the progress wave to zero, while retry reruns the whole
		// upload.
		this.newImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetProgressView();
			}
		});

		this.retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startProcessing();
			}
		});
	}

	/**
	 * Restores the wave to empty with maximum maxValue, leaving room for the timer phase to climb
	 * from 100 to 350.
	 */
	void resetProgressView() {

		progressView.setMaxProgress(maxValue);
		progressView.setWaveColor("#fcbb01");
		progressView.updateProgress(0, "");

	}

	private void startProcessing() {

		// Being offline ends the screen through showError rather than showing the retry layout.
		if (! NetworkUtils.isOnline(this)) {
			showError(true);
		} else {

			retryButton.setVisibility(View.GONE);
			errorMsgLayout.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
			processMsgText.setVisibility(View.VISIBLE);
			startProcessTask(imageUrl);

		}

	}

	/**
	 * From API 11 on, the thread pool executor lets the three save tasks run at the same time
	 * instead of one after another on the serial default executor.
	 */
	private void executeTaskCompat(AsyncTask<Void, Void, Void> task) {

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}

	}

	/**
	 * The handle is kept so onDestroy can cancel the upload task.
	 */
	private void startProcessTask(String imageUrl) {

		processTask = new RemoteProcessTask(this).execute(imageUrl);
	}

	/**
	 * Values below 100 are upload percent; the first value of 100 or more hands over to the timer,
	 * which continues counting from the latest value.
	 */
	void setProgressValue(int value) {

		this.value = value;
		// Example: upload percent 45 is drawn as 45. The first 100 starts the timer, which climbs
		// from the latest value by one every 800 ms, so 100 reaches 350 after 250 ticks, about 200
		// seconds. While the timer exists, calls with 100 or more only update value.
		if (value < 100) {
			progressView.updateProgress(value, "");
		} else if (timer == null) {
			startTimer();
		}
	}

	void saveBitmapFiles(Bitmap bitmap) {

		// All three files share one timestamp: the cutout and mask go into the advance cut folder,
		// and the output goes into the cut folder.
		String outputFolderPath = FolderPaths.create(AICutScreen.this).advanceCutFolder;
		new File(outputFolderPath).mkdirs();
		long time = System.currentTimeMillis();
		cutoutPath = outputFolderPath + File.separator + time + FolderPaths.create(AICutScreen.this).croppedSuffix + ".png";
		maskPath = outputFolderPath + File.separator + time + FolderPaths.create(AICutScreen.this).trimmedSuffix + ".png";

		String actualPath = FolderPaths.create(AICutScreen.this).cutFolder;
		new File(actualPath).mkdirs();
		outputPath = actualPath + File.separator + time + FolderPaths.create(AICutScreen.this).originalSuffix + ".png";

		// The .nomedia file is created on a background thread first; the save tasks are launched
		// from onPostExecute on the main thread, so they start after it.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				createNoMediaFile();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				if (!bitmap.isRecycled() && bitmap != null) {

					// In result-return mode all three writes are SaveImageTasks, so their
					// completions drive savedCount to 3 and finish the screen. The output is
					// written as a copy, and the mask slot writes the screen-sized original
					// scaledBitmap.
					if (getIntent().getBooleanExtra("result_return", false)) {

						SaveImageTask saveOutput = new SaveImageTask(bitmap, outputPath, true);
						SaveImageTask saveCutout = new SaveImageTask(bitmap, cutoutPath, false);
						SaveImageTask saveMask = new SaveImageTask(scaledBitmap, maskPath, false);
						executeTaskCompat(saveCutout);
						executeTaskCompat(saveOutput);
						executeTaskCompat(saveMask);

					} else {
						// Otherwise the output goes through SaveResultTask, and ReplaceBitmapTask
						// writes and then recycles scaledBitmap, with isReady cleared until it is
						// done.
						isReady = false;
						SaveResultTask saveOutput = new SaveResultTask(bitmap, outputPath);

						SaveImageTask saveCutout = new SaveImageTask(bitmap, cutoutPath, false);
						ReplaceBitmapTask saveMask = new ReplaceBitmapTask(scaledBitmap, maskPath);
						executeTaskCompat(saveOutput);
						executeTaskCompat(saveCutout);
						executeTaskCompat(saveMask);
					}
				}

				super.onPostExecute(result);
			}
		}.execute();

	}

	/**
	 * Writes one bitmap to one path off the main thread; with the copy flag set it writes a copy
	 * from ImageUtils.copyBitmap instead of the bitmap passed in.
	 */
	private class SaveImageTask extends AsyncTask<Void, Void, Void> {

		private Bitmap bitmap;
		private String path;
		private boolean scaleBitmap;

		public SaveImageTask(Bitmap bitmap, String path, boolean scaleBitmap) {

			this.bitmap = bitmap;
			this.path = path;
			this.scaleBitmap = scaleBitmap;
		}

		@Override
		protected Void doInBackground(Void... params) {

			if (bitmap != null && !bitmap.isRecycled()) {
				if (scaleBitmap) {

					bitmap = ImageUtils.copyBitmap(bitmap);

				}

				writeBitmapFile(bitmap, path);
				System.gc();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Counts completions on the main thread. Only the third one, in result-return mode,
			// closes the dialog, hides the progress views and returns outputPath.
			savedCount++;
			if (savedCount == 3) {

				if (getIntent().getBooleanExtra("result_return", false)) {
					if (loadingDialog != null) {
						loadingDialog.dismissDialog();
						loadingDialog = null;
					}
					progressView.setVisibility(View.GONE);
					processMsgText.setVisibility(View.GONE);
					finishWithResult();
				}
			}

		}
	}

	/**
	 * Writes a copy of the bitmap; if copying or writing throws, it writes the original bitmap
	 * instead, and afterwards dismisses the save dialog.
	 */
	private class SaveResultTask extends AsyncTask<Void, Void, Void> {

		private Bitmap bitmap;
		private String path;

		public SaveResultTask(Bitmap bitmap, String path) {

			this.bitmap = bitmap;
			this.path = path;

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				bitmap = ImageUtils.copyBitmap(bitmap);
				writeBitmapFile(bitmap, path);
			} catch (Exception e) {

				writeBitmapFile(bitmap, path);

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (loadingDialog != null) {
				loadingDialog.dismissDialog();
				loadingDialog = null;
			}
		}
	}

	/**
	 * Writes the bitmap and then recycles it, so the bitmap passed in must not be drawn
	 * afterwards; isReady turns true on the main thread when done.
	 */
	private class ReplaceBitmapTask extends AsyncTask<Void, Void, Void> {

		private Bitmap bitmap;
		private String path;

		public ReplaceBitmapTask(Bitmap bitmap, String path) {

			this.bitmap = bitmap;
			this.path = path;

		}

		@Override
		protected Void doInBackground(Void... params) {

			if (!bitmap.isRecycled()) {
				writeBitmapFile(bitmap, path);
				bitmap.recycle();
				bitmap = null;
				System.gc();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			isReady = true;
		}
	}

	/**
	 * PNG is lossless, so the quality value 100 has no effect on the output. An IOException is
	 * printed, and the stream is closed in every case.
	 */
	void writeBitmapFile(Bitmap bitmap, String path) {

		if (Uri.fromFile(new File(path)) != null) {
			FileOutputStream out = null;

			try {
				out = new FileOutputStream(path);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				ImageUtils.closeQuietly(out);
			}
		}
	}

	/**
	 * A ".nomedia" file tells the Android media scanner to skip the folder, which keeps the
	 * intermediate cutout and mask files out of galleries; an existing file is left alone.
	 */
	void createNoMediaFile() {

		String folderPath = FolderPaths.create(AICutScreen.this).advanceCutFolder;
		File directory = new File(folderPath);
		directory.mkdirs();
		File noMediaFile = new File(folderPath + File.separator + ".nomedia");
		if (!noMediaFile.exists()) {

			try {
				noMediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Prefers the stored usage string and falls back to the launch count preference when that
	 * string is null, empty or not a number. For example, "abc" throws on parsing and the launch
	 * count is used.
	 */
	void readUsageCount() {
		String existingCounter = null;
		try {
			existingCounter = ImageUtils.getSavedUsage(AICutScreen.this);
			if (existingCounter == null || TextUtils.isEmpty(existingCounter)) {
				existingCounter = AppPreferences.getLaunchCount(this) + "";
			}
			usageCount = Integer.parseInt(existingCounter);
		} catch (Exception e) {
			e.printStackTrace();
			usageCount = AppPreferences.getLaunchCount(this);
		}
	}

	/**
	 * Stops at usageLimit, so a count of 10 with a limit of 10 stays 10. It writes to both stores
	 * so later reads agree.
	 */
	void incrementUsageCount() {
		if (usageCount < usageLimit) {
			++usageCount;
		}
		AppPreferences.setLaunchCount(this, usageCount);
		ImageUtils.saveUsage(AICutScreen.this, usageCount + "");
	}

	

	/**
	 * Returns the cutout built from the server's label map, or null when decoding fails or any
	 * step throws; ResponseListener turns null into code 151.
	 */
	Bitmap buildMaskedImage(Context ctx, byte[] response, String url) {

		Bitmap bitmap = null;
		try {

			DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
			// The original is loaded at screen size into scaledBitmap, and the label map is then
			// cropped to that exact width and height so its pixels line up for mergeMask.
			scaledBitmap = BitmapLoader.loadBitmap(ctx, Uri.fromFile(new File(url)), dm.widthPixels, dm.heightPixels);

			this.sourceBitmap = BitmapFactory.decodeByteArray(response, 0, response.length);
			if (ImageUtils.isDecodeFailed(sourceBitmap))
				return null;
			sourceBitmap = ImageScaling.scaleBitmap(sourceBitmap, scaledBitmap.getWidth(), scaledBitmap.getHeight(), ImageScaling.ScaleMode.CROP);

			// An immutable decoded bitmap is replaced by a mutable ARGB_8888 copy before the label
			// filters run.
			if (!sourceBitmap.isMutable())
				sourceBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

			loadLabelItems();
			if (labelItems != null && labelItems.size() > 0) {

				// Starts from the first sorted item, then takes the first item whose colour
				// appears in the map; when none appear, the first item's label is still used.
				selectedLabel = labelItems.get(0).getType();
				for (DetectionType labelItem : labelItems) {

					if (labelItem.isAvailable()) {
						selectedLabel = labelItem.getType();
						break;
					}
				}
				bitmap = SegmentationLabels.keepLabelPixels(sourceBitmap, selectedLabel);

			} else {
				// Runs only when the label list is null or empty, and falls back to the first
				// label name.
				bitmap = SegmentationLabels.keepLabelPixels(sourceBitmap, SegmentationLabels.labels[0]);
			}

			// The kept label pixels act as a mask over scaledBitmap, and the result has
			// scaledBitmap's size.
			return ImageUtils.mergeMask(scaledBitmap, bitmap, scaledBitmap.getWidth(), scaledBitmap.getHeight());

		} catch (Exception e) {

			return null;
		}
	}

	// Runs the native clean-up pass over the bitmap's pixels.
	Bitmap removeBackground(Bitmap bitmap, int level) {

		// Pixels are read row by row with a stride equal to the width, and the returned array is
		// wrapped as a new ARGB_8888 bitmap of the same size; level is passed straight through.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createBitmap(AutoBgRemoverNdkClass.removerFromNdkCleanUp(pixels, -1, -1, bitmap.getWidth(), bitmap.getHeight(), level),
				bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	}

	/**
	 * Builds one DetectionType per label name, recording whether its colour occurs in sourceBitmap
	 * and a group rank. The ranks are 5 for people and animals, 4 for vehicles, 3 for furniture, 2
	 * for potted plant, 1 for bottle and tv, and 0 for background and any unlisted name;
	 * ResultSorter then orders the list.
	 */
	private void loadLabelItems() {

		String[] labelNames = SegmentationLabels.labels;
		boolean[] labelsAvailable = new boolean[labelNames.length];
		containsLabels(sourceBitmap, labelNames, labelsAvailable);

		labelItems = new ArrayList<>();
		for (int i = 0; i < labelNames.length; i++) {
			int group = 0;
			String label = labelNames[i];
			if (label.equals("person") || label.equals("bird") || label.equals("cat") || label.equals("cow") || label.equals("dog") || label.equals("horse")
					|| label.equals("sheep")) {
				group = 5;
			} else if (label.equals("aeroplane") || label.equals("bicycle") || label.equals("bus") || label.equals("car") || label.equals("motorbike")
					|| label.equals("train") || label.equals("boat")) {
				group = 4;
			} else if (label.equals("chair") || label.equals("diningtable") || label.equals("sofa")) {
				group = 3;
			} else if (label.equals("pottedplant")) {
				group = 2;
			} else if (label.equals("bottle") || label.equals("tv")) {
				group = 1;
			} else if (label.equals("background")) {
				group = 0;
			}
			labelItems.add(new DetectionType(labelNames[i], group, labelsAvailable[i]));
		}
		ResultSorter.sortByScore(labelItems);
	}

	/**
	 * For each label, scans every pixel for an exact colour match and stops at the first hit, so
	 * the worst case is labels times pixels comparisons. Flags already true are never cleared.
	 */
	private static void containsLabels(Bitmap bitmap, String[] labelsToFind, boolean[] labelsAvailable) {

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int size = w * h;
		int[] pixels = new int[size];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int j = 0; j < labelsToFind.length; j++) {
			int color;
			color = SegmentationLabels.getColor(labelsToFind[j]);
			for (int i = 0; i < size; i++) {
				if (pixels[i] == color) {
					labelsAvailable[j] = true;
					break;
				}
			}
		}
	}

	/**
	 * The options layout is hidden again when at most one non-background item exists, but MaskTask
	 * still runs once with the adapter's initial selection, so a cutout is shown either way.
	 */
	void showExtractOptions() {

		extractOptionsLayout = findViewById(ResIds.layout_extract_options);
		extractOptionsLayout.setVisibility(View.VISIBLE);
		extractSpinner = findViewById(ResIds.spinner_extract_all);
		if (labelItems != null && labelItems.size() > 0) {

			if (isSingleSubject(labelItems)) {
				extractOptionsLayout.setVisibility(View.GONE);
			}
			extractAdapter = new DetectionAdapter(this, LayoutIds.spinner_item_extract_options, labelItems, new DetectionAdapter.SelectionListener() {

				// Each spinner change rebuilds the cutout from the selected types; an empty
				// selection leaves the current cutout in place but still marks the change.
				@Override
				public void onSelected(int selectedIndex, String label) {

					List<String> types = extractAdapter.getSelectedTypes();
					if (types.size() > 0) {
						maskTask = new MaskTask();
						maskTask.execute(types);
					}
					userChanged = true;

				}
			});
			extractSpinner.setAdapter(extractAdapter);
			List<String> types = extractAdapter.getSelectedTypes();

			maskTask = new MaskTask();
			maskTask.execute(types);

		} else {

			extractOptionsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds resultBitmap from a list of label types; if the in-memory label map or original is
	 * gone, it decodes them from maskFileName and maskPath.
	 */
	class MaskTask extends AsyncTask<List<String>, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(List<String>... params) {

			try {

				List<String> list = params[0];
				if (list.size() > 0) {
					if (sourceBitmap == null) {
						sourceBitmap = BitmapFactory.decodeFile(maskFileName);

					}

					// The temporary label mask is recycled after merging. On failure or an empty
					// list, the previous resultBitmap is returned unchanged.
					Bitmap labelMask = SegmentationLabels.keepLabelsPixels(sourceBitmap, list);
					if (scaledBitmap == null)
						scaledBitmap = BitmapFactory.decodeFile(maskPath);

					if (scaledBitmap != null && labelMask != null) {

						resultBitmap = ImageUtils.mergeMask(scaledBitmap, labelMask, scaledBitmap.getWidth(), scaledBitmap.getHeight());
					}
					if (labelMask != null) {

						labelMask.recycle();
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

			return resultBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (loadingDialog != null) {

				loadingDialog.dismissDialog();
			}
			// The view gets its own copy, separate from resultBitmap, which later runs replace.
			responseImage.setImageBitmap(ImageUtils.copyBitmap(resultBitmap));

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {

			// No dialog is created once the activity is finishing.
			if (AICutScreen.this != null && !AICutScreen.this.isFinishing()) {
				loadingDialog = new ProcessDialog(AICutScreen.this);
			}
			super.onPreExecute();
		}

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	/**
	 * Latest mask rebuild; a new one replaces it on every selection.
	 */
	MaskTask maskTask;

	private void startTimer() {

		timer = new Timer();
		// The first tick comes after 1 ms and then every 800 ms on the timer's own thread. Each
		// tick adds one to value and posts it as message 5 until maxValue is reached, and then the
		// timer cancels itself.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (value < maxValue) {
					value++;
					if (handler != null) {
						Message msg = new Message();
						msg.what = 5;
						msg.arg1 = value;
						handler.sendMessage(msg);
					}
				} else {
					cancelTimer();
				}
			}
		}, 1, 800);

	}

	private void cancelTimer() {

		// Does nothing when no timer was ever started; purge drops cancelled tasks from the queue.
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}
}
