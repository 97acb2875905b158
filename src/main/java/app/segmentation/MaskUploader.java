/*
 * Builds and queues one mask upload for a single image file, sending it as the part "file"
 * together with an "option" field taken from the stored colorize preference.
 */
package app.segmentation;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import app.core.gallery.util.NetworkUtils;
import app.imaging.AppPreferences;
import app.resource.ids.ResArrays;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MaskUploader {

    public static void upload(final Context ctx,
                              Response.ErrorListener failure, Response.Listener<byte[]> success,
                              MaskUploadRequest.ProgressListener progressListener,
                              final String filePath) {

        // A new request queue is created on every call.
        RequestQueue queue = Volley.newRequestQueue(ctx);

        String url = NetworkUtils.serviceUrl("https://ml.api.example/GrabcutImageMask");

        File file = new File(filePath);

        HashMap<String, File> fileParams = new HashMap<String, File>();
        fileParams.put("file", file);

        HashMap<String,String> params = new HashMap<>();
        params.put("unique_key", "");

        try {
            // The stored preference is an index into the integer array of option values; for
            // example, preference 2 sends the array's third value as text.
            params.put("option", "" + ctx.getResources().getIntArray(ResArrays.background_options_values)[AppPreferences.getColorizeOption(ctx)]);
        } catch (Exception e) {
            // If that lookup throws, for example because the index is out of range, the array's
            // first value is sent instead.
            params.put("option", "" + ctx.getResources().getIntArray(ResArrays.background_options_values)[0]);
        }

        // An empty map still makes MaskUploadRequest.getHeaders skip Volley's default headers.
        Map<String, String> headers = new HashMap<String, String>();


        Request<byte[]> maskUploadReq = new MaskUploadRequest(
                url, failure, success, progressListener, fileParams, params, headers);

        // 30 s timeout, one retry
        maskUploadReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));

        // Adding the request starts it asynchronously; Volley calls the success and failure
        // listeners on the main thread.
        queue.add(maskUploadReq);
    }
}
