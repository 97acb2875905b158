/*
 * Sends one or more files plus text fields as a single multipart POST through Volley and delivers
 * the raw response bytes to the listener. The constructor adds every part and builds the entity
 * once, so the files and params maps must be complete before construction; later changes to them
 * are not sent. getBodyContentType and getBody both read that same entity, which keeps the
 * multipart boundary in the header equal to the one in the body. getBody writes through
 * ProgressOutputStream, which reports a running byte count and a percentage whose base is the
 * files' lengths alone.
 */
package app.segmentation;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.CharsetUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

public class MaskUploadRequest extends Request<byte[]> {

    public final Response.Listener<byte[]> listener;
    public final ProgressListener progressListener;
    public final HashMap<String, File> files;
    public final Map<String, String> params;
    public final Map<String, String> headers;
    public MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
    public HttpEntity entity;

    /**
     * @param files         map with part name as key and file as value
     * @param headers       custom headers
     */
    public MaskUploadRequest(String url, Response.ErrorListener errorListener,
                             Response.Listener<byte[]> listener,
                             ProgressListener progressListener,
                             HashMap<String, File> files, Map<String, String> params,
                             Map<String, String> headers) {

        super(Request.Method.POST, url, errorListener);
        this.listener = listener;
        this.progressListener = progressListener;
        this.files = files;
        this.params = params;
        this.headers = headers;

        // Browser-compatible mode keeps the per-part headers minimal, as an HTML form upload would
        // send them.
        entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        try {
            // If the charset lookup throws, the error is only printed and the builder keeps its
            // default charset.
            entityBuilder.setCharset(CharsetUtils.get("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Parts must be added before build(), because the entity is built only once, on the next
        // line.
        addParts();

        entity = entityBuilder.build();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A non-null map, even an empty one, replaces Volley's default headers completely.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        // The body content type comes from the built entity, so it matches the body that getBody()
        // writes.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            long fileBytes = 0;

            // Unlike addParts, this loop does not check files for null, so getBody needs a
            // non-null map.
            for (Map.Entry<String, File> file : files.entrySet()) {
                fileBytes += file.getValue().length();
            }

            // The body is serialized into memory, so progress counts bytes copied into the buffer,
            // not bytes sent on the network.
            entity.writeTo(new ProgressOutputStream(bos, fileBytes, progressListener));
        } catch (IOException e) {
            // After an IOException the method still returns whatever bytes were written before the
            // failure.
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }

        return bos.toByteArray();
    }


    @Override
    public void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }

    @Override
    public Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        try {
            // The response bytes are passed through unchanged, together with this request's cache
            // entry.
            return Response.success(response.data, getCacheEntry());
        } catch (Exception e) {
            e.printStackTrace();
            return Response.success(response.data, getCacheEntry());
        }
    }

    /**
     * Adds the file and text parts to the entity builder.
     */
    public final void addParts() {
        if (files != null) {
            for (Map.Entry<String, File> file : files.entrySet()) {
                entityBuilder.addPart(
                        file.getKey(),
                        new FileBody(file.getValue(),
                                ContentType.create("image/*"),
                                file.getValue().getName()));
            }
        }

        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Text fields come after all file parts; within each group the order follows the
                // map's iteration order.
                entityBuilder.addTextBody(param.getKey(), param.getValue());
            }
        }
    }


    /*
        * Progress listener
     */

    public interface ProgressListener {
        /**
         * transferred is the cumulative byte count; progress is a whole-number percentage.
         */
        void onProgress(long transferred, int progress);
    }

    public static class ProgressOutputStream extends FilterOutputStream {

        public final ProgressListener listener;
        public long totalBytes;
        public long bytesWritten;

        public ProgressOutputStream(OutputStream out, long totalBytes, ProgressListener listener) {
            super(out);
            this.totalBytes = totalBytes;
            this.listener = listener;
            bytesWritten = 0;
        }

        /**
         * FilterOutputStream's default bulk write calls write(int) once per byte, so overriding
         * both methods counts each bulk write once and keeps it a single call to the wrapped
         * stream.
         */
        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            // The wrapped stream is written first, so bytes are counted only after that write
            // returns normally.
            out.write(buffer, offset, length);
            if (listener != null) {
                bytesWritten += length;
                // 100 * bytesWritten is computed in long before the cast, and integer division
                // truncates: 255 of 1,000 bytes reports 25. With no file bytes to send it reports 100.
                listener.onProgress(bytesWritten, totalBytes > 0 ? (int) ((100 * bytesWritten) / totalBytes) : 100);
            }
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            if (listener != null) {
                bytesWritten++;
                listener.onProgress(bytesWritten, totalBytes > 0 ? (int) ((100 * bytesWritten) / totalBytes) : 100);
            }
        }
    }
}
