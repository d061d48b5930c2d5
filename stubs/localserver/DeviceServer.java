// Stands in for the UA service's device-id endpoint (outside this machine), for runs: it un-masks the
// device snapshot and issues one server id per client id, knowing the ids it issued before.
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class DeviceServer {
    private final Map<String, String> idsByClient = new HashMap<>();
    private final Set<String> issued = new HashSet<>();

    static void register(LocalServer server) {
        server.route("POST", "/Device/SecurityVerification", new DeviceServer()::securityVerification);
    }

    /**
     * The snapshot (XOR 0xA8 when the content type has encryptSpec=v1) → data.deviceId: its lastDeviceId if
     * issued here, else the id issued for its clientId, else a new one recorded for the clientId.
     */
    private synchronized LocalServer.Response securityVerification(LocalServer.Request request) {
        byte[] body = request.body.clone();
        if (request.header("Content-Type").contains("encryptSpec=v1")) {
            for (int i = 0; i < body.length; i++) {
                body[i] ^= 0xA8;
            }
        }
        JsonObject snapshot;
        try {
            snapshot = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return answer(false, "bad request", null);
        }
        String clientId = text(snapshot, "clientId"), last = text(snapshot, "lastDeviceId");
        if (clientId.isEmpty()) {
            return answer(false, "bad request", null);
        }
        String id = issued.contains(last) ? last : idsByClient.computeIfAbsent(clientId, c -> UUID.randomUUID().toString());
        issued.add(id);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("deviceId", id);
        return answer(true, "", data);
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static LocalServer.Response answer(boolean success, String message, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", success);
        answer.put("message", message);
        if (data != null) {
            answer.put("data", data);
        }
        return LocalServer.Response.json(answer);
    }
}
