/*
 * Exposes native helpers to React Native JavaScript: hiding the soft keyboard, checking whether a
 * package is installed, opening a URL, and keeping lists of strings in YStorage. Each list is
 * stored under a caller-given key as JSON for a StorageData whose data field holds the strings.
 * The add, insert, remove and modify methods read that JSON, change the list and write it back,
 * while getStorageList returns all or part of it. The write methods take a map with key and value
 * and act only when value is a string holding JSON. They log and swallow every exception, so a
 * failed request leaves the stored list unchanged.
 */
package com.rn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.gprinter.data.StorageData;
import com.zenderix.ejpscancode.common.tools.Util;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.reflect.TypeToken;
import com.mirito.uabackup.lib.GsonTools;
import com.selrara.ystorage.YStorage;
import com.selrara.yutil.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PdaJsModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;

    public PdaJsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this name, so renaming it breaks the calls from the JS
        // side.
        return "PdaJsModule";
    }
    /**
     * 隐藏键盘
     */
    @ReactMethod
    public void hideKeyboard() {
        // Without a current Activity, or without a focused view in it, there is no window to hide
        // the keyboard from, so the call does nothing.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * 检测某个应用程序是否安装
     *
     * @param packageName 包名
     */
    @ReactMethod
    public void isInstall(String packageName, Promise promise) {
        // The promise always resolves, with an object whose isInstall field holds the boolean.
        boolean isInstalled = Util.isInstall(getReactApplicationContext(), packageName);
        WritableMap map = Arguments.createMap();
        map.putBoolean("isInstall", isInstalled);
        promise.resolve(map);
    }

    /**
     * 跳转到浏览器-进行下载安装操作
     *
     * @param url 链接地址
     */
    @ReactMethod
    private void goTo(String url) {
        // Opens the URL with ACTION_VIEW and lets the system pick a handler; nothing happens if no
        // Activity is in front.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (getCurrentActivity() != null) {
            getCurrentActivity().startActivity(intent);
        }
    }

    /**
     * 设置列表类型数据
     */
    @ReactMethod
    public void saveListAdd(ReadableMap jsonObject) {
        if (getReactApplicationContext() == null) {
            return;
        }
        try {
            String key = jsonObject.getString("key");
            ReadableType valueType = jsonObject.getType("value");
            // When the stored entry gives no StorageData or no data, the code below starts from an
            // empty list.
            StorageData storageData = (StorageData) JsonUtils.object(YStorage.getString(getReactApplicationContext(), key), new TypeToken<StorageData<List<String>>>() {
            }.getType());
            List<String> list = null;
            if (storageData != null && storageData.data != null) {
                list = (List<String>) storageData.data;
            }
            if (list == null) {
                list = new ArrayList<String>();
            }
            // Example: a stored list ["a"] with the value ["b","c"] becomes ["a","b","c"]. Items
            // already present are appended again, and non-string values leave storage untouched.
            if (valueType == ReadableType.String) {
                list.addAll(GsonTools.jsonToList(jsonObject.getString("value"), new TypeToken<List<String>>() {
                }.getType()));
                if (storageData == null) {
                    storageData = new StorageData();
                }
                storageData.data = list;
                // The whole StorageData object is serialized, not just the list.
                YStorage.saveString(getReactApplicationContext(), key, GsonTools.objectToJson(storageData));
            }
        } catch (Exception e) {
            Log.d("@@", "--" + "saveListAdd" + "--" + e.getMessage());
        }
    }


    /**
     * 列表插入
     */
    @ReactMethod
    public void setStorageListInsert(ReadableMap jsonObject) {
        if (getReactApplicationContext() == null) {
            return;
        }
        try {
            String key = jsonObject.getString("key");
            ReadableType valueType = jsonObject.getType("value");
            StorageData storageData = (StorageData) JsonUtils.object(YStorage.getString(getReactApplicationContext(), key), new TypeToken<StorageData<List<String>>>() {
            }.getType());
            List<String> list = null;
            if (storageData != null && storageData.data != null) {
                list = (List<String>) storageData.data;
            }
            if (list == null) {
                list = new ArrayList<String>();
            }
            if (valueType == ReadableType.String) {
                //插入
                Map<String, String> map = (Map<String, String>) JsonUtils.object(jsonObject.getString("value"), new TypeToken<Map<String, String>>() {
                }.getType());
                // The value is a JSON object from index strings to new items. An index of 0 on an
                // empty list appends, and an index below the list size replaces the item there
                // instead of shifting it. Example: list [a,b] with {"1":"x","5":"y"} becomes
                // [a,x], since 5 is out of range and ignored.
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    // A key that is not a whole number throws NumberFormatException, and a
                    // negative key throws on a non-empty list. Either way the catch drops the
                    // whole request, because saving happens only after the loop.
                    if (Integer.valueOf(entry.getKey().toString()) == 0 || Integer.valueOf(entry.getKey().toString()) < list.size()) {
                        if (list.size() == 0) {
                            list.add(entry.getValue());
                        } else {
                            list.set(Integer.valueOf(entry.getKey().toString()), entry.getValue());
                        }
                    }
                }
                if (storageData == null) {
                    storageData = new StorageData();
                }
                storageData.data = list;
                YStorage.saveString(getReactApplicationContext(), key, JsonUtils.string(storageData));
            }
        } catch (Exception e) {
            Log.d("@@", "--" + "setStorageListInsert" + "--" + e.getMessage());
        }

    }

    @ReactMethod
    public void setStorageListRemove(ReadableMap jsonObject) {
        if (getReactApplicationContext() == null) {
            return;
        }
        try {
            String key = jsonObject.getString("key");
            ReadableType valueType = jsonObject.getType("value");
            StorageData storageData = (StorageData) JsonUtils.object(YStorage.getString(getReactApplicationContext(), key), new TypeToken<StorageData<List<String>>>() {
            }.getType());
            List<String> list = null;
            if (storageData != null && storageData.data != null) {
                list = (List<String>) storageData.data;
            }
            if (list == null) {
                list = new ArrayList<String>();
            }
            if (valueType == ReadableType.String) {
                //移除
                List<String> mlist = (List<String>) JsonUtils.object(jsonObject.getString("value"), new TypeToken<List<String>>() {
                }.getType());
                if (mlist == null) {
                    // A null parse result returns before saving, leaving storage unchanged.
                    return;
                }
                // The value is a JSON array of index strings. A single index removes that position
                // directly: list [a,b,c] with ["1"] becomes [a,c]. An out-of-range index throws
                // and nothing is saved.
                if (mlist.size() == 1) {
                    list.remove(Integer.parseInt(mlist.get(0)));
                } else if (mlist.size() > 1) {
                    // Several indices are first turned into their values, all looked up in the
                    // unchanged list. removeAll then deletes by value, so every entry equal to one
                    // of them disappears. Indices at or past the list size are skipped.
                    int index = 0;
                    List<String> removeList = new ArrayList<String>();
                    while (index < list.size()) {
                        for (String item : mlist) {
                            if (Integer.parseInt(item) < list.size()) {
                                removeList.add(list.get(Integer.parseInt(item)));
                            }
                        }
                        index++;
                    }
                    list.removeAll(removeList);
                }
                if (storageData == null) {
                    storageData = new StorageData();
                }
                storageData.data = list;
                YStorage.saveString(getReactApplicationContext(), key, JsonUtils.string(storageData));
            }
        } catch (Exception e) {
            Log.d("@@", "--" + "setStorageListRemove" + "--" + e.getMessage());
        }
    }

    /**
     * 列表修改
     */
    @ReactMethod
    public void setStorageListModify(ReadableMap jsonObject) {
        if (getReactApplicationContext() == null) {
            return;
        }
        try {
            String key = jsonObject.getString("key");
            ReadableType valueType = jsonObject.getType("value");
            StorageData storageData = (StorageData) JsonUtils.object(YStorage.getString(getReactApplicationContext(), key), new TypeToken<StorageData<List<String>>>() {
            }.getType());
            List<String> list = null;
            if (storageData != null && storageData.data != null) {
                list = (List<String>) storageData.data;
            }
            if (list == null) {
                list = new ArrayList<String>();
            }
            if (valueType == ReadableType.String) {
                //修改
                Map<String, String> mlist = GsonTools.jsonToMap(jsonObject.getString("value"));
                // The value is a JSON object from index strings to replacement items. Only indices
                // below the list size are replaced and nothing is appended: list [a,b] with
                // {"0":"z"} becomes [z,b]. A negative index throws and drops the request.
                for (Map.Entry<String, String> entry : mlist.entrySet()) {
                    if (Integer.valueOf(entry.getKey().toString()) < list.size()) {
                        list.set(Integer.valueOf(entry.getKey().toString()), entry.getValue());
                    }
                }
                if (storageData == null) {
                    storageData = new StorageData();
                }
                storageData.data = list;
                YStorage.saveString(getReactApplicationContext(), key, GsonTools.objectToJson(storageData)); //放入缓存
            }
        } catch (Exception e) {
            Log.d("@@", "--" + "setStorageListInsert" + "--" + e.getMessage());
        }
    }

    @ReactMethod
    public void getStorageList(String key, int start, int end, Promise promise) {
        WritableMap map = Arguments.createMap();
        try {
            if (getReactApplicationContext() == null) {
                map.putNull("result");
            } else {
                if (YStorage.getString(getReactApplicationContext(), key) != null) {
                    StorageData storageData = (StorageData) JsonUtils.object(YStorage.getString(getReactApplicationContext(), key), new TypeToken<StorageData<List<String>>>() {
                    }.getType());
                    List<String> list = null;
                    if (storageData != null && storageData.data != null) {
                        list = (List<String>) storageData.data;
                    }
                    if (list == null) {
                        list = new ArrayList<String>();
                    }
                    // A null result covers a missing key, an empty list, and a start at or past
                    // the end. Example: [a,b,c,d] with start 1 and end 2 returns data [b,c]. End
                    // -1, or any end past the last index, returns the stored JSON string
                    // unchanged, whatever the start.
                    if (list != null && list.size() > 0 && start < list.size()) {
                        if (end == -1 || end >= list.size()) {
                            String value = YStorage.getString(getReactApplicationContext(), key);
                            map.putString("result", value);
                        } else {
                            List<String> mlist = new ArrayList<String>();
                            for (int i = 0; i < list.size(); i++) {
                                // Both bounds are inclusive; a negative start counts from index 0,
                                // and a start above end gives an empty list.
                                if (i >= start && i <= end) {
                                    mlist.add(list.get(i));
                                }
                            }
                            // The loaded StorageData is reused with its data swapped for the
                            // slice, then serialized; storage itself is not rewritten.
                            storageData.data = mlist;
                            /*手动转成 JSON 字符串返回给 RN 层*/
                            map.putString("result", GsonTools.objectToJson(storageData));
                        }
                    } else {
                        map.putNull("result");
                    }
                } else {
                    map.putNull("result");
                }
            }
        } catch (Exception e) {
            Log.d("@@", "--" + "getStorageList" + "--" + e.getMessage());
            map.putNull("result");
        }
        // The promise always resolves, with result set to null on any failure, so the JS side
        // never sees a rejection.
        promise.resolve(map);
    }


    @ReactMethod
    public void deleteCache() {
    }
}
