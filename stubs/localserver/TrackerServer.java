// Stands in for the analytics tracker (outside this machine), for runs on the local server: the client
// settings it holds for every app, and the events uploaded to it, kept as sent and answered back on a GET.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

final class TrackerServer {
    private static final String API = "/bi/api/trace/";
    private final JsonArray uploads = new JsonArray();

    static void register(LocalServer server) {
        TrackerServer tracker = new TrackerServer();
        server.route("GET", API + "client/setting", request -> tracker.settings());
        server.route("POST", API + "upload", tracker::upload);
        server.route("GET", API + "upload", request -> tracker.kept());
    }

    /** Tracing and auto-tracing on, an upload every 3 events or 10 s, property values as sent. */
    private LocalServer.Response settings() {
        Map<String, Object> settings = new LinkedHashMap<>();
        settings.put("open_trace", true);
        settings.put("auto_trace", true);
        settings.put("cache_amount", 3);
        settings.put("cache_seconds", 10);
        settings.put("paramSwipToString", false);
        return LocalServer.Response.json(settings);
    }

    /** A JSON array of events: kept as one upload; the answer counts its events. Anything else → 400. */
    private synchronized LocalServer.Response upload(LocalServer.Request request) {
        JsonArray batch;
        try {
            batch = JsonParser.parseString(request.bodyText()).getAsJsonArray();
        } catch (RuntimeException e) {
            LocalServer.Response json = answer(false, "bad request");
            return new LocalServer.Response(400, json.contentType, json.body);
        }
        uploads.add(batch);
        return answer(true, batch.size());
    }

    /** The uploads kept, oldest first, each the array of events it sent. */
    private synchronized LocalServer.Response kept() {
        return answer(true, uploads.deepCopy());
    }

    private static LocalServer.Response answer(boolean success, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", success);
        answer.put("result", success ? "success" : "fail");
        answer.put(success ? "data" : "message", data);
        return LocalServer.Response.json(answer);
    }
}
