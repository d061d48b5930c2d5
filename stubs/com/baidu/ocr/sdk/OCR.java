// Stands in for the OCR cloud service's SDK (not served): the one client, which gets a token for a key pair
// and sends images to the service's recognition endpoints over HTTP. The service's base URL is the system
// property ocr.baseUrl.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.util.Base64;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OCR {
    public static final String BASE_URL_PROPERTY = "ocr.baseUrl";
    private static OCR instance;
    private final OkHttpClient client = new OkHttpClient();
    private volatile String token;

    private OCR() {
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    private static String baseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, "https://ocr.service.example");
    }

    public void initAccessTokenWithAkSk(final OnResultListener<AccessToken> listener, Context context,
                                        String ak, String sk) {
        FormBody body = new FormBody.Builder().add("grant_type", "client_credentials")
                .add("client_id", ak == null ? "" : ak).add("client_secret", sk == null ? "" : sk).build();
        post(baseUrl() + "/oauth/token", body, new OnResultListener<String>() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    AccessToken accessToken = new AccessToken(json.getString("access_token"),
                            json.optLong("expires_in"));
                    token = accessToken.getAccessToken();
                    listener.onResult(accessToken);
                } catch (JSONException e) {
                    listener.onError(new OCRError(-1, "bad token reply: " + result));
                }
            }

            @Override
            public void onError(OCRError error) {
                listener.onError(error);
            }
        });
    }

    /** The licence of the on-device quality check: the token the service issued, null before one. */
    public String getLicense() {
        return token;
    }

    /** Forgets the token: recognition fails until a new one is fetched. */
    public void release() {
        token = null;
    }

    /**
     * Sends the image (base64) and the options to the service's endpoint for kind; the reply text goes to
     * onResult, a reply with error_code or a failed request to onError.
     */
    public void recognize(String kind, File image, Map<String, String> options, OnResultListener<String> listener) {
        String accessToken = token;
        if (accessToken == null) {
            listener.onError(new OCRError(110, "Access token invalid or no longer valid"));
            return;
        }
        FormBody.Builder body = new FormBody.Builder();
        try {
            body.add("image", Base64.encodeToString(Files.readAllBytes(image.toPath()), Base64.NO_WRAP));
        } catch (IOException e) {
            listener.onError(new OCRError(-1, e.getMessage()));
            return;
        }
        if (options != null) {
            for (Map.Entry<String, String> option : options.entrySet()) {
                body.add(option.getKey(), option.getValue());
            }
        }
        post(baseUrl() + "/ocr/" + kind + "?access_token=" + accessToken, body.build(), listener);
    }

    private void post(String url, FormBody body, final OnResultListener<String> listener) {
        Request request;
        try {
            request = new Request.Builder().url(url).post(body).build();
        } catch (IllegalArgumentException e) {
            listener.onError(new OCRError(-1, e.getMessage()));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(new OCRError(-1, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                JSONObject json = null;
                try {
                    json = new JSONObject(text);
                } catch (JSONException ignored) {
                }
                if (json != null && json.has("error_code")) {
                    listener.onError(new OCRError(json.optInt("error_code"), json.optString("error_msg")));
                } else if (json != null && json.has("error")) {
                    listener.onError(new OCRError(response.code(), json.optString("error_description")));
                } else if (!response.isSuccessful()) {
                    listener.onError(new OCRError(response.code(), text));
                } else {
                    listener.onResult(text);
                }
            }
        });
    }
}
