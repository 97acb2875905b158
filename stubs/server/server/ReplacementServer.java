/*
 * Stands in for the app's online services, whose hosts cannot be reached here: the photo service (user collections,
 * collection photos, download links, photo search), Flickr photo search and its image files, the top-background and
 * sticker CDNs, and the GrabCut mask service. A JDK HTTP server on a free localhost port; requests arrive as
 * <base>/<original host><original path and query> (NetworkUtils.serviceUrl) and every answer is computed from the
 * request and the catalogue in stubs/server/data (images in data/images, served at <base>/<name>.png).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class ReplacementServer {

    /** Set once the server runs; read before starting, so a second class loader (another Robolectric sandbox) reuses it. */
    private static final String RUNNING = "services.server";
    private static final File DATA = new File(System.getProperty("services.data", "stubs/server/data"));
    /** SegmentationLabels' "person" colour (192,128,128) in OpenCV's BGR order. */
    private static final Scalar PERSON = new Scalar(128, 128, 192);

    private static JSONObject catalogue;
    private static boolean openCvLoaded;

    public static void main(String[] args) {
        System.out.println(start());
    }

    public static synchronized String start() {
        synchronized (System.getProperties()) {
            String base = System.getProperty(RUNNING);
            if (base == null) {
                try {
                    catalogue = new JSONObject(new String(Files.readAllBytes(new File(DATA, "catalogue.json").toPath()), StandardCharsets.UTF_8));
                    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
                    String own = "http://localhost:" + server.getAddress().getPort();
                    server.createContext("/", exchange -> serve(exchange, own));
                    server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                        Thread t = new Thread(r, "replacement-server");
                        t.setDaemon(true);
                        return t;
                    }));
                    server.start();
                    base = own;
                    System.setProperty(RUNNING, base);
                } catch (Exception e) {
                    throw new IllegalStateException("replacement server did not start", e);
                }
            }
            System.setProperty("services.base", base);
            return base;
        }
    }

    private static void serve(HttpExchange exchange, String base) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            int hostEnd = path.indexOf('/', 1);
            if (hostEnd < 0) {
                // One segment: the server's own files (images, owner pages).
                String name = path.substring(1);
                if (name.startsWith("@")) {
                    StringBuilder page = new StringBuilder("<html><body><h1>" + name + "</h1>");
                    for (JSONObject photo : photosWhere(p -> ("@" + p.getString("owner")).equals(name))) {
                        page.append("<p>").append(photo.getString("title")).append("</p>");
                    }
                    send(exchange, 200, "text/html", page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
                } else {
                    sendImage(exchange, name.replaceFirst("\\.png$", ""), 0, false);
                }
                return;
            }
            String route = path.substring(hostEnd);
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Matcher m;
            if (route.equals("/GrabcutImageMask") && exchange.getRequestMethod().equals("POST")) {
                grabCut(exchange);
            } else if ((m = match("/users/([^/]+)/collections", route)) != null) {
                JSONArray list = new JSONArray();
                JSONArray collections = catalogue.getJSONArray("collections");
                for (int i = 0; i < collections.length(); i++) {
                    JSONObject c = collections.getJSONObject(i);
                    if (c.getString("user").equals(m.group(1))) {
                        JSONObject cover = photoJson(photo(c.getJSONArray("photos").getString(0)), base).getJSONObject("urls");
                        list.put(new JSONObject().put("id", c.getString("id")).put("title", c.getString("title"))
                                .put("total_photos", c.getJSONArray("photos").length())
                                .put("cover_photo", new JSONObject().put("urls", cover)));
                    }
                }
                sendJson(exchange, list.toString());
            } else if ((m = match("/collections/([^/]+)/photos", route)) != null) {
                JSONObject c = find(catalogue.getJSONArray("collections"), "id", m.group(1));
                if (c == null) {
                    send(exchange, 404, "application/json", "{\"errors\":[\"Couldn't find Collection\"]}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JSONArray list = new JSONArray();
                for (int i = 0; i < c.getJSONArray("photos").length(); i++) {
                    list.put(photoJson(photo(c.getJSONArray("photos").getString(i)), base));
                }
                sendJson(exchange, list.toString());
            } else if ((m = match("/photos/([^/]+)/download", route)) != null) {
                JSONObject photo = photo(m.group(1));
                if (photo == null) {
                    send(exchange, 404, "application/json", "{\"errors\":[\"Couldn't find Photo\"]}".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendJson(exchange, new JSONObject().put("url", base + "/" + photo.getString("id") + ".png").toString());
                }
            } else if (route.equals("/search/photos")) {
                int perPage = Integer.parseInt(query.getOrDefault("per_page", "10"));
                JSONArray results = new JSONArray();
                for (JSONObject photo : photosWhere(p -> matches(p, query.get("query")))) {
                    if (results.length() < perPage) {
                        results.put(photoJson(photo, base));
                    }
                }
                sendJson(exchange, new JSONObject().put("total", results.length()).put("results", results).toString());
            } else if (route.equals("/services/rest/")) {
                // Only method and text are read; api_key and any other arguments are ignored,
                // while Flickr's API rejects a call that has no valid key.
                if (!"flickr.photos.search".equals(query.get("method"))) {
                    sendJson(exchange, "{\"stat\":\"fail\",\"code\":112,\"message\":\"Method not found\"}");
                    return;
                }
                JSONArray list = new JSONArray();
                for (JSONObject p : photosWhere(p -> matches(p, query.get("text")))) {
                    // Flickr gives each photo a secret of its own and real server and farm
                    // numbers; here the secret is the hex hash code of the id and server and farm
                    // are always "1" and 1, so the file route can recompute the secret to check a
                    // request.
                    list.put(new JSONObject().put("id", p.getString("id")).put("owner", p.getString("owner"))
                            .put("secret", secret(p)).put("server", "1").put("farm", 1).put("title", p.getString("title")));
                }
                // Every match is returned as page 1 of 1 and per_page is ignored, unlike Flickr,
                // which pages its search results at 100 per page unless per_page says otherwise.
                sendJson(exchange, new JSONObject().put("photos", new JSONObject().put("page", 1).put("pages", 1)
                        .put("total", list.length()).put("photo", list)).put("stat", "ok").toString());
            } else if ((m = match("/1/([^/_]+)_([^/_]+)_([qc])\\.jpg", route)) != null) {
                // Flickr's static files: <server>/<id>_<secret>_q.jpg is a 150x150 square, _c the full picture.
                JSONObject photo = photo(m.group(1));
                if (photo == null || !secret(photo).equals(m.group(2))) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    // Flickr crops its _q file to a 150x150 square and sizes _c to 800 px on the
                    // longest side; here _q stretches the whole image to 150x150 and _c is the
                    // stored image at full size, drawn over white and re-encoded as JPEG.
                    sendImage(exchange, m.group(1), m.group(3).equals("q") ? 150 : 0, true);
                }
            } else if ((m = match("/backgrounds/topbackgrounds/([^/]+)\\.json", route)) != null) {
                JSONArray names = catalogue.getJSONObject("backgrounds").optJSONArray(m.group(1));
                if (names == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                JSONArray images = new JSONArray();
                for (int i = 0; i < names.length(); i++) {
                    images.put(new JSONObject().put("image", names.getString(i) + ".png").put("thumbnail", names.getString(i) + ".png"));
                }
                sendJson(exchange, new JSONObject().put("base", base + "/").put("images", images).toString());
            } else if (route.equals("/stickers/v1/start1.json")) {
                // Categories: name, folder URL (ending in "/") beside this index, list file name and thumbnail.
                String folders = base + path.substring(0, path.lastIndexOf('/') + 1);
                JSONArray list = new JSONArray();
                JSONArray stickers = catalogue.getJSONArray("stickers");
                for (int i = 0; i < stickers.length(); i++) {
                    JSONObject s = stickers.getJSONObject(i);
                    list.put(new JSONObject().put("name", s.getString("name")).put("folder", folders + s.getString("folder") + "/")
                            .put("json", s.getString("folder") + ".json").put("thumbnail", s.getJSONArray("images").getString(0) + ".png"));
                }
                sendJson(exchange, new JSONObject().put("categories", list).toString());
            } else if ((m = match("/stickers/v1/([^/]+)/([^/]+)", route)) != null) {
                // A category's list (file names, relative to its folder) and the images it names.
                JSONObject category = find(catalogue.getJSONArray("stickers"), "folder", m.group(1));
                JSONArray names = category == null ? new JSONArray() : category.getJSONArray("images");
                List<String> files = new ArrayList<>();
                for (int i = 0; i < names.length(); i++) {
                    files.add(names.getString(i) + ".png");
                }
                if (m.group(2).equals(m.group(1) + ".json")) {
                    sendJson(exchange, new JSONObject().put("stickers", new JSONArray(files)).toString());
                } else if (files.contains(m.group(2))) {
                    sendImage(exchange, m.group(2).replaceFirst("\\.png$", ""), 0, false);
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Multipart upload, part "file": GrabCut with a rectangle inset from the border; foreground in person colour, rest black. */
    private static void grabCut(HttpExchange exchange) throws Exception {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        // The app's Content-Type may come without its boundary: then the body's first line names it.
        String boundary = type.contains("boundary=") ? type.replaceFirst(".*boundary=([^;]+).*", "$1")
                : text.substring(2, Math.max(2, text.indexOf("\r\n")));
        int part = text.indexOf("name=\"file\"");
        int start = text.indexOf("\r\n\r\n", Math.max(part, 0)) + 4;
        int end = text.indexOf("\r\n--" + boundary, start);
        if (part < 0 || end < 0) {
            send(exchange, 400, "text/plain", "no file part".getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (ReplacementServer.class) {
            if (!openCvLoaded) {
                nu.pattern.OpenCV.loadLocally();
                openCvLoaded = true;
            }
        }
        byte[] upload = Arrays.copyOfRange(body, start, end);
        Mat image = Imgcodecs.imdecode(new MatOfByte(upload), Imgcodecs.IMREAD_COLOR);
        if (image.empty()) {
            send(exchange, 400, "text/plain", "not an image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Mat mask = new Mat();
        int dx = Math.max(1, image.cols() / 10), dy = Math.max(1, image.rows() / 10);
        Imgproc.grabCut(image, mask, new Rect(dx, dy, image.cols() - 2 * dx, image.rows() - 2 * dy), new Mat(), new Mat(),
                3, Imgproc.GC_INIT_WITH_RECT);
        // GC_FGD (1) and GC_PR_FGD (3) are the odd labels.
        Mat foreground = new Mat();
        Core.bitwise_and(mask, new Mat(mask.size(), mask.type(), new Scalar(1)), foreground);
        Mat out = Mat.zeros(image.size(), CvType.CV_8UC3);
        out.setTo(PERSON, foreground);
        MatOfByte png = new MatOfByte();
        Imgcodecs.imencode(".png", out, png);
        send(exchange, 200, "image/png", png.toArray());
    }

    /** Photo in the photo service's shape: id, urls.thumb, user.username, user.links.html. */
    private static JSONObject photoJson(JSONObject photo, String base) throws Exception {
        String owner = photo.getString("owner");
        return new JSONObject().put("id", photo.getString("id")).put("description", photo.getString("title"))
                .put("urls", new JSONObject().put("thumb", base + "/" + photo.getString("id") + ".png"))
                .put("user", new JSONObject().put("username", owner).put("links", new JSONObject().put("html", base + "/@" + owner)));
    }

    /** Every word of the query occurs in the title or the tags. */
    private static boolean matches(JSONObject photo, String query) throws Exception {
        String words = (photo.getString("title") + " " + photo.getJSONArray("tags")).toLowerCase(Locale.ROOT);
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        for (String word : q.split("\\s+")) {
            if (!words.contains(word)) {
                return false;
            }
        }
        return !q.isEmpty();
    }

    private static String secret(JSONObject photo) throws Exception {
        return Integer.toHexString(photo.getString("id").hashCode());
    }

    private static JSONObject photo(String id) throws Exception {
        return find(catalogue.getJSONArray("photos"), "id", id);
    }

    private interface Test {
        boolean test(JSONObject photo) throws Exception;
    }

    private static List<JSONObject> photosWhere(Test test) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray photos = catalogue.getJSONArray("photos");
        for (int i = 0; i < photos.length(); i++) {
            if (test.test(photos.getJSONObject(i))) {
                list.add(photos.getJSONObject(i));
            }
        }
        return list;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static Matcher match(String regex, String route) {
        Matcher m = Pattern.compile(regex).matcher(route);
        return m.matches() ? m : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    /** An image of data/images: the PNG as stored, or as JPEG (optionally scaled to a square) for Flickr's file names. */
    private static void sendImage(HttpExchange exchange, String name, int square, boolean jpeg) throws IOException {
        File file = new File(DATA, "images/" + name + ".png");
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        if (!jpeg) {
            send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
            return;
        }
        BufferedImage png = ImageIO.read(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
        int w = square > 0 ? square : png.getWidth(), h = square > 0 ? square : png.getHeight();
        BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.drawImage(png, 0, 0, w, h, Color.WHITE, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(rgb, "jpg", out);
        send(exchange, 200, "image/jpeg", out.toByteArray());
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
