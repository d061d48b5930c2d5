// Stands in for the gateway's business and upload endpoints, the log collector and the update download
// (all outside this machine), for runs on the local server: results computed from the request and what
// was stored before.
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class GatewayEndpoints {
    private static final String LOGS = "/himalaya-ApiService-LogCollection/log/";
    private final List<JsonElement> logs = new ArrayList<>();
    private final AtomicLong traceIds = new AtomicLong();

    /** POST …/log/collectSingle (one entry) and …/log/collectList (a list): kept; the answer counts all kept. */
    void add(LocalServer server) {
        server.route("POST", LOGS + "collectSingle", request -> collect(request, false));
        server.route("POST", LOGS + "collectList", request -> collect(request, true));
    }

    private synchronized LocalServer.Response collect(LocalServer.Request request, boolean list) {
        JsonElement body = JsonParser.parseString(request.bodyText());
        if (list) {
            body.getAsJsonArray().forEach(logs::add);
        } else {
            logs.add(body);
        }
        return answer(true, logs.size());
    }

    /**
     * Any other request: GET /files/<name> (an .apk of 64 KB with its length, a .png drawn here), a multipart
     * upload ({field, fileName, size} of each file part), a path ending in /fail (a failed business result),
     * else the generic echo. Each answer carries a trace id.
     */
    LocalServer.Response business(LocalServer.Request request) throws Exception {
        LocalServer.Response response;
        String type = request.headers.getOrDefault("Content-type", "");
        if (request.method.equals("GET") && request.path.startsWith("/files/")) {
            response = file(request.path.substring(7));
        } else if (type.startsWith("multipart/form-data")) {
            response = answer(true, parts(request.body, type.substring(type.indexOf("boundary=") + 9)));
        } else if (request.path.endsWith("/fail")) {
            Map<String, Object> fail = new LinkedHashMap<>();
            fail.put("success", false);
            fail.put("result", "fail");
            fail.put("message", "业务处理失败：" + request.path);
            response = LocalServer.Response.json(fail);
        } else {
            response = LocalServer.echo(request);
        }
        response.headers.put("X-Request-Trace-Id", "trace-" + traceIds.incrementAndGet());
        return response;
    }

    private static LocalServer.Response file(String name) throws Exception {
        if (name.endsWith(".apk")) {
            byte[] apk = new byte[64 * 1024];
            for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
            return new LocalServer.Response(200, "application/vnd.android.package-archive", apk);
        }
        if (name.endsWith(".png")) {
            BufferedImage image = new BufferedImage(240, 80, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0x1E88E5));
            g.fillRect(0, 0, 240, 80);
            g.setColor(Color.WHITE);
            g.drawString(name, 10, 45);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new LocalServer.Response(200, "image/png", png.toByteArray());
        }
        return new LocalServer.Response(404, "text/plain; charset=utf-8", ("no file " + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The file parts of a multipart body: field name, file name and size in bytes. */
    private static List<Map<String, Object>> parts(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Pattern header = Pattern.compile("name=\"([^\"]*)\"; filename=\"([^\"]*)\"[^\\r]*\\r\\n(?:[^\\r]+\\r\\n)*\\r\\n");
        List<Map<String, Object>> files = new ArrayList<>();
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            Matcher m = header.matcher(part);
            if (m.find()) {
                Map<String, Object> file = new LinkedHashMap<>();
                file.put("field", m.group(1));
                file.put("fileName", new String(m.group(2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                file.put("size", part.length() - m.end() - 2);
                files.add(file);
            }
        }
        return files;
    }

    private static LocalServer.Response answer(boolean success, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", success);
        answer.put("result", success ? "success" : "fail");
        answer.put("data", data);
        return LocalServer.Response.json(new Gson().toJson(answer));
    }
}
