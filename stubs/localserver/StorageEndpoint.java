// Stands in for the object storage service (outside this machine), for runs: PUT/POST <base>/<bucket>/<key>
// stores the bytes (Content-MD5 checked, a token required) and answers the file URLs; a GET of either URL
// returns the bytes. <base> is the server's /ufile.
package localserver;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class StorageEndpoint {
    static final String BASE = "/ufile";
    private final Map<String, LocalServer.Response> files = new ConcurrentHashMap<>();

    static void register(LocalServer server) {
        StorageEndpoint storage = new StorageEndpoint();
        server.route("PUT", BASE + "/*", storage::put);
        server.route("POST", BASE + "/*", storage::put);
        server.route("GET", BASE + "/*", storage::get);
    }

    static String header(LocalServer.Request request, String name) {
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            if (header.getKey().equalsIgnoreCase(name)) {
                return header.getValue();
            }
        }
        return null;
    }

    static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    private static LocalServer.Response error(int code, String message) {
        LocalServer.Response json = LocalServer.Response.json(Collections.singletonMap("message", message));
        return new LocalServer.Response(code, json.contentType, json.body);
    }

    private LocalServer.Response put(LocalServer.Request request) throws Exception {
        String token = header(request, "Authorization");
        if (token == null || token.trim().isEmpty()) {
            return error(401, "token required");
        }
        String md5 = header(request, "Content-MD5");
        if (md5 == null || !md5.equalsIgnoreCase(md5(request.body))) {
            return error(400, "Content-MD5 does not match the body");
        }
        String type = header(request, "Content-Type");
        files.put(request.path, new LocalServer.Response(200,
                type == null ? "application/octet-stream" : type, request.body));
        String fileUrl = "http://" + header(request, "Host") + request.path;
        String key = request.path.substring(request.path.lastIndexOf('/') + 1);
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("fileUrl", fileUrl);
        answer.put("urlWithSignature", fileUrl + "?sign=" + md5((token + ":" + key).getBytes("UTF-8")));
        return LocalServer.Response.json(answer);
    }

    private LocalServer.Response get(LocalServer.Request request) {
        LocalServer.Response file = files.get(request.path);
        return file != null ? file : error(404, "no such file");
    }
}
