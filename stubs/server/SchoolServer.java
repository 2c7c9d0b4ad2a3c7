// Stand-in for the school's HTTP API (SunnyTask server), which these machines don't have: a small
// in-memory server on 127.0.0.1 answering every /SunnyTask/Api/<Controller>/<Action> the app calls,
// plus /SunnyTask/FileUploadHandler.ashx, seeded from stubs/server/school.json. The logic is in SchoolApi.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class SchoolServer {
    private static SchoolServer forApp;

    private final HttpServer http;
    private SchoolApi api;
    /** Files sent to FileUploadHandler.ashx, by the name under /SunnyTask/Upload/. */
    private final Map<String, byte[]> uploads = new HashMap<>();

    private SchoolServer(int port) throws IOException {
        api = new SchoolApi(loadData());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on the port (0 = a free one). */
    public static SchoolServer start(int port) {
        try {
            return new SchoolServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Starts one server for the app and points Config at it through the system properties
     * sunnytask.ip and sunnytask.newip. If it runs already, answers it with its data loaded afresh from
     * the data file, so each test starts alike; null when the properties point elsewhere. Each
     * Robolectric sandbox loads this class (and Config) anew and can't reach another sandbox's server,
     * so a sandbox's first call starts its own.
     */
    public static synchronized SchoolServer startForApp() {
        if (forApp != null) {
            forApp.reload();
            return forApp;
        }
        if (System.getProperty("sunnytask.ip") != null && System.getProperty("sunnytask.standin") == null) {
            return null;
        }
        forApp = start(0);
        System.setProperty("sunnytask.standin", "true");
        System.setProperty("sunnytask.ip", forApp.baseUrl());
        System.setProperty("sunnytask.newip", forApp.baseUrl());
        return forApp;
    }

    private synchronized void reload() {
        try {
            api = new SchoolApi(loadData());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        uploads.clear();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        SchoolServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("School server: " + server.baseUrl());
    }

    /** stubs/server/school.json from the working directory (the project root). */
    private static JsonObject loadData() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server/school.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            api.base = "http://" + ex.getRequestHeaders().getFirst("Host");
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/SunnyTask/Media/") && path.matches(".*\\.(png|wav)")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                send(ex, 200, contentType(name), media(name));
            } else if (path.startsWith("/SunnyTask/Download/") && path.endsWith(".apk")) {
                // The update's download address: this stand-in holds no installable package, so it says so.
                send(ex, 200, "text/plain; charset=utf-8", ("示范服务器不带安装包：" + path.substring(20)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/SunnyTask/Upload/") && uploads.containsKey(path.substring(18))) {
                send(ex, 200, contentType(path), uploads.get(path.substring(18)));
            } else if (path.equals("/SunnyTask/FileUploadHandler.ashx")) {
                reply(ex, upload(ex.getRequestHeaders().getFirst("Content-Type"), body));
            } else if (path.startsWith("/SunnyTask/Api/")) {
                reply(ex, api(path.substring(15), ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One API call: the query string, the form body and a JSON body (or the JSON in a FormData field) give its fields. */
    private JsonObject api(String action, String query, String contentType, byte[] body) {
        Map<String, String> p = new LinkedHashMap<>();
        form(query, p);
        String text = new String(body, StandardCharsets.UTF_8);
        JsonObject json = null;
        try {
            if ((contentType != null && contentType.contains("json")) || text.trim().startsWith("{")) {
                json = JsonParser.parseString(text).getAsJsonObject();
            } else {
                form(text, p);
                if (p.containsKey("FormData")) {
                    json = JsonParser.parseString(p.get("FormData")).getAsJsonObject();
                }
            }
        } catch (RuntimeException e) {
            return envelope(false, "参数格式错误", null);
        }
        if (json != null) {
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    p.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }
        try {
            JsonElement data = api.call(action, p, json);
            return envelope(true, api.message, data);
        } catch (SchoolApi.Fail fail) {
            return envelope(false, fail.getMessage(), null);
        }
    }

    private static void form(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** FileUploadHandler.ashx: keeps the multipart part "File" and answers the URL it is then served at. */
    private JsonObject upload(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return envelope(false, "没有收到文件", null);
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (int at = raw.indexOf(boundary); at >= 0; ) {
            int headEnd = raw.indexOf("\r\n\r\n", at);
            int next = raw.indexOf("\r\n" + boundary, headEnd + 4);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(raw.substring(at, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            if (head.contains("name=\"File\"")) {
                int dot = head.indexOf("filename=\"") < 0 ? -1 : head.lastIndexOf('.', head.indexOf('"', head.indexOf("filename=\"") + 10));
                String ext = dot < 0 ? "" : head.substring(dot, head.indexOf('"', dot)).toLowerCase();
                String name = "u" + System.nanoTime() + ext;
                byte[] file = new byte[next - headEnd - 4];
                System.arraycopy(body, headEnd + 4, file, 0, file.length);
                uploads.put(name, file);
                return envelope(true, "上传成功", new com.google.gson.JsonPrimitive(api.base + "/SunnyTask/Upload/" + name));
            }
            at = next + 2;
        }
        return envelope(false, "没有收到文件", null);
    }

    private static JsonObject envelope(boolean success, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("Success", success);
        o.addProperty("Message", message);
        o.add("Data", data);
        return o;
    }

    /** Question pictures (.png) and sounds (.wav) of the data, drawn from their names: a coloured picture, a short tone. */
    private static byte[] media(String name) throws IOException {
        int hash = name.hashCode() & 0x7fffffff;
        if (name.endsWith(".wav")) {
            int rate = 8000;
            ByteBuffer wav = ByteBuffer.allocate(44 + rate * 2).order(ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + rate * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                    .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2)
                    .putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(rate * 2);
            double pitch = 300 + hash % 500;
            for (int i = 0; i < rate; i++) {
                wav.putShort((short) (Math.sin(2 * Math.PI * pitch * i / rate) * 6000 * (rate - i) / rate));
            }
            return wav.array();
        }
        BufferedImage image = new BufferedImage(240, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        float hue = (hash % 360) / 360f;
        g.setColor(Color.getHSBColor(hue, 0.2f, 0.98f));
        g.fillRect(0, 0, 240, 180);
        g.setColor(Color.getHSBColor(hue, 0.6f, 0.85f));
        g.fillOval(70, 40, 100, 100);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg"
                : n.endsWith(".wav") ? "audio/wav" : n.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
    }

    private static void reply(HttpExchange ex, JsonObject reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
