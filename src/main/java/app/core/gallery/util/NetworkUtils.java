/*
 * Checks connectivity and performs blocking GETs for the screens that use online services.
 * serviceUrl only rewrites an address when services.base is set. fetch turns every failure into
 * null, so callers cannot tell being offline from a bad status.
 */
package app.core.gallery.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network check and plain GET for every screen that talks to the online services.
 */
public class NetworkUtils {

    /**
     * Base URL of a server that stands in for every online service (system property
     * "services.base", e.g. http://localhost:8080). Unset, the services' own URLs are used.
     */
    public static final String SERVICES_BASE_PROPERTY = "services.base";

    /**
     * True only when an active network exists and reports itself connected; a missing
     * ConnectivityManager counts as offline.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Sends a service URL to the stand-in server when one is set: base + "/" + host + path and query. */
    public static String serviceUrl(String url) {
        String base = System.getProperty(SERVICES_BASE_PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        return base + "/" + url.substring(url.indexOf("://") + 3);
    }

    /** GETs the URL and returns the body, or null when the request fails or is not answered with 200. */
    public static String fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting may take up to 15 s and each read up to 30 s; either timeout throws into
            // the catch and yields null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status but 200, including other 2xx codes, returns null without reading the
            // body; the finally block still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
