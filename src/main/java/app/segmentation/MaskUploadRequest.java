package app.segmentation;

import e.a.a.k;
import e.a.a.m;
import e.a.a.o;
import e.a.a.u;

import j.a.a.c.b.e_2;
import j.a.a.c.b.j_2;
import j.a.a.c.b.l.d_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * POST request with a multipart body built once in the constructor from the file and text parts.
 * The response is passed on as raw bytes.
 */
public class MaskUploadRequest extends m<byte[]> {

    public final o.b<byte[]> listener;
    public final ProgressListener progressListener;
    public final HashMap<String, File> files;
    public final Map<String, String> params;
    public final Map<String, String> headers;
    public j_2 entityBuilder = j_2.g();
    public HttpEntity entity;

    /**
     * @param files         map with part name as key and file as value
     * @param headers       custom headers
     */
    public MaskUploadRequest(String url, o.a errorListener,
                             o.b<byte[]> listener,
                             ProgressListener progressListener,
                             HashMap<String, File> files, Map<String, String> params,
                             Map<String, String> headers) {

        // 1 = POST
        super(1, url, errorListener);
        this.listener = listener;
        this.progressListener = progressListener;
        this.files = files;
        this.params = params;
        this.headers = headers;

        entityBuilder.k(e_2.BROWSER_COMPATIBLE);

        try {
            entityBuilder.j(j.a.a.e.b.a("UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        addParts();

        entity = entityBuilder.e();
    }

    @Override
    public Map<String, String> p() {
        return headers != null ? headers : super.p();
    }

    @Override
    public String m() {
        // The body content type comes from the built entity, so it matches the body that l()
        // writes.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] l() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            // Only file lengths are summed, not text parts or part headers. So the reported
            // percentage can pass 100 near the end: a 1,000-byte file plus 200 bytes of other
            // content ends at 120.
            long c = 0;

            for (Map.Entry<String, File> file : files.entrySet()) {
                c += file.getValue().length();
            }

            entity.writeTo(new ProgressOutputStream(bos, c, progressListener));
        } catch (IOException e) {
            // After an IOException, whatever was written before the failure is still returned.
            u.c("IOException writing to ByteArrayOutputStream");
        }

        return bos.toByteArray();
    }


    @Override
    public void h(byte[] response) {
        listener.a(response);
    }

    @Override
    public o<byte[]> I(k response) {
        try {
            return o.c(response.a, n());
        } catch (Exception e) {
            e.printStackTrace();
            return o.c(response.a, n());
        }
    }

    /**
     * Adds the file and text parts to the entity builder.
     */
    public final void addParts() {
        if (files != null) {
            for (Map.Entry<String, File> file : files.entrySet()) {
                entityBuilder.a(
                        file.getKey(),
                        new d_2(file.getValue(),
                                j.a.a.c.a.a("image/*"),
                                file.getValue().getName()));
            }
        }

        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                entityBuilder.c(param.getKey(), param.getValue());
            }
        }
    }


    /*
        * Progress listener
     */

    public interface ProgressListener {
        void onProgress(long transferred, int progress);
    }

    /**
     * Passes every byte through to the wrapped stream and reports the running byte count and
     * percentage on each write.
     */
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

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
            if (listener != null) {
                // Bytes are counted only while a listener is present.
                bytesWritten += length;
                // 100 * bytesWritten is computed in long before the cast, and integer division
                // truncates: 255 of 1,000 bytes reports 25.
                listener.onProgress(bytesWritten, (int) ((100 * bytesWritten) / totalBytes));
            }
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            if (listener != null) {
                bytesWritten++;
                listener.onProgress(bytesWritten, (int) ((100 * bytesWritten) / totalBytes));
            }
        }
    }
}
