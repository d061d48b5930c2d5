// Stands in for the OCR cloud service (outside this machine), for runs: /oauth/token issues a token for a
// key pair; /ocr/<kind> checks the token and answers the barcode and QR texts zxing finds in the image.
package localserver;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class OcrEndpoint {
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private long logId;

    static void register(LocalServer server) {
        OcrEndpoint ocr = new OcrEndpoint();
        server.route("POST", "/oauth/token", ocr::token);
        server.route("POST", "/ocr/*", ocr::recognize);
    }

    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static LocalServer.Response json(int code, Map<String, ?> value) {
        LocalServer.Response json = LocalServer.Response.json(value);
        return new LocalServer.Response(code, json.contentType, json.body);
    }

    private LocalServer.Response token(LocalServer.Request request) throws Exception {
        Map<String, String> form = form(request.bodyText());
        String ak = form.getOrDefault("client_id", "");
        String sk = form.getOrDefault("client_secret", "");
        Map<String, Object> answer = new LinkedHashMap<>();
        // Any non-blank client_id and client_secret get a token here. The real OAuth token
        // endpoint refuses a key pair it has not issued.
        if (ak.trim().isEmpty() || sk.trim().isEmpty()) {
            answer.put("error", "invalid_client");
            answer.put("error_description", "unknown client id");
            return json(401, answer);
        }
        String token = "24." + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, ak);
        answer.put("access_token", token);
        // The tokens map is never cleared, so a token stays valid here for as long as the server
        // runs, whatever expires_in says.
        answer.put("expires_in", 2592000);
        return json(200, answer);
    }

    private synchronized LocalServer.Response recognize(LocalServer.Request request) throws Exception {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (!tokens.containsKey(form(request.query).getOrDefault("access_token", ""))) {
            answer.put("error_code", 110);
            answer.put("error_msg", "Access token invalid or no longer valid");
            return json(200, answer);
        }
        BufferedImage image = null;
        try {
            image = ImageIO.read(new ByteArrayInputStream(
                    Base64.getDecoder().decode(form(request.bodyText()).getOrDefault("image", ""))));
        } catch (IllegalArgumentException ignored) {
        }
        if (image == null) {
            answer.put("error_code", 216201);
            answer.put("error_msg", "image format error");
            return json(200, answer);
        }
        List<Map<String, String>> words = new ArrayList<>();
        // The words are only the texts of the barcodes and QR codes that zxing finds. The real OCR
        // service also reads printed characters, which this stub never returns, so an image with
        // no code gives words_result_num 0.
        for (String text : decode(image)) {
            words.add(Collections.singletonMap("words", text));
        }
        Map<String, Integer> size = new LinkedHashMap<>();
        size.put("width", image.getWidth());
        size.put("height", image.getHeight());
        answer.put("log_id", ++logId);
        answer.put("words_result_num", words.size());
        answer.put("words_result", words);
        answer.put("image", size);
        return json(200, answer);
    }

    private static List<String> decode(BufferedImage image) {
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        List<String> texts = new ArrayList<>();
        try {
            for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap,
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE))) {
                texts.add(result.getText());
            }
        } catch (NotFoundException ignored) {
        }
        return texts;
    }
}
