package app.segmentation;

import android.content.Context;

import e.a.a.e_2;
import e.a.a.n;
import e.a.a.o;
import e.a.a.v.m;
import app.imaging.AppPreferences;
import app.resource.ids.ResArrays;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MaskUploader {

    public static void upload(final Context ctx,
                              o.a failure, o.b<byte[]> success,
                              MaskUploadRequest.ProgressListener progressListener,
                              final String filePath) {

        n queue = m.a(ctx);

        String url = "https://ml.api.example/GrabcutImageMask";

        File file = new File(filePath);

        HashMap<String, File> fileParams = new HashMap<String, File>();
        // The file goes out as the multipart part named "file".
        fileParams.put("file", file);

        HashMap<String,String> params = new HashMap<>();
        params.put("unique_key", "");

        try {
            // The stored colorize option indexes the option values array; if that lookup throws,
            // for example because the index is out of range, the first value is sent instead.
            params.put("option", "" + ctx.getResources().getIntArray(ResArrays.background_options_values)[AppPreferences.getColorizeOption(ctx)]);
        } catch (Exception e) {
            params.put("option", "" + ctx.getResources().getIntArray(ResArrays.background_options_values)[0]);
        }

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "multipart/form-data");


        e.a.a.m maskUploadReq = new MaskUploadRequest(
                url, failure, success, progressListener, fileParams, params, headers);

        // 30 s timeout, one retry
        maskUploadReq.M(new e_2(30000, 1, 1));

        queue.a(maskUploadReq);
    }
}
