// Stands in for every server the app talks to (gateway/auth, log collection, business, exam, storage, OCR,
// analytics, chat, update download), all outside this machine: one HTTP server on 127.0.0.1 at a free port
// for runs. A signed request is checked first; then it goes to the handler routed by its method and path; any
// other gets the generic echo (a multipart POST stores its files, served back by GET /files/<name>).
package localserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalServer {
    /** A request as received: the path without the query, headers by name (first value). */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Request(String method, String path, String query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query == null ? "" : query;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The header's first value, its name in any case; "" when absent. */
        public String header(String name) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getKey().equalsIgnoreCase(name)) {
                    return header.getValue();
                }
            }
            return "";
        }
    }

    /** An answer: status, content type, body and extra headers. */
    public static final class Response {
        public final int code;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        /** 200 with the JSON of value (a JSON text is sent as it is). */
        public static Response json(Object value) {
            String text = value instanceof String ? (String) value : new Gson().toJson(value);
            return new Response(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public LocalServer() {
        routes();
    }

    /** The endpoints the issues add, each as route("POST", "/path", handler). */
    private void routes() {
        DeviceServer.register(this);
    }

    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    /** Starts on 127.0.0.1 at a free port; returns the base URL, ending in "/". */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return getBaseUrl();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), readAll(exchange.getRequestBody()));
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                request.headers.put(header.getKey(), header.getValue().get(0));
            }
            Handler handler = routes.get(request.method + " " + request.path);
            Response refused = checkSign(request, exchange.getRequestURI());
            response = refused != null ? refused : handler != null ? handler.handle(request) : generic(request);
        } catch (Exception e) {
            response = new Response(500, "text/plain; charset=utf-8",
                    String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(response.code, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    /**
     * A request with a `sign` header: the sign recomputed as the README's "Request signing" says, mismatch → 403;
     * `unixTime` more than 5 min from this server's clock → 419. (The JDK's server adds `Date`, this clock, to
     * every answer: the app takes its clock offset from it.)
     */
    private static Response checkSign(Request request, URI uri) throws Exception {
        String sign = request.header("sign");
        if (sign.isEmpty()) {
            return null;
        }
        String unixTime = request.header("unixTime");
        String target = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update((request.method + "\n" + target + "\n" + unixTime + "\n" + request.header("token") + "\n")
                .getBytes(StandardCharsets.UTF_8));
        // Multipart uploads are signed over an empty body: their parts are left out.
        if (!request.header("Content-Type").startsWith("multipart/")) {
            digest.update(request.body);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        if (!hex.toString().equals(sign)) {
            return failure(403, "sign");
        }
        if (Math.abs(System.currentTimeMillis() - Long.parseLong(unixTime)) > 5 * 60 * 1000) {
            return failure(419, "unixTime");
        }
        return null;
    }

    private static Response failure(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", false);
        answer.put("message", message);
        Response json = Response.json(answer);
        return new Response(code, json.contentType, json.body);
    }

    /** No route: GET /files/<name> gives a stored file, a multipart POST stores its files, any other is echoed. */
    private Response generic(Request request) {
        String type = request.header("Content-Type");
        if (request.method.equals("GET") && request.path.startsWith("/files/")) {
            byte[] file;
            synchronized (files) {
                file = files.get(request.path.substring("/files/".length()));
            }
            return file != null ? new Response(200, "application/octet-stream", file)
                    : new Response(404, "text/plain; charset=utf-8", ("no file " + request.path).getBytes(StandardCharsets.UTF_8));
        }
        if (request.method.equals("POST") && type.startsWith("multipart/form-data")) {
            return upload(request, type.substring(type.indexOf("boundary=") + "boundary=".length()));
        }
        return echo(request);
    }

    /** {"success":true,"result":"success","data":{<fields>,"files":[{field,name,size}]}}; each file stored by its name. */
    private Response upload(Request request, String boundary) {
        Map<String, Object> data = new LinkedHashMap<>();
        List<Map<String, Object>> uploaded = new ArrayList<>();
        // Bytes as ISO-8859-1 characters, one for one, so each part's content is cut out unchanged.
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String head = utf8(part.substring(0, end));
            String content = part.substring(end + 4, part.length() - 2);
            String field = attribute(head, "name"), name = attribute(head, "filename");
            if (name == null) {
                data.put(field, utf8(content));
                continue;
            }
            synchronized (files) {
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            }
            Map<String, Object> file = new LinkedHashMap<>();
            file.put("field", field);
            file.put("name", name);
            file.put("size", content.length());
            uploaded.add(file);
        }
        data.put("files", uploaded);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put("result", "success");
        answer.put("data", data);
        return Response.json(answer);
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    /** The value of ` key="…"` (or `;key="…"`) in a part's headers, null if absent. */
    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("[ ;]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** {"success":true,"result":"success","data":{method,path,query,headers,body}} */
    static Response echo(Request request) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("method", request.method);
        data.put("path", request.path);
        data.put("query", request.query);
        data.put("headers", request.headers);
        data.put("body", request.bodyText());
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put("result", "success");
        answer.put("data", data);
        return Response.json(answer);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
