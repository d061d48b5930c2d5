// Stands in for the auth server's sign-in endpoints (outside this machine), for runs: QR codes it hands out
// and confirms itself (playing the companion-app user), and one-time companion-app codes.
package localserver;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class SignInRoutes {
    private static final String WAITING = "waiting", CONFIRMED = "confirmed", USED = "used";
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> deviceCodes = new HashMap<>();
    private final Set<String> authCodes = new HashSet<>();
    private int next;

    static void add(LocalServer server) {
        SignInRoutes routes = new SignInRoutes();
        server.route("POST", "/user/onAuthGenQrcode", request -> routes.code(request, false));
        server.route("POST", "/user/onAuthRefreshQrcode", request -> routes.code(request, true));
        server.route("POST", "/user/onAuthGotQrcode", routes::poll);
        server.route("POST", "/user/loginByAuthCode", routes::login);
    }

    static Map<String, Object> body(LocalServer.Request request) {
        Map<String, Object> body = new Gson().fromJson(request.bodyText(), Map.class);
        return body == null ? new HashMap<>() : body;
    }

    static String text(Map<String, Object> body, String key) {
        Object value = body.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    static LocalServer.Response answer(boolean success, Object errorCode, String message, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", success);
        answer.put("errorCode", errorCode);
        answer.put("message", message);
        answer.put("data", data);
        return LocalServer.Response.json(answer);
    }

    private synchronized LocalServer.Response code(LocalServer.Request request, boolean refresh) {
        Map<String, Object> body = body(request);
        String device = text(body, "appCode") + "/" + text(body, "deviceId");
        if (text(body, "appCode").isEmpty() || text(body, "deviceId").isEmpty()) {
            return answer(false, null, "缺少appCode或deviceId", null);
        }
        String code = "QR" + (++next) + "-" + UUID.randomUUID().toString().substring(0, 8);
        String earlier = deviceCodes.put(device, code);
        if (refresh && earlier != null) {
            codes.remove(earlier);
        }
        codes.put(code, WAITING);
        return answer(true, null, null, code);
    }

    private synchronized LocalServer.Response poll(LocalServer.Request request) {
        Map<String, Object> body = body(request);
        String code = text(body, "qrCode");
        String state = codes.get(code);
        if (state == null) {
            return answer(false, 400, "二维码已失效", null);
        }
        if (WAITING.equals(state)) {
            codes.put(code, CONFIRMED);
            return answer(false, 401, "等待扫码", null);
        }
        if (USED.equals(state)) {
            return answer(false, 402, "二维码已使用", null);
        }
        codes.put(code, USED);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", UUID.randomUUID().toString());
        data.put("appCode", text(body, "appCode"));
        data.put("deviceId", text(body, "deviceId"));
        return answer(true, null, null, data);
    }

    private synchronized LocalServer.Response login(LocalServer.Request request) {
        Map<String, Object> body = body(request);
        String code = text(body, "code");
        if (code.isEmpty() || text(body, "clientId").isEmpty()) {
            return answer(false, null, "缺少授权码或clientId", null);
        }
        if (!authCodes.add(code)) {
            return answer(false, null, "授权码已使用", null);
        }
        String deviceId = "";
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            if (header.getKey().equalsIgnoreCase("Device-Series")) {
                deviceId = header.getValue();
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("alreadyBound", true);
        data.put("token", UUID.randomUUID().toString());
        data.put("clientId", text(body, "clientId"));
        data.put("appCode", text(body, "appCode"));
        data.put("deviceId", deviceId);
        return answer(true, null, null, data);
    }
}
