/*
 * Saves a bitmap as a JPEG off the UI thread and reports the outcome on it. onPreExecute builds a
 * progress dialog, doInBackground calls saveBitmap, and onPostExecute dismisses the dialog, calls
 * the callback on success and shows a toast. saveBitmap optionally mirrors the image, writes it
 * through MediaStore on Android Q and later or to a plain file plus a MediaStore row before that,
 * and records savedFile and savedUri. The saved flag carries the result from the background step
 * to the UI step.
 */
package app.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.km.waterfallframes.R;

import app.imaging.ImageUtils;
import app.imaging.ProcessDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageSaveTask extends AsyncTask<Void, Void, Void> {
    public Activity activity;
    public Bitmap bitmap;
    /**
     * Written only by doInBackground and read in onPostExecute; it stays false when there is no
     * bitmap.
     */
    public boolean saved;
    public ProcessDialog progressDialog;
    public SaveCallback listener;
    /**
     * Set on every call that reaches it, even on Q and later where no file is written directly;
     * its name then supplies the MediaStore display name.
     */
    public File savedFile;
    /**
     * A MediaStore content URI on Q and later, or a FileProvider URI on older releases.
     */
    public Uri savedUri;

    /**
     * The constructor overwrites this default, and it must not be null because saveBitmap unboxes
     * it in an if test.
     */
    public Boolean mirrorOnSave = true;

    public ImageSaveTask(Activity activity, Bitmap bitmap, Boolean isMirror,SaveCallback listener) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.listener = listener;
        this.mirrorOnSave=isMirror;
    }

    @Override
    public Void doInBackground(Void... inputImages) {

        // With no bitmap nothing is written, saved stays false, and the failure toast shows.
        if (this.bitmap != null) {
            saved = saveBitmap(mirrorOnSave);

        }
        return null;
    }

    public final String generateFileName() {
        // Gives fourteen digits from year down to second, so two saves within the same second get
        // the same name.
        DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = formatter.format(new Date());
        // Spaces in the app name become underscores so the file name has none.
        return activity.getString(R.string.app_name).replace(" ", "_") + time + ".jpg";
    }

    @Override
    public void onPostExecute(Void dummy) {
        if (progressDialog != null)
            progressDialog.dismissDialog();
        if (saved) {
            if (listener != null)
                listener.onSaved(savedUri, savedFile != null ? savedFile.getAbsolutePath() : null);
            Toast.makeText(activity, R.string.msg_saved, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, R.string.msg_save_failed, Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(dummy);
    }

    public final boolean saveBitmap(Boolean isMirror) {
        if(isMirror){
            // The result replaces the field, so the recycle below acts on the mirrored bitmap.
            bitmap=ImageUtils.mirrorBitmap(bitmap);
        }
        boolean fileSaved = false;
        File savePath = ImageUtils.getSaveDirectory(this.activity);
        if (!savePath.exists()) {
            savePath.mkdirs();
        }
        String fileName = generateFileName();
        this.savedFile = new File(savePath, fileName);
        OutputStream outputStream = null;
        try {
            // On Q and later the image goes into a MediaStore row under DCIM in a folder named
            // after the app, and the stream comes from the resolver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = activity.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, this.savedFile.getName());
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.ALBUM, activity.getString(R.string.app_name));
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + activity.getString(R.string.app_name));
                this.savedUri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues);
                outputStream = resolver.openOutputStream(savedUri);
            } else {
                // Before Q the file is written directly and registered by its path; lastModified
                // is read right after the stream opens, before any bytes are written.
                outputStream = new FileOutputStream(savedFile);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, savedFile.getPath());
                values.put(MediaStore.Images.Media.DATE_TAKEN, savedFile.lastModified());
                activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // The authority must match a provider declared as the package name plus
                // ".FileProvider", or this call throws and the save counts as failed.
                savedUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".FileProvider", savedFile);
            }


            // Quality is 90 on the 0–100 scale. Any exception up to this point, or a write that
            // compress reports as failed, leaves fileSaved false.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) throw new IOException(fileName);
            outputStream.flush();
            outputStream.close();
            // Lets observers of savedUri know the image has changed.
            activity.getContentResolver().notifyChange(savedUri, null);
            fileSaved = true;
        } catch (Exception e) {
            e.printStackTrace();
            ImageUtils.closeQuietly(outputStream);
        }
        // The bitmap in the field is recycled whether or not the save succeeded; when it was not
        // mirrored this is the caller's own bitmap, which must not be drawn afterwards.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
        return fileSaved;
    }

    @Override
    public void onPreExecute() {

        // Built on the UI thread before doInBackground runs; onPostExecute dismisses it.
        progressDialog = new ProcessDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.save_progress_msg));
        super.onPreExecute();
    }

    /**
     * Called on the UI thread, only after a successful save, with the URI and the absolute file
     * path.
     */
    public interface SaveCallback {
        void onSaved(Uri uri, String path);
    }
}
