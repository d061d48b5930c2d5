// Stands in for the customer-service chat's server (outside this machine): the im/ endpoints of the
// local server for runs. It keeps each customer's messages, read mark and session, the saved content
// and ratings, and hands agent messages to the IM stand-in. The agent side also sets each code's menu
// and duty and blocks customers.
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.imsdk.v2.V2TIMManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ChatServer {
    private final Gson gson = new Gson();
    private final LocalServer server;
    private final Map<String, List<Map<String, Object>>> messages = new HashMap<>();
    private final Map<String, Long> readMarks = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Object> appInfos = new HashMap<>();
    private final List<Object> savedContent = new ArrayList<>();
    private final Set<String> rated = new HashSet<>();
    private final Map<String, List<?>> menus = new HashMap<>();
    private final Set<String> offDuty = new HashSet<>();
    private final Set<String> blocked = new HashSet<>();
    private long nextId;
    private int nextFile;

    private ChatServer(LocalServer server) {
        this.server = server;
    }

    static void register(LocalServer server) {
        ChatServer chat = new ChatServer(server);
        server.route("POST", "/im/config", chat::config);
        server.route("POST", "/im/history", chat::history);
        server.route("POST", "/im/send", request -> chat.send(request, "customer"));
        server.route("POST", "/im/agent/send", request -> chat.send(request, "agent"));
        server.route("POST", "/im/read", chat::read);
        server.route("POST", "/im/unread", chat::unread);
        server.route("POST", "/im/saveContent", chat::saveContent);
        server.route("POST", "/im/evaluation", chat::evaluation);
        server.route("POST", "/im/navigates", chat::navigates);
        server.route("POST", "/im/agent/navigates", chat::setMenu);
        server.route("POST", "/im/agent/duty", chat::setDuty);
        server.route("POST", "/im/agent/block", chat::setBlocked);
        server.route("POST", "/im/feedbacks", chat::feedbacks);
        server.route("POST", "/im/merchant", chat::merchant);
        server.route("POST", "/im/upload", chat::upload);
    }

    private JsonObject body(LocalServer.Request request) {
        return gson.fromJson(request.bodyText(), JsonObject.class);
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    private static LocalServer.Response ok(Object data) {
        return LocalServer.Response.json(map("code", 0, "data", data));
    }

    private static String base(LocalServer.Request request) {
        return "http://" + request.headers.getOrDefault("Host", "127.0.0.1") + "/";
    }

    /** A stable customer per code and app user (else device); the app info is kept. */
    private synchronized LocalServer.Response config(LocalServer.Request request) {
        JsonObject json = body(request);
        String who = text(json, "appUserId").isEmpty() ? text(json, "deviceId") : text(json, "appUserId");
        String userId = "c_" + Integer.toHexString((text(json, "code") + "/" + who).hashCode());
        appInfos.put(userId, json.get("appInfo"));
        // The userSig is a fixed "sig_" prefix on the user id, and sdkAppId is a constant. A real
        // IM user signature is computed from the app's secret key and expires, so any client-side
        // check of the signature is not exercised here.
        return ok(map("userId", userId, "channel", text(json, "code"), "userSig", "sig_" + userId, "sdkAppId", 1400000001));
    }

    private List<Map<String, Object>> of(String customerId) {
        return messages.computeIfAbsent(customerId, k -> new ArrayList<>());
    }

    /** Page 1 is the newest 20 messages, each page oldest first. */
    private synchronized LocalServer.Response history(LocalServer.Request request) {
        JsonObject json = body(request);
        List<Map<String, Object>> all = of(text(json, "customerId"));
        int current = json.get("current").getAsInt();
        int size = json.has("size") ? json.get("size").getAsInt() : 20;
        int end = Math.max(0, all.size() - (current - 1) * size);
        List<Map<String, Object>> records = new ArrayList<>(all.subList(Math.max(0, end - size), end));
        return LocalServer.Response.json(map("code", 0, "current", current, "records", records));
    }

    /**
     * Stores a message in the customer's open session; an agent's also goes to the IM user. A customer's
     * is refused with code 3 when blocked, else with code 2 (leave a message) when the code is off duty.
     */
    private synchronized LocalServer.Response send(LocalServer.Request request, String sender) {
        JsonObject json = body(request);
        String customerId = text(json, "customerId");
        if (sender.equals("customer") && blocked.contains(customerId)) {
            return LocalServer.Response.json(map("code", 3, "msg", "已被拉黑"));
        }
        if (sender.equals("customer") && offDuty.contains(text(json, "code"))) {
            return LocalServer.Response.json(map("code", 2, "msg", "客服不在线，请留言"));
        }
        String session = sessions.computeIfAbsent(customerId, k -> "s" + (nextId + 1));
        Map<String, Object> message = gson.fromJson(json, LinkedHashMap.class);
        message.remove("customerId");
        message.remove("channelId");
        message.putAll(map("id", ++nextId, "session", session, "timestamp", System.currentTimeMillis(), "sender", sender));
        if (message.containsKey("sysMsgType")) {
            message.put("msgType", "system");
            if ("close_session".equals(message.get("sysMsgType"))) sessions.remove(customerId);
        } else {
            of(customerId).add(message);
        }
        if (sender.equals("agent")) {
            V2TIMManager.getInstance().sendC2CCustomMessage(gson.toJson(message).getBytes(StandardCharsets.UTF_8), customerId, null);
        }
        return ok(message);
    }

    private synchronized LocalServer.Response read(LocalServer.Request request) {
        JsonObject json = body(request);
        readMarks.merge(text(json, "customerId"), json.get("timestamp").getAsLong(), Math::max);
        return ok(null);
    }

    /** The agent messages after the customer's read mark. */
    private synchronized LocalServer.Response unread(LocalServer.Request request) {
        String customerId = text(body(request), "customerId");
        long mark = readMarks.getOrDefault(customerId, 0L);
        long count = of(customerId).stream()
                .filter(m -> "agent".equals(m.get("sender")) && ((Number) m.get("timestamp")).longValue() > mark).count();
        return ok(count);
    }

    private synchronized LocalServer.Response saveContent(LocalServer.Request request) {
        savedContent.add(body(request));
        return ok(null);
    }

    private synchronized LocalServer.Response evaluation(LocalServer.Request request) {
        JsonObject json = body(request);
        if (!rated.add(text(json, "customerId") + "/" + text(json, "session"))) {
            return LocalServer.Response.json(map("code", 1, "msg", "已评价"));
        }
        return ok(null);
    }

    /** The code's menu groups, disabled while it has none. */
    private synchronized LocalServer.Response navigates(LocalServer.Request request) {
        List<?> groups = menus.get(text(body(request), "code"));
        return ok(groups == null ? map("enable", false) : map("enable", true, "groupMenus", groups));
    }

    /** Agent side: {code, groupMenus: [{id, name}]}; an empty list removes the menu. */
    private synchronized LocalServer.Response setMenu(LocalServer.Request request) {
        JsonObject json = body(request);
        List<?> groups = json.has("groupMenus") ? gson.fromJson(json.get("groupMenus"), List.class) : null;
        if (groups == null || groups.isEmpty()) {
            menus.remove(text(json, "code"));
        } else {
            menus.put(text(json, "code"), groups);
        }
        return navigates(request);
    }

    /** Agent side: {code, onDuty}. */
    private synchronized LocalServer.Response setDuty(LocalServer.Request request) {
        JsonObject json = body(request);
        boolean onDuty = json.get("onDuty").getAsBoolean();
        if (onDuty) offDuty.remove(text(json, "code")); else offDuty.add(text(json, "code"));
        return ok(map("code", text(json, "code"), "onDuty", onDuty));
    }

    /** Agent side: {customerId, blocked}. */
    private synchronized LocalServer.Response setBlocked(LocalServer.Request request) {
        JsonObject json = body(request);
        boolean block = json.get("blocked").getAsBoolean();
        if (block) blocked.add(text(json, "customerId")); else blocked.remove(text(json, "customerId"));
        return ok(map("customerId", text(json, "customerId"), "blocked", block));
    }

    private LocalServer.Response feedbacks(LocalServer.Request request) {
        return ok(map("leave_message_type", "form", "feedback_url", base(request) + "im/feedback?code=" + text(body(request), "code")));
    }

    /** One merchant per code, whose id is the code. */
    private LocalServer.Response merchant(LocalServer.Request request) {
        String code = text(body(request), "code");
        return ok(map("id", code, "name", "商家 " + code));
    }

    /** Keeps the multipart part "file" and serves it at im/file/{n}/{name}. */
    private synchronized LocalServer.Response upload(LocalServer.Request request) {
        String type = request.headers.getOrDefault("Content-type", request.headers.getOrDefault("Content-Type", ""));
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        String raw = new String(request.body, StandardCharsets.ISO_8859_1);
        int nameAt = raw.indexOf("filename=\"") + 10;
        String name = raw.substring(nameAt, raw.indexOf('"', nameAt));
        int start = raw.indexOf("\r\n\r\n", nameAt) + 4;
        int end = raw.indexOf("\r\n" + new String(boundary, StandardCharsets.ISO_8859_1), start);
        final byte[] data = java.util.Arrays.copyOfRange(request.body, start, end);
        String path = "/im/file/" + (++nextFile) + "/" + name;
        server.route("GET", path, get -> new LocalServer.Response(200, "application/octet-stream", data));
        return ok(map("url", base(request) + path.substring(1), "fileName", name, "fileSize", data.length));
    }
}
