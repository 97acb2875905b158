/*
 * AsyncTask that streams a content Uri into a new timestamp-named .jpg in the recent-picks folder
 * on a worker thread. On the UI thread it then passes the Uri, the file or null, and a success
 * flag to the listener.
 */
package app.image;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import app.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a picked content Uri into a file under the recent-picks folder and reports the file on the
 * UI thread (null when the copy failed).
 */
public class UriCopyTask extends AsyncTask<Void, Void, File> {

    public interface UriCopyListener {
        void onUriCopied(Uri inputUri, File resultFile, boolean ok);
    }

    private final Activity activity;
    private final Uri uri;
    private final UriCopyListener listener;

    public UriCopyTask(Activity activity, Uri uri, UriCopyListener listener) {
        this.activity = activity;
        this.uri = uri;
        this.listener = listener;
    }

    @Override
    protected File doInBackground(Void... voids) {
        File dir = new File(StoragePaths.create(activity).recentPicksDir);
        // The .jpg name is fixed whatever the source format; only the current milliseconds vary.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partly written file; a null stream from openInputStream also lands here
            // through the read.
            file.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        // ok is just file != null.
        listener.onUriCopied(uri, file, file != null);
    }
}
