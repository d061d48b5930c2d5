// Stands in for every server the app talks to (gateway/auth, log collection, business, exam, storage, OCR,
// analytics, chat, update download), all outside this machine: one HTTP server on 127.0.0.1 at a free port
// for runs. A signed request is checked first; then it goes to the handler routed by its method and path; any
// other goes to GatewayEndpoints' business answers (generic echo, uploads, /files/).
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
    private final GatewayEndpoints gateway = new GatewayEndpoints();
    private HttpServer server;
    private ExecutorService executor;

    public LocalServer() {
        routes();
    }

    /** The stood-in servers' endpoints, each as route("POST", "/path", handler); "/path/*" takes every path under it. */
    private void routes() {
        SignInRoutes.add(this);
        ExamRoutes.add(this);
        gateway.add(this);
        DeviceServer.register(this);
        StorageEndpoint.register(this);
        OcrEndpoint.register(this);
        TrackerServer.register(this);
        ChatServer.register(this);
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
            for (String under = request.path; handler == null && under.lastIndexOf('/') > 0; ) {
                under = under.substring(0, under.lastIndexOf('/'));
                handler = routes.get(request.method + " " + under + "/*");
            }
            Response refused = checkSign(request, exchange.getRequestURI());
            response = refused != null ? refused : handler != null ? handler.handle(request) : gateway.business(request);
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
