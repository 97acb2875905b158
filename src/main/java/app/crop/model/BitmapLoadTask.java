/*
 * Loads an image from a url off the UI thread with Universal Image Loader's synchronous load and
 * hands the bitmap to a BitmapCallback. Unless silent, onPreExecute shows a non-cancelable spinner
 * dialog that onPostExecute dismisses. On failure it shows a connection toast and still calls the
 * callback, passing null.
 */
package app.crop.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.km.waterfallframes.R;

public class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
    public Context context;
    public String url;
    public BitmapCallback listener;
    public ProgressDialog progressDialog;
    /**
     * When true, no dialog or toast appears and a failed load never reaches the listener.
     */
    public boolean silent;

    public BitmapLoadTask(Context context, String url, BitmapCallback listener, boolean silent) {
        this.context = context;
        this.url = url;
        this.listener = listener;
        this.silent = silent;
    }

    @Override
    public Bitmap doInBackground(Void... voids) {
        try {
            return com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(url) ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception becomes a null result, which onPostExecute treats as a failure.
        return null;
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (bitmap != null)
            listener.onBitmapReady(bitmap);
        else if (!silent) {
            Toast.makeText(context, context.getString(R.string.__gallery_msg_check_internet_connection), Toast.LENGTH_LONG).show();
            listener.onBitmapReady(bitmap);
        }
    }

    @Override
    public void onPreExecute() {
        if (!silent) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.loading_image));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }
}
