/*
 * Fetches settings from the remote config center on a new background thread and, when they carry a
 * whiteHosts entry, replaces the host list in the NetworkManager's initialize config with the
 * hosts in it. The call returns at once and the list changes later. Any failure or missing piece
 * leaves the current host list as it was.
 */
package com.mirito.network.manager;

import android.text.TextUtils;

import com.mirito.network.AdaptResponse;
import com.mirito.network.model.SyncResult;
import com.mirito.network.request.IRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the host whitelist from the config center and replaces the configured host list with it.
 */

public class UAManager {
    public static void loadUAConfig() {
        // Nothing starts unless both the UA config and its inner config object are set, because
        // the URL and the request parameters come from that inner object.
        if (NetworkManager.getInstance().getInitializeConfig().getIUaConfig() != null && NetworkManager.getInstance().getInitializeConfig().getIUaConfig().getConfig() != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The path is appended straight to the configured base URL, so that URL
                        // must end with its own slash.
                        SyncResult syncResult = IRequest.post(NetworkManager.getInstance().getInitializeConfig().getIUaConfig().getConfig().getUrl() + "config/centerConfigInfo").params(NetworkManager.getInstance().getInitializeConfig().getIUaConfig().getConfig().getUaParam()).loadSync(new AdaptResponse<String>() {
                        });
                        if (syncResult.getResult() != null) {
                            JSONObject jsonObject = new JSONObject(syncResult.getResult().toString());

                            // The response is only examined when its success flag is true and its
                            // data array is non-empty.
                            if (jsonObject.optBoolean("success")) {
                                JSONArray jsonArray = jsonObject.optJSONArray("data");
                                if (jsonArray == null || jsonArray.length() == 0) {
                                    return;
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Only the first entry keyed whiteHosts is used, since the
                                    // method returns after handling it.
                                    if (jsonArray.getJSONObject(i).optString("key", "").equals("whiteHosts")) {
                                        String whiteList = jsonArray.getJSONObject(i).optString("value", "");
                                        // An empty value returns before the clear, so the old
                                        // hosts stay in place.
                                        if (TextUtils.isEmpty(whiteList)) {
                                            return;
                                        }
                                        NetworkManager.getInstance().getInitializeConfig().getHostList().clear();
                                        for (String host : whiteList.split("@")) {
                                            NetworkManager.getInstance().getInitializeConfig().getHostList().add(host);
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // failures are ignored; the existing host list stays in place
                    }
                }
            }).start();
        }
    }
}
