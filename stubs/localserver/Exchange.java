/*
 * Part of the local stand-in for the app's servers (see LocalServer): reads a request's params (query string and
 * form body) and writes JSON or file replies.
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Exchange {

    private static final Gson gson = new Gson();

    final HttpExchange http;
    /** The last path segment, e.g. "getPoster.php". */
    final String name;
    final String path;
    final Map<String, String> params = new LinkedHashMap<>();

    Exchange(HttpExchange http) throws IOException {
        this.http = http;
        path = http.getRequestURI().getRawPath();
        name = path.substring(path.lastIndexOf('/') + 1);
        parse(http.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(http.getRequestMethod())) {
            parse(new String(readAll(http.getRequestBody()), StandardCharsets.UTF_8));
        }
    }

    private void parse(String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // a '%' that starts no escape: kept as sent
        }
    }

    String param(String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }

    /** "http://host:port/" as the client reached this server. */
    String base() {
        String host = http.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = http.getLocalAddress().getHostString() + ":" + http.getLocalAddress().getPort();
        }
        return "http://" + host + "/";
    }

    /** Replies {"code":code,"msg":msg,"data":data}. */
    void reply(Object code, String msg, JsonElement data) throws IOException {
        JsonObject body = new JsonObject();
        if (code instanceof Number) {
            body.addProperty("code", (Number) code);
        } else {
            body.addProperty("code", String.valueOf(code));
        }
        body.addProperty("msg", msg);
        if (data != null) {
            body.add("data", data);
        }
        send(200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    void notFound() throws IOException {
        send(404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
    }

    void sendFile(File file) throws IOException {
        if (!file.isFile()) {
            notFound();
            return;
        }
        http.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        http.sendResponseHeaders(200, file.length());
        try (InputStream in = new FileInputStream(file); OutputStream out = http.getResponseBody()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    private void send(int status, String type, byte[] bytes) throws IOException {
        http.getResponseHeaders().set("Content-Type", type);
        http.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
