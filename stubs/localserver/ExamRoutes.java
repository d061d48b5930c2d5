// Stands in for the exam server (outside this machine), for runs: the exam base URL, whether an exam is due,
// and a small exam page whose buttons call the app's "android" object.
package localserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class ExamRoutes {

    static void add(LocalServer server) {
        server.route("POST", "/app/apiUrl", request ->
                SignInRoutes.answer(true, null, null, new String[]{server.getBaseUrl() + "exam/"}));
        server.route("POST", "/exam/yjgj/ExamPagerMobileApi/getExamPagerCount", request -> count(server, request));
        server.route("GET", "/exam/page", ExamRoutes::page);
    }

    private static String header(LocalServer.Request request, String name) {
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            if (header.getKey().equalsIgnoreCase(name)) {
                return header.getValue();
            }
        }
        return "";
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static LocalServer.Response count(LocalServer server, LocalServer.Request request) {
        if (header(request, "token").isEmpty()) {
            return SignInRoutes.answer(false, null, "未登录", null);
        }
        Map<String, Object> body = SignInRoutes.body(request);
        String mobile = SignInRoutes.text(body, "mobile"), password = SignInRoutes.text(body, "password");
        Map<String, Object> data = new LinkedHashMap<>();
        boolean due = !mobile.isEmpty() && !password.isEmpty();
        data.put("needAnswer", due);
        // mustAnswer is always false here, so a run never gets an exam that must be taken.
        // needAnswer is true for any non-empty mobile and password.
        data.put("mustAnswer", false);
        if (due) {
            data.put("redistributeUrl", server.getBaseUrl() + "exam/page?mobile=" + enc(mobile) + "&password=" + enc(password)
                    + "&skinStyle=" + enc(SignInRoutes.text(body, "skinStyle")));
        }
        return SignInRoutes.answer(true, null, null, data);
    }

    private static LocalServer.Response page(LocalServer.Request request) {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : request.query.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String cookies = header(request, "Cookie");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>考试</title></head><body>"
                + "<p>站点: " + escape(query.getOrDefault("mobile", "")) + "</p>"
                + "<p>员工: " + escape(query.getOrDefault("password", "")) + "</p>"
                + "<p>token: " + (cookies.contains("token=") ? "已带" : "未带") + ", proxyToken: "
                + (cookies.contains("proxyToken=") ? "已带" : "未带") + "</p>"
                + "<button onclick=\"window.android.skipTheExam()\">跳过考试</button>"
                + "<button onclick=\"window.android.backLoginPage()\">返回登录</button></body></html>";
        return new LocalServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
